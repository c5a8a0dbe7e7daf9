/*
 * Configures a landscape A4 patient listing made of per-patient columns, a site names grid and a
 * statistics table of period indicators. toSpec assembles these into a ReportSpec and registers a
 * pregnancy history concept with the maker. The inner table class supplies the indicator list and
 * a whole-period style, with no constraint, documentation or subcategories.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class DariusReport extends PTMEReport {
	/**
	 * One row per listed column, turned into report columns by Utils.makeColumns; several rows
	 * name two keys before their heading, such as ID with user ID.
	 */
	String dcolumns[][] = {
		{SubsetReport.COUNTER_COLUMN, "#", ".45" },
		{General.SITE_ABBR, ".65" },
		{General.ID, General.USER_ID, "EMR ID\nPatient ID", "1.2" },
		{General.LAST_NAME, General.FIRST_NAME, "Name", "1.2" },
		{General.AGE, General.SEX, "Age/Sex", ".6" },
		{Hiv.FIRST_POS_RAPID_DATE, "First TR+ date", "1" },
		{Hiv.LAST_CD4COUNT_DATE,
			Hiv.LAST_CD4COUNT_VALUE,
			Hiv.CD4COUNT + "\n(date,\nresult)", "1.1" },
      {Hiv.PREG_ARV_HIST, "ARVs", "2.5" },
      {Hiv.TREATMENT_STATUS, General.STATUS_CHANGE_DATE, "Status", "1.3" }
	};

	public DariusReport() {
		// Sets the inherited default period bounds from fixed date strings.
		defaultStartPeriod = Utils.stringToDate("2006-10-01");
		defaultEndPeriod = Utils.stringToDate("2006-10-31");
	}

	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}

	public String getName() {
		return "Evander Report";
	}
	protected String getFiletag() {
		return "evander";
	}
	class DariusTable implements IndicatorTable {
		public String getName() {
			return "Statistics";
		}
		public List getDoc() {
			return null;
		}
		public Constraint getConstraint() {
			return null;
		}
		public List getIndicators() {
			ArrayList ls = new ArrayList();
			ls.add(PeriodReport.STARTED_ARVS_DURING);
			ls.add(PeriodReport.STARTED_PMTCT_ARVS_DURING);
			ls.add(PeriodReport.FIRST_POS_RAPID_DURING);
			// Combines the went-off-ARVs-during-period indicator with the negation of being on ARV
			// treatment at the period end.
			ls.add(new MultiIndicator(	PeriodReport.WENT_OFF_ARV_TREATMENT_DURING,
									new NegIndicator(PeriodReport.ON_ARV_TREATMENT_AT_END, ""),
									"Went off ARVs during period"));
			// Uses the status change date within the period and is limited to rows whose treatment
			// status is the died value.
			Indicator i = new SimpleIndicator(	" died during period",
												General.STATUS_CHANGE_DATE,
												SimpleIndicator.DURING,
												new ValueConstraint(Hiv.TREATMENT_STATUS, General.STATUS_DIED, ""));
			ls.add(i);
			return ls;
		}
		public List getSubCategories() {
			return new ArrayList();
		}
		public IndicatorStyle getStyle() {
			return new IndicatorStyle(PeriodReport.WHOLE);
		}
	}

	public ReportSpec toSpec(ReportMaker maker, Constraint topCons) {
		// cellFontSize is a static field of SubsetReport, so this value also applies to any later
		// report that uses that class.
		SubsetReport.cellFontSize = 7;
		maker.addConcept(new PregnancyHistoryConcept());
		ReportSpec ret = new ReportSpec();
		ret.setColumns(Utils.makeColumns(dcolumns));
		ret.elements.add("");
		ret.elements.add(new SiteNamesGrid());
		ret.elements.add("");
		addTable(ret, new DariusTable());
		return ret;
	}
}
