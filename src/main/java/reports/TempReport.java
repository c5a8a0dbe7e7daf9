/*
 * Builds a landscape table report of patients whose row filter is picked by the `type` string,
 * unless a Constraint passed to the constructor replaces that choice. `setConstraints` adds static
 * constraints to the ReportMaker. The "trac" branch first runs the maker over a time period and
 * copies each patient's period ARV regimen into the END_ARV column. `addToPdf` counts distinct IDs
 * with a pmtct result, narrows the rows, and has a CD4 change report and a weight change report
 * write into the same document. `test` and `getGroups` only print to standard output and then end
 * the JVM.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.Report;
import reports.keys.TB;

public class TempReport extends SubsetReport{
    public String getName(){ return "Temp Report";}
    /**
     * `type` defaults to "wfp", so `setConstraints` takes that branch and `getFilename` returns
     * "tempwfp" unless `type` is changed.
     */
    String type = "wfp";
    public String getFilename(){
	return "temp" + type;
    }
    /**
     * Used as row keys for the two values the "ptmetest" branch derives and then tests for
     * presence.
     */
    String LAST_CLOSE = "lastclose";
    String LAST_OPEN = "lastopen";
    /**
     * Each row ends with a numeric string such as "1.2", preceded where present by the header
     * text. The rows with two leading keys (name, CD4, ARV, TB) show two values under one header.
     */
    private String[][] mycolumns = {
	/* 0. site */
	{General.SITE_ABBR , "" , "1"},
	/* 1. enroll date*/
	{General.ENROLL_DATE , "Enroll date" , "1.2"},
	/* 2. TRAC_ID */
	{"TRAC_ID" , "TRAC ID", "1.2"},
	/* 3,4: LastName, first */
	{General.LAST_NAME , General.FIRST_NAME , "Name", "2"},
	/* 5: age */
	{General.AGE, ".6"},
	/* 6: sex */
	{General.SEX, ".6"},
	/* CD4 count */
	{Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT+"\n(date,\nresult)", "1.4"},
	/* ARV */
	{Hiv.FIRST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV+ "\n(first regimen,start date)", "3"},
	{"END_ARV", "ARV Regimen at end of April, 2006", "3"},
	{TB.FIRST_TB_REGIMEN_VALUE, TB.FIRST_TB_REGIMEN_DATE, "TB \n(first regimen,\nTB start date)", "1.4"},
	{Hiv.TREATMENT_STATUS,"status", "2"}};
    /**
     * Stays null with the no-argument constructor; when set, it is the only constraint
     * `setConstraints` adds.
     */
    private Constraint constraint;
    public Rectangle getPageSize(){ return PageSize.A4.rotate();} 
    protected void setConstraints(ReportMaker maker){
	if (constraint != null){
	    maker.addStaticConstraint(constraint);

	} else if ("wfp".equals(type)){

	    // "wfp" keeps a patient if either of two pairs holds: a last ARV value plus months since
	    // first ARV at most around 6 (null lower bound), or the same test for TB. For example, a
	    // patient with an ARV value and 3 months since first ARV passes whatever the TB values
	    // are.
	    Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on Arvs");
	    Constraint onTB = new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "on TB");
	    Constraint onArvsFirstSix = new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, null, new Double(6), "<6 months");
	    Constraint onTBFirstSix = new DoubleRangeConstraint(TB.MONTHS_SINCE_FIRST_TB, null, new Double(6), "<6 months");

	    maker.addStaticConstraint(new MultiConstraint(new MultiConstraint(onArvs, onArvsFirstSix, ""),
							  new MultiConstraint(onTB, onTBFirstSix, ""), 
							  "", MultiConstraint.OR));

	} else if ("trac".equals(type)){
	    // `makeReport` runs here, before this branch's static constraints are added, so END_ARV is
	    // written into the static rows the maker holds at that moment.
	    TimePeriod period = new TimePeriod(Utils.stringToDate("2001-01-01"), Utils.stringToDate("2006-04-30"));
	    maker.addTimePeriod(period);
	    maker.addConcept(PeriodReport.periodARV);
	    maker.makeReport();
	    Iterator i = maker.getStaticRows().iterator();
	    while (i.hasNext()){
		Map m = (Map) i.next();
		// The internal ID is kept as a string; rows whose ID does not convert to an Integer are
		// skipped, and patients with no map in the period keep END_ARV unset.
		Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
		if (ID != null){
		    int id = ID.intValue();
		    Map info = period.getMap(id);
		    if (info != null) m.put("END_ARV", info.get(Report.EP_ARV_REGIMEN));
		}
	    }
	    title = "Enrolled by 2006-04-30";
	    maker.addStaticConstraint(new DateConstraint(Hiv.FIRST_ARV_DATE, 
							 DateConstraint.BEFORE_INCLUSIVE, 
							 Utils.stringToDate("2006-04-30"),
							 "enrolled by April 30"));
	    maker.addStaticConstraint(new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "Hiv+"));
	    maker.addStaticConstraint(new ValueConstraint(General.SITE, "Rwinkwavu", "Hiv+"));
	    maker.addStaticConstraint(new NegConstraint(new ValueConstraint(Hiv.TREATMENT_STATUS, "cured", ""), ""));
	    // `isCurrent` is a constraint object supplied by the maker itself and is added as is.
	    maker.addStaticConstraint(maker.isCurrent);
	    
	} else if ("ptmetest".equals(type)){
	    // Two derived values are built from an OBS_TYPE filter ("PTME-CLOSE", then "PTME-ARVS")
	    // and OBS_DATE, and stored under LAST_CLOSE and LAST_OPEN. The constraint below then keeps
	    // rows where any of those keys or PMTCT_ONLY_DATE has a value.
	    Utils.applyConcept(maker, 
				 new FirstLastConcept(new ValueConstraint(Hiv.OBS_TYPE, "PTME-CLOSE", ""), 
						      Hiv.OBS_DATE, null, LAST_CLOSE));
	    Utils.applyConcept(maker, 
				 new FirstLastConcept(new ValueConstraint(Hiv.OBS_TYPE, "PTME-ARVS", ""), 
						      Hiv.OBS_DATE, null, LAST_OPEN));
	    maker.addStaticConstraint(new MultiConstraint(new HasValueConstraint(LAST_CLOSE, ""),
							  new HasValueConstraint(LAST_OPEN, ""), 
							  new HasValueConstraint(Hiv.PMTCT_ONLY_DATE, ""),
							  "", MultiConstraint.OR));
	} else if ("cd4notarvs".equals(type)){
	    // Combines the current-patient test, a last CD4 with upper bound 200 and no lower bound,
	    // and a FIRST_ARV_VALUE test built with a false flag, all without the OR flag used in the
	    // other branches.
	    maker.addStaticConstraint(new MultiConstraint(maker.isCurrent, 
							  new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE, null, 
										    new Double(200), ""),
							  new HasValueConstraint(Hiv.FIRST_ARV_VALUE,
										 "not started arvs", false),
							  ""));
	} else if ("baselinecd4".equals(type)){
	    // Restricts rows to a first ARV date inside a fixed one-month window.
	    Date startPeriod = Utils.stringToDate("2006-10-01");
	    Date endPeriod = Utils.stringToDate("2006-10-31");
	    maker.addStaticConstraint(new TimePeriodConstraint(Hiv.FIRST_ARV_DATE,
							      startPeriod,
							      endPeriod,
							      ""));
	} else {
	    // Any unmatched `type` keeps patients with no first PMTCT ARV date, a first ARV value, and
	    // a last CD4 at or around 400 or higher (no upper bound).
	    maker.addStaticConstraint(new NegConstraint(new HasValueConstraint(Hiv.FIRST_PMTCT_ARV_DATE, "started arvs"), ""));
	    maker.addStaticConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, "started arvs"));
	    maker.addStaticConstraint(new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE, new Double(400), null, ""));
	}
    	
    }

    public TempReport(){
	columns = Utils.makeColumns(mycolumns);
	minimalOverview = true;
	sepByGroups = true;
	addLinks = false;
    }

    /**
     * Sets the same display flags as the no-argument constructor and also stores the constraint
     * that overrides type-based filtering.
     */
    public TempReport(Constraint c){
	columns = Utils.makeColumns(mycolumns);
	minimalOverview = true;
	sepByGroups = true;
	addLinks = false;
	constraint = c;
    }


    /**
     * For each row, looks up the list stored for its internal ID in `IncentiveReport.sameAgent`
     * and prints one tab-separated line per distinct accompagnateur name, numbered from 1.
     */
    public void test(ReportMaker maker){
	maker.makeReport();
	List agents = new ArrayList();
	int count = 1;
	Iterator i = maker.getRows().iterator();
	while (i.hasNext()){
	    Map m = (Map) i.next();
	    // find my group
	    List groups = (List) IncentiveReport.sameAgent.get((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    String agent = Utils.hideNull((String) m.get(Hiv.ACCOMP_LAST_NAME),true) + " " + Utils.hideNull((String) m.get(Hiv.ACCOMP_FIRST_NAME));
	    if ("?".equals(agent)||"??".equals(agent)) agent = null;
	    Utils.identify(m, true, true);

	    List group = new ArrayList();
	    // The `agents` list makes each name print once, for the first row met; later rows with the
	    // same name print nothing.
	    if (Utils.hasValue(agent) && !agents.contains(agent)){
		agents.add(agent);
		System.out.print(count++ + "\t"+ agent + "\t" + m.get(General.SITE));
		// now go through the other patients for this agent
		if (groups == null) groups = new ArrayList();
		Utils.addIf(m, groups);
		Iterator j = groups.iterator();
		while (j.hasNext()){
		    Map r = (Map)j.next();
		    System.out.print("\t" + Utils.identify(r, true, true));
		}
		System.out.println();
	    }
	}
	// Ends the JVM, so no caller code after `test` runs.
	System.exit(0);
    }

    private static String ids = "15071 13058 14141 15405 12025 13402 12570 14816 14874 12708 13887 15309 15307";
    /**
     * Reads one ID per line from the file and scans every row for each, so the cost is lines times
     * rows. Each matching row prints its treatment group and TB group.
     */
    private static void getGroups(ReportMaker maker){
	maker.makeReport();
	BufferedReader reader = Utils.openFile("/tmp/ids.txt");
	String s = null;
	while ((s = Utils.readLineIf(reader)) != null){
	    String id = s.trim();
	    boolean good = false;
	    if (Utils.hasValue(id)){
		Iterator i = maker.getRows().iterator();
		while (i.hasNext()){
		    Map m = (Map) i.next();
		    if (id.equals(m.get(General.ID))){
			System.out.println(id + "\t" + m.get(Hiv.TREATMENT_GROUP) + "\t" + m.get(TB.TB_GROUP));
			good = true;
		    }
		}
	    }
	    // `good` also stays false for blank lines, so they print the unknown marker as well.
	    if (!good) System.out.println(id + "\tUNKNOWn" + "\t" + "UNKNOWN");
	}
	System.exit(0);
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer){
	maker.makeReport();
	List all = new ArrayList();

	Iterator i = maker.getDynamicRows().iterator();
	while (i.hasNext()){
	    Map m = (Map) i.next();
	    String group = (String) m.get(Hiv.RESULT);
	    // Case-insensitive substring test on RESULT; `Utils.addIf` collects the IDs, whose count
	    // is then printed.
	    if (group != null && group.toLowerCase().indexOf("pmtct") != -1){
		String id = (String) m.get(General.ID);
		Utils.addIf(id,all);
	    }
	}
	System.out.println("total with any pmtct: " + all.size());
	if (all == null) System.exit(0);
	// These two constraints are added after the count above, so they narrow only what the
	// sub-reports and the printout below see: an ARV start strictly before a fixed date, and a
	// treatment group not containing "PMTCT".
	maker.addStaticConstraint(new DateConstraint(Hiv.FIRST_ARV_DATE, 
						     DateConstraint.BEFORE_EXCLUSIVE, 
						     Utils.stringToDate("2006-08-01"),
						     "started ARVs before august"));
	maker.addStaticConstraint(new NegConstraint(new StringConstraint(Hiv.TREATMENT_GROUP, "PMTCT", StringConstraint.CONTAINS, "is PMTCT"), ""));

	CD4ChangeReport c = new CD4ChangeReport(PeriodReport.ATLEAST6_AT_ARV, "foo");
	// Each sub-report receives this report's document, so its output goes into the same PDF
	// through the same writer.
	c.document = document;
	c.addToPdf(maker, writer);
	WeightChangeReport w = new WeightChangeReport(PeriodReport.ADULT_AT_ARV, "foo");
	w.document = document;
	w.addToPdf(maker, writer);

	List people = new ArrayList();
	Iterator rowIt = maker.getRows().iterator();
	while (rowIt.hasNext()){
	    Map m = (Map) rowIt.next();
	    // Only rows with a value under this key are kept, sorted by `Utils.numberStringSortMaps`,
	    // and printed with an index starting at 0.
	    String v3 = (String) m.get("ch:11.001::13.0v3");
	    if (Utils.hasValue(v3)) people.add(m);
	}
	people = Utils.numberStringSortMaps(people, "ch:11.001::13.0v3");
	int count = 0;
	Iterator peopleIt = people.iterator();
	while (peopleIt.hasNext()){
	    Map m = (Map) peopleIt.next();
	    String v3 = (String) m.get("ch:11.001::13.0v3");
	    System.out.println((count++) + ":" + m.get(General.ID) + " " + 
			       Utils.identify(m) + ", weight= " + v3);
	}

    }
}
