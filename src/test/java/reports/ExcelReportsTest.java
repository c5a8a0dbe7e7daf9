/*
 * Runs the workbook reports through Main2, on the sample dump or a small one built here, and reads
 * back the .xls files (and one PDF). The IHE test checks monthly ARV counts per site and for all
 * sites. The Accomp Leader test checks the per-site lists, where patients without a leader are
 * left out. The Flat test checks the one-row-per-patient sheet, and that an output directory which
 * is really a file is reported as a save failure.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;
import static reports.TestSupport.xls;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that write .xls workbooks. */
public class ExcelReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void iheWritesPdfAndWorkbookForEachSite() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main2(dir, "report_type=IHE Report", "load=" + TestSupport.SAMPLE);
        // Kirehe ARV starts: 11 (Sep 05), 7 (Oct 05), 9 (Jan 06), 10 (Apr 06), 12 (May 06); 8 never started
        String kirehe = xls(new File(dir, "IHE.Kirehe.xls"));
        // Each month with a new start shows a 1. Read with the next line, the running total rises
        // by one in exactly those months after the first that have a 1.
        assertTrue(kirehe, kirehe.contains("(# of new HIV+ patients placed on ARVS)|1|0|0|1|0|0|1|1|0|0|0|0|"));
        assertTrue(kirehe, kirehe.contains("(#  of HIV+ patients- total on ARVS)|2|2|2|3|3|3|4|5|5|5|5|5|"));
        String all = xls(new File(dir, "IHE.all.xls"));
        // The all-sites total stays five above this site's total in every month and changes in the
        // same months.
        assertTrue(all, all.contains("(#  of HIV+ patients- total on ARVS)|7|7|7|8|8|8|9|10|10|10|10|10|"));
        // Each site's PDF names only its own communes.
        String pdf = TestSupport.pdfText(new File(dir, "IHE.Rwinkwavu.pdf"));
        assertTrue(pdf, pdf.contains("Communes:Rwinkwavu"));
        assertFalse(pdf, pdf.contains("Kirehe"));
    }

    @Test
    public void accompLeaderListsPatientsWithALeaderPerSite() throws Exception {
        File dir = tmp.getRoot();
        // Patients 1 and 2 have a leader, at different sites; patient 3 has only an agent and no
        // leader fields, so it should be left out.
        File dump = TestSupport.dump(tmp.newFile("leaders.tab"), new String[][] {
            {"static", "ID", "1", "fn", "Jean", "ln", "Mugabo", "name", "Rwinkwavu", "site_id", "1",
                "acln", "Leader", "acfn", "Ann", "aln", "Agent", "afn", "Bob"},
            {"static", "ID", "2", "fn", "Marie", "ln", "Uwase", "name", "Kirehe", "site_id", "2",
                "acln", "Chef", "acfn", "Eve", "aln", "Agent", "afn", "Cy"},
            {"static", "ID", "3", "fn", "Eric", "ln", "Habimana", "name", "Rwinkwavu", "site_id", "1",
                "aln", "Agent", "afn", "Bob"},
            obs("1", "weight", "2006-01-15", "res", "60")});
        TestSupport.main2(dir, "report_type=Accomp Leader Report", "load=" + dump);
        String text = xls(TestSupport.only(dir, ".xls"));
        // Each site gets its own section, headed by == and the site name, followed by the column
        // labels.
        assertTrue(text, text.contains("== Rwinkwavu\nSite|Accomp. leader. Nom|Accomp. leader. Prenom|"));
        // The agent's and the patient's last names come out upper-cased, while the leader's names
        // stay as given.
        assertTrue(text, text.contains("Rwinkwavu|Leader|Ann|AGENT|Bob|Jean|MUGABO|1|"));
        assertTrue(text, text.contains("== Kirehe\n"));
        assertTrue(text, text.contains("Kirehe|Chef|Eve|AGENT|Cy|Marie|UWASE|2|"));
        assertFalse("no leader, left out: " + text, text.contains("Eric"));
    }

    @Test
    public void flatWritesOneRowPerPatientWithStartsAndDeath() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main2(dir, "report_type=Flat Report", "load=" + TestSupport.SAMPLE, "program=rwanda");
        String text = xls(TestSupport.only(dir, ".xls"));
        // One header line, one row per sample patient, and one more line.
        assertEquals(text, 1 + 12 + 1, text.split("\n").length);
        // ID 4: started D4T/3TC/NVP 2005-03-01, died 2006-05-01; ID 6 never started ARVs
        assertTrue(text, text.contains("\nRwinkwavu|4|P004|Alice|MUKAMANA|"));
        // Dates from the dump come out as month/day/year.
        assertTrue(text, text.contains("|D4T/3TC/NVP (1.00 Co, 2/j)|03/01/2005||died|2||y|05/01/2006|y|"));
        assertTrue(text, text.contains("|F|01/10/2006|y|||59|11/20/2026||||||following|"));

        // a directory that is a file: the workbook is not written, and no file is opened as if it were
        File notDir = tmp.newFile("notadir");
        String out = TestSupport.run(dir, "reports.Main2", "report_type=Flat Report", "load=" + TestSupport.SAMPLE,
                                     "directory=" + notDir + "/");
        assertTrue(out, out.contains("Unable to save Excel file"));
        assertFalse(out, out.contains("Error in execution"));
    }
}
