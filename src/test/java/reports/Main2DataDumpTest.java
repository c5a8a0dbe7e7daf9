/*
 * Runs the Data Dump report over the sample through TestSupport.main2, which is expected to leave
 * exactly one .tab file in the folder. The test then reads that file back with DataDump.load into
 * a fresh ReportMaker, builds its rows, and checks twelve distinct last names and the last CD4
 * count of three of them.
 */
package reports;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import reports.keys.General;
import reports.keys.Hiv;

public class Main2DataDumpTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dataDumpWritesADumpThatLoadsBackWithThePatientsAndTheirObservations() throws Exception {
        File dir = tmp.getRoot();
        TestSupport.main2(dir, "report_type=Data Dump", "load=" + TestSupport.SAMPLE);
        ReportMaker maker = new ReportMaker();
        DataDump.load(maker, TestSupport.only(dir, ".tab").getPath());
        // The test sets the output columns before makeReport, in that order, and only then reads
        // getRows.
        maker.setOutputColumns();
        maker.makeReport();
        // Keyed by last name in a TreeMap, so two patients with the same last name would share one
        // entry and lower the count checked against 12.
        Map lastCd4 = new TreeMap();
        for (Iterator i = maker.getRows().iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            lastCd4.put(row.get(General.LAST_NAME), row.get(Hiv.LAST_CD4COUNT_VALUE));
        }
        assertEquals(12, lastCd4.size());
        assertEquals("420", lastCd4.get("MUGABO"));
        assertEquals("60", lastCd4.get("MUKAMANA"));
        assertEquals("260", lastCd4.get("NYIRAHABIMANA"));
    }
}
