/*
 * Tests Main's patient-list words on the shared sample dump or on small dumps written in a
 * temporary folder. sampleText runs a word and returns the squeezed text of the one PDF written.
 * The hivneg and rapid tests build their own dumps of four and two Cange patients. They check
 * which patients the PDF lists and what rapid prints. Assertions search for row text, often within
 * a slice between two headings, so rows from another site or group cannot match.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main's words death, startarv, marlow, simple, summary, portable, hivneg and rapid. */
public class MainPatientWordsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Main with the word on the dump; returns what it printed. */
    private String run(File dump, String word) throws Exception {
        return TestSupport.main(tmp.getRoot(), dump, word);
    }

    /** Runs the word on the sample; returns the text (spaces squeezed) of the one PDF written. */
    private String sampleText(String word) throws Exception {
        run(TestSupport.SAMPLE, word);
        return TestSupport.squeezed(tmp.getRoot(), ".pdf");
    }

    @Test
    public void deathListsOnlyTheDead() throws Exception {
        String text = sampleText("death");
        assertTrue(text, text.contains("MUKAMANA Alice 51 F 2006-04-20 60"));
        assertFalse(text, text.contains("MUGABO") || text.contains("KAMANZI") || text.contains("NKURUNZIZA"));
    }

    @Test
    public void startarvListsThoseWhoStartedInTheFirstMonthsOf2006() throws Exception {
        String text = sampleText("startarv");
        // Bizimana started 2006-01-01; Umutoni (April 2006) and Niyonzima (2005) are outside Jan-Mar 2006
        assertTrue(text, text.contains("BIZIMANA Samuel") && text.contains("Kirehe 1 (100%)"));
        assertFalse(text, text.contains("UMUTONI") || text.contains("NIYONZIMA"));
    }

    @Test
    public void marlowWritesACardPerPatient() throws Exception {
        String text = sampleText("marlow");
        assertTrue(text, text.contains("MUGABO,Jean P001 1 active_arvs") && text.contains("D4T/3TC/NVP (1.00 Co, 2/j) 2005-04-01"));
        assertTrue(text, text.contains("KAMANZI,Pierre P011 11 abandoned") && text.contains("INGABIRE,Grace P006 6 following"));
    }

    @Test
    public void simpleListsEachSitesPatients() throws Exception {
        String text = sampleText("simple");
        // The slice runs from the Rwinkwavu heading to the Kirehe heading. Rwinkwavu must come
        // first, or substring throws.
        String rwinkwavu = text.substring(text.indexOf("Rwinkwavu Gr"), text.indexOf("Kirehe Gr"));
        assertTrue(rwinkwavu, rwinkwavu.contains("2 MUKAMANA Alice died AGENTRW A2"));
        assertTrue(rwinkwavu, rwinkwavu.contains("1 MUGABO Jean active_arvs AGENTRW A1"));
        assertFalse(rwinkwavu, rwinkwavu.contains("NIYONZIMA"));
        assertTrue(text, text.contains("12 KAMANZI Pierre abandoned AGENTKI A12"));
    }

    @Test
    public void summaryWritesEachPatientsHistory() throws Exception {
        String text = sampleText("summary");
        // The slice is one patient's history, up to the next patient's name.
        String mugabo = text.substring(text.indexOf("MUGABO Jean, Rwinkwavu, Group 1"), text.indexOf("UWASE Marie"));
        // weights 60 -> 64, CD4 150 -> 420
        assertTrue(mugabo, mugabo.contains("2006-02-01 . 150") && mugabo.contains("%change +6.7% +180.0%"));
    }

    @Test
    public void portableWritesAConsultationSheetPerGroup() throws Exception {
        String text = sampleText("portable");
        // Only group 2's sheet, from its title to group 3's title.
        String group2 = text.substring(text.indexOf("Rwinkwavu 2 Consultation"), text.indexOf("Rwinkwavu 3 Consultation"));
        // Mukamana's CD4 fell from 90 to 60
        assertTrue(group2, group2.contains("P004 MUKAMANA") && group2.contains("CD4 decline(30)") && group2.contains("P003 HABIMANA"));
        assertFalse(group2, group2.contains("MUGABO"));
    }

    @Test
    public void hivnegListsThoseWithNegativeOrNoRapidTestAndNoCd4OrArvs() throws Exception {
        // Patient 1 has a negative rapid test and nothing else, so it is listed. Patient 2 is
        // positive and patient 4 has a CD4, so both are left out. Patient 3 has no rapid test,
        // only a weight, so it is listed.
        File dump = TestSupport.dump(tmp.newFile("hivneg.tab"), new String[][] {
            {"static", "ID", "1", "pih_id", "N001", "fn", "Rose", "ln", "Joseph", "sx", "F", "by", "1980", "name", "Cange", "site_id", "5", "tg", "1", "ts", "following"},
            {"static", "ID", "2", "pih_id", "N002", "fn", "Louis", "ln", "Pierre", "sx", "M", "by", "1975", "name", "Cange", "site_id", "5", "tg", "1", "ts", "following"},
            {"static", "ID", "3", "pih_id", "N003", "fn", "Anne", "ln", "Michel", "sx", "F", "by", "1985", "name", "Cange", "site_id", "5", "tg", "1", "ts", "following"},
            {"static", "ID", "4", "pih_id", "N004", "fn", "Marc", "ln", "Jean", "sx", "M", "by", "1970", "name", "Cange", "site_id", "5", "tg", "1", "ts", "following"},
            {"dynamic", "ID", "1", "oty", "rapid_test", "edt", "2026-11-01", "res", "negatif"},
            {"dynamic", "ID", "2", "oty", "rapid_test", "edt", "2026-11-01", "res", "positif"},
            {"dynamic", "ID", "4", "oty", "rapid_test", "edt", "2026-11-01", "res", "negatif"},
            {"dynamic", "ID", "4", "oty", "cd4", "edt", "2026-11-01", "res", "300"},
            {"dynamic", "ID", "3", "oty", "weight", "edt", "2026-11-01", "res", "50"},
        });
        run(dump, "hivneg");
        String text = TestSupport.squeezed(tmp.getRoot(), ".pdf");
        assertTrue(text, text.contains("N001 JOSEPH Rose F") && text.contains("2026-11-01 negatif") && text.contains("N003 MICHEL Anne"));
        assertFalse(text, text.contains("N002") || text.contains("N004"));
    }

    @Test
    public void rapidCountsTheRapidTestResults() throws Exception {
        // Three rapid-test rows: two positive, one negative. The CD4 row is not counted.
        File dump = TestSupport.dump(tmp.newFile("rapid.tab"), new String[][] {
            {"static", "ID", "1", "fn", "Rose", "ln", "Joseph", "sx", "F", "by", "1980", "name", "Cange", "site_id", "5"},
            {"static", "ID", "2", "fn", "Louis", "ln", "Pierre", "sx", "M", "by", "1975", "name", "Cange", "site_id", "5"},
            {"dynamic", "ID", "1", "oty", "rapid_test", "edt", "2026-01-01", "res", "positif"},
            {"dynamic", "ID", "2", "oty", "rapid_test", "edt", "2026-02-01", "res", "positif"},
            {"dynamic", "ID", "2", "oty", "rapid_test", "edt", "2026-03-01", "res", "negatif"},
            {"dynamic", "ID", "2", "oty", "cd4", "edt", "2026-03-01", "res", "400"},
        });
        String out = run(dump, "rapid");
        assertTrue(out, out.contains("num rows: 3") && out.contains(". positif (2)") && out.contains(". negatif (1)"));
    }
}
