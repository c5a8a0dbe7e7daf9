/*
 * Builds a landscape PDF that lists data exceptions, for all sites or for one site. addToPdf
 * drives the whole run: it runs the maker, computes exceptions and writes the title lines. It then
 * calls init to fix the exception types, and addOverview to print per-site count tables in chunks
 * of type columns. createGroupings sets the patient groups, and addLists runs twice, first writing
 * a link index and then the titled patient tables those links jump to. init must run before
 * addOverview and addLists, since both read types; allSites repeats the run for each site into its
 * own file.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.exceptions.EmrException;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

/** A PDF report of all exceptions in a dataset */
public class ExceptionReport extends SubsetReport {
	

    /**
     * Maximum number of exception-type columns in one overview table; it is also the divisor for
     * table width, so a full table spans 100 percent.
     */
    public static int NUM_PER_TABLE = 12;
    /**
     * Info-map key under which addLists records each patient's exception abbreviations; the "type"
     * column in mycolumns reads it back.
     */
    public static String ETYPE = General.checkKey("etype");

    protected static String currentKey = null;
    /**
     * When true, createGroupings splits every group by treatment status.
     */
    public static boolean sepByStatus = false;
    /**
     * When true, addLists writes one list per group covering every exception type, instead of one
     * list per group and type.
     */
    public static boolean combineTypes = true;
		

	/**
	 * Column layout handed to Utils.makeColumns in the constructor; each row ends with a relative
	 * width string, and rows with several keys carry a header text before it, with "\n" breaking
	 * header lines.
	 */
	private String[][] mycolumns = {
        { General.SITE_ABBR, General.USER_ID, "Site ID", "1" },
        { General.LAST_NAME, General.FIRST_NAME, "Name", "1.1" },
		{ General.ID, ".6"},
		{ General.AGE, ".4"},
		{ General.SEX, ".4"},
	{General.HIV_POSITIVE_P, ".4"},
		{ General.UMUDUGUDU, General.CELL, General.SECTOR, General.DISTRICT, General.PROVINCE, "Umudugudu,Cell,\nSector,District,\nProvince", "2"},
	{RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE,  RepDev.BOLD, Hiv.LAST_HEIGHT_VALUE, Hiv.LAST_HEIGHT_DATE,
			RepDev.BOLD, General.LAST_BMI_VALUE,
			"weight\nweight dt\nheight\nheight dt\nbmi","1.5"},
	{RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT+"\n(result,\ndate)",".9"},
	{TB.LAST_TB_REGIMEN_VALUE,  TB.LAST_TB_REGIMEN_DATE, "TB \n(current regimen,\nTB start date)","1.8"},
	{Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV +"\n(current regimen,first start date)","1.7"},
        { Hiv.TREATMENT_STATUS, "1.4" },
        { Hiv.TREATMENT_GROUP, "1"},
        { TB.TB_GROUP, "1"},
		{ General.LAST_OUTCOME_VALUE, General.LAST_OUTCOME_DATE, 
			"outcome", "1"},
		{ General.DEATH_ANY, General.DEATH_DATE, "Death" , ".7"},
        { ETYPE, "type", "2" },
        { "Comment", "2" },
        };

    /**
     * Null means the report covers all sites; otherwise it restricts the data and names the output
     * file.
     */
    private String siteName = null;


    /**
     * Caller-chosen exception types; when null, init derives the types from the computed
     * exceptions.
     */
    private List exceptionTypes = null;
    /**
     * Exception types actually reported; init sets it and addOverview and addLists read it.
     */
    List types;

	/** Creates a report covering all sites */
    public ExceptionReport() {
		super();
        this.columns = Utils.makeColumns(mycolumns);
        sepByGroups = true;
        addLinks = true;
        addTopLinks = true;

    }


    /**
     * Report limited to one site; addToPdf adds a site constraint for this name.
     */
    public ExceptionReport(String siteName) {
        this();
        this.siteName = siteName;
	}


	
	public String getName() {
		return "Exception Report";
	}

		/**
		 * A site "S1" gives "exceptions.S1"; no site gives "exceptions".
		 */
		public String getFilename() {
            if (siteName == null)
                return "exceptions";
            else
                return "exceptions." + siteName;
        }
	

	/** Gets the page size that will be used; by default this is A4 landscape.
		can override in subclasses to change the size */
	public Rectangle getPageSize() { return PageSize.A4.rotate(); }


    public void setExceptionTypes(List exceptionTypes) {
        this.exceptionTypes = exceptionTypes;
    }


       /**
        * Ignores the key and left-aligns every cell.
        */
       protected void setAlign(PdfPCell cell, String key) {
           cell.setHorizontalAlignment(Element.ALIGN_LEFT);
       }

    
    /**
     * Uses Utils.copyList of exceptionTypes when that is set; otherwise builds types from the type
     * of each exception the maker computed, passed through Utils.addIf.
     */
    public void init(ReportMaker maker) {
        System.out.println("exceptionTypes: " + exceptionTypes);
        if (exceptionTypes != null) {
            types = Utils.copyList(exceptionTypes);
        }
        else {
            List rows = maker.getRows();
            List exceptions = maker.getExceptions();
            types = new ArrayList();
            Iterator k = exceptions.iterator();
            while (k.hasNext()) {
                EmrException e = (EmrException) k.next();
                EmrExceptionType type = e.getType();
                Utils.addIf(type, types);
                Map info = e.getInfo();
            }
        }
    }


