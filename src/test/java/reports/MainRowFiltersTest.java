package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main's row filters, run with the marlow listing (one card per patient) on the sample. */
public class MainRowFiltersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private String marlow(String... filters) throws Exception {
        // A fresh folder for each call keeps the PDFs of two runs apart, since squeezed reads the
        // one PDF in the folder.
        File dir = tmp.newFolder();
        String[] words = new String[filters.length + 1];
        words[0] = "marlow";
        // The filter words follow "marlow" in the order given.
        System.arraycopy(filters, 0, words, 1, filters.length);
        TestSupport.main(dir, TestSupport.SAMPLE, words);
        return TestSupport.squeezed(dir, ".pdf");
    }

    @Test
    public void filtersKeepOnlyTheMatchingPatients() throws Exception {
        // Kirehe patients on ARVs, counting only what was known by the end of 2005
        String text = marlow("kirehe", "onarv", "maxDate", "2005-12-31");
        assertTrue(text, text.contains("NIYONZIMA,Claude") && text.contains("KAMANZI,Pierre"));
        assertFalse(text, text.contains("MUGABO"));      // Rwinkwavu
        assertFalse(text, text.contains("MUKESHIMANA")); // Kirehe, never on ARVs
        assertFalse(text, text.contains("BIZIMANA"));    // Kirehe, ARVs only from 2006-01-01
        // enrolled or started ARVs in 2006
        text = marlow("2006");
        assertTrue(text, text.contains("INGABIRE,Grace") && text.contains("UMUTONI,Claire"));
        assertFalse(text, text.contains("MUGABO") || text.contains("NIYONZIMA"));
    }
}
