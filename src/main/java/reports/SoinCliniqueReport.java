/*
 * Builds the layout of a landscape A4 HIV care report over a reporting period, with French section
 * headings for enrolment, ARV starts, INH, CTX, TB, ARV regimens, exits and restarts. toSpec first
 * registers two derived CD4 concepts on the ReportMaker and sets the three-month window before
 * startPeriod. It then appends numbered sections chosen by doSection, each an IndicatorTable or a
 * GridTabulation. The inner table classes read the outer fields doMonthly and detailedSubs when
 * they are asked for their style and rows. StatusTable's exitByEnd indicator is shared between the
 * status section and the ARV regimen tables. The private test methods rerun the maker and print
 * diagnostic counts to standard output.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.func.Median;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.Report;

import static reports.SubsetReport.COUNTER_COLUMN;
import static reports.keys.General.*;
import static reports.keys.Hiv.*;

/**
 * Report definition whose output is assembled by PeriodReport from the ReportSpec that toSpec
 * returns, plus the concepts and time periods this class adds to the maker.
 */
public class SoinCliniqueReport extends PeriodReport {

    /**
     * Instance field initializers run before this body, so detailedSubs already holds an empty
     * list here. The order of adds is the row order of every table that uses detailedSubs: male
     * adults, non-pregnant adult women, pregnant women and an adult total, then children by sex
     * and age band with a child total, then unknown age and all.
     */
    public SoinCliniqueReport() {

	detailedSubs.add(MALE_ADULT_AT_END);
	detailedSubs.add(NON_PREG_FEMALE_ADULT_AT_END);
	detailedSubs.add(PREGNANT_DURING);
	detailedSubs.add(new RenameConstraint(ADULT_AT_END_OR_PREGNANT_DURING, "Total adults"));
	detailedSubs.add(MALE_0to1_AT_END);
	detailedSubs.add(MALE_1to2_AT_END);
	detailedSubs.add(MALE_2to4_AT_END);
	detailedSubs.add(MALE_5to14_AT_END);
	detailedSubs.add(NON_PREG_FEMALE_0to1_AT_END);
	detailedSubs.add(NON_PREG_FEMALE_1to2_AT_END);
	detailedSubs.add(NON_PREG_FEMALE_2to4_AT_END);
	detailedSubs.add(NON_PREG_FEMALE_5to14_AT_END);
	detailedSubs.add(new RenameConstraint(NON_PREG_CHILD_AT_END, "Total children"));
	detailedSubs.add(UNKNOWN_AGE);
	detailedSubs.add(ALL);

	defaultStartPeriod = Utils.stringToDate("2006-10-01");
	defaultEndPeriod = Utils.stringToDate("2006-10-31");
	// cellFontSize is assigned through the class name, so it is a static setting and changes the
	// font for every SubsetReport table in the process, not just this report's.
	SubsetReport.cellFontSize = 9;
	// Starts true so that periods of 32 days or more are split by month; setDates switches it off
	// for shorter periods.
	doMonthly = true;
	// Remains null until a StatusTable is constructed, and testDiscont depends on that having
	// happened.
	testIndicator = null;
    }

    /**
     * These keys are the output keys of the concepts registered in addConcepts; the date and value
     * keys also appear as a column pair in mycolumns, and makeElig reads the low-CD4 flag.
     */
    private static String LOW_CD4_BEFORE_END = General.checkKey("lowcd4bend");
    private static String LAST_CD4_BEFORE_END_DATE = General.checkKey("lstcd4bendt");
    private static String LAST_CD4_BEFORE_END_VALUE = General.checkKey("lstcd4bendv");

    private static int LOWCD4_NUM_MONTHS_CUTTOFF = 2;

    /**
     * Each row goes to Utils.makeColumns in toSpec and ends with a numeric string. Rows with two
     * data keys show a date and a value together under one heading, such as the last CD4 date and
     * result by the end of the period.
     */
    private String [][] mycolumns = {
	{ COUNTER_COLUMN, "#", ".5" },
	{ SITE_ABBR, Hiv.TREATMENT_GROUP, "", "1" },
	{ LAST_NAME, FIRST_NAME, "Name", "2" },
	{ ENROLL_DATE, "Enrolled", "1" },
	{ AGE, ".6" },
	{ SEX, ".6" },
	{ Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, Hiv.WEIGHT + "\n(date,\nkgs)", "1.3" },
	{ LAST_CD4_BEFORE_END_DATE, LAST_CD4_BEFORE_END_VALUE, "last cd4 by end of period", "1.3" },
	{ Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT+"\n(date,\nresult)", "1.3" },
	{ Hiv.TREATMENT_STATUS, STATUS_CHANGE_DATE, "status\ndate", "1.7" },
	{ Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV, "2.2" },
    };

