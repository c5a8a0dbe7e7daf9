/*
 * Runs the data-check reports on small tab dumps built per test, or on the sample dump, and checks
 * the text they produce. The checks cover which patients are flagged for lacking weight or CD4,
 * how many checksheets appear and what one holds, the percentages in the value breakdown, and the
 * PMTCT count that the temp report prints.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.FollowUpReportsTest.between;
import static reports.TestSupport.obs;
import static reports.TestSupport.patient;
import static reports.TestSupport.report;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that check the data: exceptions, alerts, checksheets, value breakdowns, the temp report's count. */
public class DataCheckReportsTest {
    /**
     * Each test gets a fresh folder, removed afterwards, so one test's report files never reach
     * another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** ALPHA has no weight and no CD4; BRAVO has both. */
    private File missingDump() throws Exception {
        // Two active ARV patients; only patient 2 gets weight and CD4 results, ten days back, so
        // patient 1 is the one patient each check should flag.
        return TestSupport.dump(tmp.newFile("missing.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), patient("2", "Bravo", "active_arvs"),
            obs("2", "weight", -10, "res", "60"), obs("2", "cd4", -10, "res", "300")});
    }

    @Test
    public void exceptionReportListsPatientsMissingWeightAndCd4() throws Exception {
        String text = report(tmp.newFolder("out"), "Exception Report", missingDump());
        // The flagged patient is counted as 1 in both columns, for the site and in the total.
        assertTrue(text, text.contains("no weight in EMR HIV+ but no CD4 in EMR Site1 1 1 Total 1 1"));
        assertTrue(text, text.contains("ALPHA Pat1"));
        assertFalse(text, text.contains("BRAVO"));
    }

    @Test
    public void alertReportListsEachAlertsPatients() throws Exception {
        String text = report(tmp.newFolder("out"), "Alert Report", missingDump());
        // Only the no-CD4 section is searched, from its heading up to the corrections line.
        String noCd4 = between(text, "Site1: Patients with no CD4 results in the EMR", "Corrections written");
        assertTrue(text, noCd4.contains("1 1 ALPHA Pat1"));
        assertFalse(text, text.contains("BRAVO"));
    }

    @Test
    public void checksheetReportListsEveryFieldOfEachPatient() throws Exception {
        String text = report(tmp.newFolder("out"), "Checksheet Report", TestSupport.SAMPLE);
        // Splitting on the heading gives one more piece than it has occurrences, hence the minus
        // one; twelve is one sheet per sample patient.
        assertEquals(text, 12, text.split("Data checksheet").length - 1);
        // One patient's sheet runs from its heading to the start of the next sheet.
        String claude = between(text, "For Claude NIYONZIMA", "Data checksheet");
        String[] fields = {"Last name NIYONZIMA", "Accomp. Nom AGENTKI", "Birth year 1978", "Sex M", "site_id 2",
            "User ID P007", "Status active_arvs", "Site Kirehe", "ARV Group 10"};
        for (int i = 0; i < fields.length; i++) assertTrue(claude, claude.contains(fields[i]));
    }

    @Test
    public void breakdownReportCountsTheValuesOfEachField() throws Exception {
        // Spaces are removed so the check does not depend on how the extracted text spaces the
        // cells.
        String text = report(tmp.newFolder("out"), "Breakdown Report", TestSupport.SAMPLE).replace(" ", "");
        // Six of twelve each gives 50.0%.
        assertTrue(text, text.contains("AGENTRW6(50.0%)AGENTKI6(50.0%)TOTAL12"));
        // 7/12 = 58.3%, 2/12 = 16.7% and 1/12 = 8.3%, out of the same twelve patients.
        assertTrue(text, text.contains("active_arvs7(58.3%)following2(16.7%)died1(8.3%)"));
    }

    @Test
    public void tempReportCountsPatientsWithPmtctResults() throws Exception {
        // Patient 1 has two group results naming PMTCT in different case and patient 2 has none,
        // so the expected 1 counts patients, not results.
        File dump = TestSupport.dump(tmp.newFile("temp.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), patient("2", "Bravo", "active_arvs"),
            obs("1", "group", -40, "res", "PMTCT 4"), obs("1", "group", -20, "res", "pmtct 5"),
            obs("2", "group", -20, "res", "7")});
        File dir = tmp.newFolder("out");
        String out = TestSupport.main2(dir, "report_type=Temp Report", "load=" + dump);
        // the report prints its count, then writes the CD4 and weight change of its ARV patients
        assertTrue(out, out.contains("total with any pmtct: 1"));
        String text = TestSupport.squeezed(dir, ".pdf");
        assertTrue(text, text.contains("Change of CD4 in foo ARV patients") && text.contains("Change of Weight in foo ARV patients"));
    }
}
