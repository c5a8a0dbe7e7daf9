/*
 * Checks Main2 reports that measure patients against today's date, each over a small dump built in
 * the test. Observations are placed a number of days from today with TestSupport.obs, so the same
 * cases fall in the same time bands whenever the test runs. run writes the rows to dump.tab and
 * the report to the out folder; since TemporaryFolder refuses to create either name twice, each
 * test calls run once.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that measure patients against today, on small dumps dated from today. */
public class Main2TodayReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String[] patient(String id, String ln, String ts, String hivp) {
        // Every patient gets the first name "Fn" plus the id and the site SiteA, and hivp is
        // passed through as given, "t" or "f".
        return TestSupport.patient(id, ln, ts, "fn", "Fn" + id, "name", "SiteA", "hivp", hivp);
    }

    private String run(String report, String[][] rows) throws Exception {
        return TestSupport.report(tmp.newFolder("out"), report, TestSupport.dump(tmp.newFile("dump.tab"), rows));
    }

    @Test
    public void month6ListsPatientsInTheProgramWithTheirArvStart() throws Exception {
        // An ARV start 183 days back is about six months before today.
        String text = run("Month6 Report", new String[][] {
            patient("1", "ACTIVE", "active_arvs", "t"), obs("1", "arv", -183, "arv", "D4T/3TC/NVP"),
            patient("2", "DEAD", "died", "t"), obs("2", "arv", -183, "arv", "D4T/3TC/NVP")});
        assertTrue(text, text.contains("ACTIVE Fn1 Sig: D4T/3TC/NVP"));
        // The ARV start prints as the date 183 days before today.
        assertTrue(text, text.contains(TestSupport.day(-183)));
        assertFalse(text, text.contains("DEAD"));
    }

    @Test
    public void cd4ReportListsPatientsWhoseCd4IsLateOrDueSoon() throws Exception {
        // A CD4 250 days back (about 8.2 months) falls in 8-12 and one 160 days back (about 5.3
        // months) in 5-6, giving 1 + 1 = 2. A CD4 30 days back is too recent to list, and the died
        // patient is left out.
        String text = run("CD4 Report", new String[][] {
            patient("1", "LATE", "active_arvs", "t"), obs("1", "cd4", -250, "res", "300"),
            patient("2", "DUE", "following", "t"), obs("2", "cd4", -160, "res", "400"),
            patient("3", "RECENT", "active_arvs", "t"), obs("3", "cd4", -30, "res", "500"),
            patient("4", "GONE", "died", "t"), obs("4", "cd4", -400, "res", "100")});
        // months since the last CD4: 5-6, 6-8, 8-12, >12, none; both are HIV+ and not on ARVs
        assertTrue(text, text.contains("SiteA 1 . 1 . . 2"));
        assertTrue(text, text.contains("LATE Fn1"));
        assertTrue(text, text.contains("DUE Fn2"));
        assertFalse(text, text.contains("RECENT"));
        assertFalse(text, text.contains("GONE"));
    }

    @Test
    public void declineReportListsCurrentPatientsWhoseCd4FellFromItsMaximum() throws Exception {
        // FALLING's CD4 went from 500 to 300, 200 under its maximum, which prints as -200.000.
        // RISING's latest value is its maximum, and GONE died.
        String text = run("Decline Report", new String[][] {
            patient("1", "FALLING", "active_arvs", "t"), obs("1", "cd4", -200, "res", "500"), obs("1", "cd4", -20, "res", "300"),
            patient("2", "RISING", "active_arvs", "t"), obs("2", "cd4", -200, "res", "300"), obs("2", "cd4", -20, "res", "400"),
            patient("3", "GONE", "died", "t"), obs("3", "cd4", -200, "res", "500"), obs("3", "cd4", -20, "res", "200")});
        assertTrue(text, text.contains("SiteA 1 Total 1"));
        assertTrue(text, text.contains("FALLING Fn1"));
        assertTrue(text, text.contains("-200.000"));
        assertFalse(text, text.contains("RISING"));
        assertFalse(text, text.contains("GONE"));
    }

    @Test
    public void demoReportCountsCurrentHivPatientsByCd4AndMonthsOnArvs() throws Exception {
        // NEG has hivp "f" and GONE has ts "died", so neither counts. ONARV's 45 days on ARVs is
        // 1.5 months.
        String text = run("Demo Report", new String[][] {
            patient("1", "ONARV", "active_arvs", "t"), obs("1", "arv", -45, "arv", "D4T/3TC/NVP"), obs("1", "cd4", -30, "res", "250"),
            patient("2", "NEG", "following", "f"), obs("2", "cd4", -30, "res", "600"),
            patient("3", "GONE", "died", "t"), obs("3", "arv", -400, "arv", "D4T/3TC/NVP"), obs("3", "cd4", -400, "res", "30")});
        // only patient 1 counts: 200-349 CD4, 1-2 months on ARVs
        assertTrue(text, text.contains("Total . . . 1 (100%) . . . 1 (100%)"));
        assertTrue(text, text.contains("SiteA . 1 . . . 1 Total . 1 . . . 1"));
    }

    @Test
    public void patientVisitConstraintKeepsAVisitOnTodaysDayOfMonth() throws Exception {
        // pvis is the day of the month of the patient's visit: today's (moved to Monday at a weekend) is this week
        File dump = TestSupport.dump(tmp.newFile("dump.tab"), new String[][] {
            TestSupport.patient("1", "TODAY", "active_arvs", "pvis", TestSupport.day(0).substring(8)),
            TestSupport.patient("2", "LATER", "active_arvs", "pvis", TestSupport.day(15).substring(8))});
        // substring(8) takes the two-digit day of the month from a yyyy-MM-dd date. With
        // pvis_constraint=thisweek, LATER's day, taken from 15 days ahead, falls outside this
        // week.
        String text = TestSupport.report(tmp.newFolder("out"), "ID Report", dump, "pvis_constraint=thisweek");
        assertTrue(text, text.contains("TODAY"));
        assertFalse(text, text.contains("LATER"));
    }
}