    /**
     * Rows shared by SoinCliniqueTable and OneYearTable. OneYearTable returns this same list
     * object rather than a new one.
     */
    private List detailedSubs = new ArrayList();

    /**
     * Holds the three months ending at startPeriod. It is set in toSpec and read by addTimePeriods
     * and RestartTable.getConstraint, so it is null until toSpec has run.
     */
    private TimePeriod last3Months;

    private boolean doMonthly;
    private Indicator testIndicator;
    private StatusTable statusTable;
    /**
     * Set only when section 7 is built; statusTable is also set by section 9. test2 dereferences
     * all three.
     */
    private ArvIndicatorTable adults, childs;

    public Rectangle getPageSize() {
	return PageSize.A4.rotate();
    }

    /**
     * Once the parent has set the dates, a one-month period gives a day difference below 32. In
     * that case each table uses a single WHOLE column instead of monthly columns.
     */
    protected void setDates(ReportMaker maker) {
	super.setDates(maker);
	if (Utils.daysDiff(startPeriod, endPeriod) < 32) {
	    doMonthly = false;
	}
    }

    public String getName() {
	return "SoinClinique Report";
    }

    protected String getFiletag() {
	return "SoinClinique";
    }

    /**
     * Three-row indicator table: the count before the period, during it, and by its end. Each row
     * carries its French caption and is broken down by the detailedSubs categories. The optional
     * constraint narrows the patients counted.
     */
    class SoinCliniqueTable implements IndicatorTable {
	private boolean blockPatientSets = false;
	private Constraint constraint = null;
	public List getDoc() {
	    return null;
	}
	public Constraint getConstraint() {
	    return constraint;
	}
	ArrayList indicators = new ArrayList();
	public SoinCliniqueTable(Indicator ind1, String name1, Indicator ind2, String name2, Indicator ind3, String name3) {
	    this(ind1, name1, ind2, name2, ind3, name3, null);
	}
	/**
	 * The parameters are reassigned to RenameIndicator wrappers, so the list holds the wrappers
	 * and the caption passed in becomes the row label.
	 */
	public SoinCliniqueTable(Indicator ind1, String name1, Indicator ind2, String name2, Indicator ind3, String name3, Constraint constraint) {
	    this.constraint = constraint;
	    ind1 = new RenameIndicator(ind1, name1);
	    ind2 = new RenameIndicator(ind2, name2);
	    ind3 = new RenameIndicator(ind3, name3);
	    indicators.add(ind1);
	    indicators.add(ind2);
	    indicators.add(ind3);
	}
	public String getName() { return ""; }
	public List getIndicators() {
	    return indicators;
	}
	public List getSubCategories() {
	    List subs = Utils.copyList(detailedSubs);
	    if (blockPatientSets) {
		Iterator i = subs.iterator();
		while (i.hasNext()) {
		    blockPatientSets((Indicator) i.next());
		}
	    }
	    return subs;
	}

	/**
	 * Like the other tables, this reads doMonthly each time it is called, so the style reflects
	 * whatever setDates last decided.
	 */
	public IndicatorStyle getStyle() {
	    if (doMonthly) {
		return new IndicatorStyle(MONTHLY);
	    }
	    return new IndicatorStyle(WHOLE, false, true);
	}
    }


