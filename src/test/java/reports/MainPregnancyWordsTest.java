/*
 * Runs the program's Main on a five-patient dump with one of the words preg, pregall or
 * pmtct-list-all, and checks which surnames appear in the PDFs it writes. Each test calls run,
 * which writes the dump into the temporary folder's root and starts Main there. It then reads a
 * single PDF, picked by file-name prefix, through pdf. Pregnancy dates are counted from today, so
 * which women count as currently pregnant does not depend on the day the tests run.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.day;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main's words preg, pregall and pmtct-list-all. */
public class MainPregnancyWordsTest {
    /**
     * A fresh folder for each test; run writes both the dump and Main's output into its root, so
     * each test sees only its own files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Uwera: pregnant now; Mutesi: due date long past; Ishimwe: pregnant now (Kirehe);
        Keza: PMTCT ARVs only; Gatete: a man. */
    private File run(String word) throws Exception {
        File dir = tmp.getRoot();
        // Uwera's due date is 150 days ahead and Mutesi's 130 days behind, which puts Uwera in the
        // current lists and Mutesi only in the all lists. Ishimwe's pregnant_p is t rather than y.
        // Keza has no pregnancy row, only an arv row with pmt_p y, and Gatete is the one man.
        File dump = TestSupport.dump(new File(dir, "preg.tab"), new String[][] {
            {"static", "ID", "1", "fn", "Aline", "ln", "Uwera", "sx", "F", "by", "1990", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "following"},
            {"static", "ID", "2", "fn", "Berthe", "ln", "Mutesi", "sx", "F", "by", "1985", "name", "Rwinkwavu", "site_id", "1", "tg", "1", "ts", "following"},
            {"static", "ID", "3", "fn", "Chantal", "ln", "Ishimwe", "sx", "F", "by", "1992", "name", "Kirehe", "site_id", "2", "tg", "10", "ts", "following"},
            {"static", "ID", "4", "fn", "Diane", "ln", "Keza", "sx", "F", "by", "1988", "name", "Kirehe", "site_id", "2", "tg", "10", "ts", "following"},
            {"static", "ID", "5", "fn", "Eric", "ln", "Gatete", "sx", "M", "by", "1980", "name", "Kirehe", "site_id", "2", "tg", "10", "ts", "following"},
            {"dynamic", "ID", "1", "oty", "pregnancy", "edt", day(-30), "pregnant_p", "y", "expected_delivery_date", day(150)},
            {"dynamic", "ID", "2", "oty", "pregnancy", "edt", day(-400), "pregnant_p", "y", "expected_delivery_date", day(-130)},
            {"dynamic", "ID", "3", "oty", "pregnancy", "edt", day(-20), "pregnant_p", "t", "expected_delivery_date", day(160)},
            {"dynamic", "ID", "4", "oty", "arv", "edt", day(-60), "arv", "AZT", "ddd", "2", "pmt_p", "y"},
        });
        // Main runs in its own JVM with -load and -directory pointing at this folder and the word
        // as its last argument.
        TestSupport.main(dir, dump, word);
        return dir;
    }

    /** The text of the one PDF in dir whose name starts with the prefix. */
    private static String pdf(File dir, String prefix) throws Exception {
        File found = null;
        File[] files = dir.listFiles();
        // Only the direct entries of dir are listed, so a prefix holding a backslash matches only
        // a file whose own name contains that backslash.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().startsWith(prefix) && files[i].getName().endsWith(".pdf")) {
                // Fails on a second match, because found is no longer null once a first file has
                // been taken.
                assertEquals("two PDFs start with " + prefix, null, found);
                found = files[i];
            }
        }
        // Fails when nothing matched, before pdfText could be handed a null file.
        assertTrue("no PDF starts with " + prefix, found != null);
        return TestSupport.pdfText(found);
    }

    @Test
    public void pregWritesAllAndCurrentPregnancies() throws Exception {
        File dir = run("preg");
        String all = pdf(dir, "pregnancy.all.");
        assertTrue(all, all.contains("UWERA") && all.contains("MUTESI") && all.contains("ISHIMWE"));
        assertFalse(all, all.contains("KEZA") || all.contains("GATETE"));
        String current = pdf(dir, "pregnancy.current.");
        assertTrue(current, current.contains("UWERA") && current.contains("ISHIMWE"));
        assertFalse(current, current.contains("MUTESI") || current.contains("KEZA"));
    }

    @Test
    public void pregallWritesEachSitesPregnancies() throws Exception {
        File dir = run("pregall");
        // Rwinkwavu's current file holds only Uwera: Mutesi's due date has passed and Ishimwe
        // belongs to Kirehe.
        String rwCurrent = pdf(dir, "preg\\Rwinkwavu.pregnancy.current.");
        assertTrue(rwCurrent, rwCurrent.contains("UWERA"));
        assertFalse(rwCurrent, rwCurrent.contains("MUTESI") || rwCurrent.contains("ISHIMWE"));
        String kiAll = pdf(dir, "preg\\Kirehe.pregnancy.all.");
        assertTrue(kiAll, kiAll.contains("ISHIMWE"));
        assertFalse(kiAll, kiAll.contains("UWERA") || kiAll.contains("MUTESI"));
    }

    @Test
    public void pmtctListAllWritesEachSitesPmtctWomen() throws Exception {
        // Keza is expected here through her PMTCT ARV row alone, while Uwera is left out as a
        // Rwinkwavu patient.
        String kirehe = pdf(run("pmtct-list-all"), "preg\\Kirehe.pmtct.");
        assertTrue(kirehe, kirehe.contains("ISHIMWE") && kirehe.contains("KEZA"));
        assertFalse(kirehe, kirehe.contains("GATETE") || kirehe.contains("UWERA"));
    }
}
