/*
 * Command-line driver that loads patient data into a ReportMaker, narrows or reshapes it according
 * to keywords in the argument array, and writes one or more reports to an output directory. The
 * main method works in two stages: it loads data into the maker held in the instance field, then
 * checks a long series of independent keyword tests in a fixed order, each of which may add
 * constraints, change parameters or generate a report. Because every branch shares the same maker,
 * constraints and parameters set by earlier keywords stay in force for later ones. The name of the
 * last generated file is kept and opened at the end.
 */
package reports;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.Report;
import reports.keys.TB;

/**
 * Holds the ReportMaker that every instance helper loads into, along with static helpers that take
 * a maker explicitly so they can also work on separately built makers.
 */
public class Main {

	/**
	 * Static logger shared by the instance helpers and main.
	 */
	static Logger log = Logger.getLogger(Main.class);

	/**
	 * Replaced in main by a different maker subclass when the haiti keyword is given, so the
	 * instance load helpers must run after that replacement.
	 */
	private ReportMaker maker = new ReportMaker();

	/**
	 * Output directory used by every report call in main; it is mutable and static, so -directory
	 * and the haiti branch change it for all later output.
	 */
	public static String directory = "c:\\java\\test\\";

	/**
	 * Builds a reader through the static factory, then passes true to addRows so it appends rows
	 * to this instance's maker.
	 */
	protected void OLDeload(String name) {
		ExcelReader e = ExcelReader.makePIHRawReader(maker, name);
		log.info("START ADD-ROWS");
		e.addRows(maker, true);
		log.info("DONE E-LOADING");
	}

	/**
	 * Loads into this instance's current maker, so the result depends on whether main has already
	 * swapped in a different maker.
	 */
	protected void dataDumpLoad(String name) {
		dataDumpLoad(maker, name);
	}

	/**
	 * Static form used where a second maker needs its own data, such as the comparison and
	 * multi-source branches.
	 */
	public static void dataDumpLoad(ReportMaker maker, String name) {
		DataDump.load(maker, name);
	}

	/**
	 * Passes null as the reader's third argument and has the reader add both static and dynamic
	 * rows to this instance's maker.
	 */
	protected void excelLoad(String name) {
		ExcelReader e = new ExcelReader(maker, name, null);
		e.addStaticDynamic(maker);
	}

	/**
	 * Joins each dynamic row to the static row with the same ID and returns a list of merged maps;
	 * dynamic rows with no matching static row are dropped.
	 */
	private static List linkRows(ReportMaker maker) {
		List sRows = maker.getRows();
		List dRows = maker.getDynamicRows();
		List linked = new ArrayList();
		Map id2static = new HashMap();
		// Indexes static rows by ID; if two static rows share an ID, HashMap.put keeps the later
		// one.
		for (Iterator i = sRows.iterator(); i.hasNext();) {
			Map m = (Map)i.next();
			id2static.put(m.get(General.ID), m);
		}
		// Each dynamic row yields at most one merged map, so a patient with three observations
		// produces three merged rows.
		for (Iterator i = dRows.iterator(); i.hasNext();) {
			Map m = (Map)i.next();
			Map s = (Map)id2static.get(m.get(General.ID));
			if (s != null) {
				// Builds a fresh map so the maker's own row maps are not changed by the merge.
				Map l = new HashMap();
				// Dynamic fields are copied first and static fields second, so any key in both
				// ends up with whatever Utils.addTo does on the second copy.
				Utils.addTo(l, m);
				Utils.addTo(l, s);
				linked.add(l);
			}
		}
		return linked;
	}

	/**
	 * Self-contained check of the consult report on one made-up patient with a single ARV
	 * observation; it ends by exiting the JVM, so main never goes past it when this keyword is
	 * given.
	 */
	public static void arvtest() {
		ReportMaker maker = new ReportMaker();
		Map person = new HashMap();
		person.put(General.ID, "1");
		person.put(General.LAST_NAME, "SMITH");
		person.put(General.FIRST_NAME, "SAM");
		person.put(General.SITE, "SF");
		person.put(Hiv.TREATMENT_GROUP, "foo");
		// The static row and the dynamic row share ID "1", which is how the maker ties the
		// observation to the patient.
		maker.addStatic(person);
		Map arv = new HashMap();
		arv.put(General.ID, "1");
		arv.put(Hiv.OBS_DATE, "2005-09-15");
		arv.put(Hiv.OBS_TYPE, Hiv.ARV);
		arv.put(Hiv.ARV, "Triomune-30");
		maker.addDynamic(arv);
		ConsultReport r = new ConsultReport();
		String filename = r.generateReport(maker, directory);
		Utils.openPDF(directory+filename);
		// Exits with status 0 at once, skipping all other argument handling in main.
		System.exit(0);
	}