    /**
     * Table of why patients who started ARVs are no longer counted as on treatment. Its
     * constructor also sets the outer testIndicator.
     */
    class StatusTable implements IndicatorTable {
	List indicators = new ArrayList();
	public Indicator exitByEnd = null;
	public StatusTable(ReportMaker maker) {
	    // An exit row is created for each of these three status values, in this order.
	    List exits = new ArrayList();
	    exits.add(STATUS_DIED);
	    exits.add(STATUS_ABANDONDED);
	    exits.add(STATUS_TRANSFERRED_OUT);
	    List stopNotExit = new ArrayList();
	    // Discontinued means started ARVs by the end and not on ARV treatment at the end. The loop
	    // below adds a negation of each exit row, so exited patients are excluded. These parts are
	    // combined without the OR mode that is passed only for Total.
	    stopNotExit.add(STARTED_ARVS_BY_END);
	    stopNotExit.add(new NegIndicator(ON_ARV_TREATMENT_AT_END, ""));
	    Iterator i = exits.iterator();
	    while (i.hasNext()) {
		String status = (String) i.next();
		// Counts patients who have a first ARV date, hold this treatment status, and whose status
		// change date is on or before the end of the period.
		Indicator simp = new SimpleIndicator(
		    status + " by end of period",
		    STATUS_CHANGE_DATE,
		    SimpleIndicator.BY_END,
		    new MultiConstraint(new HasValueConstraint(FIRST_ARV_DATE, "started arvs"),
					new ValueConstraint(TREATMENT_STATUS, status, ""), ""), null);

		// The SimpleIndicator is combined with STARTED_ARVS_BY_END and keeps its own name as the
		// row label.
		Indicator ind = new MultiIndicator(simp, STARTED_ARVS_BY_END, simp.getName());
		indicators.add(ind);
		stopNotExit.add(new NegIndicator(ind, ""));
	    }
	    // testDiscont uses this separate indicator over a copy of the parts, so it does not share
	    // the table's row object.
	    testIndicator = new MultiIndicator(Utils.copyList(stopNotExit), "Discontinued");
	    // Inserting at index 1 turns the rows into died, Discontinued, abandoned, transferred out;
	    // Total then makes five rows.
	    indicators.add(1, new MultiIndicator(stopNotExit, "Discontinued"));

	    // The copy is taken before exitByEnd itself is added, so Total is the OR of the four rows
	    // above it and never includes itself.
	    exitByEnd = new MultiIndicator(Utils.copyList(indicators), "Total", MultiIndicator.OR);
	    indicators.add(exitByEnd);
	}
	public String getName() { return ""; }
	public List getIndicators() {
	    return indicators;
	}
	public List getSubCategories() {
	    ArrayList subs = new ArrayList();
	    subs.add(MALE);
	    subs.add(FEMALE);
	    subs.add(ALL);
	    return subs;
	}
	public IndicatorStyle getStyle() {
	    if (doMonthly) {
		return new IndicatorStyle(MONTHLY);
	    }
	    return new IndicatorStyle(WHOLE, true, false);
	}
	public List getDoc() {
	    return null;
	}
	/**
	 * Limits every row to patients with a first ARV value recorded.
	 */
	public Constraint getConstraint() {
	    return new HasValueConstraint(FIRST_ARV_VALUE, "started arvs");
	}
    }

    /**
     * Counts patients on ARVs for twelve months at the end of the period across detailedSubs.
     * toSpec adds it only when doMonthly is false.
     */
    class OneYearTable implements IndicatorTable {
	public String getName() { return ""; }
	public List getIndicators()
	{
	    List indicators = new ArrayList();
	    indicators.add(ON_ARV_12MOS_AT_END);
	    return indicators;
	}
	public List getSubCategories() {
	    return detailedSubs;
	}
	public IndicatorStyle getStyle() {
	    if (doMonthly) {
		return new IndicatorStyle(MONTHLY);
	    }
	    return new IndicatorStyle(WHOLE);
	}
	public List getDoc() {
	    return null;
	}
	public Constraint getConstraint() {
	    return null;
	}
    }

    // patients on TB treatment AT ANY POINT during reporting period
    class TBTable implements IndicatorTable {
	public String getName() {
	    return "6.3 Personnes VIH+ recevant le traitement anti-TB";
	}
	public List getIndicators() {
	    List indicators = new ArrayList();
	    indicators.add(ON_TB_TREATMENT_DURING);
	    return indicators;
	}
	public List getSubCategories() {
	    List subs = new ArrayList();
	    // The adult rows use FEMALE_ADULT_AT_END, which includes pregnant women, unlike the
	    // non-pregnant split in detailedSubs.
	    subs.add(new RenameConstraint(MALE_ADULT_AT_END,
					  "Nombre cumule d'Hommes (15ans+) actifs sous traitement anti-TB"));
	    subs.add(new RenameConstraint(FEMALE_ADULT_AT_END,
					  "Nombre cumule de Femmes (15ans+) actives sous traitement anti-TB"));
	    subs.add(new RenameConstraint(MALE_CHILD_AT_END,
					  "Nombre cumule de Garcons (<=14ans) actifs sous traitement anti-TB"));
	    subs.add(new RenameConstraint(FEMALE_CHILD_AT_END,
					  "Nombre cumule de Filles (<=14ans) actives sous traitement anti-TB"));
	    subs.add(ALL);
	    return subs;
	}
	public IndicatorStyle getStyle() {
	    if (doMonthly) {
		return new IndicatorStyle(MONTHLY);
	    }
	    return new IndicatorStyle(WHOLE);
	}
	public List getDoc() {
	    return Utils.makeList("Includes anybody who was on TB treatment at any point during the reporting period");
	}

	public Constraint getConstraint() {
	    return null;
	}
    }




