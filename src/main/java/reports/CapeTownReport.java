/*
 * Builds a demo PDF with four sections: a monthly overview chart, a sex and age pie chart of
 * current patients, a table of the latest CD4 results of current HIV-positive patients, and a
 * table of ARV patients by months on treatment per site. Each section changes the shared
 * ReportMaker's constraints and calls makeReport before it uses the rows.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class CapeTownReport extends PdfOption {

    private Tabulation basicMonth;
    private Tabulation cd4Tab = GridTabulation.makeCD4Overview ();


    /**
     * Plot definition read by PlotMaker: one pie slice per sex and age group, each label given in
     * two languages. Age 15 sits in the closed child range, and the adult range is open at 15.
     */
    private static String [] sexAgeDef = {
        "PLOT",
        "SPLIT foo." + General.SEX + " WITH_LABELS " +
            " M [ masculino ] [ male ] "+
            " F [ feminino ] [ female ] "+
            "U [ unknown ] [ unknown ]",
        "SPLIT foo." + General.AGE + " WITH_LABELED_RANGES " +
            "[ 0 15 ] [ ni\u00f1o ] [ child ] " +
            "( 15 10000000000 ] [ adulto ] [ adult ]",
        "DISPLAY pie_chart" ,
        "LABEL title [  ] [ ]",
    };

    public String getName () {
	return "Demo Report";
    }

    public String getFilename () {
	return "capeTown";
    }
	
    public void addToPdf(ReportMaker maker, PdfWriter writer) {

	basicMonth = GridTabulation.makeBasicByMonth (maker);

	maker.setParameter ("report_type", "capeTown");
	maker.makeReport ();
	List rows = maker.getRows ();

        try {
            addCentered ("Demo Report " + Utils.getDateString (), font18);
            addCentered (maker.getSubtitle (), font14);
            addCentered ("", font18);

	    addLeft ("\n\n        Overview by month", font14);

	    basicMonth.compute (rows); 

	    // Counts rows without an enrollment date; the note is printed only when there is at least
	    // one.
	    int gap = maker.getRows ().size () - maker.getNumWithValue (General.ENROLL_DATE);
	    if (gap > 0) {
		addLeft ("                  (excluding " + gap + " records that do not " + 
			 "have enrollment dates yet.)", font7);
	    }
	    Image awt = basicMonth.toImage ();
	    com.lowagie.text.Image image = com.lowagie.text.Image.getInstance (awt, null);
	    document.add (image);

	    // Later sections see current patients only.
	    maker.setCurrentStatusConstraint (Boolean.TRUE);
	    
	    maker.makeReport ();
	    rows = maker.getRows ();

	    // Pie chart errors are caught here so the CD4 and ARV sections are still written; a null
	    // image simply leaves the section out.
	    try {
		PlotMaker p = new PlotMaker (sexAgeDef);
		
		awt = PlotDefs.makeImage (maker, p, 400, 200);
		
		if (awt != null) {
		    addLeft ("\n\n        Overview by sex and age of current patients\n", font14);
		    image = com.lowagie.text.Image.getInstance (awt, null);
		    document.add (image);
		} 
	    }
	    catch (Exception e) {
		System.out.println ("error making pie chart");
		e.printStackTrace ();
	    }

	    document.newPage ();

	    addLeft ("\n\n        Overview of most recent CD4 results of " +
		     "current HIV+ patients\n\n", font14);

	    Constraint hiv = maker.addValueConstraint (General.HIV_POSITIVE_P, 
						       General.YES);
	    maker.makeReport ();
	    cd4Tab.compute (rows);
	    document.add (cd4Tab.toPdfTable (maker));
	    // Retracted so the months-on-ARV table is not restricted to HIV-positive patients.
	    maker.retractConstraint (hiv);

	    Constraint onArvs = new HasValueConstraint (Hiv.FIRST_ARV_DATE, "on Arvs");
	    maker.addStaticConstraint (onArvs);
	    maker.makeReport ();
	    rows = maker.getRows ();

	    addCentered ("ARV patients by number of months on treatment, per site", font18);
	    addCentered ("Includes patients on ARVs who have exited the program", font14);
	    addCentered ("\n", font18);

	    // One table row per distinct site in the on-ARV rows.
	    Constraint [] sites = GridTabulation.constraintsFromRows (rows, General.SITE);
	    List ranges = new ArrayList ();

	    // Each lower bound is 0.001 above the previous upper bound, so a value of exactly 1.0 or
	    // 2.0 is counted only in the earlier bucket.
	    ranges.add (new DoubleRangeConstraint (Hiv.MONTHS_SINCE_FIRST_ARV, 
						   null, new Double (1.0), 
						   "<1 months"));
	    ranges.add (new DoubleRangeConstraint (Hiv.MONTHS_SINCE_FIRST_ARV, 
						   new Double (1.001), 
						   new Double (2.0),
						   "1-2 months"));
	    ranges.add (new DoubleRangeConstraint (Hiv.MONTHS_SINCE_FIRST_ARV, 
						   new Double (2.001), 
						   new Double (3.0), 
						   "2-3 months"));
	    ranges.add (new DoubleRangeConstraint (Hiv.MONTHS_SINCE_FIRST_ARV, 
						   new Double (3.001), 
						   new Double (6.0), 
						   "3-6 months"));
	    ranges.add (new DoubleRangeConstraint (Hiv.MONTHS_SINCE_FIRST_ARV, 
						   new Double (6.001), null, 
						   "> 6 months"));
	    
	    GridTabulation tab = new GridTabulation (sites, 
						     Utils.constraintsToCollectors (ranges));
	    tab.compute (rows); 
	    tab.setTallyCols (true);
	    tab.setTallyRows (true);
	    document.add (tab.toPdfTable (maker));
	}
        catch (Exception e) {
            System.out.println ("error writing capeTown report: " + e);
            e.printStackTrace ();
        }
    }
}