	/**
	 * Gives sequential new IDs to the static rows of one site, storing them under NEW_ID along
	 * with the site code under NEW_SITE_ID. Example: prefix "11", start "3000": the first matching
	 * row gets base 11*1000000 + 3000 + 0 = 11003000 and the second gets 11003001, each then
	 * passed through CheckSum.addChecksum with 8 as its second argument.
	 */
	public static void assignIDs(ReportMaker maker, String site, String prefixs, String starts, String otherID) {
		Integer prefix = Utils.stringToInt(prefixs);
		Integer start = Utils.stringToInt(starts);
		int count = 0;
		for (Iterator i = maker.getStaticRows().iterator(); i.hasNext();) {
			Map m = (Map)i.next();
			if (site.equals(m.get(General.SITE))) {
				// The prefix fills the millions place, so start + count must stay below 1000000 to
				// keep sites apart.
				int id = prefix.intValue() * 1000000;
				id += start.intValue() + count;
				String idString = CheckSum.addChecksum(id, 8);
				String userId = (String)m.get(General.USER_ID);
				m.put("NEW_ID", idString);
				m.put("NEW_SITE_ID", otherID);
				// Only warns on a row that already has a user ID; the new ID is still stored, and
				// the literal string "null" is treated as no ID.
				if (Utils.hasValue(userId) && !"null".equals(userId)) {
					System.out.println("## " + m.get(General.ID) + " already has user id " + userId);
				}
				// The counter moves only on matching rows, so IDs stay consecutive within the site
				// whatever rows from other sites come between.
				count++;
			}
		}

	}
	/**
	 * Prints an ID, new ID, site code line for each static row that assignIDs gave a new ID, in ID
	 * order.
	 */
	private static void printIDs(ReportMaker maker) {
		List rows = maker.getStaticRows();
		RowComparator c = new RowComparator(General.ID);
		// Makes the comparator order IDs numerically rather than as text, so an ID of 9 sorts
		// before 10.
		c.setNumberString(true);
		rows = Utils.sortList(rows, c);
		for (Iterator i = rows.iterator(); i.hasNext();) {
			Map m = (Map)i.next();
			// Sets the site code for this one site here, because assignIDs is never called for it.
			if ("Rwinkwavu".equals(m.get(General.SITE))) {
				m.put("NEW_SITE_ID", "26");
			}
			if (Utils.hasValue(m.get("NEW_ID"))) {
				System.out.println(m.get(General.ID)+","+m.get("NEW_ID")+","+m.get("NEW_SITE_ID"));
			}
		}

	}

