/*
 * Tests reports.Main words that list patients or their agents. Most tests run a word on the shared
 * sample dump; some first add extra rows for new patients or observations through sampleWith. The
 * output is checked in three ways. Printed text is searched directly and PDF text is searched for
 * titles and rows. Workbooks are flattened by xlsRows into "sheet:cell|cell|" strings, so whole
 * rows can be matched or counted with countStarting.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** reports.Main words that list patients or their agents: quick, agents, oscar, greta, edna, rosa, tobias, wfp, hilde2. */
public class MainListWordsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs Main in the test's temporary folder and returns what it printed.
     */
    private String main(File load, String word) throws Exception {
        return TestSupport.main(tmp.getRoot(), load, word);
    }

    /** The sample dump followed by the extra rows. */
    private File sampleWith(String[][] extra) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so sampleWith can be called
        // once per test.
        File f = TestSupport.dump(tmp.newFile("extra.tab"), extra);
        // The extra rows are joined as text after the sample's bytes, so Main reads them as one
        // dump.
        String all = new String(Files.readAllBytes(TestSupport.SAMPLE.toPath()), "UTF-8")
            + new String(Files.readAllBytes(f.toPath()), "UTF-8");
        File out = tmp.newFile("load.tab");
        Files.write(out.toPath(), all.getBytes("UTF-8"));
        return out;
    }

    /**
     * A patient on ARVs at a site given site_id "2", with the treatment group and start date
     * passed in.
     */
    private static String[] onArvs(String id, String site, String tg, String start) {
        return TestSupport.patient(id, "Patient" + id, "active_arvs", "fn", "N" + id, "name", site, "site_id", "2", "tg", tg,
            "tid", start);
    }

    /**
     * An ARV observation dated the given number of days from the run day, as obs takes it.
     */
    private static String[] arv(String id, int days) {
        return obs(id, "arv", days, "arv", "AZT/3TC/NVP", "ddd", "2", "ddd_quotient", "2");
    }

    /** Each row of each sheet of the workbook text (TestSupport.xls) as "sheet:cell|cell|...", header rows included. */
    private static List xlsRows(File xls) throws Exception {
        // The -1 limit keeps trailing empty pieces. The loop then skips the final piece, the empty
        // text after the workbook text's closing newline.
        String[] lines = TestSupport.xls(xls).split("\n", -1);
        List rows = new ArrayList();
        String sheet = null;
        for (int i = 0; i < lines.length - 1; i++) {
            // Each "== name" line changes the current sheet and is not itself a row. Any row
            // before the first header would be tagged with null.
            if (lines[i].startsWith("== ")) sheet = lines[i].substring(3);
            else rows.add(sheet + ":" + lines[i]);
        }
        return rows;
    }

    private static int countStarting(List rows, String prefix) {
        int n = 0;
        for (Iterator i = rows.iterator(); i.hasNext();) if (((String) i.next()).startsWith(prefix)) n++;
        return n;
    }

    @Test
    public void quickWritesOneSheetPerPatientWithLastValues() throws Exception {
        main(TestSupport.SAMPLE, "quick");
        String text = TestSupport.pdfText(tmp.getRoot(), ".pdf");
        // every patient of the sample, titled site, group and name
        assertEquals(text, 12, countTitles(text));
        assertTrue(text, text.contains("Kirehe 10: Claude NIYONZIMA"));
        assertTrue(text, text.contains("Rwinkwavu 2: Alice MUKAMANA"));
        // Squeezing all whitespace lets the field labels and values be matched across PDF line
        // breaks.
        String t = text.replaceAll("\\s+", " ");
        // Cuts out one patient's sheet, from its last name up to the next FIELD NAME heading; a
        // missing label would make substring throw.
        String claude = t.substring(t.indexOf("Last name NIYONZIMA"));
        claude = claude.substring(0, claude.indexOf("FIELD NAME"));
        assertTrue(claude, claude.contains("most recent CD4 350"));
        assertTrue(claude, claude.contains("TB start date 2026-08-01"));
        assertTrue(claude, claude.contains("ARV Group 10 Accomp. Nom AGENTKI"));
        // 17 fields, three a row: the last row's two fields print too
        assertTrue(claude, claude.contains("TB Group") && claude.contains("Accomp. Prenom A10"));
    }

    @Test
    public void agentsListsEachSitesAgentsWithTheirPatients() throws Exception {
        main(TestSupport.SAMPLE, "agents");
        String date = TestSupport.day(0).replace('-', '.');
        String kirehe = TestSupport.pdfText(new File(tmp.getRoot(), "agentlist.Kirehe." + date + ".pdf"));
        String all = TestSupport.pdfText(new File(tmp.getRoot(), "agentlist." + date + ".pdf"));
        assertTrue(kirehe, kirehe.contains("AGENTKI A10 Kir 10 NIYONZIMA Claude TB ARV"));
        // The newline after TB shows this patient's row ends there, with no ARV mark.
        assertTrue(kirehe, kirehe.contains("Kir 12 KAMANZI Pierre TB\n"));
        assertFalse(kirehe, kirehe.contains("AGENTRW") || kirehe.contains("MUGABO"));
        assertTrue(all, all.contains("AGENTRW A1 Rwi 1 MUGABO Jean ARV") && all.contains("AGENTKI A12"));
    }

    @Test
    public void oscarListsAdultsOnArvsEnrolledInTheFirstGroupsOr2006() throws Exception {
        // Patient 13 is in group 12 and patient 14 in group 5. Both started 200 days before the
        // run day, with a low CD4 then and a higher one 10 days ago.
        String[][] extra = {
            onArvs("13", "Kirehe", "12", TestSupport.day(-200)), arv("13", -200),
            obs("13", "cd4", -200, "res", "101"), obs("13", "cd4", -10, "res", "301"),
            onArvs("14", "Kirehe", "5", TestSupport.day(-200)), arv("14", -200),
            obs("14", "cd4", -200, "res", "111"), obs("14", "cd4", -10, "res", "331"),
        };
        main(sampleWith(extra), "oscar");
        List rows = xlsRows(TestSupport.only(tmp.getRoot(), ".xls"));
        // header, the 10 of the sample on ARVs (not 6 or 8), 14 of Kirehe group 5; not 13 (group 12, started late)
        assertEquals(rows.toString(), 12, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("|111|") && rows.toString().contains("|331|"));
        assertTrue(rows.toString(), rows.toString().contains("|150|2006-02-01|420|2026-10-01|270.000|"));
        // Patient 13's CD4 values are missing because patient 13 is left out.
        assertFalse(rows.toString(), rows.toString().contains("|101|"));
        String henry = TestSupport.pdfText(tmp.getRoot(), ".pdf");
        assertTrue(henry, henry.contains("Started ARVs on or before"));
    }

    @Test
    public void gretaListsEveryPatientWithFirstArvAndTbDates() throws Exception {
        main(TestSupport.SAMPLE, "greta");
        List rows = xlsRows(TestSupport.only(tmp.getRoot(), ".xls"));
        // xlsRows keeps each sheet's header row, so these counts include it.
        assertEquals(rows.toString(), 7, countStarting(rows, "Rwinkwavu:"));
        assertEquals(rows.toString(), 7, countStarting(rows, "Kirehe:"));
        String all = rows.toString();
        assertTrue(all, all.contains("Kirehe:7|Kirehe|") && all.contains("|active_arvs|10|2005-10-01|2026-08-01|"));
        assertTrue(all, all.contains("Kirehe:11|Kirehe|") && all.contains("|abandoned|12|2005-09-01|2006-02-01|"));
        // A patient who is only following has empty cells where the first ARV and TB dates would
        // be.
        assertTrue(all, all.contains("|following|3|||"));
    }

    @Test
    public void ednaListsPatientsOnArvsForMoreThanAMonth() throws Exception {
        // Patient 13 started ARVs 10 days ago, under a month; patient 14 started 60 days ago.
        String[][] extra = {
            onArvs("13", "Kirehe", "12", TestSupport.day(-10)), arv("13", -10),
            onArvs("14", "Kirehe", "12", TestSupport.day(-60)), arv("14", -60),
        };
        main(sampleWith(extra), "edna");
        String rows = xlsRows(TestSupport.only(tmp.getRoot(), ".xls")).toString();
        assertTrue(rows, rows.contains("all:PATIENT14|N14|"));
        assertTrue(rows, rows.contains("all:MUGABO|Jean|P001|1|M|Rwinkwavu|1970|"));
        assertFalse(rows, rows.contains("PATIENT13"));
        // Two sample patients who are not on ARVs must not appear.
        assertFalse(rows, rows.contains("INGABIRE") || rows.contains("MUKESHIMANA"));
    }

    @Test
    public void rosaListsOnlyPatientsEverOnTbTreatment() throws Exception {
        main(TestSupport.SAMPLE, "rosa");
        List rows = xlsRows(TestSupport.only(tmp.getRoot(), ".xls"));
        // One header per site sheet plus three patient rows.
        assertEquals(rows.toString(), 5, rows.size()); // two headers, patients 1, 7 and 11
        // Row 0 is the Rwinkwavu header, so that sheet comes first and patient 1 is its first
        // patient.
        assertTrue(rows.toString(), rows.get(1).toString().startsWith("Rwinkwavu:MUGABO|Jean|1|"));
        assertTrue(rows.toString(), rows.toString().contains("Kirehe:KAMANZI|Pierre|12|"));
        assertTrue(rows.toString(), rows.toString().contains("Kirehe:NIYONZIMA|Claude|10|"));
    }

    @Test
    public void tobiasPrintsTheAgentsOfRwinkwavu() throws Exception {
        String out = main(TestSupport.SAMPLE, "tobias");
        // Each printed line is an index, a colon and an agent.
        assertTrue(out, out.contains("0:AGENTRW A1") && out.contains("1:AGENTRW A2") && out.contains("2:AGENTRW A3"));
        assertTrue(out, out.contains("total: 3"));
        assertFalse(out, out.contains("AGENTKI"));
    }

    @Test
    public void wfpTalliesCd4AndWeightAtBaselineSixAndTwelveMonths() throws Exception {
        String out = main(TestSupport.SAMPLE, "wfp");
        // the 10 who started ARVs; by months from the start: CD4 of 10 before it (baseline), of 11 at 5.1,
        // of 4 and 5 at 11-12; weights of 9 at 0.5 and 5.5, of 5 at 6.6 and 12, of 3 at 12
        assertTrue(out, out.contains("Total: 10"));
        // Each line ends in a newline, so a count such as 1 cannot match the start of a longer
        // number.
        assertTrue(out, out.contains("CD4_Baseline only: 1\n") && out.contains("CD4_6_month only: 1\n"));
        assertTrue(out, out.contains("CD4_12_month only: 2\n") && out.contains("none: 6\n"));
        assertTrue(out, out.contains("Weight_Baseline and Weight_6_month: 1\n"));
        assertTrue(out, out.contains("Weight_6_month and Weight_12_month: 1\n"));
        assertTrue(out, out.contains("Weight_12_month only: 1\n") && out.contains("none: 7\n"));
    }

    @Test
    public void hilde2GoesThroughTheSitesAndCountsPmtctPatients() throws Exception {
        // Patient 1 has two PMTCT results and patient 8 one in another form. The total of 2 shows
        // patient 1 is counted once.
        String[][] extra = {
            obs("1", "group", "2006-01-15", "res", "PMTCT"), obs("1", "group", "2006-02-15", "res", "PMTCT"),
            obs("8", "group", "2026-09-01", "res", "pmtct-b"),
        };
        String out = main(sampleWith(extra), "hilde2");
        // The sites print in this order.
        assertTrue(out, out.contains("sites: [Rwinkwavu, Kirehe]"));
        // TempReport's scratch pad counts the patients with a PMTCT result, then ends the run (known)
        assertTrue(out, out.contains("total with any pmtct: 2"));
    }

    private static int countTitles(String text) {
        int n = 0;
        String[] lines = text.split("\n");
        // String.matches must match the whole line, so only title lines count, not lines that
        // merely contain a site name.
        for (int i = 0; i < lines.length; i++) if (lines[i].matches("(Kirehe|Rwinkwavu) \\d+: .*")) n++;
        return n;
    }
}
