/*
 * Runs Main2's pregnancy-list report types on a four-woman dump, and its Trac Report on the
 * sample, then checks which surnames appear in the PDF text. Each call to listed builds the dump
 * and the output in a new temporary folder and upper-cases the text, so names match whatever case
 * they are printed in. The women's static rows differ only in id and surname, so each list's
 * inclusions come from their dynamic rows.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.day;
import static reports.TestSupport.obs;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The pregnancy lists and the Trac list, through Main2. */
public class PregnancyReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String[] woman(String id, String last) {
        // All four women share the Kirehe site and group 5; sex F and hivp t come from patient's
        // defaults.
        return TestSupport.patient(id, last, "active_arvs", "fn", "F" + id, "by", "1985", "name", "Kirehe", "site_id", "2", "tg", "5");
    }

    // Kayitesi is pregnant now, Mutesi was pregnant in 2006 only, Uwera never was, Ishimwe is on PMTCT ARVs.
    private String listed(String reportType) throws Exception {
        File dir = tmp.newFolder();
        // Kayitesi's due date is 120 days from today, so she stays current whenever the test runs.
        // Mutesi's only pregnancy ended in 2006, Uwera has weights only, and Ishimwe has no
        // pregnancy row, just an arv row with pmt_p y.
        File dump = TestSupport.dump(new File(dir, "preg.tab"), new String[][] {
            woman("1", "Kayitesi"), woman("2", "Mutesi"), woman("3", "Uwera"), woman("4", "Ishimwe"),
            obs("1", "preg", -30, "pregnant_p", "t", "expected_delivery_date", day(120)),
            obs("2", "preg", "2006-03-01", "pregnant_p", "y", "expected_delivery_date", "2006-09-01"),
            obs("2", "weight", -10, "res", "60"), obs("3", "weight", -10, "res", "55"),
            obs("4", "arv", -60, "arv", "AZT", "pmt_p", "y"),
        });
        TestSupport.main2(dir, "report_type=" + reportType, "load=" + dump);
        // The text is upper-cased here, which is why every expected string in this class is
        // written in capitals.
        return TestSupport.pdfText(dir, ".pdf").toUpperCase();
    }

    @Test
    public void pregnancyReportListsEveryWomanEverPregnant() throws Exception {
        String text = listed("Pregnancy Report");
        assertTrue(text, text.contains("KAYITESI") && text.contains("MUTESI"));
        assertFalse(text, text.contains("UWERA"));
        assertTrue(text, text.contains("DUE DT="));
    }

    @Test
    public void pregnancyListReportListsOnlyCurrentPregnancies() throws Exception {
        String text = listed("Pregnancy List Report");
        assertTrue(text, text.contains("KAYITESI"));
        assertFalse(text, text.contains("MUTESI") || text.contains("UWERA"));
    }

    @Test
    public void pmtctListReportListsCurrentPregnanciesAndPmtctPatients() throws Exception {
        String text = listed("PMTCT List Report");
        assertTrue(text, text.contains("KAYITESI") && text.contains("ISHIMWE"));
        assertFalse(text, text.contains("MUTESI") || text.contains("UWERA"));
    }

    @Test
    public void tracReportListsCurrentRwinkwavuArvPatientsEnrolledByApril2006() throws Exception {
        // The root is used directly, so the Trac PDF must be the only .pdf found below it.
        File dir = tmp.getRoot();
        TestSupport.main2(dir, "report_type=Trac Report", "load=" + TestSupport.SAMPLE);
        String text = TestSupport.pdfText(dir, ".pdf");
        assertTrue(text, text.contains("MUGABO") && text.contains("UWASE") && text.contains("HABIMANA"));
        // died, never on ARVs, other site
        assertFalse(text, text.contains("MUKAMANA") || text.contains("INGABIRE") || text.contains("NIYONZIMA"));
    }
}
