/*
 * Tests jobs that read their input from fixed Windows-style paths rather than from a dump given on
 * the command line. Each test writes its files under those literal path strings inside a temporary
 * folder. It starts the job with TestSupport.run in that folder and then checks the text of the
 * PDF or workbook the job leaves there. Where backslash is not a path separator, each whole path
 * string is a single file name in the folder, so the fixtures can use it unchanged. The local
 * write and sheetRow helpers cover raw files and workbook rows; TestSupport builds the dumps and
 * reads the output.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static reports.TestSupport.obs;
import static reports.TestSupport.row;
import static reports.TestSupport.squeezed;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs that read tab files with fixed names (c:\java\data\..., plain file names here) from the working directory:
 * reports.Main's compare, multi and kenya, and reports.CD4BacklogReport's own main.
 */
public class MainFixedFileJobsTest {
    /**
     * A fresh folder for each test, removed afterwards; its root is the directory every job here
     * is run in and searched for output.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes through FileWriter, so in the platform's default charset; all fixture text here is
     * plain ASCII.
     */
    private static void write(File dir, String name, String text) throws Exception {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write(text);
        w.close();
    }

    /** The cells of the row that starts with the label in the named sheet of the workbook text (TestSupport.xls), joined by spaces. */
    private static String sheetRow(String xls, String sheetName, String label) {
        // Starts at the "== name" header line. If the sheet is absent, indexOf gives -1 and
        // substring throws rather than returning null.
        String[] lines = xls.substring(xls.indexOf("== " + sheetName + "\n")).split("\n");
        // Index 0 is the header itself, so the scan starts at 1 and stops at the next sheet's
        // header. A matching line such as "Eldoret|0|1|0|0|0|0|0|0|" loses its closing bar and
        // becomes "Eldoret 0 1 0 0 0 0 0 0".
        for (int i = 1; i < lines.length && !lines[i].startsWith("== "); i++)
            if (lines[i].startsWith(label + "|")) return lines[i].substring(0, lines[i].length() - 1).replace('|', ' ');
        // No row with that label in the sheet gives null, which makes the assertEquals calls below
        // fail with the expected text shown.
        return null;
    }

    /**
     * A static row for a patient with the given name and site; the other keys take the same fixed
     * values for every patient.
     */
    private static String[] patient(String id, String fn, String ln, String site, String siteId) {
        return new String[] {"static", "ID", id, "fn", fn, "ln", ln, "sx", "F", "by", "1980", "name", site,
            "site_id", siteId, "tg", "1", "ts", "active", "tid", "2005-03-01"};
    }

    @Test
    public void compareCountsPatientsAddedDeletedAndChangedSinceTheReferenceDump() throws Exception {
        File dir = tmp.getRoot();
        // The older dump has patients 1 and 2 at the first site. The newer one keeps 1 with
        // another first name, drops 2 and adds 3 at a second site. That gives one added, one
        // deleted and one changed person, each in a single site column, with a dot in the other
        // column where the count is zero.
        TestSupport.dump(new File(dir, "c:\\java\\data\\rwanda.2006.01.18.tab"), new String[][] {
            patient("1", "Marie", "UWASE", "Rwinkwavu", "1"),
            patient("2", "Alice", "MUKAMANA", "Rwinkwavu", "1"),
        });
        TestSupport.dump(new File(dir, "c:\\java\\data\\rwandaemr.2006.12.04.tab"), new String[][] {
            patient("1", "Mariette", "UWASE", "Rwinkwavu", "1"),
            patient("3", "Grace", "MUHOZA", "Kirehe", "2"),
        });
        // No dump argument is passed: compare finds both files by their fixed names in the working
        // directory.
        TestSupport.run(dir, "reports.Main", "compare");
        String text = squeezed(dir, ".pdf");
        assertTrue(text, text.contains("Rwinkwavu Kirehe TOTAL"));
        assertTrue(text, text.contains("added person . 1 1"));
        assertTrue(text, text.contains("deleted person 1 . 1"));
        assertTrue(text, text.contains("changed First name 1 . 1"));
    }

    @Test
    public void multiPutsObservationTypesAndDrugResistanceGroupsOfTwoDumpsInOnePdf() throws Exception {
        File dir = tmp.getRoot();
        // Patient 1 has two weights and one CD4, so the observation-type table reads 2 of 3
        // (66.7%) and 1 of 3 (33.3%).
        TestSupport.dump(new File(dir, "c:\\java\\data\\haiti.2006.01.19.tabx"), new String[][] {
            {"static", "ID", "1", "fn", "Jean", "ln", "PIERRE", "name", "Cange"},
            obs("1", "weight", "2005-03-01", "res", "60"), obs("1", "weight", "2005-04-01", "res", "61"),
            obs("1", "cd4", "2005-03-01", "res", "300"),
        });
        // TestSupport.row gives a row like dst with the named keys set to new values. Test T1 (ID
        // 5) is resistant to both drugs. Test T2 (ID 6) is resistant to the first drug and
        // sensitive to RIF. The two tests fall into different groups, one each, 50.0% apiece.
        String[] dst = {"static", "ID", "5", "oty", "drugResistance", "test_name", "T1", "drug_name", "INH02-baja",
            "res", "resistant", "method", "Proporciones"};
        String[] rif = row(dst, "drug_name", "RIF"), t2 = row(dst, "ID", "6", "test_name", "T2");
        String[] t2rif = row(t2, "drug_name", "RIF", "res", "sensitive");
        TestSupport.dump(new File(dir, "c:\\java\\data\\rwanda.2006.01.31.tab"), new String[][] {dst, rif, t2, t2rif});
        TestSupport.run(dir, "reports.Main", "multi");
        String text = squeezed(dir, ".pdf");
        assertTrue(text, text.contains("1.foo Number (percentage) weight 2 (66.7%) cd4 1 (33.3%) Total 3 (100.0%)"));
        assertTrue(text, text.contains("2.foo Proporciones r???r?: MDR menos pan-resistente 1 (50.0%)"));
        assertTrue(text, text.contains("r???s?: Otras resistencias 1 (50.0%) Total 2 (100.0%)"));
    }

