/*
 * Runs Main2's counting reports (CamwraReport, Accomp, Long and Cohort) over the sample dump, or
 * over a one-patient dump built in the test, and checks rows of the printed tables. run passes
 * extra arguments, such as the report period, on to TestSupport.report.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports of counts and tables over the sample dump. */
public class Main2SummaryReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String type, String... more) throws Exception {
        return TestSupport.report(tmp.getRoot(), type, TestSupport.SAMPLE, more);
    }

    @Test
    public void camwraReportCountsEveryoneEverOnArvsAndCurrentRegimens() throws Exception {
        String text = run("CamwraReport");
        assertTrue(text, text.contains("All sites: overview (includes all patients, active or not)"));
        // The third figure is the sum of the first two: 10 + 0 = 10.
        assertTrue(text, text.contains("on Arvs 10 . 10"));
        // regimens of those still in the program: Paul's AZT/3TC/NVP (transferred out) is not counted
        assertTrue(text, text.contains("D4T/3TC/NVP 3 . 3"));
        assertTrue(text, text.contains("AZT/3TC/NVP 1 . 1"));
        // The regimen rows add up to 7 patients still in the program, fewer than the 10 who were
        // ever on ARVs.
        assertTrue(text, text.contains("Total 7 . 7"));
    }

    @Test
    public void accompReportCountsDistinctAccompagnateursPerSite() throws Exception {
        String text = run("Accomp Report");
        // Kirehe shows 3 distinct accompagnateurs in each of the ten columns, and all sites
        // together show 6.
        assertTrue(text, text.contains("Kirehe 3 3 3 3 3 3 3 3 3 3"));
        assertTrue(text, text.contains("Total 6 6 6 6 6 6 6 6 6 6"));
    }

    @Test
    public void longReportTabulatesArvPatientsByStatusAndSite() throws Exception {
        String text = run("Long Report");
        // The last cell is the row total: Rwinkwavu 3 + 0 + 1 + 1 + 0 = 5 and Kirehe 4 + 0 + 0 + 0
        // + 1 = 5.
        assertTrue(text, text.contains("Rwinkwavu 3 . 1 1 . 5"));
        assertTrue(text, text.contains("Kirehe 4 . . . 1 5"));
        assertTrue(text, text.contains("T22: Current ARV regimens for Kirehe"));
    }

    @Test
    public void longReportCountsANineteenYearOldInTheWfpNineteenPlusColumns() throws Exception {
        // The birth year is the first four characters of today's date minus 19, so by birth year
        // alone the patient is 19. The ARV start 30 days ago puts the patient in the 0-6 months
        // table.
        File dump = TestSupport.dump(tmp.newFile("dump.tab"), new String[][] {
            TestSupport.patient("1", "NINETEEN", "active_arvs", "by", "" + (Integer.parseInt(TestSupport.day(0).substring(0, 4)) - 19)),
            TestSupport.obs("1", "arv", -30, "arv", "D4T/3TC/NVP")});
        String text = TestSupport.report(tmp.newFolder("out"), "Long Report", dump);
        // T6 (WFP, 0-6 months on ARVs): female 19+ and 19+ years, then the total
        assertTrue(text, text.contains("Site1 . . . . . . 1 . 1 . . . 1 Total . . . . . . 1 . 1 . . . 1"));
    }

    @Test
    public void cohortReportKeepsOnlyPatientsWhoStartedArvsInThePeriod() throws Exception {
        // The period bounds are passed as yyyy-MM-dd extra arguments.
        String text = run("Cohort Report", "start_report=2005-01-01", "end_report=2005-12-31");
        // started in 2005 and still in: Jean, Eric (D4T/3TC/NVP), Marie (AZT/3TC/EFV), Claude
        assertTrue(text, text.contains("D4T/3TC/NVP (1.00 Co, 2/j) 2"));
        assertTrue(text, text.contains("AZT/3TC/EFV (1.00 Co, 2/j) 1"));
        assertTrue(text, text.contains("D4T/3TC/EFV (1.00 Co, 2/j) 1")); // Claude
        assertFalse(text, text.contains("AZT/3TC/NVP")); // Claire started in 2006
    }
}
