/*
 * Tests the haiti, exception-site, haitirules and pepfar words of Main on dumps built inside each
 * test, or on the shared sample. run writes the rows to haiti.tab in a temporary folder, starts
 * Main on that file with the given words and returns what Main printed. Each test then opens the
 * file the word wrote. PDFs are found by a name ending in the period or in the site and day, and
 * their squeezed text is searched. The workbook from haitirules is opened with POI so its sheets
 * and rows can be counted. after pulls a single number out of report text with a regex and fails
 * the test if the pattern is not there.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;
import static reports.TestSupport.squeezed;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main's words haiti (with -fromDate/-toDate), exception-site, haitirules and pepfar. */
public class MainHaitiWordsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Derives pih_id as "H00" plus the ID and the first name as "F" plus the ID. Patient "1"
     * therefore shows as H001, which the haitirules test looks for.
     */
    private static String[] patient(String id, String ln, String sex, String by, String site, String siteId, String ts) {
        return TestSupport.patient(id, ln, ts, "pih_id", "H00" + id, "fn", "F" + id, "sx", sex, "by", by,
                                   "name", site, "site_id", siteId);
    }

    /**
     * Every call writes haiti.tab in the same folder, so each test calls it once.
     */
    private String run(String[][] rows, String... words) throws Exception {
        File dir = tmp.getRoot();
        return TestSupport.main(dir, TestSupport.dump(new File(dir, "haiti.tab"), rows), words);
    }

    /**
     * Uses the first match only. The regex must contain a capturing group, whose text is returned;
     * a failed find stops the test with the regex and the searched text in the message.
     */
    private static String after(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    @Test
    public void haitiReportsOnTheGivenPeriodWithoutTheExcludedSites() throws Exception {
        // With site 22 removed, patients 1, 2 and 4 remain. Patient 1 starts ARVs inside the
        // period, patient 2 before it and patient 4 after it. That gives 1 initiated during the
        // period and 2 by its end.
        String out = run(new String[][] {
            patient("1", "JOSEPH", "F", "1980", "Cange", "1", "active_arvs"),
            patient("2", "PIERRE", "M", "1975", "Cange", "1", "active_arvs"),
            patient("3", "MICHEL", "F", "1985", "Lascahobas", "22", "active_arvs"), // site 22 is left out
            patient("4", "JEAN", "M", "1970", "Cange", "1", "active_arvs"),
            obs("1", "arv", "2006-02-01", "arv", "D4T/3TC/NVP"),
            obs("2", "arv", "2005-06-01", "arv", "D4T/3TC/NVP"),
            obs("3", "arv", "2006-03-01", "arv", "D4T/3TC/NVP"),
            obs("4", "arv", "2006-08-01", "arv", "D4T/3TC/NVP"),
        }, "haiti", "-fromDate", "2006-01-01", "-toDate", "2006-06-30", "sapr");
        assertTrue(out, out.contains("Removed 1 of 4 static rows with constraint excluded site"));
        // The PDF name ends with the from and to dates joined by _TO_, which selects this period's
        // report.
        String text = squeezed(tmp.getRoot(), "2006-01-01_TO_2006-06-30.pdf");
        assertEquals(text, "1", after(text, "Initiated ARVs during period \\[2\\].*? All (\\S+)"));
        assertEquals(text, "2", after(text, "Initiated ARVs by end of period \\[3\\].*? All (\\S+)"));
    }

    @Test
    public void exceptionSiteWritesEachSitesMissingCd4AndLowCd4Patients() throws Exception {
        // Patient 1 is on ARVs without a CD4, patient 2 has a low CD4 without ARVs, and patient 3
        // has both. Only the first two land in their sites' exception lists, each in a different
        // column.
        run(new String[][] {
            patient("1", "JOSEPH", "F", "1980", "Cange", "1", "active_arvs"),   // on ARVs, no CD4
            patient("2", "PIERRE", "M", "1975", "Hinche", "3", "following"),    // CD4 150, no ARVs
            patient("3", "MICHEL", "F", "1985", "Hinche", "3", "active_arvs"),  // nothing wrong
            obs("1", "visit", "2026-01-01", "res", "intake"), obs("2", "visit", "2026-01-01", "res", "intake"),
            obs("3", "visit", "2026-01-01", "res", "intake"),
            obs("1", "arv", "2026-02-01", "arv", "D4T/3TC/NVP"), obs("3", "arv", "2026-02-01", "arv", "D4T/3TC/NVP"),
            obs("2", "cd4", "2026-02-01", "res", "150"), obs("3", "cd4", "2026-02-01", "res", "150"),
            obs("1", "weight", "2026-02-01", "res", "60"), obs("2", "weight", "2026-02-01", "res", "60"),
            obs("3", "weight", "2026-02-01", "res", "60"),
        }, "haiti", "exception-site");
        // One PDF per site, named with the day from TestSupport.day(0) written with dots instead
        // of dashes.
        String cange = squeezed(tmp.getRoot(), "exceptions.Cange." + TestSupport.day(0).replace('-', '.') + ".pdf");
        assertTrue(cange, cange.contains("Cange 1 . Total 1 .") && cange.contains("JOSEPH"));
        String hinche = squeezed(tmp.getRoot(), "exceptions.Hinche." + TestSupport.day(0).replace('-', '.') + ".pdf");
        assertTrue(hinche, hinche.contains("Hinche . 1 Total . 1") && hinche.contains("PIERRE"));
        assertFalse(hinche, hinche.contains("MICHEL"));
    }

    @Test
    public void haitirulesListsCangePatientsWithoutCd4() throws Exception {
        // Patients 1 and 3 have no CD4, but only Cange gets a sheet. Patient 2 there has a CD4, so
        // patient 1 is the sheet's only patient.
        run(new String[][] {
            patient("1", "JOSEPH", "F", "1980", "Cange", "1", "active_arvs"),
            patient("2", "PIERRE", "M", "1975", "Cange", "1", "active_arvs"),
            patient("3", "MICHEL", "F", "1985", "Hinche", "3", "active_arvs"),
            obs("2", "cd4", "2026-02-01", "res", "300"),
        }, "haitirules");
        HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(TestSupport.only(tmp.getRoot(), ".xls")));
        assertEquals(1, wb.getNumberOfSheets());
        HSSFSheet sheet = wb.getSheet("Cange");
        // POI counts rows from 0, so a last row number of 1 means two rows.
        assertEquals(1, sheet.getLastRowNum()); // a heading row and one patient
        String row = "";
        // getLastCellNum is one past the last cell index, so the loop covers every cell of the
        // patient row and joins each cell's text.
        for (int c = 0; c < sheet.getRow(1).getLastCellNum(); c++) row += sheet.getRow(1).getCell(c) + " ";
        assertTrue(row, row.contains("JOSEPH") && row.contains("H001"));
    }

    @Test
    public void pepfarCountsCurrentArvPatientsForTheLastQuarter() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main(dir, TestSupport.SAMPLE, "pepfar");
        String text = squeezed(dir, ".pdf");
        Calendar c = Calendar.getInstance();
        // Moving to day 1 first keeps the month change from spilling over; May 31 set to April
        // would roll forward to May 1.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar months start at 0, so this is the first month of the current quarter: May is 4,
        // 4/3*3 is 3, which is April.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        // From April 1, one day back gives March 31, the date the report header must end on.
        c.add(Calendar.DATE, -1); // the last day of the quarter before this one
        assertTrue(text, text.contains(" to " + Utils.getDateString(c.getTime()) + " generated"));
        // Kirehe: Niyonzima, Bizimana, Umutoni, Nyirahabimana; Kamanzi abandoned, Mukeshimana only PMTCT
        String kirehe = text.substring(text.indexOf("T3: Kirehe: Haiti Table 4"));
        assertTrue(kirehe, kirehe.contains("All people 4 4 4 Males 2 2 2 Females 2 2 2"));
        assertTrue(text, text.contains("All: Haiti Table 4") && text.contains("Females 3 3 3"));
    }
}
