/*
 * Lists current patients whose last CD4 count falls in a range capped at 200 and who meet a
 * has-value check on the first ARV value, optionally narrowed further by a constraint given to the
 * constructor. SubsetReport renders the rows with the column layout below, without group sections
 * or links.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import reports.keys.General;
import reports.keys.Hiv;

public class LowCD4Report extends SubsetReport {

	public String getFilename () {
		return "lowCd4";
	}
	
	public String getName () {
		return "LowCD4 Report";
	}

	private String[][] mycolumns = {
			{General.SITE_ABBR, "", "1"}
			,{General.ID, "EMR ID", ".6"}
			,{General.USER_ID, "patient ID", ".6"}
			,{General.LAST_NAME, General.FIRST_NAME, "Name", "2" }
			,{General.AGE, ".6"}
			,{General.SEX, ".6"}
			,{Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT+"\n(date,\nresult)", "1.4"}
			,{Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, Hiv.FIRST_ARV_DATE, "most recent arv(regmien, last change, first start)", "2"}
			,{Hiv.TREATMENT_STATUS, "status", "2"}
	};
	
	private Constraint constraint;
	
	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}

	protected void setConstraints(ReportMaker maker) {
		// The optional constraint is added first and is skipped when the no-argument constructor
		// was used.
		if (constraint != null) {
			maker.addStaticConstraint(constraint);
		}
		// A null lower bound leaves the CD4 range open below, and the false flag on the ARV check
		// goes with its label for patients who have not started ARVs.
		maker.addStaticConstraint(new MultiConstraint(
				maker.isCurrent
				, new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE, null, new Double(200), "")
				, new HasValueConstraint(Hiv.FIRST_ARV_VALUE, "not started arvs", false)
				, "" ));
	}

	public LowCD4Report () {
		super();
		columns = Utils.makeColumns(mycolumns);
		minimalOverview = true;
		sepByGroups = false;
		addLinks = false;
	}	

	/**
	 * Same setup as the no-argument constructor, plus the extra filter that setConstraints adds
	 * before the fixed ones.
	 */
	public LowCD4Report (Constraint constraint) {
		super();
		columns = Utils.makeColumns(mycolumns);
		minimalOverview = true;
		sepByGroups = false;
		addLinks = false;
		this.constraint = constraint;
	}	
	

}
