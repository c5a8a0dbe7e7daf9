/*
 * Pins down, with one small case per test, the rules of the classes the reports build on. These
 * are value constraints, report properties, the number-aware string comparator, check-character
 * IDs, spreadsheet dates, tabulation and collectors, time-period concepts, CSV output, plot
 * parsing and drawing, tab reading, the transfer flag, row sorting and report setup. Most inputs
 * are maps built by row.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import reports.keys.General;
import reports.keys.Hiv;

/** The rules of the framework classes the reports rest on. */
public class FrameworkRulesTest {
    /**
     * Holds the properties file, the CSV output and the tab file of the tests that write files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A row with a single key, so a test controls exactly which keys are present.
     */
    private static Map row(String key, String value) {
        Map m = new HashMap();
        m.put(key, value);
        return m;
    }

    @Test
    public void valueConstraintMatchesExactlyAnyListedOrIgnoringCase() {
        Constraint one = new ValueConstraint("ts", "died", "");
        assertTrue(one.satisfies(row("ts", "died")));
        // Without the fourth argument the match is case-sensitive.
        assertFalse(one.satisfies(row("ts", "Died")));
        assertFalse(one.satisfies(row("other", "died")));        // row without the key: no match, no exception
        // A null value means the key must be absent: it matches a row without the key and rejects
        // a row that has it.
        assertTrue(new ValueConstraint("ts", (String) null, "").satisfies(row("other", "x")));
        assertFalse(new ValueConstraint("ts", (String) null, "").satisfies(row("ts", "died")));

        // A list matches when the row's value equals any of its members.
        Constraint list = new ValueConstraint("site_id", Arrays.asList(new String[] {"1", "3"}), "");
        assertTrue(list.satisfies(row("site_id", "3")));
        assertFalse(list.satisfies(row("site_id", "2")));
        assertFalse(list.satisfies(row("other", "1")));

        assertTrue(new ValueConstraint("ts", "died", "", true).satisfies(row("ts", "DIED")));
    }

    @Test
    public void reportPropertiesReadArgumentsAndFiles() throws Exception {
        // Each argument splits at its first '=', so a=b=c gives key a and value b=c; the bare preg
        // is kept with a null value.
        Map props = ReportProperties.getProperties(new String[] {"report_type=Short Report", "preg", "site=1,2", "a=b=c"});
        assertEquals("Short Report", props.get("report_type"));
        assertEquals("b=c", props.get("a"));
        assertTrue(props.containsKey("preg"));
        assertNull(props.get("preg"));
        // checkKey tests for a non-null value, so a bare key counts as unset even though
        // containsKey is true.
        assertFalse(ReportProperties.checkKey(props, "preg"));
        assertFalse(ReportProperties.checkKey(props, "absent"));
        assertTrue(ReportProperties.checkKey(props, "site"));
        assertTrue(ReportProperties.checkEquals(props, "site", "1,2"));
        assertFalse(ReportProperties.checkEquals(props, "site", "1"));
        // With the key absent, value.equals(null) is false and throws nothing.
        assertFalse(ReportProperties.checkEquals(props, "absent", "1"));

        File file = tmp.newFile("p.properties");
        FileWriter w = new FileWriter(file);
        // Properties.load skips the comment line and drops the spaces around '=', which leaves
        // exactly two entries.
        w.write("# comment\nprogram=haiti\nsiteName = Kirehe\n");
        w.close();
        Map fromFile = ReportProperties.getProperties(file);
        assertEquals(2, fromFile.size());
        assertTrue(ReportProperties.checkEquals(fromFile, "program", "haiti"));
        assertEquals("Kirehe", fromFile.get("siteName"));
    }

    @Test
    public void numberStringComparatorTakesDigitRunsAsNumbers() {
        NumberStringComparator c = new NumberStringComparator();
        // Both strings are single digit runs, so the shorter run (after leading zeros are
        // stripped) is the smaller, whatever the first characters are.
        assertEquals(-1, c.compare("2", "10"));
        assertEquals(1, c.compare("10", "2"));
        assertEquals(-1, c.compare("left2", "left10"));
        assertEquals(1, c.compare("left10", "left2"));
        assertEquals(0, c.compare("left10", "left10"));
        assertEquals(-1, c.compare("a", "z"));        // a plain compareTo would answer -25
        // The runs tie up to the end of the shorter string; the longer string has characters left
        // and sorts after it.
        assertEquals(1, c.compare("left10b", "left10"));
        // A digit run set against a letter run is compared as plain strings, so strings that start
        // with a digit sort before those that start with a letter.
        String[] groups = {"12", "left10", "1", "left2", "2"};
        Arrays.sort(groups, c);
        assertEquals(Arrays.asList(new String[] {"1", "2", "12", "left2", "left10"}), Arrays.asList(groups));
    }

