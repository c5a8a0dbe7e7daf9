/*
 * Builds the mortality report as a SubsetReport: the constructor turns the fixed column layout
 * into columns, and setConstraints narrows rows to those whose treatment status equals the died
 * status value. Each inner array of mycolumns ends with a numeric string and is passed unchanged
 * to Utils.makeColumns.
 */
package reports;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class DeathReport extends SubsetReport
{
	private String[][] mycolumns = { { General.SITE_ABBR, Hiv.TREATMENT_GROUP, "", "1"},
		{General.LAST_NAME, General.FIRST_NAME, "Name", "2"},
		{ General.AGE, ".6"},
		{ General.SEX, ".6"},
		{ Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT, "1.5"},
		{ Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, Hiv.WEIGHT, "1.5"},
		{ TB.FIRST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_VALUE, "TB", "2"},
		{ Hiv.FIRST_ARV_DATE, Hiv.LAST_ARV_VALUE, Hiv.ARV, "3"},
		{ Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "3"},
	};
	public DeathReport()
	{
		super( "Mortality Report", "Deaths at ");
		numBlanks = 20;
		columns = Utils.makeColumns( mycolumns);
	}

	protected void setConstraints( ReportMaker maker)
	{
		maker.addValueConstraint( Hiv.TREATMENT_STATUS, General.STATUS_DIED);
	}

	public String getName() { return "Death Report"; }
	public String getFilename() { return "mortality"; }
}
