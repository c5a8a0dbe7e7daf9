/*
 * Tests reports.Main words that make identifiers or work on data of their own. Each test writes a
 * dump in a temporary folder, or uses the shared sample, and starts Main on it. It then reads
 * either the printed output or the text of the PDF written. The assign IDs are checked with
 * CheckSum.check, and the vera IDs with the local luhn method. The dst test writes its dump under
 * the fixed Peru file name and points -directory at the folder, so the report lands there.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** reports.Main words that make IDs or run on data of their own: assign, vera, arvtest, dst. */
public class MainIdWordsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every patient gets site_id "9"; only the site name differs between patients.
     */
    private static String[] patient(String id, String site) {
        return TestSupport.patient(id, "Patient" + id, "active_arvs", "fn", "N" + id, "sx", "M", "name", site, "site_id", "9",
            "tid", "2006-01-01");
    }

    @Test
    public void assignGivesKireheAndRukiraPatientsCheckedIds() throws Exception {
        File dir = tmp.getRoot();
        // The dump order is 3, 21, 5, 7, 8, mixing the sites.
        File load = TestSupport.dump(new File(dir, "load.tab"), new String[][] {
            patient("3", "Kirehe"), patient("21", "Rukira"), patient("5", "Kirehe"), patient("7", "Rwinkwavu"),
            patient("8", "Nyarubuye")});
        String out = TestSupport.main(dir, load, "assign");
        List lines = new ArrayList();
        // Multiline mode lets ^ and $ match each printed line of the form number,ID,number. Only
        // the first 8 characters of the ID are kept for the comparison. The full ID must pass
        // CheckSum.check over 8 characters.
        Matcher m = Pattern.compile("(?m)^(\\d+),(\\w+),(\\d+)$").matcher(out);
        while (m.find()) {
            lines.add(m.group(1) + "," + m.group(2).substring(0, 8) + "," + m.group(3));
            assertTrue(m.group(), CheckSum.check(m.group(2), 8).booleanValue());
        }
        // site prefix * 1000000 + 3000 up, in the order of the dump; Rwinkwavu has no new ID
        assertEquals(out, "[3,11003000,29, 5,11003001,29, 8,66003000,25, 21,33003000,28]", lines.toString());
    }

    /** Is the last digit the Luhn check digit of the others? */
    private static boolean luhn(String digits) {
        // Walks from the last digit leftward. Every second digit counted from the right is
        // doubled, and 9 is taken off when the result passes 9. The number is valid when the sum
        // ends in 0.
        int sum = 0;
        for (int i = digits.length(); i-- > 0;) {
            int d = digits.charAt(i) - '0';
            // The doubling is inside the condition, so it happens only for even positions from the
            // right. For "003210" the terms are 0, 2, 2, 6, 0, 0, which sum to 10 and pass.
            if ((digits.length() - i) % 2 == 0 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    @Test
    public void veraWritesAThousandFormulaFeedingIdsWithCheckDigits() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main(dir, TestSupport.SAMPLE, "vera");
        String text = TestSupport.pdfText(new File(dir, "formulaIDs.pdf"));
        List ids = new ArrayList();
        // Six digits follow the F: the number and its check digit. IDs 321 through 1320 make
        // exactly 1000.
        Matcher m = Pattern.compile("F(\\d{6})").matcher(text);
        while (m.find()) {
            ids.add(m.group());
            assertTrue(m.group(), luhn(m.group(1)));
        }
        assertEquals(1000, ids.size());
        assertEquals("F003210", ids.get(0));     // 321 and its check digit
        assertEquals("F013201", ids.get(999));   // 1320
        // "005009" gives 9, 0, 0, 10-9=1, 0, 0 = 10, so 9 is the check digit of 500.
        assertTrue(ids.contains("F005009"));     // 500
    }

    @Test
    public void arvtestWritesAConsultSheetOfItsOwnPatient() throws Exception {
        File dir = tmp.getRoot();
        // arvtest runs before -directory is read: the sheet goes to Main's default directory,
        // "c:\java\test\" (on Linux part of a file name in the working directory), and the run ends there
        TestSupport.main(dir, TestSupport.SAMPLE, "arvtest", "short");
        String date = TestSupport.day(0).replace('-', '.');
        String text = TestSupport.pdfText(dir, "consult." + date + ".pdf");
        assertTrue(text, text.contains("SF foo Consultation"));
        assertTrue(text, text.contains("SMITH") && text.contains("Triomune-30") && text.contains("15Sep05"));
        assertFalse(text, text.contains("MUGABO"));
        // The second word would have written this file; its absence shows Main stopped after
        // arvtest.
        assertFalse(new File(dir, "short." + date + ".pdf").exists());
    }

    @Test
    public void dstBreaksDownPeruResistanceTestsByGroupAndMethod() throws Exception {
        File dir = tmp.getRoot();
        String[] drugs = {"INH02-baja", "RIF", "EMB/ETB", "PZA", "SM-alta"};
        List rows = new ArrayList();
        for (int i = 0; i < drugs.length; i++) {
            // T1 (Proporciones) is resistant to the first two drugs and sensitive to the rest. T2
            // (Bactec) is sensitive to all five.
            rows.add(test("1", "T1", drugs[i], i < 2 ? "resistant" : "sensitive", "Proporciones"));
            rows.add(test("2", "T2", drugs[i], "sensitive", "Bactec"));
        }
        // T4 is a Bactec test with only a pending RIF result and a non viable sample. It joins T2
        // in the Bactec column, making 2 there against 1 for Proporciones.
        rows.add(TestSupport.row(test("4", "T4", "RIF", "pending", "Bactec"), "fn", "Rosa", "ln", "Flores", "sample_status", "non viable"));
        // toArray with a zero-length String[][] gives the String[][] that dump takes.
        TestSupport.dump(new File(dir, "c:\\java\\data\\peru.2007.01.24.tab"), (String[][]) rows.toArray(new String[0][]));
        // The dump is still found by its fixed name in the working directory; -directory only
        // sends the report into the temporary folder.
        TestSupport.run(dir, "reports.Main", "-directory", dir.getPath(), "dst");
        String text = TestSupport.squeezed(dir, ".pdf");
        // the drug letters in order INH low, INH high, SM, EMB, RIF, PZA; then the group; counts by method
        assertTrue(text, text.contains("Bactec Proporciones"));
        assertTrue(text, text.contains("r?ssrs: MDR menos pan-resistente . 1 (100.0%)"));
        assertTrue(text, text.contains("s?ssss: Pansensible 1 (50.0%) ."));
        assertTrue(text, text.contains("????p?: No viables 1 (50.0%) ."));
        assertTrue(text, text.contains("Total 2 (100.0%) 1 (100.0%)"));
    }

    private static String[] test(String id, String test, String drug, String res, String method) {
        return new String[] {"static", "ID", id, "fn", "N" + id, "ln", "Patient" + id, "name", "Lima", "oty", "drugResistance",
            "test_name", test, "drug_name", drug, "res", res, "method", method};
    }
}