    @Test
    public void checkSumFindsMistypedIds() {
        // Worked: the digits 00001234 weigh 5*1+6*2+7*3+8*4 = 70, and 70 % 23 = 1 picks the second
        // letter, b, as the ninth character.
        String id = CheckSum.addChecksum(1234, 8);
        assertEquals(9, id.length());
        assertTrue(id.startsWith("00001234"));
        try {
            // The check letter is what stops the ID from parsing as a plain number.
            Integer.parseInt(id);
            fail(id + " parses as a number");
        } catch (NumberFormatException expected) {
        }
        assertTrue(CheckSum.check(id, 8).booleanValue());
        assertTrue(CheckSum.check(id).booleanValue());
        // 00001235 weighs 78, and 78 % 23 = 9, which is a different letter from index 1.
        assertFalse(CheckSum.check("00001235" + id.charAt(8), 8).booleanValue());     // mistyped digit
        // 00002134 weighs 5*2+6*1+7*3+8*4 = 69, and 69 % 23 = 0.
        assertFalse(CheckSum.check("00002134" + id.charAt(8), 8).booleanValue());     // swapped digits
        // The ID is only eight characters long, so the length check rejects it before any sum is
        // made.
        assertFalse(CheckSum.check("0001234" + id.charAt(8), 8).booleanValue());      // digit left out
        // Swapping digits a and b at weights p and p+1 changes the sum by a - b. That change lies
        // between -9 and 9 and is not zero, so it is never a multiple of 23 and the letter always
        // changes. The loop checks this on 300 numbers and all seven adjacent pairs, skipping
        // pairs of equal digits.
        for (int n = 0; n < 300; n++) {
            String s = CheckSum.addChecksum(n * 3331, 8);
            for (int i = 0; i < 7; i++) {
                String swapped = s.substring(0, i) + s.charAt(i + 1) + s.charAt(i) + s.substring(i + 2);
                if (!swapped.equals(s)) assertFalse(swapped, CheckSum.check(swapped, 8).booleanValue());
            }
        }

        // Luhn: 7 9 9 2 7 3 9 8 7, every other digit from the right doubled: 5+9+5+9+5 + 9+2+3+8 = 55, check 5
        assertEquals("7992739875", CheckSum.addCheckdigit(799273987, 9));
        String digit = CheckSum.addCheckdigit(1234, 8);
        assertEquals(9, digit.length());
        assertTrue(digit.startsWith("00001234"));
        assertTrue(Character.isDigit(digit.charAt(8)));
        // For 00001234 the rightmost digit is doubled: 8+3+4+1 = 16, so the check is 4. For
        // 00001235, 5 doubled is 10, minus 9 gives 1, so the sum is 1+3+4+1 = 9 and the check is
        // 1.
        assertFalse(digit.charAt(8) == CheckSum.addCheckdigit(1235, 8).charAt(8));
    }

    @Test
    public void excelDateMigratorReadsDayMonthYearWithSlashes() {
        HSSFSheet sheet = new HSSFWorkbook().createSheet();
        HSSFRow labels = sheet.createRow(0), row = sheet.createRow(1);
        labels.createCell(0).setCellValue("Date");
        row.createCell(0).setCellValue("5/3/2006");
        // The header row goes to labelRow before addValue reads a data row; in day-month-year
        // order, 5/3/2006 is the fifth of March.
        ExcelDateMigrator m = new ExcelDateMigrator("d", "Date", ExcelDateMigrator.DMY_SLASHES);
        m.labelRow(labels);
        Map out = new HashMap();
        m.addValue(row, out);
        assertEquals("2006-03-05", out.get("d"));
    }

