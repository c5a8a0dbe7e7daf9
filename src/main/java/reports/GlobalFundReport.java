/*
 * Produces a period report over a default calendar year on landscape A4, with a site names grid
 * and one statistics table of five indicators labelled in French and English. setDates turns off
 * monthly mode when the chosen period is shorter than 32 days, and the inner table reads that flag
 * to pick its style. toSpec assembles the title, the grid and the table into the report spec.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

import reports.keys.Hiv;

public class GlobalFundReport extends PeriodReport {
	/**
	 * Starts true and is only ever cleared in setDates, so once cleared it stays false for later
	 * reports made with the same instance.
	 */
	private boolean doMonthly;
	public GlobalFundReport() {
		defaultStartPeriod = Utils.stringToDate("2006-01-01");
		defaultEndPeriod = Utils.stringToDate("2006-12-31");
		doMonthly = true;
	}
	 
	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}
	protected void setDates(ReportMaker maker) {
		super.setDates(maker);
		if (Utils.daysDiff(startPeriod, endPeriod) < 32) { //a little wiggle room for month calculation
			doMonthly = false;
		}
	}
	public String getName() {
		return "GlobalFund Report";
	}
	protected String getFiletag() {
		return "GlobalFund";
	}
	class GlobalFundTable implements IndicatorTable {
		public String getName() {
			return "Statistics";
		}
		public List getDoc() { return null;}
		public Constraint getConstraint() {
			return null;
		}
		public List getIndicators() {
			ArrayList indicators = new ArrayList();
			Indicator hivDuring = ENROLLED_DURING;
			indicators.add(new RenameIndicator(hivDuring, hivDuring.getName() + "\n(Nombre total d'hommes et de femmes enceintes et non enceintes  dont les tests se sont révélés positifs pour VIH/SIDA/Total number of people tested positive)"));
			indicators.add(new RenameIndicator(FIRST_PREG_DURING, FIRST_PREG_DURING.getName() + "\n(# de femmes enceintes VIH (+))"));
			indicators.add(new RenameIndicator(STARTED_ARVS_DURING, "Nombre de nouveaux patients sous traitement ARV\n(Note: excludes ptme)"));
			// Combines new enrollees with a constraint on the first CD4 value that has no lower
			// bound (null) and an upper bound of 201.
			indicators.add(new MultiIndicator(ENROLLED_DURING, new NopIndicator("", new DoubleRangeConstraint(Hiv.FIRST_CD4COUNT_VALUE, null, new Double(201), "")), "New enrollees with first CD4 < 200\n(Nombre de patients répondant aux critères d' éligibilité aux ARV selon les normes nationales)"));
			indicators.add(new RenameIndicator(NUM_OI_DURING, NUM_OI_DURING.getName() + "\n(Nombre total de PVVIH recevant un diagnostic et des soins médicaux en rapport avec une infection opportuniste. Chaque épisode de traitement pour infection opportuniste  sera  rapportée comme 1  personne)"));
			return indicators;
		}
		public List getSubCategories() {
			return new ArrayList();
		}

		/**
		 * Both styles use MONTHLY_BY3; periods under 32 days use the constructor with the extra
		 * true, false flags instead.
		 */
		public IndicatorStyle getStyle() {
			if (doMonthly) {
				return new IndicatorStyle(MONTHLY_BY3);
			}
			return new IndicatorStyle(MONTHLY_BY3, true, false);
		}

	}
	
	public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
	    ReportSpec spec = new ReportSpec();
	    spec.title = "Rapport FG- Clinique Exemple";
	    // The empty strings on either side of the site grid act as spacing elements in the spec.
	    spec.elements.add(""); 
	    spec.elements.add(new SiteNamesGrid());
	    spec.elements.add("");
	    addTable(spec, new GlobalFundTable()); 
	    return spec;
	}
	
}