    @Test
    public void kenyaCountsPatientsOnArvsInThePeriodBySiteSexAndAge() throws Exception {
        File dir = tmp.getRoot();
        // Tab-separated with month/day/year dates. Patient 1 starts ARVs inside the period;
        // patient 2 started before it and starts TB treatment inside it. Patient 4 has no plan
        // columns at all.
        write(dir, "c:\\java\\data\\PEPFAR_Output-20060912_2251.xls",
            "Location\tPatient Id\tBirthdate\tGender\tIdentifier\tARV Plan\tARV Plan_obsDatetime\tTB Treatment Plan\tTB Treatment Plan_obsDatetime\n"
            + "Eldoret\t1\t1/2/1970\tM\tK-1\tSTART DRUGS\t3/15/2006\tnone\t3/15/2006\n"
            + "Eldoret\t2\t5/6/1980\tF\tK-2\tCONTINUE REGIMEN\t3/1/2005\tSTART DRUGS\t2/1/2006\n"
            + "Eldoret\t4\t5/6/1981\tF\tK-4\n" // a short line: no plans, none of 2's carried over
            + "Turbo\t3\t1/1/2000\tM\tK-3\tSTART DRUGS\t1/1/2007\tnone\t1/1/2007\n");
        TestSupport.run(dir, "reports.Main", "kenya");
        // the report period is 2005-10-01 to 2006-09-30; Turbo's boy starts ARVs after it
        String wb = TestSupport.xls(TestSupport.only(new File(dir, "c:\\java\\test\\"), ".xls"));
        // Only patient 1 is new in the period. The cumulative and current rows add patient 2, who
        // started earlier, so two cells are set. Patient 2's TB start inside the period gives the
        // single TB count.
        assertEquals("Eldoret 0 1 0 0 0 0 0 0", sheetRow(wb, "New on ARVs", "Eldoret"));
        assertEquals("Eldoret 0 1 0 0 1 0 0 0", sheetRow(wb, "Cumulative on ARVs", "Eldoret"));
        assertEquals("Turbo 0 0 0 0 0 0 0 0", sheetRow(wb, "Cumulative on ARVs", "Turbo"));
        assertEquals("Eldoret 0 1 0 0 1 0 0 0", sheetRow(wb, "Current on ARVs", "Eldoret"));
        assertEquals("Turbo 0 0 0 0 0 0 0 0", sheetRow(wb, "Current on ARVs", "Turbo"));
        assertEquals("Eldoret 0 1 0", sheetRow(wb, "TB Treatment during period", "Eldoret"));
    }

    @Test
    public void cd4BacklogCountsTheBacklogEntriesOfEachFileByWhoEnteredThem() throws Exception {
        File dir = tmp.getRoot();
        // The job reads this fixed directory path, written here as part of each file name in the
        // temporary folder.
        String d = "c:\\Documents and Settings\\user\\My Documents\\data\\backlogcd4\\";
        // Each file starts with a saved line and a blank line before the tab-separated header; all
        // three files share it.
        String head = "saved 2006-11-17\n\nTest_number\tNom\tPrenom\tbirth_year\tSexe\tSecteur\tCellule\tEMR_ID\tCD4\tentered_by\tCD4_date\n";
        // Lab enters two rows, only one with a numeric EMR_ID, since the other is NONE. Em enters
        // one row, without an ID, and Ros enters one row with an ID. That gives the totals 4 and
        // 2.
        write(dir, d + "lab.backlog.backup..2006.11.17.tab", head
            + "T1\tMUGABO\tJean\t1970\tM\tRwinkwavu\tNyamirama\t12\t250\tLab\t2006-10-02\n"
            + "T2\tUWASE\tMarie\t1980\tF\tKabarondo\tRukira\tNONE\t180\tLab\t2006-10-03\n");
        write(dir, d + "embacklog.backup..2006.11.17.tab", head
            + "T3\tHABIMANA\tEric\t1999\tM\tMusaza\tGasarabwayi\tNONE\t420\tEm\t2006-11-01\n");
        write(dir, d + "rosbacklog.backup..2006.11.17.tab", head
            + "T4\tMUKAMANA\tAlice\t1975\tF\tRwinkwavu\tBisanze\t7\t600\tRos\t2006-11-05\n");
        // The report has its own main and takes no arguments; it finds the three files by name.
        TestSupport.run(dir, "reports.CD4BacklogReport");
        // by who entered them: the number of entries and those with an EMR ID
        String text = squeezed(dir, ".pdf");
        assertTrue(text, text.contains("Number In EMR Lab 2 1 Em 1 . Ros 1 1 Total 4 2"));
    }
}