    /**
     * Clears the maker's constraints and rebuilds its rows, then lists per period each row that
     * testIndicator counts. testIndicator must already be set, which happens when section 7 or 9
     * of toSpec builds a StatusTable.
     */
    private void testDiscont(ReportMaker maker) {
	maker.clearConstraints();
	maker.makeReport();
	Iterator i = maker.getTimePeriods().iterator();
	while (i.hasNext()) {
	    TimePeriod p = (TimePeriod) i.next();
	    System.out.println("### Time period:" + p);
	    int count = 0;
	    Iterator j = maker.getRows().iterator();
	    while (j.hasNext()) {
		Map m = (Map) j.next();
		if (testIndicator.getCount(p, m) > 0) {
		    System.out.println((count++) + ": id= " + m.get(ID) + ", " 
				       + "site= " + m.get(SITE) + " " + Utils.identify(m) + ", "
				       + "status= " + m.get(Hiv.TREATMENT_STATUS) + "@" + m.get(STATUS_CHANGE_DATE) 
				       + ", last cd4= " + m.get(Hiv.LAST_CD4COUNT_VALUE) + "@" + m.get(Hiv.LAST_CD4COUNT_DATE)
				       + ", started arvs @ " + m.get(Hiv.FIRST_ARV_DATE) + "\n ARV regimen = " + m.get(Hiv.FIRST_ARV_VALUE));
		}
	    }
	}
    }
    
    private void test3(ReportMaker maker) {
	test3(maker, null);
    }

    /**
     * Counts distinct patients by the year of the first row seen with an observation type starting
     * with TR, optionally for one site. It uses the maker's existing dynamic rows without
     * rebuilding them.
     */
    private void test3(ReportMaker maker, String site) {
	final int yearDiff = 1996;
	int [] counts  = new int[100];
	int num = maker.getNumInternalIds();
	// Indexed by internal id, so every parsed id must be below getNumInternalIds; it ensures each
	// patient is counted once.
	boolean [] done = new boolean[num];

	System.out.println("@@@CHECKING to see who has TR test");
	Iterator j = maker.getDynamicRows().iterator();
	while (j.hasNext()) {
	    Map m = (Map) j.next();
	    if ((site != null) && (!site.equals(m.get(SITE)))) {
		continue;
	    }
	    String type = (String) m.get(OBS_TYPE);
            boolean hasTR = ((type != null) 
			     && 
			     type.startsWith("TR"));
	    if (hasTR) {
		Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
		if (ID == null) {
		    continue;
		}
		int id = ID.intValue();
		if (done[id]) {
		    continue;
		}
                done[id] = true;
		Date d = Utils.stringToDate((String) m.get(OBS_DATE));

		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		int year = cal.get(cal.YEAR);
		// Years are stored relative to 1996, so an observation from 2006 lands in slot 10. Years
		// up to 1996 are skipped, and those 100 or more years later fall outside the array and are
		// not counted.
		year -= yearDiff;
		if (year <= 0) {
		    continue;
		}
		if (year < counts.length) {
		    counts[year]++;
		}
	    }
	}
	System.out.println("SITE: " + site);
	for (int i = 0; i < counts.length; i++) {
	    if (counts[i] > 0) {
		System.out.println((i+yearDiff) + ": " + counts[i]);
	    }
	}
    }

    private void test4(ReportMaker maker) {
	test4(maker, null);
    }


