/*
 * Runs Main2 for patient-list report types, either on the shared sample dump or on small dumps
 * built with patient and obs, and checks names, statuses and values in the squeezed PDF text.
 * Checks on one group pass the site-and-group heading and Corrections to between, so a name is
 * tied to that group's section. Observation dates are offsets from today, so whether a CD4 is late
 * or a weight is the latest follows from those offsets rather than from fixed dates.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.FollowUpReportsTest.between;
import static reports.TestSupport.obs;
import static reports.TestSupport.patient;
import static reports.TestSupport.report;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that list patients by site and group. */
public class PatientListReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TemporaryFolder.newFolder fails if the folder already exists, so this helper can be called
     * only once per test; the food test makes its second run in a folder named bmi.
     */
    private String sample(String type) throws Exception {
        return report(tmp.newFolder("out"), type, TestSupport.SAMPLE);
    }

    @Test
    public void idReportListsEveryPatientUnderSiteAndGroup() throws Exception {
        String text = sample("ID Report");
        assertTrue(text, between(text, "Rwinkwavu 2 [Back", "Corrections").contains("P004 Rwinkwavu 2 MUKAMANA Alice died"));
        assertTrue(text, between(text, "Kirehe 12 [Back", "Corrections").contains("P011 Kirehe 12 KAMANZI Pierre abandoned"));
    }

    @Test
    public void foodPatientsReportListsCurrentPatientsWithLastWeight() throws Exception {
        String text = sample("Food Patients Report");
        assertTrue(text, text.contains("Total 9 (100%) 7 (100%) 1 (100%)"));
        assertTrue(text, between(text, "Kirehe 10 Consultation", "Corrections").contains("NIYONZIMA Claude Sig: wt=68@20Nov26 RHZE"));
        assertFalse(text, text.contains("MUKAMANA")); // died
        assertFalse(text, text.contains("KAMANZI")); // abandoned
        // A weight of 64 and a height of 160 give 64 / 1.6² = 64 / 2.56 = 25, the bmi looked for
        // below.
        File dump = TestSupport.dump(tmp.newFile("food.tab"), new String[][] {patient("1", "Alpha", "active_arvs"),
            obs("1", "weight", -30, "res", "64"), obs("1", "height", -30, "res", "160")});
        text = report(tmp.newFolder("bmi"), "Food Patients Report", dump);
        assertTrue(text, text.contains("wt=64@") && text.contains("bmi=25"));
    }

    @Test
    public void foodPatientsReportKeepsTheLastWeightWithAResult() throws Exception {
        // Two weight rows, the newer one without res, test whether the report skips the newer row
        // and keeps the older one.
        File dump = TestSupport.dump(tmp.newFile("weight.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), obs("1", "weight", -30, "res", "60"), obs("1", "weight", -10)});
        String text = report(tmp.newFolder("out"), "Food Patients Report", dump);
        // the weight of ten days ago has no result
        assertTrue(text, text.contains("ALPHA Pat1") && text.contains("wt=60@"));
    }

    @Test
    public void consultReportFlagsLateCd4OfCurrentPatients() throws Exception {
        // Alpha's and Charlie's CD4 results are 240 days old, Bravo's 30. Only Alpha should be
        // flagged late, since Charlie died and is expected to be left out entirely.
        File dump = TestSupport.dump(tmp.newFile("consult.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), patient("2", "Bravo", "active_arvs"), patient("3", "Charlie", "died"),
            obs("1", "cd4", -240, "res", "300"), obs("2", "cd4", -30, "res", "310"), obs("3", "cd4", -240, "res", "320")});
        String text = report(tmp.newFolder("out"), "Consult Report", dump);
        assertTrue(text, between(text, "ALPHA", "BRAVO").contains("late CD4 300"));
        String bravo = between(text, "BRAVO", "Corrections");
        // Bravo's section runs to Corrections, so the absence of late covers everything printed
        // for Bravo.
        assertTrue(bravo, bravo.contains("310") && !bravo.contains("late"));
        assertFalse(text, text.contains("CHARLIE"));
    }

    @Test
    public void tracRegisterReportGroupsCurrentPatientsByArvStartMonth() throws Exception {
        String text = sample("Trac Register Report");
        String oct05 = between(text, "Started ARVs between 1Oct05 and 31Oct05", "Corrections");
        assertTrue(oct05, oct05.contains("P007 NIYONZIMA"));
        assertTrue(oct05, oct05.contains("65 @15Janv06 66 @15Juin06 68 @20Nov26 120 @1Fevr06 350 @1Oct26"));
        assertFalse(text, text.contains("KAMANZI")); // abandoned, started in Sep05
    }

    @Test
    public void incentiveReportPaysEachAgentForTheirGroup() throws Exception {
        String text = sample("Incentive Report");
        // 8000 for the first patient, 3000 for the next, 2000 for TB
        String group = between(text, "Kirehe 10 Primes", "Corrections");
        assertTrue(group, group.contains("Total payout= 13000") && group.contains("MUKESHIMANA") && group.contains("RHZE"));
        // Kirehe 12's expected total equals the first-patient amount alone.
        assertTrue(text, between(text, "Kirehe 12 Primes", "Corrections").contains("Total payout= 8000"));
        assertFalse(text, text.contains("KAMANZI")); // abandoned
    }

    @Test
    public void historyReportShowsBaselineWeightsByGroup() throws Exception {
        // Spaces are removed, not squeezed, so the expected strings below are written run
        // together.
        String text = sample("History Report").replace(" ", "");
        assertTrue(text, between(text, "Kirehe11", "Kirehe12").contains("BIZIMANASamuelP00914@2006-01-15D4T/3TC/NVP"));
        // No end marker is used here: the check searches everything from the first Kirehe12
        // onward.
        assertTrue(text, text.substring(text.indexOf("Kirehe12")).contains("KAMANZIPierreP011"));
    }

    /** ALPHA is five, BRAVO an adult in a PMTCT group, CHARLIE an adult in a Pedi group. */
    private File groupsDump() throws Exception {
        // The year of the day 5 × 366 = 1830 days ago; only the year is kept, since the by field
        // holds a birth year.
        String childYear = TestSupport.day(-5 * 366).substring(0, 4);
        return TestSupport.dump(tmp.newFile("groups.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs", "by", childYear), patient("2", "Bravo", "active_arvs", "tg", "PMTCT 2"),
            patient("3", "Charlie", "active_arvs", "tg", "Pedi 3")});
    }

    @Test
    public void pedReportListsChildrenAndPediGroups() throws Exception {
        // Charlie is an adult and is expected under his Pedi group's heading. Alpha is a child in
        // plain group 1 and is expected under peds in other groups. Bravo, an adult in a PMTCT
        // group, should appear in neither.
        String text = report(tmp.newFolder("out"), "Ped Report", groupsDump());
        assertTrue(text, between(text, "Site1 Pedi 3 [Back", "Corrections").contains("CHARLIE"));
        assertTrue(text, between(text, "Site1 peds in other groups [Back", "Corrections").contains("ALPHA"));
        assertFalse(text, text.contains("BRAVO"));
    }

    @Test
    public void pmtctReportListsPmtctGroups() throws Exception {
        // Only Bravo's group is named PMTCT, so Alpha and Charlie must be absent.
        String text = report(tmp.newFolder("out"), "PMTCT Report", groupsDump());
        assertTrue(text, between(text, "Site1 PMTCT 2", "Corrections").contains("BRAVO Pat2"));
        assertFalse(text, text.contains("ALPHA"));
        assertFalse(text, text.contains("CHARLIE"));
    }
}
