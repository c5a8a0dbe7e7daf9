package reports;

import static org.junit.Assert.assertTrue;
import static reports.TestSupport.obs;
import static reports.TestSupport.patient;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Main2 indicator-table reports over their fixed 2006 periods, on examples/sample.tab and small dumps. */
public class PeriodReportsTest {
    /**
     * Deleted after each test, so one test's dumps and reports never reach another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Main2 on the sample with the report type and arguments; the PDF text, whitespace squeezed. */
    private String run(String type, String... more) throws Exception {
        // A new folder for every call, because TestSupport.report expects exactly one PDF below
        // the directory it is given.
        return TestSupport.report(tmp.newFolder(), type, TestSupport.SAMPLE, more);
    }

    @Test
    public void cdvCountsEnrolledAndArvPatientsBySexInOctober2006() throws Exception {
        // No period arguments are passed, so the report keeps its own fixed period, which the
        // counts below assume.
        String text = run("CDV Report");
        // all 12 seen by Oct 2006 (6 men, 6 women); 10 started ARVs before: 6 men, 4 women (not 6 and 8)
        assertTrue(text, text.contains("Enrolled by end of period [1] 6 6 12"));
        assertTrue(text, text.contains("sous ARV au debut de la periode [3] 6 4 10"));
    }

    @Test
    public void globalFundCountsNewArvStartsAndPregnanciesBy2006Month() throws Exception {
        String text = run("GlobalFund Report");
        // ARV starts 2006: ID 9 in Jan, 10 in Apr, 12 in May; first pregnancy: ID 2 in March
        assertTrue(text, text.contains("(# de femmes enceintes VIH (+)) [2] . . 1 1 . . . ."));
        assertTrue(text, text.contains("(Note: excludes ptme) [3] 1 . . 1 1 1 . 2 . . . ."));
    }

    @Test
    public void evanderCountsStartsRapidTestsAndStopsInItsPeriod() throws Exception {
        // Here the period is passed in, January through July 2006; the expected counts depend on
        // both ends.
        String text = run("Evander Report", "start_report=2006-01-01", "end_report=2006-07-31");
        // Jan-Jul 2006: ARV starts 9, 10, 12; first positive rapid tests 6, 12; off ARVs 4 (May), 5 (Jul)
        assertTrue(text, text.contains("Initiated ARVs during period [1] 3"));
        assertTrue(text, text.contains("First postive rapid test during period 2"));
        assertTrue(text, text.contains("Went off ARVs during period 2"));
    }

    @Test
    public void ptmeCountsOnlyThe2006Pregnancy() throws Exception {
        String text = run("PTME Report");
        // ID 2 was pregnant in March 2006; the 2026 pregnancies of 8 and 12 are after October 2006
        assertTrue(text, text.contains("First pregnancy before period [1] 1"));
        assertTrue(text, text.contains("First pregnancy by end of period [3] 1"));
    }

    @Test
    public void soinCliniqueCountsEnrolledAndArvPatientsByAgeAndSex() throws Exception {
        String text = run("SoinClinique Report");
        // Oct 2006: men 1,5,7,11; boy 9 (2-4), boy 3 and girl 10 (5-14); ARVs: all but 6 and 8
        assertTrue(text, text.contains("Hommes (>14 ans) 4 . 4 Non pregnant female adult (>14 ans) 5 . 5"));
        assertTrue(text, text.contains("Garcons (2-4 ans) 1 . 1 Garcons (5-14 ans) 1 . 1"));
        assertTrue(text, text.contains("All 12 . 12"));
        assertTrue(text, text.contains("Non pregnant female adult (>14 ans) 3 . 3"));
        assertTrue(text, text.contains("All 10 . 10"));
    }

    @Test
    public void soinCliniqueWritesChosenSectionsUnderTheirOwnLabels() throws Exception {
        // section picks which sections are written; the labels checked below come from the patient
        // lists that addPatientSets=y asks for.
        String text = run("SoinClinique Report", "section=2,3,9", "addPatientSets=y");
        // section 3 counts the same started-ARVs indicators for referred patients; section 2's patient lists keep its labels
        assertTrue(text, text.contains("Nombre cumule de personnes ayant demarre les soins aux ARV a ce site au dernier jour "
                + "du mois precedant ce rapport : Hommes (>14 ans)"));
        // section 9 without section 7: woman 4 stopped ARVs in May 2006, man 5 in July
        assertTrue(text, text.contains("Discontinued 1 1 2"));
    }

