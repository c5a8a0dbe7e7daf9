/*
 * Builds a PDF showing how one observation type changed in ARV patients over a set of month ranges
 * after a baseline. Each range added in setTimeRanges gets a ChangeFromConcept with its own result
 * keys, a labelled table row, and column collectors from getRanges and getTabs. addToPdf adds the
 * patient constraints, builds rows, and applies the baseline concept and then the change concepts.
 * It then draws up to two grids, where row j uses the collectors made for range j, and finally
 * retracts the constraints it added.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class ChangeReport extends PdfOption {
    /**
     * Shared across instances, so each report gets its own globalIndex and its result keys differ
     * from another report's.
     */
    private static int globalCount = 0;

    private Constraint constraint;
    private int globalIndex;
    private String  type;
    protected String obsType;
    protected String compareDateKey;
    protected String compareValueKey;
    protected Concept baselineConcept = null;
    protected boolean doPercentage = false;


    public ChangeReport (String type, Constraint c, String tag) {
        title = "Change of " + type + " in " + tag + " ARV patients";
        constraint = c;
        globalIndex = globalCount++;
    }


    public String getName  () {
        return "Change Report";
    }

    public String getFilename () {
        return "change";
    }
    
    
    private List rowConstraints = new ArrayList ();
    private List colRanges = new ArrayList ();
    private List colTabs = new ArrayList ();
    private List concepts = new ArrayList ();


    /**
     * Returns null in this class; the list returned becomes the column collectors for the row of
     * this time range in makeTab.
     */
    protected List getRanges (String resultValueKey, double min) {
        return null;
    }

    protected List getTabs (String resultValueKey) {
        return null;
    }

    private void addTimeRange (ReportMaker maker, double min, double max) {
        // Example: min 1.0, max 3.0 and globalIndex 0 give the value key from "ch:1.0::3.0v0" and
        // the date key from "ch:1.0::3.0d0".
        String suffix = ":" + min + "::" + max;
        String resultValueKey = General.checkKey 
            ("ch" + suffix + "v" + globalIndex);

        System.out.println ("### " + resultValueKey);

        String resultDateKey = General.checkKey 
            ("ch" + suffix + "d" + globalIndex);

        Concept c = new  ChangeFromConcept
            (new ValueConstraint (Hiv.OBS_TYPE, obsType, ""),
             new DoubleRange (min, max),
             compareDateKey, compareValueKey, 
             Hiv.OBS_DATE, Hiv.RESULT,
             resultDateKey, resultValueKey, doPercentage);
        
        // concepts, rowConstraints, colRanges and colTabs each gain one entry per call, in step,
        // so index j in each refers to the same time range.
        concepts.add (c);
           
        rowConstraints.add (new NopConstraint ("" +
                                               Utils.doubleToString (min, 0) +
                                               " - " + 
                                               Utils.doubleToString (max, 0) +
                                               " months"));
        
        colRanges.add (getRanges (resultValueKey, min));
        colTabs.add (getTabs (resultValueKey));
    }

    public static GridTabulation makeTab (ReportMaker maker,
                                          Constraint [] rows,
                                          List colRanges) {

        // Column names come from the first row's list. Each row j reads colRanges.get(j), so
        // colRanges needs at least rows.length lists, each at least as long as the first.
        List ranges = (List)colRanges.get (0);

        String [] colNames = new String [ranges.size ()];
        for (int i = colNames.length; i-- > 0; ) {
            colNames [i] = ((ConstraintCollector)ranges.get (i)).getName ();
        }
        Collector [][] collectors = new Collector [rows.length][colNames.length];
        for (int j = rows.length; j-- > 0; ) {
            ranges = (List)colRanges.get (j);
            for (int i = colNames.length; i-- > 0; ) {
                collectors[j][i] = 
                    (ConstraintCollector)ranges.get (i);
            } 
        }
        
        GridTabulation tab = new GridTabulation (rows, 
                                                 colNames,
                                                 collectors);
        tab.setTallyCols (false);
        tab.setTallyRows (false);
        return tab;
    }

    protected Constraint setConstraints (ReportMaker maker) {
	Constraint startedArvs = new HasValueConstraint (Hiv.FIRST_ARV_DATE, "started Arvs");
        // Returned so addToPdf can retract it after the tables are drawn.
        MultiConstraint c = new MultiConstraint (startedArvs, 
                                                 maker.isCurrent, "");
	maker.addStaticConstraint (c);
        return c;
    }

    protected void setTimeRanges (ReportMaker maker) {

	// Each lower bound is 0.001 above the previous upper bound, so a difference of exactly 3.0
	// months lands only in the earlier range.
	addTimeRange (maker, 1.0, 3.0);
	addTimeRange (maker, 3.001, 6.0);
        addTimeRange (maker, 6.001, 7.0);
        addTimeRange (maker, 7.001, 8.0);
        addTimeRange (maker, 8.001, 9.0);
        addTimeRange (maker, 9.001, 11.0);
        addTimeRange (maker, 11.001, 13.0);
        addTimeRange (maker, 13.001, 24.0);
        addTimeRange (maker, 24.001, 100.0);
    }


    public void addToPdf(ReportMaker maker, PdfWriter writer) {

        // Ranges are built once per instance; a later addToPdf call reuses them instead of adding
        // duplicate rows and concepts.
        if (colRanges.isEmpty ()) {
            setTimeRanges (maker);
        }

        Constraint toRetract = setConstraints (maker);

	if (constraint != null) {
	    maker.addStaticConstraint (constraint);
	}

        maker.makeReport ();

        try {
            addCentered (title, font18);
            addCentered ("Includes patients who started ARVs who have not exited the program", font14);
            addCentered ("\n", font18);

            // The baseline concept runs before the change concepts, which read the compare date
            // and value keys from the static rows.
            Utils.applyConcept (maker, baselineConcept);
            Utils.applyConcepts (maker, concepts);

            Constraint [] rows = Utils.toConstraintArray (rowConstraints);

            // A grid is drawn only when there is more than one list.
            if (colRanges.size () > 1) {
                GridTabulation tab = makeTab (maker, rows, colRanges);
                tab.compute (maker.getRows ());
                tab.setTallyRows (true);
                tab.setRowPercent (true);

                document.add (tab.toPdfTable (maker));
            }

            if (colTabs.size () > 1) {
                addCentered ("\n\nStats", font14);
                addCentered ("(Note: this is uncleaned data, and the outliers can change the mean substantially)", font12);
                addCentered ("\n", font12);
                GridTabulation tab = makeTab (maker, rows, colTabs);
                tab.compute (maker.getRows ());
                document.add (tab.toPdfTable (maker));
            }
        }
        catch (Exception e) {
            System.out.println ("error writing long report: " + e);
            e.printStackTrace ();
        }
        // Both added constraints are retracted so later reports on the shared maker do not inherit
        // them.
        maker.retractConstraint (constraint);
        maker.retractConstraint (toRetract);
    }
}
