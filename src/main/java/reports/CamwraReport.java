/*
 * Builds a PDF of ARV patient counts for three months (the current month and the two before it),
 * and within each month for all sites first and then each output site. It derives ARV categories
 * and flags rows whose regimen may have changed. For every site it then draws an overview table,
 * followed by regimen breakdowns for adults, for children on capsules and for children on sirop or
 * suspension. All tables share one ReportMaker, so each step adds constraints, rebuilds rows with
 * makeReport and retracts what it added. The order of these calls decides what each table counts.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class CamwraReport extends PdfOption {

    /**
     * Column definitions for the patient-set listing; they are passed through Utils.makeColumns
     * only when addPatientSets is set.
     */
    private String[][] mycolumns = { 
        { General.SITE_ABBR, Hiv.TREATMENT_GROUP,  "", "1"},
	{ General.LAST_NAME, General.FIRST_NAME, "Name", "2" },
	{ General.USER_ID,  ".5" },
	{ General.ID,  ".5" },
	{ General.AGE, ".6" }, 
	{ Hiv.FIRST_ARV_VALUE, Hiv.FIRST_ARV_DATE, "first ARV", "3" }, 
	{ Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, "current ARV", "3" }, 
	{ Hiv.TREATMENT_STATUS,  "1" },
	    };

    protected boolean addPatientSets = false;


    /**
     * Row key for the possible-regimen-change flag; regChange writes it into row maps and
     * addRegDetails filters on it through a ValueConstraint.
     */
    private static String REG_CHANGE = General.checkKey ("regch");

    // Marks rows whose first and current ARV categories differ,
    // unless both involve Triomune.
    private void regChange (List rows) {
	int count = 0;

	for (Iterator i = rows.iterator(); i.hasNext(); ) {
	    Map m = (Map)i.next();
	    String first = (String)m.get (Hiv.FIRST_ARV_CAT);
	    String last = (String)m.get (Hiv.LAST_ARV_CAT);
	    // Rows missing either category stay unflagged. For example, first "X" and last "Y" is
	    // flagged, while two different values that both contain "Triomune" are not.
	    if (Utils.hasValue (first) && Utils.hasValue (last) && 
		!first.equals (last) &&
		(first.indexOf ("Triomune") == -1 || 
		 last.indexOf ("Triomune") == -1)) {

		m.put (REG_CHANGE, General.YES);
	    }
	}
    }

    /**
     * Appends two tables for one patient group: its current-regimen breakdown, then the same group
     * limited to flagged possible changes. Both constraints added here are retracted at the end,
     * so the next group starts from the caller's constraints.
     */
    private void addRegDetails (ReportMaker maker, 
				List cols,
				String site,
				String siteName,
				Constraint beforeEndMonth,
				Constraint constraint,
				String tag) {

	try {
	    maker.addStaticConstraint (constraint);

	    // Rows are rebuilt after the group constraint is added, so the tabulation sees only that
	    // group.
	    maker.makeReport ();
	    List rows = maker.getRows ();
	    
	    // One table row per distinct current ARV category found in the group's rows; the columns
	    // are the same date columns as the overview table.
	    Constraint[] arvRegimens = 
		GridTabulation.constraintsFromRows (rows, Hiv.LAST_ARV_CAT);
	    
	    GridTabulation breakdown = 
		new GridTabulation (arvRegimens, 
				    Utils.constraintsToCollectors (cols));
	    breakdown.compute (rows);
	    if (addPatientSets) {
		breakdown.setPatientSetLabels (Utils.addSite (site, constraint), 
					       patientSets);
	    }
	    breakdown.setTallyCols (true);
	    
	    addLeft (siteName + ":  " + tag + " regimens", font14);
	    addLeft ("\n", font4);
	    
	    document.add (breakdown.toPdfTable (maker));
	    
	    Constraint regChange = new ValueConstraint (REG_CHANGE, 
							General.YES,
							"might be reg change");
	    // Added on top of the group constraint, so this second pass keeps only the flagged rows of
	    // the same group.
	    maker.addStaticConstraint (regChange);
	    
	    maker.makeReport ();
	    rows = maker.getRows ();
	    arvRegimens = 
		GridTabulation.constraintsFromRows (rows, Hiv.LAST_ARV_CAT);
	    GridTabulation breakdownChange = 
		new GridTabulation (arvRegimens, 
				    Utils.constraintsToCollectors 
				    (Utils.makeList (beforeEndMonth)));
	    if (addPatientSets) {
		breakdownChange.setPatientSetLabels 
		    (new MultiConstraint (regChange,
					  Utils.addSite (site, constraint),
					  ""), 
		     patientSets);
	    }
	    breakdownChange.compute (rows);
	    breakdownChange.setTallyCols (true);
	    
	    addLeft (siteName + ":  " + "possible " + tag + " regimen changes " +
		     "(broken down by current ARV)", font14);
	    addLeft ("\n", font4);
	    document.add (breakdownChange.toPdfTable (maker));
	    
	    // Both are retracted so the next addRegDetails call sees neither this group nor the change
	    // filter.
	    maker.retractConstraint (regChange);
	    maker.retractConstraint (constraint);
	}
	catch (Exception e) {
	    System.out.println ("error writing short report: " + e);
	    e.printStackTrace ();
	}	    
    }
	
    public void addToPdf(ReportMaker maker, PdfWriter writer) {

        // Categories are computed before the first makeReport because regChange reads
        // FIRST_ARV_CAT and LAST_ARV_CAT from these rows.
        Utils.computeArvCategories (maker, false);
	maker.makeReport ();
        List rows = maker.getRows ();

	regChange (rows);

	// Copied so that inserting null does not touch the maker's own list; null at index 0 makes the
	// first pass cover all sites.
	List sites = Utils.copyList (maker.getOutputSiteNames ());
	sites.add (0, null);

        try {

	    addLeft ("Camerwa Report Helper", font18);
	    addDestLink (Utils.getTopLabel ());


            Date today = new Date();

            // getYear counts from 1900, hence the added 1900. With current year Y, childCutoff is
            // Y-15 and adultCutoff is Y-16, one apart so that no birth year is placed in both
            // groups.
            int cut15 = 1900 + today.getYear () - 15;
            int cut1 =  1900 + today.getYear () - 1;

            new Integer (cut1);
            Integer childCutoff = new Integer (cut15);
            Integer adultCutoff = new Integer (cut15 - 1);

	    Constraint onArvs = new HasValueConstraint (Hiv.FIRST_ARV_DATE, "on Arvs");

            Constraint isAdult = 
		new IntRangeConstraint (General.BIRTH_YEAR, null, adultCutoff, "");
            Constraint isChild = 
		new IntRangeConstraint (General.BIRTH_YEAR, childCutoff, null, "");

	    Constraint adultOnArv = 
		new MultiConstraint (new HasValueConstraint 
				     (Hiv.FIRST_ARV_VALUE, "on ARVs"), 
				     isAdult,
				     "Adults (15+ years) on ARVs");

	    Constraint childOnArv = 
		new MultiConstraint (new HasValueConstraint 
				     (Hiv.FIRST_ARV_VALUE, "on ARVs"),
				     isChild,
				     "Children (0-14 years) on ARVs");
	    // Counts patients with a first ARV value whose row is not matched by the birth-year range
	    // that has no bounds at all.
	    Constraint unknownAgeOnArv = 
				new MultiConstraint (new HasValueConstraint 
				     (Hiv.FIRST_ARV_VALUE, "on ARVs"),
				     new NegConstraint (new IntRangeConstraint 
							(General.BIRTH_YEAR, 
							 null, null, ""),
							"unknown age"),
				     "unknown age on ARVs");



            Constraint isSuspension = 
		new StringConstraint (Hiv.LAST_ARV_VALUE, "suspension", StringConstraint.CONTAINS, 
				      "is on suspension");

            Constraint isSirop = 
		new StringConstraint (Hiv.LAST_ARV_VALUE, "sirop", StringConstraint.CONTAINS, 
				      "is on sirop");


            // OR of the two substring tests on the current ARV value; notOnSS is its negation, so
            // childOnSS and childNotOnSS split the children between them.
            Constraint onSS =
		new MultiConstraint (isSuspension, isSirop, 
				     "is on suspension or sirop", 
				     MultiConstraint.OR);
            Constraint notOnSS = new NegConstraint (onSS, "suspension or sirop");


            Constraint childOnSS =
		new MultiConstraint (isChild, onSS, "child on suspension or sirop");
            Constraint childNotOnSS =
		new MultiConstraint (isChild, notOnSS, 
				     "child not on suspension or sirop");

	    
	    Date start = Utils.getFirstOfMonth ();
	    // j = 0, 1, 2 steps back from the first of the current month; each month runs from date
	    // (inclusive) up to endDate, the first of the next month (exclusive).
	    for (int j = 0; j < 3; j++) {
		if (j > 0) {
		    document.newPage ();
		}
		
		Date date = Utils.addMonths (start, 0 - j);
		Date endDate = Utils.addMonths (date, 1);

		for (Iterator i = sites.iterator (); i.hasNext (); ) {
		    String site = (String)i.next ();
		    String siteName = site == null ? "All sites" : site;
		    
		    // Clears the constraints left by the previous site pass; a null site then adds none
		    // and so counts every site.
		    maker.clearConstraints ();
		    if (site != null) {
			maker.addStaticConstraint (new ValueConstraint (General.SITE, site, site));
		    }
		    maker.makeReport ();
		    rows = maker.getRows ();

		    List table1rows = new ArrayList ();

		    table1rows.add (onArvs);
		    table1rows.add (adultOnArv);
		    table1rows.add (childOnArv);
		    table1rows.add (unknownAgeOnArv);
		    table1rows.add (childNotOnSS);
		    table1rows.add (childOnSS);

		    List table1cols = new ArrayList ();

		    String month = Utils.getMonthString (date);
		    Constraint beforeBegMonth =
			new DateConstraint (Hiv.FIRST_ARV_DATE, 
					    DateConstraint.BEFORE_EXCLUSIVE, 
					    date, 
					    "started arvs before " + month);
		    Constraint afterBegMonth =
			new DateConstraint (Hiv.FIRST_ARV_DATE, 
					    DateConstraint.AFTER_INCLUSIVE, 
					    date, 
					    "started arvs during " + month);
		    
		    Constraint beforeEndMonth =
			new DateConstraint (Hiv.FIRST_ARV_DATE, 
					    DateConstraint.BEFORE_EXCLUSIVE, 
					    endDate, 
					    "started arvs by end of " + month);
		    
		    table1cols.add (beforeBegMonth);
		    // Started on or after the first of the month and before the first of the next, so a
		    // row in this column also falls in the by-end column but never in the before column.
		    table1cols.add (new MultiConstraint (afterBegMonth, 
							 beforeEndMonth, 
							 "During " + month));
		    table1cols.add (beforeEndMonth);
			
		    GridTabulation tab = 
			new GridTabulation (Utils.toConstraintArray (table1rows), 
					    Utils.constraintsToCollectors
					    (table1cols));
		    
		    tab.compute (rows); 
		    
		    addLeft (siteName + ": overview (includes all patients, active or not)", font14);
		    addLeft ("\n", font4);
		    document.add (tab.toPdfTable (maker));


		    // From here on the tables count only current patients, unlike the overview above.
		    maker.setCurrentStatusConstraint (Boolean.TRUE);

		    addRegDetails (maker, 
				   table1cols,
				   site,
				   siteName,
				   beforeEndMonth, 
				   adultOnArv,
				   "adult");

		    addRegDetails (maker, 
				   table1cols,
				   site,
				   siteName,
				   beforeEndMonth, 
				   childNotOnSS,
				   "child capsules");

		    addRegDetails (maker, 
				   table1cols,
				   site,
				   siteName,
				   beforeEndMonth, 
				   childOnSS,
				   "child on sirop or suspension");

		    // Page break between sites; the month loop adds its own break before each later month.
		    if (i.hasNext ()) {
			document.newPage ();
		    }
		}
	    }

	    // The patient sets labelled in addRegDetails are listed once at the end, after all months
	    // and sites, using mycolumns.
	    if (addPatientSets) {
		SubsetReport.addPatientSets (maker,
					     document, 
					     writer, 
					     patientSets, 
					     Utils.makeColumns (mycolumns));
	    }
	}
        catch (Exception e) {
            System.out.println ("error writing short report: " + e);
            e.printStackTrace ();
        }
    }
    
    public String getFilename () {
	return "Camerwa Report";
    }
}
