/*
 * Runs Main2's Short Report on the sample and checks the title and each site's count of patients
 * on ARVs, with its share of the seven: 3 / 7 ≈ 43% and 4 / 7 ≈ 57%, rounded. White space is
 * squeezed so a PDF line break cannot split the phrase.
 */
package reports;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShortReportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void main2WritesShortReportOfTheSample() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main2(dir, "report_type=Short Report", "load=" + TestSupport.SAMPLE);
        String text = TestSupport.pdfText(dir, ".pdf");
        assertTrue(text, text.contains("Short report"));
        // the sample: Rwinkwavu has 3 patients on ARVs now, Kirehe 4, 7 in all
        assertTrue(text, text.replaceAll("\\s+", " ").contains("Rwinkwavu 3 (43%)"));
        assertTrue(text, text.replaceAll("\\s+", " ").contains("Kirehe 4 (57%)"));
    }
}
