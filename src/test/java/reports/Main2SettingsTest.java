/*
 * Exercises Main2's arguments over the sample dump. program chooses the rules behind the Short
 * Report counts, site and siteName limit which patients a Patient Summary Report lists, and
 * password encrypts the PDF. loadProperties reads the arguments from a properties file, rows whose
 * first or last name contains "test" in any case are dropped, and a bad report type or load file
 * prints an error. Results are read from the PDF text or the returned output and parsed with
 * listed or shortRow.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Main2 arguments (program, site, siteName, password, loadProperties), its TEST-row removal and its error messages. */
public class Main2SettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SUMMARY = "report_type=Patient Summary Report";
    private static final String LOAD = "load=" + TestSupport.SAMPLE;

    /** The "LASTNAME First, Site" heads of the patients a Patient Summary Report lists, joined by ";". */
    private static String listed(String text) {
        // Whitespace runs are first folded to single spaces so a head split over lines still
        // matches. The group needs an all-capital last name of two or more letters, a capitalised
        // first name and a site, followed by ", Group"; "MUKAMANA Alice, Rwinkwavu, Group 2"
        // yields "MUKAMANA Alice, Rwinkwavu".
        Matcher m = Pattern.compile("([A-Z]{2,} [A-Z][a-z]+, [A-Za-z]+), Group").matcher(text.replaceAll("\\s+", " "));
        StringBuffer s = new StringBuffer();
        while (m.find()) s.append(m.group(1)).append(';');
        return s.toString();
    }

    /** The "Overview by site" row of the site in a Short Report written by Main2 with the program. */
    private String shortRow(String program, String site) throws Exception {
        // Each program gets its own folder named after it, so the three Short Reports of one test
        // don't share an output directory.
        File dir = tmp.newFolder(program);
        String text = TestSupport.report(dir, "Short Report", TestSupport.SAMPLE, "program=" + program);
        assertTrue(text, text.contains("Short report"));
        // Lazily takes the cells after the site name, made only of digits, dots, brackets, spaces
        // and %, up to the first space that is followed by a capital letter, which is where the
        // next row or heading begins.
        Matcher m = Pattern.compile(site + " ([.0-9() %]+?) (?=[A-Z])").matcher(text);
        assertTrue(text, m.find());
        // The text before "Short report" is the program's title, so the result reads like "Program
        // Alpha: 3 (43%) . . 3 (50%)".
        return text.substring(0, text.indexOf("Short report")).trim() + ": " + m.group(1);
    }

    @Test
    public void programPicksTheMakerAndItsRules() throws Exception {
        // columns: on ARVs, on TB treatment, died, number groups. Rwinkwavu has 3 patients on ARVs and one with ts=died.
        // Rwanda's died status is "PATIENT DIED", so the sample's "died" is not counted
        assertEquals("Program Alpha: 3 (43%) . . 3 (50%)", shortRow("rwanda", "Rwinkwavu"));
        // CellLife reads the regimen from res, not arv: nobody is on ARVs
        assertEquals("Program Beta: . . 1 (100%) 3 (50%)", shortRow("celllife", "Rwinkwavu"));
        // Haiti keeps the default statuses and the arv column
        assertEquals("Program Gamma: 3 (43%) . 1 (100%) 3 (50%)", shortRow("haiti", "Rwinkwavu"));
    }

    @Test
    public void siteListsOnlyThePatientsOfThoseSiteIds() throws Exception {
        File dir = tmp.getRoot();
        // site takes a comma-separated list of site ids; ids 2 and 9 together leave only the six
        // Kirehe patients of the sample.
        TestSupport.main2(dir, SUMMARY, LOAD, "site=2,9");
        assertEquals("NIYONZIMA Claude, Kirehe;MUKESHIMANA Josee, Kirehe;BIZIMANA Samuel, Kirehe;"
                + "UMUTONI Claire, Kirehe;KAMANZI Pierre, Kirehe;NYIRAHABIMANA Beatrice, Kirehe;",
                listed(TestSupport.pdfText(dir, ".pdf")));
    }

    @Test
    public void siteNameListsOnlyThePatientsOfThoseSites() throws Exception {
        File dir = tmp.getRoot();
        // A name no patient has, Nowhere, selects nothing, and the other name still selects its
        // site's patients.
        TestSupport.main2(dir, SUMMARY, LOAD, "siteName=Nowhere,Rwinkwavu");
        assertEquals("MUGABO Jean, Rwinkwavu;UWASE Marie, Rwinkwavu;HABIMANA Eric, Rwinkwavu;"
                + "MUKAMANA Alice, Rwinkwavu;NKURUNZIZA Paul, Rwinkwavu;INGABIRE Grace, Rwinkwavu;",
                listed(TestSupport.pdfText(dir, ".pdf")));
    }

    @Test
    public void passwordEncryptsThePdf() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main2(dir, SUMMARY, LOAD, "site=1", "password=xyz");
        File pdf = TestSupport.only(dir, ".pdf");
        try {
            // Loading without the password must throw InvalidPasswordException; any other
            // exception fails the test, and a load that succeeds reaches fail.
            PDDocument.load(pdf).close();
            fail("opened without the password");
        } catch (InvalidPasswordException expected) {
        }
        PDDocument doc = PDDocument.load(pdf, "xyz");
        try {
            // Opened with the password xyz, the text parses like an unencrypted report, and with
            // site=1 it starts with MUGABO.
            assertTrue(listed(new PDFTextStripper().getText(doc)).startsWith("MUGABO Jean, Rwinkwavu;"));
        } finally {
            doc.close();
        }
    }

    @Test
    public void loadPropertiesReadsTheArgumentsFromAFile() throws Exception {
        File dir = tmp.newFolder("out");
        Properties p = new Properties();
        p.setProperty("report_type", "Patient Summary Report");
        // The property keys are the command-line argument names, so the single loadProperties
        // argument stands in for report_type, load and siteName.
        p.setProperty("load", TestSupport.SAMPLE.getPath());
        p.setProperty("siteName", "Kirehe");
        File file = tmp.newFile("run.properties");
        FileOutputStream out = new FileOutputStream(file);
        p.store(out, null);
        // The stream is closed before Main2 runs, so the whole file is on disk when it is read.
        out.close();
        TestSupport.main2(dir, "loadProperties=" + file);
        String names = listed(TestSupport.pdfText(dir, ".pdf"));
        assertTrue(names, names.startsWith("NIYONZIMA Claude, Kirehe;"));
        assertTrue(names, names.indexOf("Rwinkwavu") < 0);
    }

    @Test
    public void rowsNamedTestAreNotListed() throws Exception {
        File dir = tmp.getRoot();
        // Every row combines its own ID and names with these shared fields, making the names the
        // only difference between the four patients.
        String[] common = {"sx", "M", "by", "1980", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "active_arvs"};
        String[][] rows = {
            TestSupport.row(new String[] {"static", "ID", "1", "fn", "Jean", "ln", "Mugabo"}, common),
            TestSupport.row(new String[] {"static", "ID", "2", "fn", "Testperson", "ln", "Uwase"}, common),
            TestSupport.row(new String[] {"static", "ID", "3", "fn", "Eric", "ln", "Ontest"}, common),
            TestSupport.row(new String[] {"static", "ID", "4", "fn", "Marie", "ln", "Habimana"}, common)};
        File dump = TestSupport.dump(new File(dir, "test.tab"), rows);
        TestSupport.main2(dir, SUMMARY, "load=" + dump);
        // Testperson is a first name and Ontest a last name, so "test" is matched anywhere in
        // either name and in any case. Jean and Marie remain, in ID order.
        assertEquals("MUGABO Jean, Rwinkwavu;HABIMANA Marie, Rwinkwavu;", listed(TestSupport.pdfText(dir, ".pdf")));
    }

    @Test
    public void unknownReportTypeIsReported() throws Exception {
        // main2 returns the printed output, which is where the error message appears.
        String out = TestSupport.main2(tmp.getRoot(), "report_type=Nope Report", LOAD);
        assertTrue(out, out.contains("unknown report type:Nope Report"));
    }

    @Test
    public void missingLoadFileIsReported() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.tab");
        String out = TestSupport.main2(tmp.getRoot(), SUMMARY, "load=" + missing);
        // The message names the DataDump step and the full path that could not be opened.
        assertTrue(out, out.contains("ERROR DataDump") && out.contains("can't open " + missing));
    }
}
