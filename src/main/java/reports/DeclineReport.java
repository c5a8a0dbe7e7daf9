/*
 * Lists current patients whose CD4 count has fallen below their highest recorded value. preprocess
 * derives the maximum CD4 value and date and the change from it to the last CD4 count, addToPdf
 * filters rows on that change, and makeSiteOverview tallies it per site. The table uses landscape
 * A4 and a smaller font to fit its columns.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;

public class DeclineReport extends SubsetReport
{
	// maximum CD4 count, its date, and the change from it to the last CD4 count
	private static String CD4_MAX_DATE = General.checkKey( "mxCD4d");
	/**
	 * Keys go through General.checkKey before use as map keys.
	 */
	private static String CD4_MAX_VALUE = General.checkKey( "mxCD4v");
	private static String CD4_CHANGE = General.checkKey( "decCD4");

	private String[][] mycolumns = { { General.SITE_ABBR, Hiv.TREATMENT_GROUP, "Group", "1"},
		{General.LAST_NAME, General.FIRST_NAME, "Name", "1.8"},
		{ General.AGE, ".6"},
		{RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, "Weight", "1.4" },
		{RepDev.BOLD, DeclineReport.CD4_MAX_VALUE, DeclineReport.CD4_MAX_DATE, "Max CD4", "1.4" },
		{RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT, "1.4"},
		{ Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, "ARVs", "2.7"},
		{ DeclineReport.CD4_CHANGE, "CD4 Change", "1"},
	};
	public DeclineReport()
	{
		super( "Decline Report", "", null);
		columns = Utils.makeColumns( mycolumns);
		minimalOverview = true; // don't show the static columns sums
		sepByGroups = false; // don't add grouping constraints, overriding sepByGroups
		// smaller to hold more columns
		cellFontSize = 8;
	}

	public Rectangle getPageSize() { return PageSize.A4.rotate(); }
	/**
	 * Order matters here: DatedDeltaConcept reads CD4_MAX_DATE and CD4_MAX_VALUE, so the
	 * MaxConcept that writes them must be applied first.
	 */
	public static void preprocess( ReportMaker maker)
	{
		MaxConcept c = new MaxConcept( null, Hiv.CD4COUNT, Hiv.RESULT, Hiv.OBS_DATE,
			CD4_MAX_VALUE, CD4_MAX_DATE);
		c.setInt( true);
		Utils.applyConcept( maker, c);
		Utils.applyConcept( maker, new DatedDeltaConcept( CD4_CHANGE, "foo",
			CD4_MAX_DATE, CD4_MAX_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE));
	}

	public String getName() { return "Decline Report"; }
	public String getFilename() { return "decline"; }
	/**
	 * Builds a grid with one row per site found in the rows and one column from the CD4_CHANGE
	 * range constraint, with column tallies on and row tallies off.
	 */
	protected Tabulation makeSiteOverview( ReportMaker maker, List rows)
	{
		Constraint[] sites = GridTabulation.constraintsFromRows( rows, General.SITE);
		List ranges = new ArrayList();
		ranges.add( new DoubleRangeConstraint( CD4_CHANGE, null, new Double( 0.0),
			"Decline in CD4 from Max"));

		GridTabulation tab = new GridTabulation( sites, Utils.constraintsToCollectors( ranges));
		tab.setTallyCols( true);
		tab.setTallyRows( false);
		return tab;
	}

	public void addToPdf( ReportMaker maker, PdfWriter writer)
	{
		// The first run builds rows for preprocess to work on, and the second run applies the
		// current-status and CD4-decline constraints.
		maker.makeReport();
		preprocess( maker);
		maker.setCurrentStatusConstraint( Boolean.TRUE);
		// The lower bound of 0.0001 means a change of exactly zero counts as no decline.
		maker.addStaticConstraint( new DoubleRangeConstraint( DeclineReport.CD4_CHANGE, null,
			new Double( 0.0001), "CD4 decline"));
		maker.makeReport();
		List rows = new ArrayList();
		super.addToPdf( maker, writer);
	}
}
