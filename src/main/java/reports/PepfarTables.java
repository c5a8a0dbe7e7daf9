/*
 * Builds the report elements for several monthly and semi-annual HIV care and ARV reports: plain
 * strings, site-name grids, text elements and GridTabulation tables counted over a ReportMaker's
 * patient rows. Each table is a grid of Collectors with one row per Constraint and one column per
 * period or title. Most rows combine a base condition with the same five sex, age and pregnancy
 * categories through MultiConstraint. preprocess derives the per-row values the tables read, such
 * as first INH, CTX and OI dates and the ever-pregnant flag, so it has to run before those tables
 * are built. Several builders call makeReport, clearConstraints or addStaticConstraint, which
 * changes the maker's state between tables.
 */
package reports;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

/**
 * Methods to help generate the tables used for PEPFAR reports.
 *
 */
public class PepfarTables {

	/**
	 * Labels a period by the month of its start date d1 only, using Calendar.MONTH (0 for January)
	 * as the index into Utils.months. When addYear is set, the four-digit year is appended with no
	 * separator. For example, a d1 in March 2006 gives months[2] followed by 2006. d2 plays no
	 * part in the result.
	 */
	public static String getMonths(Date d1, Date d2, boolean addYear) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(d1);
		String s = Utils.months[cal.get(Calendar.MONTH)];		
		if (addYear) {
			s = s + cal.get(Calendar.YEAR);
		}
		return s;
	}

	/**
	 * Treats dates as period boundaries: n boundaries give n-1 columns, and column i is labelled
	 * by its start, dates[i]. Four boundaries (Jan 1, Feb 1, Mar 1, Apr 1) give three labels. A
	 * single boundary gives an empty array, and an empty array of dates makes the array size
	 * negative.
	 */
	public static String[] getColNames(Date[] dates, boolean addYear) {
		String[] colNames = new String[dates.length-1];
		for(int i=0; i<dates.length-1; i++) {
			colNames[i] = getMonths(dates[i], dates[i+1], addYear);
		}	
		return colNames;
	}
	
	// turns on the tally of the rows
	public static GridTabulation tallyRows(GridTabulation tab) {
		tab.setTallyRows(true); 
		return tab;
	}
	
	/**
	 * Tags the maker's rows once per period. Each period runs from dates[i] to the day before
	 * dates[i+1], so a boundary date falls in the later period only. Rows must match both the
	 * caller's constraint and an observation date inside the period. The returned keys are in
	 * period order, one per column, so tagsToCollectors can turn them into a row of collectors
	 * lined up with getColNames.
	 */
	public static String[] tag(ReportMaker maker, Date[] dates, Constraint constraint) {
		int num = dates.length-1;
		String[] tags = new String[num];
		for(int i=0; i<num; i++) {
			// create a unique tag for the activities during the period
			tags[i] = General.generateKey(); 
			Constraint time = new TimePeriodConstraint(Hiv.OBS_DATE,
					dates[i], Utils.addDays(dates[i+1], -1)
					, getMonths(dates[i], dates[i+1], true));
			// The combined name reads like "TB during <month><year>", which keeps the descriptions
			// of the tagging concepts distinct per period.
			Constraint tagConstraint = new MultiConstraint(time, constraint
					, constraint.getName() + " during " + time.getName());
			Concept tagger = new DynamicTagConcept(tagConstraint, tags[i]);
			// Applied inside the loop, so each period's tag is added before the next key is
			// generated.
			Utils.applyConcept(maker, tagger);
		}
		return tags;
	}


	public static String[] tagTB(ReportMaker maker, Date[] dates) {
		// Only rows whose tb_active_p value equals General.YES are tagged.
		Constraint isTB = new ValueConstraint("tb_active_p", General.YES, "TB");
		return tag(maker, dates, isTB);
	}

	/**
	 * Builds five rows with one column per period. The first row counts the TB tags. The next four
	 * are built with makeCollectors over the same dates and differ only in which date key they use
	 * and which DateConstraint codes fill the start and end slots. For FIRST_ARV_DATE the three
	 * rows are: a start code only (on ARVs at the start of the period), a start and an end code
	 * (new in the period), and an end code only (total).
	 */
	public static GridTabulation cdvMarch06Table(String[] tbTags, Date[] dates) {
		
		Constraint onArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");
	
		List cArrays = new ArrayList(); // list of array of collectors
		List cConstraints = new ArrayList(); // constraint list of row titles

		NopConstraint nop = new NopConstraint("");
		
		// cArrays and cConstraints are parallel lists: entry k of one is the collectors, and entry
		// k of the other is the title of the same row. Every add to one must be followed by an add
		// to the other.
		cArrays.add(Utils.tagsToCollectors(tbTags));
		cConstraints.add(new NopConstraint("# de patients TB VIH+ (# of patients TB/HIV+)"));
		
		// Uses an empty NopConstraint as the base, so this row depends on ENROLL_DATE alone.
		cArrays.add(GridTabulation.makeCollectors(nop
				, General.ENROLL_DATE
				, null, new Integer(DateConstraint.BEFORE_INCLUSIVE)
				, dates));
		cConstraints.add(new NopConstraint("total ever enrolled"));
	
		cArrays.add(GridTabulation.makeCollectors(onArvs, Hiv.FIRST_ARV_DATE
				, new Integer(DateConstraint.BEFORE_EXCLUSIVE), null
				, dates));
		cConstraints.add(new NopConstraint("# de personnes VIH (+) sous ARV au debut de la periode "
				+ "(# of HIV+ patients on ARVS at the beginning of this period)"));

		cArrays.add(GridTabulation.makeCollectors(onArvs, Hiv.FIRST_ARV_DATE
				, new Integer(DateConstraint.AFTER_INCLUSIVE), new Integer(DateConstraint.BEFORE_EXCLUSIVE)
				, dates));
		cConstraints.add(new NopConstraint("# de personnes VIH (+) nouvellement place sous ARV "
				+ "(# of new HIV+ patients placed on ARVS)"));
		
		cArrays.add(GridTabulation.makeCollectors(onArvs, Hiv.FIRST_ARV_DATE, null
				, new Integer(DateConstraint.BEFORE_EXCLUSIVE)
				, dates));
		cConstraints.add(new NopConstraint("# de personnes VIH (+) total place sous ARV "
				+ "(#  of HIV+ patients- total on ARVS)"));

		// Turns the list of per-row collector arrays into the grid. Row k of the grid lines up
		// with row title k from cConstraints.
		Collector[][] collectors = Utils.toCollectorGrid(cArrays);		
		String[] colNames = getColNames(dates, true);
		return new GridTabulation(Utils.toConstraintArray(cConstraints), colNames, collectors);
	} // end cdvMarch06Table
	

	/**
	 * makeReport runs first so the header and the TB tagging work on freshly built rows. The tags
	 * have to be applied before cdvMarch06Table is called, because that table's first row only
	 * counts rows carrying those keys.
	 */
	public static List cdvMarch06Elements(ReportMaker maker, Date[] dates) {
		
		maker.makeReport();
		List elements = new ArrayList();
		elements.add("");
		elements.add("MINISTERE DE LA SANTE PUBLIQUE ET DE LA  POPULATION");
		elements.add("");
		elements.add("RAPPORT MENSUEL CDV");
		elements.add("");
		elements.add("Nom de l'institution : Clinique Modele/Centre Exemple" +
				"       Departement :  Plateau Central");
		elements.add("");
		elements.add(new SiteNamesGrid());
		elements.add("");
		elements.add("ACTIVITIES");
		elements.add("\n");
		
		String[] tbTags = tagTB(maker, dates);
		elements.add(cdvMarch06Table(tbTags, dates));
		return elements;		
	} // end cdvMarch06Elements

	
	/**
	 * Produces one row per sub-category plus a final total row, with three columns: key date
	 * before start, key date from start to end, and key date on or before end. With the five
	 * categories from getSubCategories this makes 6 rows by 3 columns. For start Mar 1 and end Mar
	 * 31, the first column counts dates up to the end of February and the third counts dates
	 * through Mar 31.
	 */
	public static GridTabulation careArtTab(ReportMaker maker, String key, Date start, Date end
			, String titleBefore, String titleDuring, String titleByEnd) {
		// careSubCategories returns the same five categories whatever dates it is given. The three
		// arrays therefore line up index by index, which the loop below relies on.
		Constraint[] subsDuring = careSubCategories(start, end);
		Constraint[] subsBefore = careSubCategories(null, Utils.addDays(start, -1));
		Constraint[] subsByEnd = careSubCategories(null, end);
		
		Constraint constraintBefore = new DateConstraint(key, DateConstraint.BEFORE_EXCLUSIVE, start, "");
		Constraint constraintDuring = new TimePeriodConstraint(key, start, end, "");
		Constraint constraintByEnd = new DateConstraint(key, DateConstraint.BEFORE_INCLUSIVE, end, "");		
		
		int num = subsDuring.length + 1;
		Collector[][] grid = new Collector[num][3];
		Constraint[] rowCons = new Constraint[num];
		// Counts i down from length-1 to 0. The order has no effect because every index is written
		// exactly once.
		for(int i = subsDuring.length; i-- > 0; ) {
			rowCons[i] = subsDuring[i];
			grid[i][0] = new ConstraintCollector(new MultiConstraint(subsBefore[i], constraintBefore, ""));
			grid[i][1] = new ConstraintCollector(new MultiConstraint(subsDuring[i], constraintDuring, ""));
			grid[i][2] = new ConstraintCollector(new MultiConstraint(subsByEnd[i], constraintByEnd, ""));
		}
		// The total row applies only the date condition and does not sum the rows above. The
		// categories can overlap, for example a girl flagged ever pregnant matches both the
		// pregnant row and the girls row, so the total need not equal their sum.
		rowCons[num-1] = new NopConstraint("total");
		grid[num-1][0] = new ConstraintCollector(constraintBefore);
		grid[num-1][1] = new ConstraintCollector(constraintDuring);
		grid[num-1][2] = new ConstraintCollector(constraintByEnd);

		String[] colNames = new String[3];
		colNames[0] = titleBefore; colNames[1] = titleDuring; colNames[2] = titleByEnd;
		return new GridTabulation(rowCons, colNames, grid);
	} // end careArtTab


	/**
	 * Converts the shared category list to an array. start and end do not change the result.
	 */
	public static Constraint[] careSubCategories(Date start, Date end) {
		return Utils.toConstraintArray(getSubCategories());
	} // end careSubCategories

	/**
	 * Adds numbered sections built by careArtTab, each keyed on a different first-date value.
	 * These are followed by regimen tables for current adults and children on ARVs, broken down by
	 * sex, and a table of treatment outcomes by sex. Every table reads values that preprocess
	 * derives, such as FIRST_INH_DATE and FIRST_CTX_DATE.
	 */
	public static List careARTMarch06Table(ReportMaker maker, Date start, Date end) {
		List elements = new ArrayList();
		Date[] dates = new Date[2]; dates[0] = start; dates[1] = end;
		elements.add("1. Soins cliniques VIH/SIDA (non-ARV et ARV) - nouveaux enrolles et nombre cumule d'enroles");
		elements.add(careArtTab(maker, General.ENROLL_DATE, start, end
				, "Nombre Cumule de personnes enrolees en soins cliniques VIH/SIDA au niveau du site au dernier jour du mois precedant ce rapport"
				, "Nombre de personnes nouvellement enrolees en soins cliniques VIH/SIDA au niveau du site au cours du mois de ce rapport"
				, "Nombre cumule de personnes enrolees en soins cliniques VIH/SIDA au niveau du site a la fin du mois de ce rapport"));

		elements.add("2. Soins ARV - nouveaux enroles et nombre cumule de personnes enrolees");
		elements.add(careArtTab(maker, Hiv.FIRST_ARV_DATE, start, end
				, "Nombre cumule de personnes ayant demarre les soins aux ARV a ce site au dernier jour du mois precedant ce rapport"
				, "Nombre de Personnes ayant demarre la prise des ARV au niveau de ce site pendant le mois de ce rapport"
				, "Nombre cumule de personnes ayant demarre la prise des ARV au niveau de ce site a la fin du mois de ce rapport"));

		elements.add("4. Personnes placees sous INH");
		elements.add(careArtTab(maker, TB.FIRST_INH_DATE, start, end
				, "Nombre Cumule de personnes placees sous INH au niveau du site au dernier jour du mois precedant ce rapport"
				, "Nombre de personnes nouvellement pacees sous INH au niveau du site au cours du mois de ce rapport"
				, "Nombre cumule de personnes placees sous INH au niveau du site a la fin du mois de ce rapport"));

		elements.add("5. Personnes placees sous CTX");
		elements.add(careArtTab(maker, General.FIRST_CTX_DATE, start, end
				, "Nombre Cumule de personnes placees sous CTX au niveau du site au dernier jour du mois precedant ce rapport"
				, "Nombre de personnes nouvellement pacees sous CTX au niveau du site au cours du mois de ce rapport"
				, "Nombre cumule de personnes placees sous CTX au niveau du site a la fin du mois de ce rapport"));

		elements.add("6. Personnes qui ont developpe une I.O aucours de leur suivi");
		elements.add(careArtTab(maker, Hiv.FIRST_OI_DATE, start, end
				, "Nombre Cumule de personnes qui ont developpe une I.O au niveau du site au dernier jour du mois precedant ce rapport"
				, "Nombre nouvellement de personnes qui ont developpe une I.O au niveau du site au cours du mois de ce rapport"
				, "Nombre cumule de personnes qui ont developpe une I.O  au niveau du site a la fin du mois de ce rapport"));

		elements.add("7. Nombre de personnes VIH+ ayant recu  le traitement anti-TB");
		elements.add(careArtTab(maker, TB.FIRST_TB_REGIMEN_DATE, start, end
				, "Nombre Cumule de personnes ayant recu la prophylaxie ou le traitement anti-TB au niveau"
				+ "du site au dernier jour du mois precedant ce rapport"
				, "Nombre de personnes nouvellement ayant recu la prophylaxie ou le traitement anti-Tb au niveau du site au cours du mois de ce rapport"
				, "Nombre cumule de personnes ayant recu la prophylaxie ou le traitement anti-TB au niveau du site a la fin du mois de ce rapport"));
		
		// A row counts as on ARVs when it has any LAST_ARV_VALUE. isCurrent is the maker's own
		// notion of an active patient.
		Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on Arvs");
		// An age cutoff of 15, matching the "Adultes (15+)" and "Enfants (0-14)" labels used in
		// getSubCategories.
		Constraint isAdult = Utils.getAdultCutoff(15);
		Constraint isChild = Utils.getChildCutoff(15);
		Constraint isFemale = new ValueConstraint(General.SEX, General.FEMALE,"Female");
		Constraint isMale = new ValueConstraint(General.SEX, General.MALE, "Male");
		Constraint isCurrent = maker.isCurrent;

		Constraint currentArvs = new MultiConstraint(onArvs, isCurrent, "current & on Arvs");
		Constraint currentAdultArvs = new MultiConstraint(currentArvs, isAdult, "current adult & on Arvs");

		Constraint currentMaleAdult = new MultiConstraint(currentAdultArvs, isMale, "male adults");
		Constraint currentFemaleAdult = new MultiConstraint(currentAdultArvs, isFemale, "female adults");

		Constraint currentChildArvs = new MultiConstraint(currentArvs, isChild, "cururrent child & on Arvs");
		
		Constraint currentMaleChild = new MultiConstraint(currentChildArvs, isMale, "male child");
		Constraint currentFemaleChild = new MultiConstraint(currentChildArvs, isFemale, "female child");
		
		Constraint[] arvAdultRegimens;
		Constraint[] arvChildRegimens;
		GridTabulation adultTab;
		GridTabulation childTab;
		
		elements.add("ADULT ARVS -- 1st and 2nd line");
		// Restricting the maker to current adults on ARVs and rebuilding the report means the
		// regimen rows come from the LAST_ARV_CAT values of that subset only. The later
		// clearConstraints and addStaticConstraint calls replace this restriction rather than
		// adding to it.
		maker.clearConstraints();
		maker.addStaticConstraint(currentAdultArvs);
		maker.makeReport();
		arvAdultRegimens = GridTabulation.constraintsFromRows(maker.getRows()
				, Hiv.LAST_ARV_CAT);
		CollectorFactory maleFemaleAdult[] = new CollectorFactory[2];
		maleFemaleAdult[0] = new ConstraintCollectorFactory(currentMaleAdult);
		maleFemaleAdult[1] = new ConstraintCollectorFactory(currentFemaleAdult);
		// The rows are regimens and the columns are male and female, each column combining the
		// full adult-on-ARV condition with sex. Tallying rows and columns adds totals in both
		// directions.
		adultTab =  new GridTabulation(arvAdultRegimens, maleFemaleAdult);
		adultTab.setTallyRows(true);
		adultTab.setTallyCols(true);
		elements.add(adultTab);
		
		elements.add("CHILD ARVS -- 1st and 2nd line");
		maker.clearConstraints();
		maker.addStaticConstraint(currentChildArvs);
		maker.makeReport();
		arvChildRegimens = GridTabulation.constraintsFromRows(maker.getRows()
				, Hiv.LAST_ARV_CAT);
		CollectorFactory maleFemaleChild[] = new CollectorFactory[2];
		maleFemaleChild[0] = new ConstraintCollectorFactory(currentMaleChild);
		maleFemaleChild[1] = new ConstraintCollectorFactory(currentFemaleChild);		
		childTab =  new GridTabulation(arvChildRegimens, maleFemaleChild);
		// The tab is added to the list before its tally flags are set. The list holds a reference
		// to it, so the flags still apply to the element that is later read from the list.
		elements.add(childTab);
		childTab.setTallyRows(true);
		childTab.setTallyCols(true);

		// status report
		maker.clearConstraints();
		// Each status row matches a fixed TREATMENT_STATUS value. The French labels are the
		// printed row titles.
		List status = new ArrayList();
		status.add(new ValueConstraint(Hiv.TREATMENT_STATUS, "died", "Decedes"));
		status.add(new ValueConstraint(Hiv.TREATMENT_STATUS, "abandoned", "Abandonnes"));
		status.add(new ValueConstraint(Hiv.TREATMENT_STATUS, "transferred_out", "Refere ailleurs"));
		// The columns are men, women, and a NopConstraint labelled total, the same kind of empty
		// base used for total rows elsewhere in this file.
		Constraint[] mfo = new Constraint[3];
		mfo[0] = new ValueConstraint(General.SEX, General.MALE, "Hommes");
		mfo[1] = new ValueConstraint(General.SEX, General.FEMALE, "Femmes");
		mfo[2] = new NopConstraint("total");

		elements.add("9. Nombre patients perdus de vue.");
		elements.add(new GridTabulation(Utils.toConstraintArray(status)
				, Utils.toCollectors(mfo)));

		return elements;
	} // end careARTMarch06Table


	/**
	 * Rebuilds the report before adding the header and site grid, then appends every element from
	 * careARTMarch06Table in order through Utils.addTo.
	 */
	public static List careARTMarch06Elements(ReportMaker maker, Date start, Date end) {
		maker.makeReport();
		List elements = new ArrayList();
		elements.add("");
		elements.add("Formulaire de rapport mensuel Soins cliniques VIH /ARV");
		elements.add("");		
		elements.add(new SiteNamesGrid());
		elements.add("");
		Utils.addTo(elements, careARTMarch06Table(maker, start, end));
		return elements;
	} // end careARTMarch06Elements

	
	/**
	 * Wraps the care/ARV elements in a spec whose title shows one month string when start and end
	 * give the same string, and "start-end" otherwise.
	 */
	public static ReportSpec careARTMarch06ElementsQ1(ReportMaker maker, Date start, Date end) {
		String monthStart = Utils.getMonthString(start), monthEnd = Utils.getMonthString(end);
		String timePeriod;
		if(monthStart.equals(monthEnd)) {
			timePeriod = monthStart;			
		}
		else {
			 timePeriod = monthStart + "-" + monthEnd;
		}
		return new ReportSpec(
				careARTMarch06Elements(maker, start, end)
				, "Soins VIH-ARV (" + timePeriod + ")");
	}


	/**
	 * Appends one row for base, followed by one row per sub-category ANDed with base, to the two
	 * parallel lists. Each row has collectors for every period in dates, keyed on dateKey. The end
	 * slot is always BEFORE_EXCLUSIVE. duringOnly also fills the start slot with AFTER_INCLUSIVE,
	 * so that section counts key dates that fall within each period rather than everything up to
	 * it. With five categories, each call adds 6 rows.
	 */
	private static void pepUSGHelper(List cArrays, List cConstraints, Constraint base, List subs, Date[] dates, String dateKey, boolean duringOnly, String title) {
		Integer start = duringOnly ? new Integer(DateConstraint.AFTER_INCLUSIVE) : null;
		cArrays.add(GridTabulation.makeCollectors(base
				, dateKey
				, start, new Integer(DateConstraint.BEFORE_EXCLUSIVE)
				, dates));
		cConstraints.add(new NopConstraint(title));
		for(Iterator i = subs.iterator(); i.hasNext(); ) { 
			Constraint c = (Constraint)i.next();
			cArrays.add(GridTabulation.makeCollectors(
					new MultiConstraint(c, base, "foo")
					, dateKey
					, start, new Integer(DateConstraint.BEFORE_EXCLUSIVE)
					, dates));
			// The five leading spaces indent the category rows under the section title. The "foo"
			// name on the combined constraint is not shown in the table.
			cConstraints.add(new NopConstraint("     " + c.getName()));
		}
	}	

	/**
	 * Returns new objects on every call, in a fixed order: adult men, adult women never flagged
	 * pregnant, ever pregnant, boys, girls. The pregnant category has no sex or age condition.
	 * EVER_PREGNANT_P is only filled in by preprocess.
	 */
	public static List getSubCategories() {
		List subs = new ArrayList();
		Constraint male = new ValueConstraint(General.SEX, General.MALE, "Hommes");
		Constraint female = new ValueConstraint(General.SEX, General.FEMALE, "Femmes");
		Constraint preg = new ValueConstraint(General.EVER_PREGNANT_P, General.YES, "Femmes enceintes");
		Constraint nonpregfemale = new MultiConstraint(female, Utils.getAdultCutoff(15), new NegConstraint(preg, ""), "Femmes non enceintes");
		Constraint adult = Utils.getAdultCutoff(15, "Adultes (15+)");
		Constraint child = Utils.getChildCutoff(15, "Enfants (0-14)");
		subs.add(new MultiConstraint(male, adult, "Hommes (>14 ans)"));
		subs.add(nonpregfemale);
		subs.add(preg);
		subs.add(new MultiConstraint(male, child, "Garcons (0-14 ans)"));
		subs.add(new MultiConstraint(female, child, "Filles (0-14 ans)"));
		return subs;
	}
	
	/**
	 * Uses an empty base, so the table covers all rows, and sets everMode so all three sections
	 * are produced.
	 */
	public static GridTabulation pepUSGMarch06Table(ReportMaker maker, Date[] dates) {		
		Constraint c = new NopConstraint("");

		String[] labels = new String[3];
		labels[0] = "Total number of individuals receiving treatment (ART and PMTCT+ sites combined)";
		labels[1] = "Total number of new individuals with advanced HIV infection receiving treatment (ART and PMTCT+ sites combined)";
		labels[2] = "Total number of current clients receiving continueous ART for more than 12 months (ART and PMTCT+ sites combined)"; 

		return arvBreakdownTable(maker, dates, c, labels, true);
	} // end pepUSGMarch06Table


	/**
	 * Builds either one section of 6 rows, or, in everMode, three sections totalling 18 rows.
	 * Section 1 counts ever-started (everMode) or currently-on-ARV rows whose first ARV date falls
	 * before each boundary. Section 2 counts rows that started ARVs within each period. Section 3
	 * counts current ARV patients whose first ARV date is before the boundary shifted back a year,
	 * which gives those treated for more than 12 months.
	 */
	public static GridTabulation arvBreakdownTable(ReportMaker maker, Date[] dates, Constraint base, String[] labels, boolean everMode) {
		Constraint onArvs = new MultiConstraint(base, new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on Arvs"), "on Arvs " + base);
		Constraint current = maker.isCurrent;
		Constraint onArvsCurrent = new MultiConstraint(onArvs, current, "on Arvs, current");			
		Constraint everStartedArvs = new MultiConstraint(base, new HasValueConstraint(Hiv.FIRST_ARV_VALUE, "on Arvs"), "ever started Arvs " + base);
		
		// Shifts every boundary back one year. For example, a boundary of Apr 1 2006 becomes Apr 1
		// 2005, so section 3 only counts starts before that date while its columns stay aligned
		// with the unshifted labels.
		Date[] minusYear = new Date[dates.length];
		for(int i = dates.length; i-- > 0; ) {
			minusYear[i] = Utils.addYears(dates[i], -1);
		}

		// now create a grid tabulation
		List cArrays = new ArrayList(); // list of array of collectors
		List cConstraints = new ArrayList(); // constraint list of row titles
		NopConstraint nop = new NopConstraint("");

		List subs = getSubCategories();

		// Outside everMode the single section counts current patients on ARVs rather than everyone
		// who ever started.
		Constraint one = everMode ? everStartedArvs : onArvsCurrent;

		pepUSGHelper(cArrays, cConstraints, one, subs, dates, Hiv.FIRST_ARV_DATE, false, labels[0]);

		if(everMode) {
			pepUSGHelper(cArrays, cConstraints, everStartedArvs, subs, dates, Hiv.FIRST_ARV_DATE, true, labels[1]);
			pepUSGHelper(cArrays, cConstraints, onArvsCurrent, subs, minusYear, Hiv.FIRST_ARV_DATE, false, labels[2]);
		}		
		Collector[][] collectors = Utils.toCollectorGrid(cArrays);		
		String[] colNames = getColNames(dates, true);
		GridTabulation tab = new GridTabulation(Utils.toConstraintArray(cConstraints), colNames, collectors);
		// Makes the label column twice as wide as each of three period columns, which matches four
		// date boundaries.
		float widths[] =  { 2f, 1f, 1f, 1f };
		tab.setTableWidths(widths);
		return tab;		
	}
	
	
	/**
	 * Rebuilds the report, then adds the header text and site grid ahead of the breakdown table.
	 */
	public static List pepUSGMarch06Elements(ReportMaker maker, Date[] dates) {
		maker.makeReport();
		List elements = new ArrayList();
		elements.add("");
		elements.add("PEPFAR");
		elements.add("Progress Report");
		elements.add("");
		elements.add("Data Request");
		elements.add("");
		elements.add("TOTALS FOR TREATMENT SERVICES");
		elements.add("");
		elements.add(new SiteNamesGrid());
		elements.add("");		
		elements.add(pepUSGMarch06Table(maker, dates));
		return elements;		
	} // end pepUSGMarch06Elements
	
	/**
	 * Returns the same category array as careSubCategories. The dates do not affect it.
	 */
	public static Constraint[] saprSubCategories(Date start, Date end) {
		return Utils.toConstraintArray(getSubCategories());		
	}
	

	/**
	 * Returns new male and female constraints on each call, in that order.
	 */
	public static Constraint[] getMaleFemale() {
		Constraint[] mf = new Constraint[2];
		mf[0] = new ValueConstraint(General.SEX, General.MALE, "Male");
		mf[1] = new ValueConstraint(General.SEX, General.FEMALE,"Female");
		return mf;
	}
	
	/**
	 * Builds a one-column table. Row 0 counts base and is labelled with the title. Row i+1 counts
	 * base ANDed with subs[i] and uses that category's name. Five categories give 6 rows.
	 */
	public static GridTabulation saprMakeTab(Constraint base, Constraint[] subs, String colName, String title) {
		int num = subs.length + 1;
		Collector[][] grid = new Collector[num][1];
		Constraint[] rows = new Constraint[num];
		grid[0][0] = new ConstraintCollector(base);
		rows[0] = new NopConstraint(title);

		for(int i = subs.length; i-- > 0; ) {
			rows[i+1] = subs[i];
			grid[i+1][0] = new ConstraintCollector(new MultiConstraint(base, subs[i], subs[i].getName()));
		}

		String[] colNames = new String[1]; colNames[0] = colName;
		return new GridTabulation(rows, colNames, grid);
	}

	/**
	 * The title always joins both month strings with a hyphen, even when they are equal. Indicator
	 * 7.2 counts first ARV dates inside the period, and 7.3 counts first ARV dates on or before
	 * end. 7.4 and 8.2 use current status only, with no date condition, so they reflect the rows
	 * as they stand rather than as they were at end.
	 */
	public static ReportSpec getSAPRSpec(ReportMaker maker, Date start, Date end) {
		ReportSpec spec = new ReportSpec(new ArrayList(), "SAPR");		
		String dateRange = Utils.getMonthString(start) + "-" + Utils.getMonthString(end);
		// Replaces the plain "SAPR" title given to the constructor.
		spec.title = "SAPR (" + dateRange + ")";
		spec.elements.add("PEPFAR");
		spec.elements.add("PROGRAM-LEVEL INDICATORS");
		spec.elements.add(new SiteNamesGrid());
		spec.elements.add("");

		Constraint[] during = saprSubCategories(start, end);
		Constraint[] byEnd = saprSubCategories(null, end);

		Constraint startedDuring = new TimePeriodConstraint(Hiv.FIRST_ARV_DATE, start, end
				, "started ARVs during period");
		Constraint startedEver = new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, end, "on ARVS ever");

		Constraint onArvsAtEnd = new MultiConstraint(maker.isCurrent, 
				new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on Arvs")
				, "on Arvs");
		
		GridTabulation one = saprMakeTab(startedDuring, during, dateRange, 
				"7.2 Number of individuals newly initiating antiretroviral therapy during the reporting period (includes PMTCT+ sites)");

		GridTabulation two = saprMakeTab(startedEver, byEnd, dateRange,
				"7.3 Number of individuals who ever received antiretroviral therapy by the end of the reporting period (includes PMTCT+ sites)");

		GridTabulation three = saprMakeTab(onArvsAtEnd, byEnd, dateRange, 
				"7.4 Number of individuals receiving antiretroviral therapy at the end of the reporting period (includes PMTCT+ sites)");
		
		spec.elements.add(one);
		spec.elements.add(two);
		spec.elements.add(three);
		spec.elements.add("");

		Constraint gotCare = maker.isCurrent;
		// Counts current patients who have any FIRST_TB_REGIMEN_DATE, and breaks that count down
		// by sex alone.
		Constraint gotCareTBTreat = new MultiConstraint(gotCare, new HasValueConstraint(TB.FIRST_TB_REGIMEN_DATE
				, ""), "");

		Constraint[] mf = getMaleFemale();

		spec.elements.add(saprMakeTab(gotCare, mf, dateRange, "8.2 Total number of individuals provided with HIV-related palliative care (including TB/HIV"));
		spec.elements.add(saprMakeTab(gotCareTBTreat, mf, dateRange, "8.2.A Number of HIV-infected clients attending HIV care/treatment services that are receiving treatment for TB disease (a subset of all served with palliative care)"));

		return spec;
	}
	
	/**
	 * A null site applies no site filter. Otherwise rows must have General.SITE equal to site, and
	 * site doubles as the constraint's label. The labels are in French and go to the shared
	 * arvBreakdownTable.
	 */
	public static GridTabulation itechMarch06Table(ReportMaker maker, Date[] dates, String site, boolean everMode) {
		Constraint siteConstraint;
		if(site == null) {
			siteConstraint = new NopConstraint("");
		}
		else {
			siteConstraint = new ValueConstraint(General.SITE, site, site);
		}

		String[] labels = new String[3];
		labels[0] = "Nombre total de personnes recevant le traitement (ARV et PTME + sites combines)";
		labels[1] = "Nombre total de nouvelles personnes presentant un stade avance de l\u2019infection recevant" +
				" le traitement (ARV et PTME + sites combines)";
		labels[2] = "Nombre total d\u2019actuels personnes sous medication continue d\u2019ARV depuis plus de 12 mois" +
				" (ARV et PTME + sites combines)"; 

		return arvBreakdownTable(maker, dates, siteConstraint, labels, everMode);	
	} // end itechMarch06Table

	
	/**
	 * The title is chosen in this order: an explicit title, then "all sites" when site is null,
	 * then the site value itself. This builder does not call makeReport, so it counts whatever
	 * rows the maker currently holds.
	 */
	public static ReportSpec itechMarch06Spec(ReportMaker maker, Date[] dates, String site, String title, boolean everMode) {
		ReportSpec spec = new ReportSpec();
		if(title != null) spec.title = title;
		else if(site == null) spec.title = "all sites";
		else spec.title = site;
		spec.elements = new ArrayList();
		spec.elements.add(new TextElement("IV: Soins ARV", RepDev.ALIGN_LEFT, 14));
		spec.elements.add(itechMarch06Table(maker, dates, site, everMode));
		return spec;		
	} // end itechMarch06Spec
	
	/**
	 * Rebuilds the report, then derives per-row values that the table builders count. These are
	 * ARV categories, an ever-pregnant flag from any observation with pregnant_p set to yes, and
	 * first and last dates of opportunistic infections, isoniazid regimens and cotrimoxazole. It
	 * must run before careARTMarch06Table and every builder that uses getSubCategories.
	 */
	public static void preprocess(ReportMaker maker) {
		System.out.println("***PRE PREPROCESSING  for PepfarTables");
		maker.makeReport();
		Utils.computeArvCategories  (maker, true);

		Constraint isPreg = new ValueConstraint("pregnant_p", General.YES, "is pregnant");
		Utils.applyConcept(maker, new OccursConcept(isPreg, Hiv.OBS_DATE, General.EVER_PREGNANT_P, null, null));

		// first and last dates of reported opportunistic infections
		Utils.applyConcept(maker, new FirstLastConcept(new ValueConstraint("oi_now_p"
				, General.YES, ""), Hiv.OBS_DATE, Hiv.FIRST_OI_DATE, Hiv.LAST_OI_DATE));

		// first and last dates of isoniazid given as a TB regimen
		Constraint inh = new MultiConstraint(new ValueConstraint(Hiv.OBS_TYPE
				, TB.TB_REGIMEN, "is tb med")
		,new ValueConstraint(TB.TB_REGIMEN, "Isoniazid", "is INH"), "is on tb inh");
		Utils.applyConcept(maker, new FirstLastConcept(inh, Hiv.OBS_DATE, TB.FIRST_INH_DATE, TB.LAST_INH_DATE));

		// first and last dates of cotrimoxazole
		Constraint ctx = new StringConstraint("inn", "Cotrimoxazol", StringConstraint.CONTAINS, "ctx");
		Utils.applyConcept(maker, new FirstLastConcept(ctx, Hiv.OBS_DATE, General.FIRST_CTX_DATE, General.LAST_CTX_DATE));		
	} // end preprocess
	
	/**
	 * Rebuilds the report and prints row counts for various HIV, intake, ARV and pregnancy
	 * conditions to standard output. It only reads rows and adds no elements or tags.
	 */
	public static void countBasics(ReportMaker maker) {
		Constraint isHiv = new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "is Hiv+");
		Constraint hasIntake = new ValueConstraint(General.HAS_INTAKE, General.YES, "intake");
		Constraint noIntake = new NegConstraint(hasIntake, "no intake");
		Constraint intakeNeg = new MultiConstraint(new NegConstraint(isHiv, "hiv-")
				, hasIntake, "hiv- w/ intake");
		Constraint anyArv = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "started arvs");
		Constraint onArv = new MultiConstraint(maker.isCurrent, new HasValueConstraint(Hiv.LAST_ARV_VALUE, "")
				, "on arvs");
		Constraint anyArvNeg = new MultiConstraint(new NegConstraint(isHiv, "hiv-")
				, anyArv, "hiv- w/ arvs");
		// Counts rows with no intake that have a first ARV date. The "hiv- w/ arvs" label is
		// reused here and is not printed, since each output line has its own text.
		Constraint anyArvNointake = new MultiConstraint(noIntake
				, anyArv, "hiv- w/ arvs");
		Constraint isPreg = new ValueConstraint(General.EVER_PREGNANT_P, General.YES, "is pregnant");
		Constraint isPregAnyArv = new MultiConstraint(isPreg, anyArv, "preg started arvs");


		maker.makeReport();
		List rows = maker.getRows();
		System.out.println("Number patients in EMR: " + maker.getRows().size());
		System.out.println("Number current (i.e,. status is not died, transferred, abandonded, etc): " + Utils.countMatches(rows,  maker.isCurrent));
		System.out.println("Number with hiv+ result: " + Utils.countMatches(rows, isHiv));
		System.out.println("Number with intake: " + Utils.countMatches(rows, hasIntake));
		System.out.println("Number without intake: " + Utils.countMatches(rows, noIntake));
		System.out.println("Number with intake and no hiv+ result: " + Utils.countMatches(rows, intakeNeg));
		System.out.println("Number started ARVs: " + Utils.countMatches(rows, anyArv));		
		System.out.println("Number on ARVs now: " + Utils.countMatches(rows, onArv));
		System.out.println("Number started ARVS and no hiv+ result: " + Utils.countMatches(rows, anyArvNeg));
		System.out.println("Number started ARVS and no intake: " + Utils.countMatches(rows, anyArvNointake));

		System.out.println("Number ever pregnant: " + Utils.countMatches(rows, isPreg, true));
		System.out.println("Number ever pregnant & ever on Arvs: " + Utils.countMatches(rows, isPregAnyArv));
	} // end countBasics

} // end PepfarTables
