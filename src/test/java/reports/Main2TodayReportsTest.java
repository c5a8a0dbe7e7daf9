package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that measure patients against today, on small dumps dated from today. */
public class Main2TodayReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String[] patient(String id, String ln, String ts, String hivp) {
        return new String[] {"static", "ID", id, "fn", "Fn" + id, "ln", ln, "sx", "F", "by", "1980",
            "name", "SiteA", "site_id", "1", "tg", "1", "ts", ts, "hivp", hivp};
    }

    private static String[] obs(String id, String oty, int day, String res) {
        return new String[] {"dynamic", "ID", id, "oty", oty, "edt", TestSupport.day(day),
            "arv".equals(oty) ? "arv" : "res", res};
    }

    private String run(String report, String[][] rows) throws Exception {
        File dir = tmp.newFolder("out");
        File dump = TestSupport.dump(tmp.newFile("dump.tab"), rows);
        TestSupport.main2(dir, "report_type=" + report, "load=" + dump);
        return TestSupport.pdfText(dir, ".pdf").replaceAll("\\s+", " ");
    }

    @Test
    public void month6ListsPatientsInTheProgramWithTheirArvStart() throws Exception {
        String text = run("Month6 Report", new String[][] {
            patient("1", "ACTIVE", "active_arvs", "t"), obs("1", "arv", -183, "D4T/3TC/NVP"),
            patient("2", "DEAD", "died", "t"), obs("2", "arv", -183, "D4T/3TC/NVP")});
        assertTrue(text, text.contains("ACTIVE Fn1 Sig: D4T/3TC/NVP"));
        assertTrue(text, text.contains(TestSupport.day(-183)));
        assertFalse(text, text.contains("DEAD"));
    }

    @Test
    public void cd4ReportListsPatientsWhoseCd4IsLateOrDueSoon() throws Exception {
        String text = run("CD4 Report", new String[][] {
            patient("1", "LATE", "active_arvs", "t"), obs("1", "cd4", -250, "300"),
            patient("2", "DUE", "following", "t"), obs("2", "cd4", -160, "400"),
            patient("3", "RECENT", "active_arvs", "t"), obs("3", "cd4", -30, "500"),
            patient("4", "GONE", "died", "t"), obs("4", "cd4", -400, "100")});
        // months since the last CD4: 5-6, 6-8, 8-12, >12, none; both are HIV+ and not on ARVs
        assertTrue(text, text.contains("SiteA 1 . 1 . . 2"));
        assertTrue(text, text.contains("LATE Fn1"));
        assertTrue(text, text.contains("DUE Fn2"));
        assertFalse(text, text.contains("RECENT"));
        assertFalse(text, text.contains("GONE"));
    }

    @Test
    public void declineReportListsCurrentPatientsWhoseCd4FellFromItsMaximum() throws Exception {
        String text = run("Decline Report", new String[][] {
            patient("1", "FALLING", "active_arvs", "t"), obs("1", "cd4", -200, "500"), obs("1", "cd4", -20, "300"),
            patient("2", "RISING", "active_arvs", "t"), obs("2", "cd4", -200, "300"), obs("2", "cd4", -20, "400"),
            patient("3", "GONE", "died", "t"), obs("3", "cd4", -200, "500"), obs("3", "cd4", -20, "200")});
        assertTrue(text, text.contains("SiteA 1 Total 1"));
        assertTrue(text, text.contains("FALLING Fn1"));
        assertTrue(text, text.contains("-200.000"));
        assertFalse(text, text.contains("RISING"));
        assertFalse(text, text.contains("GONE"));
    }

    @Test
    public void demoReportCountsCurrentHivPatientsByCd4AndMonthsOnArvs() throws Exception {
        String text = run("Demo Report", new String[][] {
            patient("1", "ONARV", "active_arvs", "t"), obs("1", "arv", -45, "D4T/3TC/NVP"), obs("1", "cd4", -30, "250"),
            patient("2", "NEG", "following", "f"), obs("2", "cd4", -30, "600"),
            patient("3", "GONE", "died", "t"), obs("3", "arv", -400, "D4T/3TC/NVP"), obs("3", "cd4", -400, "30")});
        // only patient 1 counts: 200-349 CD4, 1-2 months on ARVs
        assertTrue(text, text.contains("Total . . . 1 (100%) . . . 1 (100%)"));
        assertTrue(text, text.contains("SiteA . 1 . . . 1 Total . 1 . . . 1"));
    }
}