       /** Add some info about the report to the PDF */
	public void addOverview(ReportMaker maker) {
        try {

            List rows = maker.getRows();
            List exceptions = maker.getExceptions();

            // Number of overview tables, rounded up: 30 types give ceil(30/12.0) = 3 tables.
            int numTables = (int) Math.ceil(((double) types.size()) / NUM_PER_TABLE);

            Utils.enumerateList(types);

            int i;
            for (i = 0; i < numTables; i++) {
                List tableTypes = new ArrayList();
                // Chunk bounds; with 30 types the third table covers indexes 24 to 29.
                int start = i * NUM_PER_TABLE;
                int end = Math.min(types.size(), start + NUM_PER_TABLE);
                for (int j = start; j < end; j++) tableTypes.add(types.get(j));

                // Each table has one row per site value in rows and one count column per type in
                // this chunk.
                Tabulation alertOverview = ExceptionTabulation.makeSimple(maker, rows, tableTypes, false);
                alertOverview.compute(exceptions);
                PdfPTable aTable = alertOverview.toPdfTable(maker);
                // A partial chunk gets a narrower table so columns keep the same width: 6 types
                // give round(100*6/12) = 50 percent.
                int wp = (int) Math.round(100. * tableTypes.size()/NUM_PER_TABLE);
                aTable.setWidthPercentage(wp);
                document.add(aTable);
                addCentered("\n", font14);
                System.out.println("\n$$$ "+ start + "  "  + end);
                Utils.enumerateList(tableTypes);

            }

        }
        catch (Exception e) {
            // Errors are printed and swallowed, so the rest of the report is still written.
            System.out.println("error in addOverview for Exception report: " + e);
            e.printStackTrace();
        }


    }


    /**
     * Keeps the parent's groupings and drops groupingLinks; with sepByStatus, every group is
     * crossed with every treatment status found in the static rows.
     */
    protected void createGroupings(ReportMaker maker) {
        super.createGroupings(maker);
        groupingLinks = null;
        if (sepByStatus) {
            List rows = maker.getStaticRows();
            List statuses = Utils.uniqueValues(rows, Hiv.TREATMENT_STATUS);
            List newGroups = new ArrayList();
            Iterator i = groupings.iterator();
            while (i.hasNext()) {
                Constraint group = (Constraint) i.next();
                Iterator j = statuses.iterator();
                while (j.hasNext()) {
                    String v = (String) j.next();
                    // A status without a value still becomes its own group, named "no status".
                    String name = Utils.hasValue(v) ? "status= "+v : "no status";
                    Constraint status = new ValueConstraint(Hiv.TREATMENT_STATUS, v, name);
                    Constraint newGroup = new MultiConstraint(group, status, group.getName()+", "+status.getName());
                    newGroups.add(newGroup);
                }
            }
            // Crossing can create empty groups, for example 2 groups and 3 statuses give 6
            // candidates; only those matched by at least one static row are kept.
            List okGroups = new ArrayList();
            i = newGroups.iterator();
            while (i.hasNext()) {
                Constraint group = (Constraint) i.next();
                if (Utils.anyMatches(rows, group)) okGroups.add(group);
            }
            groupings = okGroups;
        }
    }



    public void addLists(ReportMaker maker) {
        addLists(maker, false, false);
    }

