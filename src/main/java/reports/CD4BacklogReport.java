/*
 * Builds a patient list of CD4 results read from tab-separated backlog files, without group
 * sections and with a minimal overview. add maps each file's columns onto report keys and appends
 * the rows to the maker's static rows. main loads three such files, sets the site on every row,
 * runs makeReport, then writes and opens the PDF. The static followupMode switch keeps only rows
 * with EMR ID "NONE" and CD4 up to 350, and turns on the inherited tables.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.RepDev;

public class CD4BacklogReport extends SubsetReport {

    public CD4BacklogReport() {
        sepByGroups = false;
        doGroups = false;
        // mycolumns is an instance field initializer, which Java runs before this constructor
        // body, so it is already set here.
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
    }

    /**
     * Static, so it applies to every instance and must be set before the report is generated.
     */
    public static boolean followupMode = false;   // change between routine entry and followup

    public static String TEST_NUMBER = General.checkKey("Test_number");
    public static String CD4_DATE = General.checkKey("cd4date");
    public static String CD4_VALUE = General.checkKey("cd4value");
    public static String EMR_ID = General.checkKey("emrid");
    public static String CELLULE = General.checkKey("cellule");
    public static String SECTEUR = General.checkKey("Secteur");
    public static String ENTERED_BY = General.checkKey("entered_by");
    

    /**
     * The last element of each entry is a relative width; for example, Comment gets 3 against 1
     * for Site.
     */
    private String[][] mycolumns = {
            {General.SITE_ABBR, "Site", "1"},
            {General.LAST_NAME, General.FIRST_NAME, "Name", "2"},
            {EMR_ID, "EMR ID", "1"},
            {General.AGE, ".6"},
            {General.SEX, ".6"},
            {CELLULE, SECTEUR, "Address", "1.5"},
            {RepDev.BOLD, CD4_VALUE, CD4_DATE, TEST_NUMBER, "CD4 (value,date,#)", "1"},
            {"Comment", "3"}
    };

    protected Tabulation makeSiteOverview(ReportMaker maker, List rows) {
        // Row entries come from the entered_by values in the rows; the In EMR column counts rows
        // whose EMR ID is not "NONE".
        Constraint[] people = GridTabulation.constraintsFromRows(rows, ENTERED_BY);
        List cols = new ArrayList();
        cols.add(new NopConstraint("Number"));
        cols.add(new NegConstraint(new ValueConstraint(EMR_ID, "NONE", ""), "In EMR"));
        GridTabulation tab = new GridTabulation(people, Utils.constraintsToCollectors(cols));
        tab.setTallyCols(true);
        tab.setTallyRows(false);
        return tab;
    }

    protected void setConstraints(ReportMaker maker) {
        if (followupMode) {
            maker.addStaticConstraint(new ValueConstraint(EMR_ID, "NONE", ""));
            // A null lower bound leaves only the upper limit of 350.
            maker.addStaticConstraint(new DoubleRangeConstraint(CD4_VALUE, null, new Double(350.), ""));
        }
    }

    protected void addTables(ReportMaker maker) {
        if (followupMode) super.addTables(maker);
    }

    public static void add(ReportMaker maker, String fname) {
        TabReader e = new TabReader(maker, fname);
        e.setSkip(new Integer(2));
        e.add(new TabMigrator(TEST_NUMBER, "Test_number"));
        e.add(new TabMigrator(General.LAST_NAME, "Nom"));
        e.add(new TabMigrator(General.FIRST_NAME, "Prenom"));
        e.add(new TabMigrator(General.BIRTH_YEAR, "birth_year"));
        e.add(new TabMigrator(General.SEX, "Sexe"));
        e.add(new TabMigrator(SECTEUR, "Secteur"));
        e.add(new TabMigrator(CELLULE, "Cellule"));
        e.add(new TabMigrator(EMR_ID, "EMR_ID"));
        e.add(new TabMigrator(CD4_VALUE, "CD4"));
        e.add(new TabMigrator(ENTERED_BY, "entered_by"));
        e.add(new TabDateMigrator(CD4_DATE, "CD4_date", TabDateMigrator.SYSTEM));
        // Rows from each call accumulate in the static rows, so the printed count is the running
        // total over all files added so far.
        e.addRows(maker, General.STATIC);

        System.out.println("Number rows: " + maker.getStaticRows().size());
    }

    public String getFilename() {
        return "cd4backlog";
    }

    public static String directory = "c:\\java\\test\\";

    public static void main(String[] args) {
        String dir = "c:\\Documents and Settings\\user\\My Documents\\data\\backlogcd4\\";
        ReportMaker maker = new ReportMaker();
        RowComparator sorter = new RowComparator(CD4_VALUE);
        sorter.setNumberString(true);
        maker.setComparator(sorter);
        add(maker, dir + "lab.backlog.backup..2006.11.17.tab");
        add(maker, dir + "embacklog.backup..2006.11.17.tab");
        add(maker, dir + "rosbacklog.backup..2006.11.17.tab");
        // The site is written onto each static row after loading and before makeReport runs.
        for (Iterator i = maker.getStaticRows().iterator(); i.hasNext();) {
            Map m = (Map) i.next();
            m.put(General.SITE, "Rwinkwavu");
        }
        maker.makeReport();
        CD4BacklogReport r = new CD4BacklogReport();
        System.out.println("@@ about to generateReport ");
        String filename = r.generateReport(maker, directory);
        System.out.println("opening " + directory + filename);
        Utils.openPDF(directory + filename);
    }
}