	/**
	 * Reads the argument array as a set of keywords; only -directory, -load, -fromDate, -toDate
	 * and maxDate take a following value through Utils.getValue. Any Throwable is caught and
	 * logged, so a failed report ends the run without a stack trace reaching the caller.
	 */
	public static void main(String[] args) {
		try {
			log.info("Starting main...");
			BasicConfigurator.configure();

			Main main = new Main();
			System.out.println("reports: " + Arrays.asList(ReportMaker.getReportNames()));

			// Used later as a static constraint by the branch that builds the combined Excel and
			// PDF patient output.
			Constraint onArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");

			// Checked before the argument-count test.
			if (Utils.contains(args, "arvtest")) {
				arvtest();
			}

			// Each report branch overwrites this, so when several report keywords are given only
			// the last file produced is opened.
			String filename = null;
			boolean useExcel = false;

			// With no arguments nothing is loaded and no report is made.
			if (args.length > 0) {

				// check for special args that determine all the program
				if (Utils.contains(args, "-directory")) {
					// Adds the platform separator if missing, so later code can join file names
					// straight onto the directory.
					directory = Utils.getValue("-directory", args);
					if (!directory.endsWith(File.separator)) {
						directory = directory + File.separator;
					}
					log.info("Found arg: -directory=" + directory);
				}

				// The maker is replaced before loading, so -load fills the new subclass instance
				// and not the default one.
				if (Utils.contains(args, "haiti")) {
					log.info("Found arg: haiti");
					main.maker = new HaitiReportMaker();
					main.maker.setProgramName("Zammi Lasante");
					main.maker.useGroups = false;
					main.maker.useAccomps = false;
					main.maker.doPayout = false;
					MedConcept.doseDetails = false;
					// Within this branch -load is read here; the -load else-if below is skipped.
					if (Utils.contains(args, "-load")) {
						String file = Utils.getValue("-load", args);
						main.dataDumpLoad(file);
						log.info("Found arg: -load=" + file);
					}
					if (Utils.contains(args, "-fromDate")) {
						String fromDate = Utils.getValue("-fromDate", args);
						main.maker.setParameter(Report.START_REPORT_PERIOD, fromDate);
						log.info("Found arg: -fromDate=" + fromDate);
					}
					if (Utils.contains(args, "-toDate")) {
						String toDate = Utils.getValue("-toDate", args);
						main.maker.setParameter(Report.END_REPORT_PERIOD, toDate);
						log.info("Found arg: -toDate=" + toDate);
					}
					// Rows whose SITE_ID is in this list are removed right after loading, before
					// any keyword below sees the data.
					String[] excluded = {"22", "31","32","33","34","35","36","37","38","39","40"};
					Constraint exclude = new ValueConstraint(General.SITE_ID, Arrays.asList(excluded), "excluded site");
					main.maker.removeRows(exclude);
					// An explicit -directory wins; otherwise output goes to a haiti subfolder of
					// the default directory.
					if (!Utils.contains(args, "-directory")) {
						directory = directory + "haiti\\";
						log.info("Updating: -directory=" + directory);
					}
				}

				else if (Utils.contains(args, "-load")) {
					String file = Utils.getValue("-load", args);
					main.dataDumpLoad(file);
					log.info("Found arg: -load=" + file);
				}

				else if (Utils.contains(args, "dst")) {
					main.dataDumpLoad("c:\\java\\data\\peru.2007.01.24.tab");
				}
				else {
					main.dataDumpLoad("c:\\java\\data\\rwandaemr.2006.12.04.tab");
				}

				// Builds report rows and prints the distinct treatment-status values among them.
				if (Utils.contains(args, "make")) {
					log.info("Found arg: make");
					main.maker.makeReport();
					Utils.uniqueValues(main.maker.getRows(), Hiv.TREATMENT_STATUS, true);
				}

				// Passes an empty array to the maker's setExitStatus.
				if (Utils.contains(args, "noexit")) {
					log.info("Found arg: noexit");
					main.maker.setExitStatus(new String[0]);
				}
				if (Utils.contains(args, "bell")) {
					log.info("Found arg: bell");
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Bellad\u00c3\u00a8res", "patients at Bellad\u00c3\u00a8res"));
				}

				System.out.println("CONTAINS ASSIGN: " + Utils.contains(args, "assign"));
				// Gives new IDs to five sites, each with its own prefix and site code and the same
				// start value, then prints the full mapping.
				if (Utils.contains(args, "assign")) {
					assignIDs(main.maker, "Kirehe", "11", "3000", "29");
					assignIDs(main.maker, "Rukira", "33", "3000", "28");
					assignIDs(main.maker, "Mulindi", "44", "3000", "27");
					assignIDs(main.maker, "Rusumo", "55", "3000", "30");
					assignIDs(main.maker, "Nyarubuye", "66", "3000", "25");
					printIDs(main.maker);
				}
				// The constraint matches observations dated strictly after the cutoff, so rows on
				// the cutoff date itself are kept.
				if (Utils.contains(args, "maxDate")) {
					String cutoff = Utils.getValue("maxDate", args);
					main.maker.removeDynamicRows(new DateConstraint(Hiv.OBS_DATE, DateConstraint.AFTER_EXCLUSIVE, Utils.stringToDate(cutoff), "info after " + cutoff));
				}
				if (Utils.contains(args, "onarv")) {
					log.info("Found arg: onarv");
					main.maker.addStaticConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, "on ARVs"));
				}
				if (Utils.contains(args, "kirehe")) {
					log.info("Found arg: kirehe");
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Kirehe", "patients at Kirehe"));
				}
				if (Utils.contains(args, "rusumo")) {
					log.info("Found arg: rusumo");
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Rusumo", "patients at Rusumo"));
				}
				if (Utils.contains(args, "rwinkwavu")) {
					log.info("Found arg: rwinkwavu");
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Rwinkwavu", "patients at Rwinkwavu"));
				}
				if (Utils.contains(args, "boucan")) {
					log.info("Found arg: boucan");
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Boucan-Carr\u00e9", "patients at Boucan-Carr\u00e9"));
				}
				// Sets GridTabulation.basicNumMonths to 4 and keeps patients who either started
				// ARVs or enrolled on or after the fixed start date, joined with OR.
				if (Utils.contains(args, "2006")) {
					log.info("Found arg: 2006");
					GridTabulation.basicNumMonths = 4;
					Constraint c1 = new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.AFTER_INCLUSIVE, Utils.stringToDate("2006-01-01"), "started arvs in 06");
					Constraint c2 = new DateConstraint(General.ENROLL_DATE, DateConstraint.AFTER_INCLUSIVE, Utils.stringToDate("2006-01-01"), "enrolled in 06");
					main.maker.addStaticConstraint(new MultiConstraint(c1, c2, "2006", MultiConstraint.OR));
				}
				// The report-type keywords below all reuse the one maker: each sets REPORT_TYPE
				// and calls generateReport, so the last type set stays in the maker for later
				// branches.
				if (Utils.contains(args, "short")) {
					log.info("Making short report");
					main.maker.setParameter(General.REPORT_TYPE, "Short Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "accomp")) {
					log.info("Making accomp report");
					main.maker.setParameter(General.REPORT_TYPE, "Accomp Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "ihe")) {
					log.info("Making ihe report");
					main.maker.setParameter(General.REPORT_TYPE, "IHE Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "sapr")) {
					log.info("Making sapr report");
					main.maker.setParameter(General.REPORT_TYPE, "SAPR Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "itech")) {
					log.info("Making itech report");
					main.maker.setParameter(General.REPORT_TYPE, "ITECH Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "capeTown")) {
					log.info("Making capeTown report");
					main.maker.setParameter(General.REPORT_TYPE, "Demo Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "long")) {
					log.info("Making long report");
					LongReport r = new LongReport();
					filename = r.generateReport(main.maker, directory);
				}
				// Loads a fixed older dump into its own maker and builds a delta report against
				// the currently loaded data.
				if (Utils.contains(args, "compare")) {
					log.info("Making compare report");
					ReportMaker old = new ReportMaker();
					dataDumpLoad(old, "c:\\java\\data\\rwanda.2006.01.18.tab");
					DeltaReport report = new DeltaReport(old, main.maker);
					filename = report.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "victor")) {
					PdfOption r = new FoodReader();
					filename = r.generateReport(main.maker, directory);
				}
				// Either keyword selects the same report type.
				if (Utils.contains(args, "patient") || Utils.contains(args, "alert") ) {
					main.maker.setParameter(General.REPORT_TYPE, "Alert Report");
					filename = main.maker.generateReport(directory);
				}
				// Prints distinct drug names and name/generic-name combinations, then builds a
				// breakdown by resistance group and MDR test type over the TB row set.
				if (Utils.contains(args, "dst")) {
					Utils.uniqueValues(main.maker.getStaticRows(), General.DRUG_NAME, true);
					List combos = Utils.uniqueCombos(main.maker.getStaticRows(), General.DRUG_NAME, "generic_name");
					Utils.enumerateList(combos);

					CustomDynamicReport r = new CustomDynamicReport("Test report");
					BreakdownElement e = null;
					e = r.addBreakdown("foo", TB.RESISTANCE_GROUP, TB.MDR_TEST_TYPE);
					e.setRowSet(new Integer(ReportMaker.ROWSET_TB_GROUP));
					// These three categories are passed to setTailSort on the breakdown.
					String[] tail = {TB.OTHER_RESISTANT, TB.NON_VIABLE_SAMPLE, TB.MDR_RESISTANT};
					e.setTailSort(tail);

					filename = r.toPdf(main.maker, directory);
				}

				if (Utils.contains(args, "feb06")) {
					Feb06Checksheets.MAX = 1000000000;
					Feb06Checksheets r = new Feb06Checksheets();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "quick")) {
					Feb06Checksheets.MAX = 1000000000;
					Feb06Quicksheets r = new Feb06Quicksheets();
					filename = r.generateReport(main.maker, directory);
				}
				// Generates two ID reports, with false and then true; neither sets filename, so
				// neither is opened at the end.
				if (Utils.contains(args, "ids")) {
					IdReport r = new IdReport(false);
					r.generateReport(main.maker, directory);
					r = new IdReport(true);
					r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "death")) {
					DeathReport r = new DeathReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "temp")) {
					PdfOption r = new TempReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "pmtct-list")) {
					PdfOption r = new PMTCTListReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "pmtct-list-all")) {
					PdfOption r = new PMTCTListReport();
					// Writes one report per site into a preg subfolder of the output directory.
					filename = r.generateSiteReports(main.maker, directory + "preg\\");
				}
				if (Utils.contains(args, "preg")) {
					PdfOption r = new PregnancyReport(true);
					filename = r.generateReport(main.maker, directory);
					PdfOption r2 = new PregnancyReport(false);
					filename = r2.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "pregall")) {
					PdfOption r = new PregnancyReport(true);
					filename = r.generateSiteReports(main.maker, directory+"preg\\");
					PdfOption r2 = new PregnancyReport(false);
					filename = r2.generateSiteReports(main.maker, directory+"preg\\");
				}
				if (Utils.contains(args, "month6")) {
					PdfOption r = new Month6Report();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "startarv")) {
					PdfOption r = new StartArvReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "cam")) {
					PdfOption r = new CamwraReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "tb")) {
					PdfOption r = new TBReport(true, true);
					r = new TBReport(true, false);
					r = new TBReport(false, true);
					filename = r.generateReport(main.maker, directory);
					r = new TBReport(false, false);
				}
				if (Utils.contains(args, "consult")) {
					main.maker.setParameter(General.REPORT_TYPE, "Consult Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "evaluation")) {
					EvaluationSheets r = new EvaluationSheets();
					filename = r.toPdf(main.maker, directory);
				}
				if (Utils.contains(args, "incentive")) {
					main.maker.setParameter(General.REPORT_TYPE, "Incentive Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "breakdown")) {
					main.maker.setParameter(General.REPORT_TYPE, "Breakdown Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "peds")) {
					main.maker.setParameter(General.REPORT_TYPE, "Ped Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "pmtct")) {
					PMTCTReport r = new PMTCTReport();
					filename = r.generateReport(main.maker, directory);
				}
				// Picks the calendar quarter before the current one, using zero-based Calendar
				// months.
				if (Utils.contains(args, "pepfar")) {
					log.info("Making pepfar report");

					GregorianCalendar start = null;
					GregorianCalendar end = null;

					// report on the calendar quarter before the current one
					Calendar cal = new GregorianCalendar();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					// Example: in May the month is 4, 4/3.0 = 1.33, floor gives quarter 1, so the
					// range is January 1 to March 31 of the same year.
					int quarter = (int)Math.floor(month / 3.0);
					// In the first quarter the previous quarter is October through December of the
					// year before, so the year is decremented.
					if (quarter == 0) {
						start = new GregorianCalendar(year-1, 9, 1);
						end = new GregorianCalendar(year-1, 11, 31);
					} else if (quarter == 1) {
						start = new GregorianCalendar(year, 0, 1);
						end = new GregorianCalendar(year, 2, 31);
					} else if (quarter == 2) {
						start = new GregorianCalendar(year, 3, 1);
						end = new GregorianCalendar(year, 5, 30);
					} else if (quarter == 3) {
						start = new GregorianCalendar(year, 6, 1);
						end = new GregorianCalendar(year, 8, 30);
					}
					log.info("PEPFAR report from " + start.getTime() + " to " + end.getTime());
					PepfarReport r = new PepfarReport(start.getTime(), end.getTime());
					filename = r.toPdf(main.maker, directory);
				}
				// Loads two fixed dumps into separate makers, gives each its own main report,
				// links the second report to the first through setPrevReport, and combines them
				// into one PDF.
				if (Utils.contains(args, "multi")) {
					ReportMaker m1 = new ReportMaker();
					ReportMaker m2 = new ReportMaker();
					dataDumpLoad(m1, "c:\\java\\data\\haiti.2006.01.19.tabx");
					dataDumpLoad(m2, "c:\\java\\data\\rwanda.2006.01.31.tab");

					CustomDynamicReport r1 = new CustomDynamicReport("Test report");
					r1.addBreakdown("foo", Hiv.OBS_TYPE);

					CustomDynamicReport r2 = new CustomDynamicReport("Test report");
					BreakdownElement e2 = r2.addBreakdown("foo", TB.RESISTANCE_GROUP, TB.MDR_TEST_TYPE);
					String[] tail = {TB.OTHER_RESISTANT};
					e2.setRowSet(new Integer(ReportMaker.ROWSET_TB_GROUP));
					e2.setTailSort(tail);


					r2.setPrevReport(r1);

					m1.setMainReport(r1);
					m2.setMainReport(r2);
					MultiReport multi = new MultiReport("name", "multi", m1, m2);
					filename = multi.toPdf(m1, directory);
				}
				// Prints the count and the distinct result values of rapid-test observations; no
				// report file is made.
				if (Utils.contains(args, "rapid")) {
					List rows = Utils.filter(main.maker.getDynamicRows(), new ValueConstraint(Hiv.OBS_TYPE, Hiv.RAPIDTEST, ""));
					log.info("num rows: " + rows.size());
					Utils.uniqueValues(rows, Hiv.RESULT, true);
				}

				if (Utils.contains(args, "hivneg")) {
					HaitiHivNegReport r = new HaitiHivNegReport();
					filename = r.generateReport(main.maker, directory);
				}

				if (Utils.contains(args, "marlow")) {
					HaitiPatientReport r = new HaitiPatientReport();
					filename = r.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "exception")) {
					log.info("Making exception report");
					ExceptionReport r = new ExceptionReport();
					filename = r.generateReport(main.maker, directory);
				}
				// Writes exception reports for every site, limited to the two exception types
				// listed.
				if (Utils.contains(args, "exception-site")) {
					List types = new ArrayList();
					types.add(HaitiReportMaker.missingCD4Active);
					types.add(HaitiReportMaker.lowCD4NoArv);
					ExceptionReport.allSites(main.maker, directory, types);
				}
				if (Utils.contains(args, "simple")) {
					SimpleCheck r = new SimpleCheck();
					r.generateReport(main.maker, directory);
				}
				// The lister is built for one site and one exception name, and the format is set
				// to Excel before generation.
				if (Utils.contains(args, "haitirules")) {
					PatientListReport r = PatientListReport.makeExceptionLister(main.maker, "Cange", "missing_cd4");

					main.maker.setParameter(General.REPORT_FORMAT, General.EXCEL);
					main.maker.setOutputColumns();
					filename = r.generateReport(main.maker, directory);
				}

				// This keyword and the two after it call makeReport before generating output.
				if (Utils.contains(args, "summary")) {
					main.maker.makeReport();
					PatientSummaryReport r = new PatientSummaryReport();
					filename = r.toPdf(main.maker, directory);
				}
				if (Utils.contains(args, "portable")) {
					main.maker.makeReport();
					PortableEMR r = new PortableEMR();
					filename = r.toPdf(main.maker, directory);
				}
				if (Utils.contains(args, "cd4")) {
					main.maker.makeReport();
					main.maker.setParameter("report_type", "CD4 Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "lost")) {
					main.maker.setParameter("report_type", "Lost Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "last")) {
					main.maker.setParameter("report_type", "Last Contact Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "weight")) {
					main.maker.setParameter("report_type", "Weight Change Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "decline")) {
					main.maker.setParameter("report_type", "Decline Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "agents")) {
					AgentList.makeAll(main.maker, directory);
				}
				if (Utils.contains(args, "oscar")) {
					PatientListReport report = new PatientListReport(null);
					PatientListReport.combineSites = true;
					main.maker.setAttributeName(Hiv.FIRST_ARV_DATE, "Date of first ARV");
					String[] test = {General.ID, General.SITE, General.AGE,
							Hiv.FIRST_ARV_DATE, Hiv.TREATMENT_STATUS,
							Hiv.FIRST_WEIGHT_DATE, Hiv.FIRST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE,
							Hiv.FIRST_ARV_DATE,
							Hiv.WEIGHT_CHANGE,
							Hiv.FIRST_CD4COUNT_DATE, Hiv.FIRST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT_CHANGE,
					};
					String[] test2 = {Hiv.DAYS_ON_TREATMENT, Hiv.MONTHS_ON_TREATMENT, General.AGE,
							Hiv.FIRST_WEIGHT_VALUE, Hiv.FIRST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE,
							Hiv.WEIGHT_CHANGE, Hiv.WEIGHT_PCHANGE,
							Hiv.FIRST_CD4COUNT_VALUE, Hiv.FIRST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT_CHANGE, Hiv.CD4COUNT_PCHANGE,
					};

					// Date.getYear counts from 1900, so adding 1900 gives the calendar year; in
					// year Y, cut15 is Y-15 and adultCutoff is Y-16.
					Date today = new Date();
					int cut15 = 1900 + today.getYear() - 15;
					Integer adultCutoff = new Integer(cut15-1);

					Constraint adults = new MultiConstraint(
								new HasValueConstraint(Hiv.FIRST_ARV_VALUE, "on ARVs"),
								new IntRangeConstraint(General.BIRTH_YEAR, null, adultCutoff, ""),
								"Adults (15+ years) on ARVs");

					// The constraint's name is reused as the name of the NegConstraint added
					// below.
					Constraint a = Utils.getAdultCutoff(15);
					// Rows are built, preprocessed by HenryReport, then rebuilt, so the
					// preprocessing is reflected before any constraint is applied.
					main.maker.makeReport();
					HenryReport.preprocess(main.maker);
					main.maker.makeReport();
					// Four static constraints are added together, then one more makeReport applies
					// them before the Excel list is written.
					main.maker.addStaticConstraint(new NegConstraint(Utils.getChildCutoff(15), a.getName()));
					main.maker.addStaticConstraint(HenryReport.makeEnrollConstraint());
					main.maker.addStaticConstraint(onArvs);
					main.maker.addStaticConstraint(new HasValueConstraint(Hiv.CD4COUNT_CHANGE, ""));
					main.maker.makeReport();
					List rows = main.maker.getRows();
					log.info("NUMBER EXCEL ROWS: " + rows.size());
					main.maker.setOutputColumns(test2);
					main.maker.setParameter(General.REPORT_FORMAT, General.EXCEL);
					String fn = report.generateReport(main.maker, directory);
					// Constraints are cleared and rows rebuilt, so the following PDF sees the
					// whole dataset and not only the filtered rows.
					main.maker.clearConstraints();
					main.maker.makeReport();

					System.out.println("making " + fn);
					HenryReport r = new HenryReport();
					filename = r.toPdf(main.maker, directory);
				}
				if (Utils.contains(args, "greta")) {
					PatientListReport report = new PatientListReport(null);
					onArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "stated Arvs");
					main.maker.setAttributeName(Hiv.FIRST_ARV_DATE, "Date of first ARV");
					main.maker.setAttributeName(TB.FIRST_TB_REGIMEN_DATE, "Date of first TB Treatment");
					String[] test = {General.ID, General.SITE, General.AGE,
							Hiv.TREATMENT_STATUS, Hiv.TREATMENT_GROUP,
							Hiv.FIRST_ARV_DATE,
							TB.FIRST_TB_REGIMEN_DATE,
					};
					main.maker.makeReport();
					List rows = main.maker.getRows();
					log.info("NUMBER EXCEL ROWS: " + rows.size());
					main.maker.setOutputColumns(test);
					main.maker.setParameter(General.REPORT_FORMAT, General.EXCEL);
					filename = report.generateReport(main.maker, directory);
				}
				if (Utils.contains(args, "compare-pmtct")) {
					filename = PMTCTReport.compare(main.maker);
				}
				if (Utils.contains(args, "kenya")) {
					filename = KenyaPepfarReport.makeReport(new ReportMaker(), directory);
				}
				if (Utils.contains(args, "ff")) {
					filename = FormulaFeedingIDs.process(main.maker);
				}
				if (Utils.contains(args, "compare-peds")) {
					filename = PedReport.compare(main.maker);
				}
				// Runs TBReport.compare; its return value is not kept, so no file is opened for
				// it.
				if (Utils.contains(args, "ines")) {
					TBReport.compare(main.maker);
				}
				if (Utils.contains(args, "tobias")) {
					main.maker.addStaticConstraint(new ValueConstraint(General.SITE, "Rwinkwavu", ""));
					main.maker.makeReport();
					List combos = Utils.uniqueCombos(main.maker.getRows(), Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME);
					combos = Utils.sortMaps(combos, Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME);
					for (Iterator i = combos.iterator(); i.hasNext();) {
						Map map = (Map)i.next();
						log.info(map.get(Hiv.ACCOMP_LAST_NAME) + " " + map.get(Hiv.ACCOMP_FIRST_NAME) + "  :  ");
					}
					log.info("total: " + combos.size());

					List l = Utils.uniqueValues(main.maker.getRows(), Hiv.ACCOMPANGATEUR, false);
					l = Utils.sortList(l);
					Utils.enumerateList(l);
				}
				// Sets REPORT_TYPE to "PTME Report" and generates it.
				if (Utils.contains(args, "ptme")) {
					main.maker.setParameter(General.REPORT_TYPE, "PTME Report");
					filename = main.maker.generateReport(directory);
				}

				if (Utils.contains(args, "vera")) {
					// Creates 1000 IDs from the inputs 321 through 1320 and writes them to a PDF
					// before building the follow-up report.
					String[] ids = new String[1000];
					for (int i=0; i<ids.length; i++) {
						ids[i] = FormulaFeedingIDs.getID(321+i);
					}
					FormulaFeedingIDs.idsToPdf(directory, ids);
					filename = FormulaFeedingIDs.report(directory);
				}

				// Applies two indicator concepts (the weight one given "100" as its excludes
				// list), limits patients to first ARV dates within a fixed period, rebuilds rows,
				// and tallies the CD4 and weight tags over them.
				if (Utils.contains(args, "wfp")) {
					main.maker.makeReport();
					String[] wExcludes = {"100"};
					Utils.applyConcept(main.maker, new ArvIndicatorConcept(Hiv.CD4COUNT, Hiv.RESULT, "CD4", null));
					Utils.applyConcept(main.maker, new ArvIndicatorConcept(Hiv.WEIGHT, Hiv.RESULT, "Weight", wExcludes));

					List cd4s = ArvIndicatorConcept.getTags("CD4");
					List weights = ArvIndicatorConcept.getTags("Weight");

					Constraint c = new TimePeriodConstraint(Hiv.FIRST_ARV_DATE, Utils.stringToDate("2004-01-01"), Utils.stringToDate("2008-04-01"), "");
					main.maker.addStaticConstraint(c);

					main.maker.makeReport();
					List rows = main.maker.getRows();
					log.info("Total: " + rows.size());

					Utils.tallyTags(rows, cd4s);
					Utils.tallyTags(rows, weights);
				}

				// For each site, clears constraints, keeps that site's patients passed by a range
				// constraint on last CD4 count with null as the lower bound and 350 as the upper,
				// and writes a report; filename keeps only the last site's file.
				if (Utils.contains(args, "hilde2")) {
					main.maker.makeReport();
					// The site list is taken through Utils.copyList after makeReport and before
					// the loop starts clearing and adding constraints.
					List sites = Utils.copyList(main.maker.getOutputSiteNames());
					log.info("sites: " + sites);
					for (Iterator i = sites.iterator(); i.hasNext();) {
						String site = (String)i.next();
						log.info("Site" + site);
						main.maker.clearConstraints();
						main.maker.addStaticConstraint(new ValueConstraint(General.SITE, site, ""));
						main.maker.addStaticConstraint(new IntRangeConstraint(Hiv.LAST_CD4COUNT_VALUE, null, new Integer(350), ""));
						PdfOption r = new TempReport();
						filename = r.generateReport(main.maker, directory);
						log.info("filename " + filename);
					}
				}
				if (Utils.contains(args, "cdv")) {
					main.maker.setParameter(General.REPORT_TYPE, "CDV Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "dump")) {
					main.maker.setParameter(General.REPORT_TYPE, "Data Dump");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "treatment")) {
					main.maker.setParameter(General.REPORT_TYPE, "Treatment Report");
					filename = main.maker.generateReport(directory);
				}
				// Keeps only the Hinche site by removing every row the negated constraint matches;
				// this happens after any reports requested by earlier keywords.
				if (Utils.contains(args, "hinche")) {
					System.out.println("keeping only hinche");
					main.maker.removeRows(new NegConstraint(new ValueConstraint(General.SITE, "Hinche", ""), "not hinch"));
				}
				if (Utils.contains(args, "bc")) {
					System.out.println("keeping only bc");
					main.maker.removeRows(new NegConstraint(new ValueConstraint(General.SITE_ID, "3", ""), "not bc"));
				}
				if (Utils.contains(args, "sc")) {
					System.out.println("doing soin clinique");
					main.maker.setParameter(General.REPORT_TYPE, "SoinClinique Report");
					filename = main.maker.generateReport(directory);

				}

				if (Utils.contains(args, "clinton")) {
					main.maker.setParameter(General.REPORT_TYPE, "Clinton Report");
					filename = main.maker.generateReport(directory);
				}
				if (Utils.contains(args, "edna")) {
					PatientListReport report = new PatientListReport(null);
					PatientListReport.combineSites = true;
					main.maker.setAttributeName(Hiv.FIRST_ARV_DATE, "Date of first ARV");
					String[] test = {
							General.LAST_NAME, General.FIRST_NAME,
							General.USER_ID, General.ID,
							General.SEX, General.SITE,
							General.BIRTH_YEAR, General.AGE,
							Hiv.FIRST_ARV_DATE,
							Hiv.TREATMENT_STATUS,};
					main.maker.makeReport();
					main.maker.setOutputColumns(test);
					// Adds a has-value constraint on the first ARV date, with true as the third
					// argument.
					main.maker.addHasValueConstraint(Hiv.FIRST_ARV_DATE, "on ARVs", true);
					GregorianCalendar cal = new GregorianCalendar();
					// Moves the calendar back one month from now; BEFORE_INCLUSIVE then keeps
					// patients whose first ARV date is on or before that moment.
					cal.add(Calendar.MONTH, -1);
					Date cutoff = cal.getTime();
					Constraint c = new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, cutoff, "on arvs for more than one month");
					main.maker.addStaticConstraint(c);
					main.maker.setParameter(General.REPORT_FORMAT, General.EXCEL);

					String fn = report.generateReport(main.maker, directory);
					log.info("excel output: " + fn);
				}
				if (Utils.contains(args, "rosa")) {
					PatientListReport report = new PatientListReport(null);
					main.maker.setAttributeName(Hiv.FIRST_ARV_DATE, "Date of first ARV");
					useExcel = true;
					String[] test = {
							General.LAST_NAME, General.FIRST_NAME,
							Hiv.TREATMENT_GROUP,
							TB.TB_GROUP,
							General.HIV_POSITIVE_P,
							General.USER_ID, General.ID,
							General.SEX, General.SITE,
							General.BIRTH_YEAR, General.AGE,
							Hiv.FIRST_CD4COUNT_DATE, Hiv.FIRST_CD4COUNT_VALUE,
							Hiv.FIRST_WEIGHT_DATE, Hiv.FIRST_WEIGHT_VALUE,
							Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE,
							Hiv.FIRST_ARV_DATE,
							Hiv.LAST_ARV_DATE, Hiv.LAST_ARV_VALUE,
							TB.FIRST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_DATE, TB.FIRST_TB_REGIMEN_VALUE, TB.LAST_TB_REGIMEN_VALUE,
							Hiv.TREATMENT_STATUS,};
					// The comparator is set before makeReport so rows come out ordered by
					// treatment group, then last name, then first name.
					main.maker.setComparator(new RowComparator(Hiv.TREATMENT_GROUP, General.LAST_NAME, General.FIRST_NAME));
					main.maker.makeReport();
					main.maker.setOutputColumns(test);
					main.maker.addHasValueConstraint(TB.FIRST_TB_REGIMEN_DATE, "on TBs", true);
					main.maker.setParameter(General.REPORT_FORMAT, General.EXCEL);
					filename = report.generateReport(main.maker, directory);
				}
			}

			// Opens the last generated file through Utils.openPDF; report keywords whose result is
			// not stored in filename are never opened.
			if (filename != null) {
				Utils.openPDF(directory + filename);
			}
		} catch (Throwable t) {
			// Logs the full throwable so the failing report keyword can be traced.
			log.error("An error occurred during generation: ", t);
		}
	}

}