       /**
        * With onlyLinks it writes one goto link per list, showing its match count; otherwise it
        * writes the title, an anchor and the patient table. Both passes in addToPdf use
        * onlyNonEmpty over the same data, so the T numbers and labels of the links line up with
        * the anchors written later.
        */
       private void addLists(ReportMaker maker, boolean onlyLinks, boolean onlyNonEmpty) {
           try {
            List rows = maker.getRows();
            List exceptions = maker.getExceptions();
            int count = 0;
            Iterator i = groupings.iterator();

            while (i.hasNext()) {
                Constraint group = (Constraint) i.next();
                // With combineTypes the inner loop goes over Utils.makeList(null) rather than
                // types; the title and getLabel both accept a null type, giving one list per
                // group.
                List myTypes = combineTypes ?  Utils.makeList(null) : types;
                Iterator j = myTypes.iterator();
                while (j.hasNext()) {
                    EmrExceptionType type = (EmrExceptionType) j.next();
                            
                List matches = new ArrayList();
                Iterator k = exceptions.iterator();
                while (k.hasNext()) {
                    EmrException e = (EmrException) k.next();
                    EmrExceptionType t = e.getType();
                    Map m = e.getInfo();
                    // Types are compared by identity, so a match needs the very object held in
                    // types.
                    if ((combineTypes || type == t) && group.satisfies(m)) {
                        String error = (String) m.get(ETYPE);
                        if (error == null) error = "";
                        // The info map is changed in place and addLists runs twice over the same
                        // exceptions; this check keeps an abbreviation from being appended again,
                        // so "A" then "B" yields "A;B" once.
                        if (error.indexOf(t.abbr) == -1) {
                            if (Utils.hasValue(error)) error += ";";
                            error += t.abbr;
                        }
                        m.put(ETYPE, error);
                        // The exception is tagged in ETYPE even when its type keeps it out of the
                        // patient lists.
                        if (t.includePatientLists()) matches.add(m);
                    }
                }

                // Skipped lists do not advance count, so numbering has no gaps.
                if (onlyNonEmpty && matches.size() <= 0) continue;

                ++count;
                            String title = "T"+count + ": "+ group.getName() + " --  ";
                            if (type != null) title += type.description;
                            // The same label is built in both passes, so a link from the first
                            // pass jumps to the anchor chunk written in the second.
                            String label = getLabel(group, type);
                if (onlyLinks) {
                    addGotoLink(title + " ("+matches.size()+")", label,Color. blue, font12);
                }
                else {
                    addCentered(title, font18);
                    addLeft("\n", font2);
                    Chunk dest = new Chunk(" ");

                    dest.setLocalDestination(label);
                    document.add(dest);

                    addTable(maker, group, matches);
                    if (addPageBreaks) document.newPage();
                }
            }
               }
        }

        catch (Exception e) {
            System.out.println("error in addLists in writing Exception report: " + e);
            e.printStackTrace();
        }
		}

        /**
         * Order matters: the site constraint is set before makeReport, and exceptions are computed
         * on the resulting rows before init reads them.
         */
        public void addToPdf(ReportMaker maker, PdfWriter writer) {

            if (Utils.hasValue(siteName))
                maker.addStaticConstraint(new ValueConstraint(General.SITE, siteName, siteName));

            maker.makeReport();
            maker.computeExceptions(maker.getRows());

            try {

                writer.setPageEvent(new ExcEndPage());

                Chunk top = new Chunk(" ");
                // Anchor at the document top, the target of the top links the constructor enables
                // through addTopLinks.
                top.setLocalDestination(Utils.getTopLabel());
                addLeft(top, font2);

                addCentered(maker.getProgramName(), font18);

                String siteText = (siteName == null ? "" : siteName);
                addCentered(siteText + " Exception Report  " + Utils.getDateString(), font18);

                // A single-site report leaves extra space under the title.
                if (Utils.hasValue(siteName)) addCentered("\n\n\n", font18);
                else addCentered("\n", font12);

                init(maker);

                addOverview(maker);
                document.newPage();
                writer.setPageEvent(new ExcEndPage());
                createGroupings(maker);
                // The first pass writes the link index; the second, on a new page, writes the
                // lists those links point to.
                addLists(maker, true, true);
                document.newPage();
                addLists(maker, false, true);
            }
            catch (Exception e) {
                System.out.println("error writing Exception report: " + e);
                e.printStackTrace();
            }

        }



        /**
         * Anchor label: an "abbr:" prefix only when a type is given, then the group name; type
         * abbr "W" and group "G1" give "W:G1".
         */
        public static String getLabel(Constraint c, EmrExceptionType type) {
            String s = "";
            if (type != null) s += type.abbr + ":";
            s += c.getName();
            return s;
        }

        /**
         * Returns null for a null ID; otherwise every computed exception whose INTERNAL_ID_KEY
         * text Utils.stringToInt turns into an equal Integer, which is an empty list when none
         * match.
         */
        public static List getExceptionsFor(ReportMaker maker, Integer ID) {
            if (ID == null) return null;
            List matches = new ArrayList();
            Iterator i = maker.getExceptions().iterator();
            while (i.hasNext()) {
                EmrException e = (EmrException) i.next();
                String eID = (String) e.getInfo().get(ReportMaker.INTERNAL_ID_KEY);
                Integer j = Utils.stringToInt(eID);
                if (ID.equals(j)) matches.add(e);
            }

            return matches;

        }

    public static void allSites(ReportMaker maker, String directory) {
        allSites(maker, directory, null);
    }
        /**
         * Builds the maker's data once to get the site names, then writes and opens one report per
         * site; the filename is appended directly to directory, so directory needs its own
         * trailing separator.
         */
        public static void allSites(ReportMaker maker, String directory, List exceptionTypes) {
        maker.makeReport();
        List siteNames = Utils.copyList(maker.getOutputSiteNames());
        System.out.println("Sites: " + siteNames);
        Iterator i = siteNames.iterator();
        while (i.hasNext()) {
            String site = (String) i.next();
            System.out.println("site: " + site);
            ExceptionReport r = new ExceptionReport(site);
            if (exceptionTypes != null) r.setExceptionTypes(exceptionTypes);
            String filename = r.generateReport(maker, directory);

            Utils.openPDF(directory + filename);
            // Each addToPdf adds a site constraint to the shared maker, and this clears the
            // constraints before the next site.
            maker.clearConstraints();
        }
    }
    

 

}