    @Test
    public void saprCountsStartsAndPatientsOnArvsAtEndBySexAndAge() throws Exception {
        String text = run("SAPR Report");
        // Apr-Sep 2006: girl 10 and woman 12 started; 4 died and 5 stopped, so 8 of 10 on ARVs at the end
        assertTrue(text, text.contains("Initiated ARVs during period [2] . Garcons (0-14 ans) . Hommes (>14 ans) . "
                + "Males of unknown age . Non pregnant female child (0-14 ans) 1 Non pregnant female adult (>14 ans) 1"));
        assertTrue(text, text.contains("On ARVs at end of period [4] . Garcons (0-14 ans) 2 Hommes (>14 ans) 3"));
        assertTrue(text, text.contains("On TB treatment during period . Hommes 2 Femmes . All 2"));
    }

    @Test
    public void itechCountsCurrentAndEverArvPatientsPerSite() throws Exception {
        // ITECH writes several PDFs into one folder, so TestSupport.report, which wants exactly
        // one, cannot be used; the files are told apart by name prefix.
        File dir = tmp.newFolder();
        TestSupport.main2(dir, "report_type=ITECH Report", "load=" + TestSupport.SAMPLE);
        String current = null, ever = null;
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String t = TestSupport.squeezed(files[i]);
            // If no file has a prefix, its text stays null, and the contains call below then
            // throws NullPointerException.
            if (files[i].getName().startsWith("ITECH.current.")) current = t;
            if (files[i].getName().startsWith("ITECH.ever.")) ever = t;
        }
        // on ARVs now: 1, 2 (pregnant in 2006), 3 at Rwinkwavu; 7, 9, 10, 12 at Kirehe; ever: also 4, 5, 11
        assertTrue(current, current.contains("Rwinkwavu IV: Soins ARV Juil2006 Aug2006 Sep2006 "
                + "Nombre total de personnes recevant le traitement (ARV et PTME + sites combines) 3 3 3"));
        assertTrue(current, current.contains("Femmes enceintes 1 1 1"));
        assertTrue(current, current.contains("all sites IV: Soins ARV Juil2006 Aug2006 Sep2006 "
                + "Nombre total de personnes recevant le traitement (ARV et PTME + sites combines) 7 7 7"));
        assertTrue(ever, ever.contains("(ARV et PTME + sites combines) 10 10 10 Hommes (>14 ans) 6 6 6"));
    }

    /** The text, white space squeezed, of the file in dir whose name starts with the prefix. */
    private static String startingWith(File dir, String prefix) throws Exception {
        File[] files = dir.listFiles();
        // Returns the first match, and File.listFiles gives no order, so a prefix should match
        // only one file.
        for (int i = 0; i < files.length; i++) if (files[i].getName().startsWith(prefix)) return TestSupport.squeezed(files[i]);
        throw new AssertionError("no " + prefix + "* in " + dir);
    }

    @Test
    public void itechCountsOnlyCurrentPatientsOnArvsAndOnlyAdultsAsWomen() throws Exception {
        // A birth year about ten years (3650 days) before today, which the assertions below count
        // among the girls 0-14. Only the year is kept, since "by" holds a year.
        String girl = TestSupport.day(-3650).substring(0, 4);
        // Patient 2 is a man born 1970 who died on a regimen with no stop date. Patients 1 and 3
        // keep the default sex F.
        File dump = TestSupport.dump(tmp.newFile("itech.tab"), new String[][] {
            patient("1", "LONG", "active_arvs"), obs("1", "arv", "2005-03-01", "arv", "D4T/3TC/NVP"),
            patient("2", "DEAD", "died", "sx", "M", "by", "1970"), obs("2", "arv", "2005-03-01", "arv", "D4T/3TC/NVP"),
            patient("3", "GIRL", "active_arvs", "by", girl), obs("3", "arv", "2006-02-01", "arv", "D4T/3TC/NVP")});
        File dir = tmp.newFolder();
        TestSupport.main2(dir, "report_type=ITECH Report", "load=" + dump);
        // Each prefix must match a file, or startingWith fails with the prefix in its message.
        String ever = startingWith(dir, "ITECH.ever."), current = startingWith(dir, "ITECH.current.");
        // the man died on ARVs (no stop date): not a current client; the girl is a child, not a woman
        assertTrue(ever, ever.contains("Hommes (>14 ans) 1 1 1 Femmes non enceintes 1 1 1 Femmes enceintes . . . "
                + "Garcons (0-14 ans) . . . Filles (0-14 ans) 1 1 1"));
        assertTrue(ever, ever.contains("depuis plus de 12 mois (ARV et PTME + sites combines) 1 1 1 Hommes (>14 ans) . . . "
                + "Femmes non enceintes 1 1 1"));
        assertTrue(current, current.contains("ITECH all sites IV: Soins ARV Juil2006 Aug2006 Sep2006 "
                + "Nombre total de personnes recevant le traitement (ARV et PTME + sites combines) 2 2 2 Hommes (>14 ans) . . ."));
    }
}
