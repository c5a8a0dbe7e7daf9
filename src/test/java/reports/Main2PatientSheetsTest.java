/*
 * Runs four Main2 report types over the sample dump and checks their printed text: per-patient
 * checksheets, the TB table and list, evaluation sheets that drop patients no longer in the
 * program, and the patient summary. Each test goes through run, which passes the report name and
 * the sample to TestSupport.report with the temporary folder as output and returns the text.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that print a sheet or a row per patient of the sample dump. */
public class Main2PatientSheetsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String report) throws Exception {
        return TestSupport.report(tmp.getRoot(), report, TestSupport.SAMPLE);
    }

    @Test
    public void feb06ChecksheetsGiveEveryPatientASheetWithTheirValues() throws Exception {
        String text = run("Feb06 Report");
        // a blank sheet first, then one per patient of the sample
        assertEquals(text, 13, text.split("Checked by").length - 1);
        assertTrue(text, text.contains("Rwinkwavu 1: Jean MUGABO"));
        assertTrue(text, text.contains("Kirehe 12: Beatrice NYIRAHABIMANA"));
        assertTrue(text, text.contains("2006-02-01 150 2026-10-01 420"));
        // 21 fields, two a row: the last row's lone field prints too
        assertEquals(text, 13, text.split("Transferred in on ARVs\\?").length - 1);
    }

    @Test
    public void tbReportCountsPatientsOnTbPerSiteAndListsTheirTbStart() throws Exception {
        String text = run("TB Report");
        // Each count is followed by its share of the column total, and "." marks an empty cell; 3
        // and 4 patients on TB make 7, so 3/7 = 42.9% prints as 43% and 4/7 = 57.1% as 57%.
        assertTrue(text, text.contains("Rwinkwavu 3 (43%) . 1 (100%) 3 (50%)"));
        assertTrue(text, text.contains("Kirehe 4 (57%) 2 (100%) . 3 (50%)"));
        assertTrue(text, text.contains("M y 420 2026-10-01 64 2026-11-20 2006-03-01"));
        assertTrue(text, text.contains("M y 350 2026-10-01 68 2026-11-20 2026-08-01"));
    }

    @Test
    public void evaluationSheetsListOnlyPatientsStillInTheProgram() throws Exception {
        String text = run("Evaluation Sheets");
        // In the total row each column's sum, 9, 7 and 1, is 100% of itself.
        assertTrue(text, text.contains("Total 9 (100%) 7 (100%) 1 (100%)"));
        assertTrue(text, text.contains("INGABIRE Grace 6 P006"));
        assertTrue(text, text.contains("NIYONZIMA Claude 7 P007"));
        assertFalse(text, text.contains("MUKAMANA")); // died
        assertFalse(text, text.contains("NKURUNZIZA")); // transferred out
        assertFalse(text, text.contains("KAMANZI")); // abandoned
    }

    @Test
    public void patientSummaryShowsEachPatientsHistoryAndChange() throws Exception {
        String text = run("Patient Summary Report");
        // One "status=" per patient, so 12 matches the twelve patients the data dump test reads
        // from the same sample.
        assertEquals(text, 12, text.split("status=").length - 1);
        assertTrue(text, text.contains("MUKAMANA Alice, Rwinkwavu, Group 2, sex= F, age="));
        // Claude: weight 65 -> 68, CD4 120 -> 350, TB started 2026-08-01
        assertTrue(text, text.contains("2026-08-01 . . . RHZE (1.00 Co, 1/j)"));
        // Worked from Claude's values: weight 65 to 68 is +3/65 = +4.6%, CD4 120 to 350 is
        // +230/120 = +191.7%.
        assertTrue(text, text.contains("%change +4.6% +191.7%"));
    }
}
