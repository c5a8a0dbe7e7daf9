/*
 * Runs reports.Main with the words compare-pmtct, compare-peds, ines, ff and victor in a temporary
 * working directory. That directory holds a dump under the EMR name and a spreadsheet under the
 * name each word reads. Spreadsheets are built by xls and dumps by TestSupport.dump. Results are
 * checked in the printed output or in the text of the PDF the word writes.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * reports.Main's words that read a fixed spreadsheet (c:\java\data\...xls, a plain file name here) from the
 * working directory and compare it with the EMR dump c:\java\data\rwandaemr.2006.12.04.tab there.
 */
public class MainExcelListJobsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String EMR = "c:\\java\\data\\rwandaemr.2006.12.04.tab";

    /** Writes an .xls whose rows are tab-separated lines; "" is no cell, "#yyyy-MM-dd" a date cell. */
    private static void xls(File dir, String name, String... lines) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Sheet1");
        HSSFCellStyle dateStyle = wb.createCellStyle();
        // Built-in format 14 is the short date format, so the numeric cell reads back as a date.
        dateStyle.setDataFormat((short) 14);
        for (int r = 0; r < lines.length; r++) {
            HSSFRow row = sheet.createRow(r);
            // An empty field creates no cell but still takes its column, so "a\t\tb" puts b in
            // column 2.
            String[] cells = lines[r].split("\t", -1);
            for (int c = 0; c < cells.length; c++) {
                if (cells[c].length() == 0) continue;
                HSSFCell cell = row.createCell(c);
                if (cells[c].startsWith("#")) {
                    // The text after "#" is parsed as yyyy-MM-dd by Utils.stringToDate.
                    cell.setCellValue(Utils.stringToDate(cells[c].substring(1)));
                    cell.setCellStyle(dateStyle);
                } else {
                    cell.setCellValue(cells[c]);
                }
            }
        }
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        wb.write(out);
        out.close();
    }

    @Test
    public void comparePmtctListsPatientsMissingOnEitherSideAndDifferences() throws Exception {
        File dir = tmp.getRoot();
        // Each row is its kind, static for a patient or dynamic for an observation, followed by
        // pairs of field name and value.
        TestSupport.dump(new File(dir, EMR), new String[][] {
            {"static", "ID", "1", "fn", "Marie", "ln", "UWASE", "sx", "F", "by", "1980", "name", "Rwinkwavu", "site_id", "1", "tg", "PMTCT 1", "ts", "active"},
            {"dynamic", "ID", "1", "oty", "cd4", "edt", "2006-05-02", "res", "250"},
            {"static", "ID", "2", "fn", "Alice", "ln", "MUKAMANA", "sx", "F", "by", "1975", "name", "Rwinkwavu", "site_id", "1", "tg", "PMTCT 1", "ts", "active"},
            {"static", "ID", "3", "fn", "Claire", "ln", "MUGABO", "sx", "F", "by", "1970", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
        });
        // UWASE matches the EMR on the same CD4 date but with 300 against 250. KAMALI is only in
        // the sheet, and MUGABO is in the sheet but in group 1 in the EMR.
        xls(dir, "c:\\java\\data\\PMTCT_master_list.xls",
            "Name_accompagnateur\tSite\tName\tFirst_name\tCD4\tCD4_date\tAge\tRegimen\tFormer Grp\tStart_date\tDue_date\tDelivery_date\tDate_next_appt",
            "Agent\tRwinkwavu\tUWASE\tMarie\t300\t#2006-05-02",
            "Agent\tRwinkwavu\tKAMALI\tRose\t400\t#2006-04-01",
            "Agent\tRwinkwavu\tMUGABO\tClaire");
        TestSupport.run(dir, "reports.Main", "compare-pmtct");
        String text = TestSupport.squeezed(dir, ".pdf");
        // the EMR side holds only the PMTCT groups: MUGABO (group 1) counts as missing from the EMR
        String missing = text.substring(text.indexOf("In EMR but not Excel"), text.indexOf("Differences for"));
        assertTrue(text, missing.contains("KAMALI Rose"));
        assertTrue(text, missing.contains("MUKAMANA Alice Rwinkwavu PMTCT 1"));
        assertTrue(text, missing.contains("MUGABO Claire"));
        assertFalse(text, missing.contains("UWASE"));
        assertTrue(text, text.contains("UWASE Marie (id=1)"));
        // The sheet's value comes first, then the EMR's.
        assertTrue(text, text.contains("most recent CD4 300 250"));
    }

    @Test
    public void comparePedsListsPatientsMissingOnEitherSide() throws Exception {
        File dir = tmp.getRoot();
        // NSHUTI's birth year is that of five years ago, so he is a child under 15 although he is
        // in group 1.
        TestSupport.dump(new File(dir, EMR), new String[][] {
            {"static", "ID", "1", "fn", "Eric", "ln", "HABIMANA", "sx", "M", "by", "2000", "name", "Rwinkwavu", "site_id", "1", "tg", "Pedi 1", "ts", "active"},
            {"static", "ID", "2", "fn", "Pacifique", "ln", "NSHUTI", "sx", "M", "by", TestSupport.day(-5 * 365).substring(0, 4), "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
            {"static", "ID", "3", "fn", "Jean", "ln", "MUGABO", "sx", "M", "by", "1970", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
        });
        xls(dir, "c:\\java\\data\\Ped patients.xls",
            "Site\tG\tNom\tPrenom\tDOB\tCD4\tDate_CD4\tCD4 %\tPoids\tDerniere  poids\ttaille\tDerniere taille\tTB Date du d\u00e9but\tTB Regimen\tDate du d\u00e9but\tRegime ARV\tAccompagnateur",
            "Rwinkwavu\t1\tHABIMANA\tEric\t2000",
            "Rwinkwavu\t1\tKEZA\tAline\t2002");
        TestSupport.run(dir, "reports.Main", "compare-peds");
        String text = TestSupport.squeezed(dir, ".pdf");
        // the EMR side holds children under 15 and the Pedi groups; MUGABO, an adult in group 1, is left out
        String missing = text.substring(text.indexOf("In EMR but not Excel"), text.indexOf("Differences for"));
        assertTrue(text, missing.contains("1 KEZA Aline Rwinkwavu Pedi 1"));
        assertTrue(text, missing.contains("NSHUTI Pacifique Rwinkwavu 1"));
        assertFalse(text, missing.contains("HABIMANA"));
        assertFalse(text, text.contains("MUGABO"));
        // Two sheet rows, and two EMR patients (HABIMANA and NSHUTI) once MUGABO is left out.
        assertTrue(text, text.contains("Number entries in Excel= 2 Number entries in Emr = 2"));
    }

    @Test
    public void comparePedsListsAsMissingThoseWhoseOnlyEmrMatchIsAnAdultOrAtAnotherSite() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.dump(new File(dir, EMR), new String[][] {
            {"static", "ID", "1", "fn", "Eric", "ln", "HABIMANA", "sx", "M", "by", "2000", "name", "Rwinkwavu", "site_id", "1", "tg", "Pedi 1", "ts", "active"},
            {"static", "ID", "3", "fn", "Jean", "ln", "MUGABO", "sx", "M", "by", "1970", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
        });
        // The sheet puts MUGABO, an adult in the EMR, at Rwinkwavu, and HABIMANA at Kirehe
        // although the EMR has him at Rwinkwavu.
        xls(dir, "c:\\java\\data\\Ped patients.xls",
            "Site\tG\tNom\tPrenom\tDOB",
            "Rwinkwavu\t1\tMUGABO\tJean\t2001",
            "Kirehe\t1\tHABIMANA\tEric\t2000");
        TestSupport.run(dir, "reports.Main", "compare-peds");
        String text = TestSupport.squeezed(dir, ".pdf");
        // Each site's section runs from its missing-entries heading to its differences heading.
        String rwinkwavu = text.substring(text.indexOf("Missing entries for Rwinkwavu"), text.indexOf("Differences for Rwinkwavu"));
        String kirehe = text.substring(text.indexOf("Missing entries for Kirehe"), text.indexOf("Differences for Kirehe"));
        assertTrue(text, rwinkwavu.contains("1 MUGABO Jean"));
        assertTrue(text, kirehe.contains("1 HABIMANA Eric"));
    }

    @Test
    public void inesPrintsTbListPatientsMissingFromEmrAndListsThoseOnTbTreatment() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.dump(new File(dir, EMR), new String[][] {
            {"static", "ID", "1", "fn", "Eric", "ln", "HABIMANA", "sx", "M", "by", "1979", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
        });
        // Only HABIMANA is in the EMR. HABIMANA and NSHUTI have a TB start as text in the "Date du
        // debut a-TB" column, and KAMALI has none.
        xls(dir, "c:\\java\\data\\tb1.xls",
            "Site\tNom\tPrenom\tTBGROUPE\tGroupe\tAnnee de naissance\tSexe\tVIH+\tDate de CD4\tCD4\tPoids\tDerniere fois pese\tDate du debut a-TB\tRegime Tuberculose\tDate du debut ARV\tR\u00e9gime ARV\tNom de l'accompagnateur\tPr\u00e9nom de l'accompagnateur",
            "Rwinkwavu\tHABIMANA\tEric\t1\t1\t1980\tM\tt\t\t\t\t\t2006-02-01\tRHEZ",
            "Rwinkwavu\tKAMALI\tRose\t1\t1\t1985\tF\tt",
            "Rwinkwavu\tNSHUTI\tPacifique\t1\t1\t1990\tM\tf\t\t\t\t\t2006-03-01\tRH");
        String out = TestSupport.run(dir, "reports.Main", "ines").replace("\r", "");
        // The missing list prints quoted last and first names, each line ending in a comma, in
        // sheet order.
        assertTrue(out, out.contains("Missing from EMR\n\"KAMALI\",\"Rose\",\n\"NSHUTI\",\"Pacifique\",\n"));
        // HABIMANA is matched by name, and his details follow under an Age line with the sheet's
        // value first.
        assertTrue(out, out.contains("HABIMANA Eric  (id=1)\n   Age: [excel="));
        // the TB report (c:\java\test\tb.DATE.pdf) lists the spreadsheet's patients with a TB start date
        String text = TestSupport.squeezed(dir, ".pdf");
        assertTrue(text, text.contains("HABIMANA Eric"));
        assertTrue(text, text.contains("2006-02-01"));
        // KAMALI has no TB start date, so the PDF does not list him.
        assertFalse(text, text.contains("KAMALI"));
    }

    @Test
    public void ffPrintsFormulaFeedingIdsOfRwinkwavuMothersAndTheirChildren() throws Exception {
        File dir = tmp.getRoot();
        // Two rows share mother M1 with children Aline and Aimee, M2 is at Kirehe, and M3's "6MM
        // SWITCH MADE?" cell reads grad.
        xls(dir, "c:\\java\\data\\FF Program.xls",
            "Site\tGRP\tM\u00e8re_Nom\tM\u00e8re_Pr\u00e9nom\tM\u00e8re_ID\tEnfant_Nom\tEnfant_Pr\u00e9nom\tCD4_1\tDate_CD4_1\t6MM SWITCH MADE?\t9MM SWITCH MADE?\t2Y SWITCH MADE?\tEnfant_ID\tDate_d'enregistrement\tVIH_test\tDate_VIH_test\tDate_de_naissance\tDerni\u00e8re_date_allaitement",
            "Rwinkwavu\t1\tUWASE\tMarie\tM1\tKEZA\tAline",
            "Rwinkwavu\t1\tUWASE\tMarie\tM1\tKEZA\tAimee",
            "Kirehe\t1\tMUKAMANA\tAlice\tM2\tISHIMWE\tDavid",
            "Rwinkwavu\t1\tIRADUKUNDA\tJeanne\tM3\tGANZA\tEli\t\t\tgrad",
            "Rwinkwavu\t1\tMUHOZA\tGrace\tM4\tTETA\tSandra");
        String out = TestSupport.run(dir, "reports.Main", "ff").replace("\r", "");
        // one number for each Rwinkwavu mother not graduated at 6 months, a letter for each of her children
        String mom = FormulaFeedingIDs.getID(100), next = FormulaFeedingIDs.getID(101);
        // Traced by row: M1's two children both print getID(100), the Kirehe row and the graduated
        // row print ".", and MUHOZA gets getID(101). The KIDS list adds a, then b, for M1's
        // children.
        assertTrue(out, out.contains("MOMS\n" + mom + "\n" + mom + "\n.\n.\n" + next + "\n"));
        assertTrue(out, out.contains("KIDS\n" + mom + "a\n" + mom + "b\n.\n.\n" + next + "a\n"));
    }

    @Test
    public void victorListsEmrPatientsOfEachFoodGroupMissingFromTheFoodList() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.dump(new File(dir, EMR), new String[][] {
            {"static", "ID", "1", "fn", "Jean", "ln", "MUGABO", "sx", "M", "by", "1970", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active"},
            {"static", "ID", "2", "fn", "Marie", "ln", "UWASE", "sx", "F", "by", "1980", "name", "Rwinkwavu", "site_id", "1", "tg", "2", "ts", "active"},
            {"static", "ID", "3", "fn", "Paul", "ln", "NKURUNZIZA", "sx", "M", "by", "1965", "name", "Kirehe", "site_id", "2", "tg", "1", "ts", "active"},
        });
        // KAMALI is on row 4, before group 1's rows (5-12): a food-list patient within a group's rows makes
        // Utils.removeAccents stop the program ("remove accents not really supported") before the PDF is written
        xls(dir, "c:\\java\\data\\Foodlists\\LES PATIENTS Rwinkwavu.xls",
            "LES PATIENTS", "-",
            "Noms\tPr\u00e9noms\tANoms\tAPr\u00e9noms",
            "KAMALI\tRose\tAGENT\tA");
        TestSupport.run(dir, "reports.Main", "victor");
        String text = TestSupport.squeezed(dir, ".pdf");
        // MUGABO and UWASE, in Rwinkwavu's groups 1 and 2, have no food-list entry. NKURUNZIZA, at
        // Kirehe, is absent from the PDF.
        assertTrue(text, text.contains("Rwinkwavu 1 In EMR but not Excel MUGABO Jean In Excel"));
        assertTrue(text, text.contains("Rwinkwavu 2 In EMR but not Excel UWASE Marie In Excel"));
        assertFalse(text, text.contains("NKURUNZIZA"));
        // KAMALI, the list's only patient, sits outside the group rows and is not printed.
        assertFalse(text, text.contains("KAMALI"));
    }
}
