/*
 * Writes a small patient dump into a temporary folder, runs each named report over it with
 * program=rwanda, and checks the report text for expected counts. The helpers rw and arv build
 * static patient rows and ARV observations through TestSupport.row and obs. run builds the
 * nine-patient dataset that three tests share and returns the report text, plus the text of an
 * .xls workbook if the report wrote one into the folder. Each assertion passes the full text as
 * its failure message, so a failing test prints the report.
 */
package reports;

import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;
import static reports.TestSupport.row;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Treatment, Clinton and CHAI reports (program=rwanda, which marks deaths, transfers and defaulters). */
public class TreatmentReportsTest {
    /**
     * Each test gets a fresh folder, so the .xls search in run only finds files written during
     * that test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every patient is HIV positive at Rwinkwavu, site 1. Pairs in more are added after the fixed
     * pairs through row, and patient 9 uses this to pass a second name and site_id.
     */
    private static String[] rw(String id, String sx, String by, String ts, String... more) {
        return row(new String[] {"static", "ID", id, "fn", "F" + id, "ln", "L" + id, "name", "Rwinkwavu", "site_id", "1",
            "hivp", "t", "sx", sx, "by", by, "ts", ts}, more);
    }

    /**
     * A null stop leaves the regimen open, as for patients 1 and 8. Any other value adds a
     * stop_date pair.
     */
    private static String[] arv(String id, String start, String stop) {
        String[] arv = obs(id, "arv", start, "arv", "D4T/3TC/NVP");
        return stop == null ? arv : row(arv, "stop_date", stop);
    }

    /** Rwinkwavu: 1 on ARVs (following), 2 stopped, 3 died, 4 transferred, 5 defaulted, 6 never started,
     *  7 a boy who stopped, 8 on ARVs; Kirehe: 9 stopped. */
    private String[] run(String type) throws Exception {
        // newFolder gives each call its own directory inside the test's temporary root.
        File dir = tmp.newFolder();
        File dump = TestSupport.dump(new File(dir, "d.tab"), new String[][] {
            rw("1", "M", "1970", "following"), rw("2", "F", "1980", "active_arvs"),
            rw("3", "M", "1975", "died", "hdp", "t", "ddt", "2006-05-01"),
            rw("4", "M", "1965", "transferred_out"), rw("5", "F", "1985", "PATIENT DEFAULTED"),
            rw("6", "F", "1990", "following"), rw("7", "M", "2000", "active_arvs"), rw("8", "F", "1982", "active_arvs"),
            rw("9", "F", "1970", "active_arvs", "name", "Kirehe", "site_id", "2"),
            arv("1", "2005-07-01", null), arv("2", "2005-08-01", "2006-06-01"), arv("3", "2005-09-01", "2006-05-01"),
            arv("4", "2005-10-01", "2006-07-01"), arv("5", "2005-11-01", "2006-08-01"), arv("7", "2006-02-01", "2006-09-01"),
            arv("8", "2005-07-15", null), arv("9", "2005-07-01", "2006-01-01"),
            obs("1", "weight", "2006-08-10", "res", "60"), obs("4", "weight", "2006-08-15", "res", "60"),
            obs("6", "weight", "2006-08-20", "res", "60"), obs("1", "atb", "2006-09-05", "atb", "RHZE")});
        String pdf = TestSupport.report(dir, type, dump, "program=rwanda");
        // listFiles gives no fixed order, so the first file found ending in .xls is read. If there
        // is none, the second element is null.
        File[] xls = dir.listFiles();
        for (int i = 0; i < xls.length; i++)
            if (xls[i].getName().endsWith(".xls")) return new String[] {pdf, TestSupport.xls(xls[i])};
        return new String[] {pdf, null};
    }

    @Test
    public void treatmentReportCountsStopsByExitAndCurrentPatients() throws Exception {
        // Element 0 is the report text and element 1 is the workbook text.
        String text = run("Treatment Report")[0];
        // Jul-Sep 2006: 4 (transferred) stopped in July, 5 (defaulted) in August
        assertTrue(text, text.contains("Stopped ARVs during period . . . Any evidence of death . . . "
                + "Any evidence of transfer 1 . . abandonded . 1 ."));
        // last weights in August: 1 counts; 4 (transferred) and 6 (never on ARVs) do not
        assertTrue(text, text.contains("Most recent weight . 1 ."));
        // 1 started TB treatment in September 2006
        assertTrue(text, text.contains("Started TBs in Sep 2006"));
        assertTrue(text, text.contains("Initiated TB treatment by end of period . . . Hommes . . 1 Femmes . . . All . . 1"));
    }

    @Test
    public void treatmentCohortTbCountsTheDeadWhetherOrNotTheirTbRegimenStopped() throws Exception {
        // This test uses the root folder because it builds its own dump and does not call run.
        File dir = tmp.getRoot();
        // Both patients die on 2006-09-20, after starting TB treatment on 2006-09-05. Only patient
        // 2's TB regimen has a stop date, which equals the death date, and both must be counted.
        File dump = TestSupport.dump(new File(dir, "tb.tab"), new String[][] {
            rw("1", "M", "1970", "died", "hdp", "t", "ddt", "2006-09-20"), obs("1", "atb", "2006-09-05", "atb", "RHZE"),
            rw("2", "F", "1970", "died", "hdp", "t", "ddt", "2006-09-20"),
            obs("2", "atb", "2006-09-05", "atb", "RHZE", "stop_date", "2006-09-20")});
        String text = TestSupport.report(dir, "Treatment Report", dump, "program=rwanda");
        assertTrue(text, text.contains("Dead and started TB treatment by end of period . . . Hommes . . 1 Femmes . . 1 All . . 2"));
    }

    @Test
    public void clintonCohortStoppedArvsCountsOnlyLivingStartersInCare() throws Exception {
        String[] out = run("Clinton Report");
        // Rwinkwavu only (not 9); stopped ARVs and still in care: woman 2 and boy 7, not 3, 4, 5 nor 6
        String cohort = "Stopped ARVS (not dead, trans, aband., or restart) . Adult (15+) or Unknown age 1 Enfants (0-14) 1 All 2";
        // Seven starters are patients 1 to 5, 7 and 8. Patient 7, born 2000, is the only child.
        // Patient 9 is left out as Kirehe.
        assertTrue(out[0], out[0].contains("Initiated ARVs by end of period [15] . Adult (15+) or Unknown age 6 "
                + "Enfants (0-14) 1 All 7 Died . Adult (15+) or Unknown age 1"));
        assertTrue(out[0], out[0].contains("Abandonded . Adult (15+) or Unknown age 1 Enfants (0-14) . All 1 " + cohort));
        // The workbook text puts cells between pipes and one row on each line, and the heading row
        // shows 0.
        assertTrue(out[1], out[1].contains("Stopped ARVS (not dead, trans, aband., or restart)|0|\n"
                + "Adult (15+) or Unknown age|1|\nEnfants (0-14)|1|\nAll|2|\n"));
    }

    @Test
    public void chaiCountsArvPatientsByStatus() throws Exception {
        String text = run("CHAI Report")[0];
        // 2, 7, 8 active; 1 "following" counts as on ARVs; one each died, transferred, defaulted; 6 never started
        assertTrue(text, text.contains("Rwinkwavu 3 1 1 1 1 7"));
        // The Kirehe site must not appear anywhere in the CHAI report.
        assertTrue(text, !text.contains("Kirehe"));
    }
}