    // see when people enrolled
    private void test4(ReportMaker maker, String site) {
	maker.clearConstraints();
	maker.makeReport();

	final int yearDiff = 1996;
	int [] counts  = new int[100];
	int num = maker.getNumInternalIds();
	boolean [] done = new boolean[num];

	int countNull = 0;
	System.out.println("@@@CHECKING to see when people enrolled");
	Iterator j = maker.getRows().iterator();
	while (j.hasNext()) {
	    Map m = (Map) j.next();
	    if ((site != null) && (!site.equals(m.get(SITE)))) {
		continue;
	    }
	    Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    if (ID == null) {
		continue;
	    }
	    int id = ID.intValue();
	    Date d = Utils.stringToDate((String) m.get(ENROLL_DATE));
	    if (d == null) {
		countNull++;
	    }
	    if (d != null) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(d);
		int year = cal.get(cal.YEAR);
		year -= yearDiff;
		if (year <= 0) {
		    continue;
		}
		if (year < counts.length) {
		    counts[year]++;
		}
	    }
	}
	System.out.println("SITE: " + site);
	for (int i = 0; i < counts.length; i++) {
	    if (counts[i] > 0) {
		System.out.println((i+yearDiff) + ": " + counts[i]);
	    }
	}
	System.out.println("no enroll " + countNull);
	System.out.println();
    }

    /**
     * Checks for each period that every patient who started ARVs by the end is counted exactly
     * once among adult total, child total and exited. For example, a row counted in both the adult
     * total and exitByEnd gets tScore 2 against aScore 1 and is printed as off. It needs section 7
     * of toSpec to have set adults, childs and statusTable.
     */
    private void test2(ReportMaker maker) {
	int accounted, tadult, tchild, texit, tarv;
	System.out.println("@@@CHECKING to see if things add up");
	Indicator totalChild = childs.getTotalIndicator();
	Indicator totalAdult = adults.getTotalIndicator();
	System.out.println("@@ childs= " + childs + ", adult= " + adults);
	System.out.println("@@ child= " + totalChild + ", adult= " + totalAdult);
	System.out.println("time periods: " + maker.getTimePeriods());
	Iterator i = maker.getTimePeriods().iterator();
	while (i.hasNext()) {
	    TimePeriod p = (TimePeriod) i.next();
	    tadult = tchild = texit = tarv = 0;
	    List aList = new ArrayList();
	    List tList = new ArrayList();
	    Iterator j = maker.getRows().iterator();
	    while (j.hasNext()) {
		Map m = (Map) j.next();
		Integer id = Utils.stringToInt((String) m.get(ID));
		int tScore = 0, aScore = 0;
		// Flags rows with a last ARV date but no first ARV date, since those can make the started
		// count disagree with the totals.
		if (! Utils.hasValue(m.get(Hiv.FIRST_ARV_DATE))
		    &&
		    Utils.hasValue(m.get(Hiv.LAST_ARV_DATE))) {
		    System.out.println("weird: " + m);
		}
		if (totalAdult.getCount(p, m) > 0) {
		    tList.add(id);
		    tadult++;
		    tScore++;
		}
		if (totalChild.getCount(p, m) > 0) {
		    tList.add(id);
		    tchild++;
		    tScore++;
		}
		if (statusTable.exitByEnd.getCount(p, m) > 0) {
		    tList.add(id);
		    texit++;
		    tScore++;
		}
		if (STARTED_ARVS_BY_END.getCount(p, m) > 0) {
		    aList.add(id);
		    tarv++;
		    aScore++;
		}
		if (aScore != tScore) {
		    System.out.println("@@ off: " + id + " || " 
				       + totalAdult.getCount(p, m) + " " + totalChild.getCount(p, m) 
				       + " " + statusTable.exitByEnd.getCount(p, m)
				       + " || " + STARTED_ARVS_BY_END.getCount(p, m));
		    System.out.println(m);
		}
	    }
	    accounted = tadult + tchild + texit;
	    System.out.println("@" + p);
	    System.out.println("###arv " + tarv + ", accounted= " + accounted + "("
			       + tadult + "/" + tchild + "/" + texit + ")");
	    // The two subtractions print the ids that appear on one side but not the other before the
	    // error is raised.
	    if (accounted != tarv) {
		System.out.println("@" + Utils.subtract(tList, aList));
		System.out.println("@" + Utils.subtract(aList, tList));
		Utils.error("************* error for " + p);
	    }
	}
    }

    /**
     * Registers the three-month window so that RestartTable's IndicatorConstraint can be evaluated
     * over it. last3Months comes from toSpec, so it is null if this runs first.
     */
    protected void addTimePeriods(ReportMaker maker) {
	System.out.println("adding last3Months");
	System.out.println("last 3 months: " + last3Months);
	maker.addTimePeriod(last3Months);
    }



    protected void postprocess(ReportMaker maker) {
	super.postprocess(maker);
    }

    /**
     * For patients whose first ARV date falls inside the period, gives the number with a baseline
     * CD4 and their median baseline CD4. Rows are all, adults and children, with row and column
     * totals turned off.
     */
    private GridTabulation makeBaseLine() {
	Constraint startsInPeriod = new TimePeriodConstraint(Hiv.FIRST_ARV_DATE, startPeriod, endPeriod, "");
	List cols = new ArrayList();
	String key = Hiv.BASELINE_CD4COUNT_VALUE;
	cols.add(new ConstraintCollectorFactory(new MultiConstraint(startsInPeriod,
								    new HasValueConstraint(key, "total"),
								    "total")));
	cols.add(new ConstraintCollectorFactory(new MultiConstraint(startsInPeriod,
								    new HasValueConstraint(key, ""),
								    "Median value"),
						new Median(key))
		 );

	ArrayList subs = new ArrayList();
	subs.add(ALL);
	subs.add(ADULT_AT_END);
	subs.add(CHILD_AT_END);
	Constraint [] rows = Utils.toConstraintArray(subs);
	GridTabulation tab = new GridTabulation(rows, Utils.toCollectorFactories(cols));
	tab.setTallyCols(false);
	tab.setTallyRows(false);
	return tab;
    }

    /**
     * Single whole-period table of patients who went back on ARV treatment during the period.
     */
    class RestartTable implements IndicatorTable {
	public String getName() { return ""; }
	public List getDoc() {
	    return null;
	}
	/**
	 * Keeps patients who started ARVs strictly before startPeriod and had no period in which the
	 * ARV regimen field was YES throughout the three-month window.
	 */
	public Constraint getConstraint() {
	    NegIndicator off = new NegIndicator(new PeriodIndicator("", new ValueConstraint(Report.DP_ARV_REGIMEN_P, YES, ""), periodARV),
						"not on arvs during");
	    Constraint offLast3 = new IndicatorConstraint(off, last3Months, 
							  "off arvs last three months");
	    return new MultiConstraint(offLast3,
				       new DateConstraint(FIRST_ARV_DATE, DateConstraint.BEFORE_EXCLUSIVE, startPeriod, ""),
				       "started ARVs before period but off for last 3 months");
	}
	public List getIndicators() {
	    ArrayList indicators = new ArrayList();

	    // setName is called on the statically imported indicator itself rather than on a
	    // RenameIndicator wrapper, so the new label stays on that shared object after this call.
	    WENT_ON_ARV_TREATMENT_DURING.setName("Restarting ARVs after being off for 3 or more months");
	    indicators.add(WENT_ON_ARV_TREATMENT_DURING);
	    return indicators;
	}

	public List getSubCategories() {
	    return new ArrayList();
	}
	public IndicatorStyle getStyle() {
	    return new IndicatorStyle(WHOLE);
	}
    }

    /**
     * The local window shadows the last3Months field, so the field is left unchanged. makeReport
     * runs before the prints so the match counts reflect freshly built rows. The result is a
     * one-row table with a total column.
     */
    private GridTabulation make3Months(ReportMaker maker) {
	TimePeriod last3Months 
	    = new TimePeriod(startPeriod, Utils.addMonths(startPeriod, -3));
	maker.addTimePeriod(last3Months);


	List cols = new ArrayList();
	NegIndicator off = new NegIndicator(new PeriodIndicator("", new ValueConstraint(Report.DP_ARV_REGIMEN_P, YES, ""), periodARV),
					    "not on arvs during");
	
	Constraint offLast3 = new IndicatorConstraint(off, last3Months, 
						      "off arvs last three months");
	maker.makeReport();
	System.out.println("num " + maker.getRows().size());
	System.out.println("num off last 3 " + Utils.countMatches(maker.getRows(),
							      offLast3));
	System.out.println("num started before " + Utils.countMatches(maker.getRows(),
								       new DateConstraint(FIRST_ARV_DATE, DateConstraint.BEFORE_EXCLUSIVE, startPeriod, "")
								       ));


	cols.add(new ConstraintCollectorFactory(new NopConstraint("total")));

	Constraint [] rows = new Constraint[1];
	rows[0] = new MultiConstraint(offLast3,
				      new DateConstraint(FIRST_ARV_DATE, DateConstraint.BEFORE_EXCLUSIVE, startPeriod, ""),
				      "restarting after 3 months being off");
	GridTabulation tab = new GridTabulation(rows, Utils.toCollectorFactories(cols));
	tab.setTallyCols(false);
	tab.setTallyRows(false);
	return tab;
    }

    /**
     * One-row count of current patients flagged with low CD4 by the end of the period who have no
     * first ARV date on or before endPeriod. The flag exists only after addConcepts has run, which
     * toSpec does first.
     */
    private GridTabulation makeElig(ReportMaker maker) {

	List cols = new ArrayList();
	cols.add(new ConstraintCollectorFactory(new NopConstraint("total")));

	Constraint [] rows = new Constraint[1];
	rows[0] = new MultiConstraint(maker.isCurrent,
				      new ValueConstraint(LOW_CD4_BEFORE_END, YES, ""),
				      // has not started by end of period
				      new NegConstraint(new DateConstraint(FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, endPeriod, ""),
							"not started arvs by end of period"),
				      "Nombre total de personnes enrolées pour soins cliniques et éligibles pour ARV mais qui n'ont jamais été placées sous ARV (CD4<350)");
	GridTabulation tab = new GridTabulation(rows, Utils.toCollectorFactories(cols));
	tab.setTallyCols(false);
	tab.setTallyRows(false);
	return tab;
    }

    /**
     * addConcepts must come first because makeElig and the CD4 columns read the keys it produces.
     * last3Months spans from three months before startPeriod up to startPeriod.
     */
    public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
	addConcepts(maker);
	last3Months = new TimePeriod(Utils.addMonths(startPeriod, -3),
				     startPeriod);

	ReportSpec spec = new ReportSpec();
	spec.setColumns(Utils.makeColumns(mycolumns));
	spec.setSorter(new RowComparator(LAST_NAME, FIRST_NAME));
	spec.elements.add("");

        spec.elements.add("Formulaire de rapport mensuel Soins cliniques VIH /ARV");
	spec.elements.add("");
	spec.elements.add(new SiteNamesGrid());
	spec.elements.add("");

	// Sections are gated by doSection. No section 8 block exists, and section 10 appears only when
	// doMonthly is false.
	if (doSection("1")) {
	    spec.elements.add("1. Soins cliniques VIH/SIDA (non-ARV et ARV) - nouveaux enrolles et nombre cumule d'enroles");
	    addTable(spec, new SoinCliniqueTable(ENROLLED_BEFORE,
						  "Nombre Cumule de personnes enrolees en soins cliniques VIH/SIDA au niveau du site au dernier jour du mois precedant ce rapport",
						  ENROLLED_DURING,
						  "Nombre de personnes nouvellement enrolees en soins cliniques VIH/SIDA au niveau du site au cours du mois de ce rapport",
						  ENROLLED_BY_END,
						  "Nombre cumule de personnes enrolees en soins cliniques VIH/SIDA au niveau du site a la fin du mois de ce rapport"
						  ));
	
	    GridTabulation eligTab = makeElig(maker);
	    spec.elements.add(eligTab);
	    if (doMonthly) {
		spec.elements.add(NEW_PAGE);
	    }
            spec.elements.add("");
	}
	if (doSection("2")) {
	    spec.elements.add("2. Soins ARV - nouveaux enroles et nombre cumule de personnes enrolees");
            // Sections 2 and 3 use the same three ARV-start indicators. NOT_INTERNAL_TRANSFER here
            // and INTERNAL_TRANSFER in section 3 split those starters by transfer status.
            addTable(spec, new SoinCliniqueTable(STARTED_ARVS_BEFORE,
						  "Nombre cumule de personnes ayant demarre les soins aux ARV a ce site au dernier jour du mois precedant ce rapport",
						  STARTED_ARVS_DURING,
						  "Nombre de Personnes ayant demarre la prise des ARV au niveau de ce site pendant le mois de ce rapport",
						  STARTED_ARVS_BY_END,
						  "Nombre cumule de personnes ayant demarre la prise des ARV au niveau de ce site a la fin du mois de ce rapport",
						  NOT_INTERNAL_TRANSFER
						  ));

	    GridTabulation cd4Tab = makeBaseLine();
            spec.elements.add(NEW_PAGE);
	    spec.elements.add("Baseline CD4's of people starting ARVs in this period");
	    spec.elements.add(cd4Tab);
	}

	if (doSection("3")) {
	    spec.elements.add("3. Personnes sous ARV, enrolées dans le programme qui ont été référées par un autre site");
	    // peel off persons who came from another site side
	    addTable(spec, new SoinCliniqueTable(STARTED_ARVS_BEFORE,
						  "Nombre cumulé de personnes referees par un autre site durant le mois precédant le rapport",
						  STARTED_ARVS_DURING,
						  "Nombre de Personnes référée spar un autre site durant le mois du rapport",
						  STARTED_ARVS_BY_END,
						  "Nombre cumulé de personnes referées par un autre site a la fin du mois de ce rapport",
						  INTERNAL_TRANSFER
						  ));

	    if (doMonthly) {
		spec.elements.add(NEW_PAGE);
	    }
        }
	if (doSection("4")) {
	    spec.elements.add("4. Personnes placees sous INH");
	    addTable(spec, new SoinCliniqueTable(FIRST_STARTED_INH_BEFORE,
						  "Nombre Cumule de personnes placees sous INH au niveau du site au dernier jour du mois precedant ce rapport",
						  FIRST_STARTED_INH_DURING,
						  "Nombre de personnes nouvellement pacees sous INH au niveau du site au cours du mois de ce rapport",
						  FIRST_STARTED_INH_BY_END,
						  "Nombre cumule de personnes placees sous INH au niveau du site a la fin du mois de ce rapport"
						  ));
	}
	if (doSection("5")) {
	    spec.elements.add(NEW_PAGE);
	    spec.elements.add("5. Personnes placees sous CTX");
	    addTable(spec, new SoinCliniqueTable(FIRST_STARTED_CTX_BEFORE,
						  "Nombre Cumule de personnes placees sous CTX au niveau du site au dernier jour du mois precedant ce rapport",
						  FIRST_STARTED_CTX_DURING,
						  "Nombre de personnes nouvellement pacees sous CTX au niveau du site au cours du mois de ce rapport",
						  FIRST_STARTED_CTX_BY_END,
						  "Nombre cumule de personnes placees sous CTX au niveau du site a la fin du mois de ce rapport"
						  ));
	    if (doMonthly) {
		spec.elements.add(NEW_PAGE);
	    }
	}
	if (doSection("6")) {
	    spec.elements.add("6. Nombre de personnes VIH+ ayant recu  le traitement anti-TB");
	    addTable(spec, new SoinCliniqueTable(STARTED_TB_TREATMENT_BEFORE,
						  "Nombre Cumule de personnes ayant recu la prophylaxie ou le traitement anti-TB au niveau" 
						  + "du site au dernier jour du mois precedant ce rapport",
						  STARTED_TB_TREATMENT_DURING,
						  "Nombre de personnes nouvellement ayant recu la prophylaxie ou " 
						  + "le traitement anti-Tb au niveau du site au cours du mois de ce rapport",
						  STARTED_TB_TREATMENT_BY_END,
						  "Nombre cumule de personnes ayant recu la prophylaxie ou "
						  + "le traitement anti-TB au niveau du site a la fin du mois de ce rapport"
						  ));
	    addTable(spec, new TBTable());
	    spec.elements.add(NEW_PAGE);
	}
	// status, arv regimen
	if (doSection("7")) {

	    // This instance is reused by section 9 when both sections run, so the exit rows shown
	    // there are the same ones excluded from the regimen tables.
	    statusTable = new StatusTable(maker);

	    List subs = new ArrayList();
 	    subs.add(MALE);
	    subs.add(FEMALE);
	    subs.add(ALL);

	    // The adult table takes the unknown-age constraint, so patients without an age are shown
	    // with adults instead of being left out of both tables.
	    adults = new ArvIndicatorTable(maker, ADULT_AT_END_OR_UNKNOWN, startPeriod, endPeriod, subs);
	    childs = new ArvIndicatorTable(maker, CHILD_AT_END, startPeriod, endPeriod, subs);
	    // make sure not "exitByEnd"
	    Indicator c = new NegIndicator(statusTable.exitByEnd, "");
	    adults.setConstraintIndicator(c);
	    childs.setConstraintIndicator(c);

	    spec.elements.add("ADULT (or unknown age) ARVS -- 1st and 2nd line");
	    addTable(spec, adults);
            spec.elements.add(NEW_PAGE);
            spec.elements.add("CHILD ARVS -- 1st and 2nd line");
	    addTable(spec, childs);
	    spec.elements.add(NEW_PAGE);
	}
	if (doSection("9")) {
	    spec.elements.add("9. Nombre patients perdus de vue.");
	    // When section 7 did not run, statusTable would still be null, so it is built here. This
	    // also sets testIndicator.
	    if (! doSection("7")) statusTable = new StatusTable(maker);
	    addTable(spec, statusTable);
	    if (doMonthly) {
		spec.elements.add(NEW_PAGE);
	    }
	    addTable(spec, new RestartTable());	    
	}
	if (doSection("10")) {
	    if (! doMonthly) {
		spec.elements.add("10. Nombre total d'actuels personnes sous medication d'ARV depuis 12 mois.");
		addTable(spec, new OneYearTable());	    
	    }
	}

	return spec;
    }

    /**
     * Registers two derived values per patient. The first is a flag set when any CD4 observation
     * up to endPeriod has a result with no lower bound and an upper bound of 350. The second is
     * the date and result of the last CD4 observation before endPeriod, matching the type without
     * regard to case.
     */
    private void addConcepts(ReportMaker maker) {
	System.out.println("adding concepts");
        Concept lowCd4Before = new OccursConcept(
	    new MultiConstraint(
	                        new DoubleRangeConstraint(RESULT, null, new Double(350), ""),
	                        new ValueConstraint(OBS_TYPE, CD4COUNT, ""),
	                        "cd4<350"),
                            OBS_DATE, LOW_CD4_BEFORE_END, null, endPeriod);
        maker.addConcept(lowCd4Before);

	LastBeforeConcept lastBefore
	    = new LastBeforeConcept(new StringConstraint(OBS_TYPE, CD4COUNT, StringConstraint.EQUALS_IGNORE_CASE, ""),
				    null, OBS_DATE,
				    RESULT,
				    LAST_CD4_BEFORE_END_DATE, LAST_CD4_BEFORE_END_VALUE,
				    null, new Integer(0));
	// The reference date is set to endPeriod so that "last" means the last CD4 before the end of
	// the period, not the latest on record.
	lastBefore.setRefDate(endPeriod);
	maker.addConcept(lastBefore);
    }

    public String toPdf(ReportMaker maker, String directory) {
	return super.toPdf(maker, directory);
    }

}