    @Test
    public void simpleBreakdownTakesANullBreakdown() {
        java.util.List rows = Arrays.asList(new Object[] {row(General.SITE, "A"), row(General.SITE, "B"), row(General.SITE, "A")});
        // Built with null for the breakdown and the other optional arguments; computing over the
        // three rows must still work.
        Tabulation tab = GridTabulation.makeSimpleBreakdown(General.SITE, true, null, false, rows, null, new ReportMaker());
        tab.compute(rows);
        // The first cell holds 2, which matches the two A rows.
        assertEquals(2.0, ((GridTabulation) tab).getCounts()[0][0], 0);
    }

    @Test
    public void uniqueValuesCollectorCountsDistinctNonExcludedValues() {
        UniqueValuesCollectorFactory f = new UniqueValuesCollectorFactory("tg", "number groups", false);
        f.setExcludes(Arrays.asList(new String[] {"ungrouped"}));
        Collector c = f.make();
        // ungrouped is excluded, and the blank and the null are skipped because countEmpty is
        // false. 1 appears twice, which leaves 1, 2 and 10.
        String[] values = {"1", "2", "1", "ungrouped", " ", null, "10"};
        for (int i = 0; i < values.length; i++) c.add(row("tg", values[i]));
        assertEquals(3.0, c.getNumericResult(), 0);
        c.reset();
        // reset empties the set, so the same collector can count again from zero.
        assertEquals(0.0, c.getNumericResult(), 0);
    }

    @Test
    public void periodConceptsCountEachMatchingObservationOfTheirType() {
        ReportMaker maker = new ReportMaker();
        // Patient 1 exists as a static row before its observations are added as dynamic rows.
        maker.addStatic(row(General.ID, "1"));
        String[][] obs = {{"followup", "2006-01-10"}, {"followup", "2006-01-20"}, {"lab", "2006-01-15"}};
        for (int i = 0; i < obs.length; i++) {
            Map m = row(General.ID, "1");
            m.put(Hiv.OBS_TYPE, obs[i][0]);
            m.put(Hiv.OBS_DATE, obs[i][1]);
            // Every observation, the lab one included, satisfies the constraint, so only the
            // observation type decides what is counted.
            m.put("oi_now_p", General.YES);
            maker.addDynamic(m);
        }
        TimePeriod january = new TimePeriod(Utils.stringToDate("2006-01-01"), Utils.stringToDate("2006-01-31"));
        Constraint oi = new ValueConstraint("oi_now_p", General.YES, "");
        TimePeriodConcept counting = new TimePeriodCountingConcept("followup", oi, null, "during", null);
        TimePeriodConcept events = new TimePeriodConcept("followup", null, null, null, "event", oi, "count", null, null, null);
        counting.setTimePeriods(Utils.makeList(january));
        events.setTimePeriods(Utils.makeList(january));
        Utils.applyConcepts(maker, Arrays.asList(new Object[] {counting, events}));
        // Period values are kept per patient under the internal ID found on the static row, which
        // is stored there as a string.
        Map values = january.getMap(Integer.parseInt((String) ((Map) maker.getStaticRows().get(0)).get(ReportMaker.INTERNAL_ID_KEY)));
        assertEquals("2", values.get("during"));        // the two followups, not the lab
        assertEquals("2", values.get("count"));
    }

    @Test
    public void truncateKeepsTheFirstElements() {
        List list = new ArrayList(Arrays.asList(new String[] {"a", "b", "a", "b"}));
        Utils.truncate(list, 2);
        // The elements past the first two are removed from the list in place.
        assertEquals(Arrays.asList(new String[] {"a", "b"}), list);
    }

    @Test
    public void patientListCsvQuotesValuesAndBlanksMissingOnes() throws Exception {
        ReportMaker maker = new ReportMaker();
        // The row has no value for the last-name column.
        maker.setOutputColumns(new String[] {General.FIRST_NAME, General.ADDRESS, General.LAST_NAME});
        Map m = row(General.FIRST_NAME, "Jean");
        m.put(General.ADDRESS, "Kigali, \"Nyarugenge\"");
        String name = PatientListReport.toCSV(maker, tmp.getRoot() + "/", Arrays.asList(new Object[] {m}));
        String[] lines = new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8").split("\n");
        // lines[1] is the data row after the header. The address has a comma and quotes, so it is
        // wrapped in quotes with each inner quote doubled, and the missing last name leaves an
        // empty field after the final comma.
        assertEquals("Jean,\"Kigali, \"\"Nyarugenge\"\"\",", lines[1].trim());
    }

