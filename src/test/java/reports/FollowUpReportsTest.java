/*
 * Runs the follow-up reports on dumps whose dates are given as days before today, so the results
 * depend only on those offsets. The tests cover who is lost, months since last contact, current
 * patients off ARVs with CD4 under 200, and weight change since ARV start. between cuts one
 * section out of a report's text and is also used by DataCheckReportsTest.
 */
package reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;
import static reports.TestSupport.patient;
import static reports.TestSupport.report;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 reports that follow patients up against today: lost, last contact, low CD4, weight change. */
public class FollowUpReportsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The text from the first "from" up to the next "to" (or the end). */
    static String between(String text, String from, String to) {
        int start = text.indexOf(from);
        // Fails with the whole text in the message when the start marker is missing, instead of
        // cutting the text at -1.
        assertTrue(from + " in " + text, start >= 0);
        // The search for the end starts after the start marker, so a "to" inside the "from" text
        // is not taken; when there is no "to", the rest of the text is returned.
        int end = text.indexOf(to, start + from.length());
        return text.substring(start, end < 0 ? text.length() : end);
    }

    /** ALPHA last seen 200 days ago, BRAVO 10 days ago, DELTA (died) 200 days ago; all started ARVs 400 days ago. */
    private File contactDump() throws Exception {
        // The weights set the contact dates. 200 days is past the three-month mark and 10 days is
        // not, while patient 4's status is died.
        return TestSupport.dump(tmp.newFile("contact.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), patient("2", "Bravo", "active_arvs"), patient("4", "Delta", "died"),
            obs("1", "arv", -400, "arv", "AZT/3TC/NVP"), obs("1", "weight", -200, "res", "60"),
            obs("2", "arv", -400, "arv", "AZT/3TC/NVP"), obs("2", "weight", -10, "res", "60"),
            obs("4", "arv", -400, "arv", "AZT/3TC/NVP"), obs("4", "weight", -200, "res", "60")});
    }

    @Test
    public void lostReportListsCurrentArvPatientsUnseenForThreeMonths() throws Exception {
        String text = report(tmp.newFolder("out"), "Lost Report", contactDump());
        // Unseen for 200 days and still active, so listed.
        assertTrue(text, text.contains("ALPHA"));
        // Patient 2 was seen 10 days ago. Patient 4 has been unseen as long as patient 1 but has
        // died, so the status decides as well as the date.
        assertFalse(text, text.contains("BRAVO"));
        assertFalse(text, text.contains("DELTA"));
        assertTrue(text, text.contains("Site1 . . . . . 1 . . 1"));
    }

    @Test
    public void lastContactReportCountsStatusesAndMonthsSinceContact() throws Exception {
        String text = report(tmp.newFolder("out"), "Last Contact Report", contactDump());
        // The status counts cover all three patients: two active and one died.
        assertTrue(text, text.contains("active_arvs died Total Site1 2 1 3"));
        // only the two current patients: one seen within a month, one 6-9 months ago
        assertTrue(text, text.contains("Site1 1 . . . . 1 . . . 2"));
    }

    @Test
    public void lowCd4ReportListsCurrentPatientsOffArvsBelow200() throws Exception {
        // Each patient but patient 1 breaks a different rule: patient 2's CD4 is 350, patient 3 is
        // on ARVs, and patient 4 has died.
        File dump = TestSupport.dump(tmp.newFile("low.tab"), new String[][] {
            patient("1", "Alpha", "following"), patient("2", "Bravo", "following"),
            patient("3", "Charlie", "active_arvs"), patient("4", "Delta", "died"),
            obs("1", "cd4", -30, "res", "150"), obs("2", "cd4", -30, "res", "350"),
            obs("3", "cd4", -30, "res", "100"), obs("3", "arv", -60, "arv", "AZT/3TC/NVP"),
            obs("4", "cd4", -30, "res", "120")});
        String text = report(tmp.newFolder("out"), "LowCD4 Report", dump);
        assertTrue(text, text.contains("ALPHA Pat1"));
        // The listed row carries the result's date and its value.
        assertTrue(text, text.contains(TestSupport.day(-30) + " 150"));
        assertFalse(text, text.contains("BRAVO"));
        assertFalse(text, text.contains("CHARLIE"));
        assertFalse(text, text.contains("DELTA"));
    }

    @Test
    public void weightChangeReportTabulatesChangeSinceArvStart() throws Exception {
        // Both start ARVs 150 days ago with a baseline of 50 taken five days before. The last
        // weight, 30 days ago, comes 120 days after the start, which falls in the 3 - 6 months
        // row.
        File dump = TestSupport.dump(tmp.newFile("wt.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"), patient("2", "Bravo", "active_arvs"),
            obs("1", "arv", -150, "arv", "AZT/3TC/NVP"), obs("1", "weight", -155, "res", "50"), obs("1", "weight", -30, "res", "58"),
            obs("2", "arv", -150, "arv", "AZT/3TC/NVP"), obs("2", "weight", -155, "res", "50"), obs("2", "weight", -30, "res", "47")});
        String text = report(tmp.newFolder("out"), "Weight Change Report", dump);
        // four months on ARVs: one gained 8 kgs (5-10), one lost 3 (0-5)
        assertTrue(text, text.contains("3 - 6 months . 1 (50%) . 1 (50%) . . . 2 (100%)"));
    }

    @Test
    public void weightChangeReportHasARowForSevenToEightMonths() throws Exception {
        // ARVs start 240 days ago and the last weight is from 12 days ago: 228 days on ARVs, about
        // seven and a half months.
        File dump = TestSupport.dump(tmp.newFile("wt.tab"), new String[][] {
            patient("1", "Alpha", "active_arvs"),
            obs("1", "arv", -240, "arv", "AZT/3TC/NVP"), obs("1", "weight", -245, "res", "50"), obs("1", "weight", -12, "res", "58")});
        String text = report(tmp.newFolder("out"), "Weight Change Report", dump);
        // seven and a half months on ARVs: gained 8 kgs
        assertTrue(text, text.contains("7 - 8 months . 1 (100%) . . . . . 1 (100%)"));
    }
}