    @Test
    public void plotRangesWithABadBracketAreReportedToTheCaller() throws Exception {
        // Each range opens with one kind of bracket and closes with the other, and the constructor
        // must throw ReportException for it.
        String[] bad = {"SPLIT foo." + General.AGE + " WITH_RANGES < 0 15 ]", "SPLIT foo." + General.AGE + " WITH_RANGES [ 0 15 >"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new PlotMaker(new String[] {"PLOT", bad[i]});
                fail(bad[i]);
            } catch (ReportException expected) {
            }
        }
    }

    @Test
    public void tabReaderReadsAnEmptyCellAsEmpty() throws Exception {
        File file = tmp.newFile("cells.tab");
        FileWriter w = new FileWriter(file);
        // The Sex cell between the two tabs is empty.
        w.write("First\tSex\tLast\nJean\t\tMugabo\n");
        w.close();
        ReportMaker maker = new ReportMaker();
        TabReader reader = new TabReader(maker, file.getPath());
        reader.add(new TabMigrator(General.FIRST_NAME, "First"));
        reader.add(new TabMigrator(General.SEX, "Sex"));
        reader.add(new TabMigrator(General.LAST_NAME, "Last"));
        reader.addRows(maker);
        Map row = (Map) maker.getStaticRows().get(0);
        assertEquals("Jean", row.get(General.FIRST_NAME));
        // The empty cell is read as an empty string, not as null, and the last name comes back
        // upper-cased.
        assertEquals("", row.get(General.SEX));
        assertEquals("MUGABO", row.get(General.LAST_NAME));
    }

    @Test
    public void transferConceptMarksTransferStatuses() {
        // Each case fills a different key: a status containing the word, a last outcome with the
        // word in mixed case, and a status without it.
        Map out = row(Hiv.TREATMENT_STATUS, "transferred_out");
        Map outcome = row(General.LAST_OUTCOME_VALUE, "Transfer Out");
        Map active = row(Hiv.TREATMENT_STATUS, "active_arvs");
        TransferConcept c = new TransferConcept();
        c.staticPass(out);
        c.staticPass(outcome);
        c.staticPass(active);
        assertEquals(General.YES, out.get(General.TRANSFER_ANY));
        assertEquals(General.YES, outcome.get(General.TRANSFER_ANY));
        assertEquals(General.NO, active.get(General.TRANSFER_ANY));
    }

    @Test
    public void rowComparatorGoesOnToTheNextKeyOnATie() {
        // Both rows tie on tg, so the order comes from ln.
        Map a = row("tg", "2"), b = row("tg", "2");
        a.put("ln", "ALPHA");
        b.put("ln", "BRAVO");
        // #tg compares tg as numbers, and setNumberString switches to the NumberStringComparator
        // order; either way the tie falls through to ln.
        assertEquals(-1, new RowComparator("#tg", "ln").compare(a, b));
        RowComparator numberString = new RowComparator("tg", "ln");
        numberString.setNumberString(true);
        assertEquals(-1, numberString.compare(a, b));
        // "#" key whose values are not numbers: compared as strings of the key without the "#"
        assertEquals(1, new RowComparator("#tg").compare(row("tg", "B"), row("tg", "A")));
    }

    @Test
    public void reportMakerSetsUpAnAlertsReportMadeFirst() {
        ReportMaker m = new ReportMaker();
        // After makeReport for the alerts type, the static constraints include isCurrent and the
        // treatment group is labelled Gr#.
        m.setParameter("report_type", "alerts");
        m.makeReport();
        assertTrue(m.getStaticConstraints().contains(m.isCurrent));
        assertEquals("Gr#", m.getAttributeName(Hiv.TREATMENT_GROUP));
    }

    @Test
    public void plotMakerDrawsABarChartWithoutSeries() throws Exception {
        // SPLIT gives the labels M and F, each with bracketed values. A single data list with no
        // series split must still produce an image.
        PlotMaker p = new PlotMaker(new String[] {"PLOT", "SPLIT foo.sx WITH_LABELS M [ m ] [ male ] F [ f ] [ female ]",
            "DISPLAY bar_chart"});
        ArrayList[] data = {new ArrayList(Arrays.asList(new String[] {"M", "F", "M"}))};
        assertNotNull(p.makeImage(data, false, 400, 200));
    }
}
