/*
 * Builds a PDF report of the rows selected by an optional constraint, one table per group, where a
 * group is the whole set, a site, or a group value within a site. addToPdf fixes the call order:
 * title, init (adds the constraint and builds the rows), overview, addLinks (which also runs
 * createGroupings), addTables, then addToc. The groupings list made by createGroupings is what
 * both the links and the tables iterate, and the toc list filled by addTables is only written by
 * addToc, so that order must hold. The static addPset and addPatientSets write one such subset per
 * constraint into a caller's document.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reports.keys.General;
import reports.keys.Hiv;

/**
 * writes data for a subset of the records.  the subset is defined by a constraint given at construction time.
 * options include:
 *  - a page break is introduced before each group of records.
 */
public class SubsetReport extends PdfOption {

    /**
     * A column whose spec includes this key shows a running row number (1, 2, 3, ...) that
     * continues across table splits, instead of a value from the row.
     */
    public static String COUNTER_COLUMN = "xxcounter";

    /**
     * Once a table piece holds this many rows it is written and a new table with a fresh header
     * row starts; with 500, rows 1 to 500 go in the first piece and row 501 opens the second.
     */
    static protected int maxPerTableBreak = 500;
    /**
     * When non-null, addTable writes the current table and adds no further rows as soon as the
     * current piece holds this many rows; null means no limit.
     */
    static private Integer maxPerTableStop = null;

    /**
     * Reset to 1 by toPdf and read by addTables when building table-of-contents entries.
     */
    public static int pageCount = 0;
    /**
     * Number of group links placed in one paragraph by addLinks before a new line of links starts.
     */
    static private int maxGroupLinksPerLine = 6;

    protected String title; // appears on the title page
    protected String pageTitle;

    protected boolean minimalOverview = false; // true if abbreviated overview format is to be used.

    /**
     * When true every data column is followed by its own empty "correction" column of the same
     * width, so getNumColumns doubles.
     */
    protected boolean checkcolumns = false; // adds an empty column in which to record corrections

    protected boolean addToc = false;
    protected boolean addLinks = false; // add links to the top of the document
    protected boolean addTopLinks = false; // add link to document top at end of group
    protected boolean addPageBreaks = true;
    protected boolean addPatientLinks = false;
    protected boolean addAgentLinks = false;
    /**
     * Number of table-of-contents entries joined into one line by addToc.
     */
    protected int tocPerLine = 5;
    protected int numBlanks = 0; // number of blank rows after the end of the data
    protected int numBlanksPerRow = 0; // number of blank lines added to each cell of data

    protected boolean doGroups = true; // create separate divisions by site.
    protected boolean sepByGroups = false; // create separate divisions using groupKey within sites.
    /**
     * Only consulted when sepByGroups is true.
     */
    protected boolean allowNullSite = true; // if true, rows with null site values will be reported on their own

    static public int cellFontSize = 10;

    /**
     * Filled by addTables, one entry per grouping, and written out by addToc afterwards.
     */
    private List toc = new ArrayList(); // list of strings giving table of contents

    /**
     * Constraints, one per table, filled by createGroupings; addTables draws a table for each in
     * list order.
     */
    List groupings = new ArrayList();
    List groupingLinks = null; // list of list of Constraints, giving groups gathered for display in links.
    /**
     * Added to the maker as a static constraint by setConstraints; null adds nothing, so all rows
     * are used.
     */
    private Constraint constraint;

    /**
     * Row key whose values split a site into separate groups when sepByGroups is true.
     */
    protected String groupKey = Hiv.TREATMENT_GROUP;

    public SubsetReport() {
    }

    public SubsetReport(String title, String pageTitle) {
        this(title, pageTitle, null);
    }

    /**
     * creates a subset report
     *
     * @param title
     * @param pageTitle
     * @param constraint on rows to be shown
     */
    public SubsetReport(String title, String pageTitle, Constraint constraint) {
        this.title = title;
        this.pageTitle = pageTitle;
        this.constraint = constraint;
    }

    /**
     * Must run before maker.makeReport so the built rows already respect the constraint; init
     * calls it first.
     */
    protected void setConstraints(ReportMaker maker) {
        if (constraint != null) {
            maker.addStaticConstraint(constraint);
        }
    }

    /**
     * Each inner array is passed to Utils.makeColumns; every entry ends with a number written as a
     * string.
     */
    private String[][] mycolumns = { {General.SITE_ABBR, Hiv.TREATMENT_GROUP, "","1"},
                                     {General.LAST_NAME,General.FIRST_NAME,"Name","2"},
                                     {General.AGE,".6"},
                                     {General.SEX,".6"},
                                     {Hiv.LAST_WEIGHT_DATE,Hiv.LAST_WEIGHT_VALUE,Hiv.WEIGHT+"\n(date,\nkgs)","1.3"},
                                     {Hiv.LAST_CD4COUNT_DATE,Hiv.LAST_CD4COUNT_VALUE,
                                      Hiv.CD4COUNT+"\n(date,\nresult)","1.3"},
                                     {Hiv.TREATMENT_STATUS,"1.3"},
                                     {Hiv.LAST_ARV_VALUE,Hiv.FIRST_ARV_DATE,Hiv.ARV,"3"}
                                     };

    /**
     * Default column layout; setColumns can replace it before tables are built.
     */
    protected ColumnSpec[] columns = Utils.makeColumns(mycolumns);

    protected static boolean doFooter = false;

    protected void addSubtitle() {
    }
    /**
     * breaks up the data per group in a consistent way.
     * always sets the instance variable groupings.  if sepByGroups is true, also sets groupingLinks to be
     * an inner list of Constraints for each site.  otherwise, each site gets
     * a list of its own.
     *
     * @param maker
     */
    protected void createGroupings(ReportMaker maker) {
       // Reset on every call; when doGroups is false it stays empty, which makes addLinks build
       // one link list per grouping instead.
       groupingLinks = new ArrayList();
       groupings.clear();
       if (!doGroups) {
           // One group named "all" holds every row.
           groupings.add(new NopConstraint("all"));
           return;
       }

       // get the list of site names.  if we don't separate by groups within sites, then each
       // site is its own division.
       List siteNames = maker.getOutputSiteNames();

       // Each site name from the maker, in its order, becomes one grouping and its own
       // single-entry link list.
       if (!sepByGroups) {
            for (Iterator i = siteNames.iterator(); i.hasNext(); ) {
                String siteName = (String) i.next();
                Constraint c = new ValueConstraint(General.SITE, siteName,siteName);
                groupings.add(c);
                groupingLinks.add(Utils.makeList(c));
            }
            return;
        }
        // separate groups
        // add null pointer for site name according to the variable allowNullSite.
        List siteNamesAll = Utils.copyList(siteNames);
        // The extra null entry stands for rows without a site value, matched at the row test below
        // by the absence of a value.
        if (allowNullSite) { siteNamesAll.add(null); }
        for (Iterator i = siteNamesAll.iterator(); i.hasNext(); ) {
            String siteName = (String) i.next();
            List groupNames = new ArrayList();
            boolean nullGroup=false;
            boolean nullSite=false;
            // Every row is scanned once per site entry; rows belonging to the site add their group
            // name, and a row with a blank group value sets nullGroup instead.
            for (Iterator rowIterator = maker.getRows().iterator(); rowIterator.hasNext(); ) {
                Map row = (Map) rowIterator.next();
                String site = (String) row.get(General.SITE);
                if ((siteName != null && siteName.equals(site)) || (siteName == null && !Utils.hasValue(site))) {
                   String groupName = (String) row.get(groupKey);
                   if (!Utils.hasValue(groupName)) {
                       nullGroup = true;
                   } else {
                       Utils.addIf(groupName,groupNames);
                   }
                }
            }
            groupNames = Utils.numberStringSort(groupNames);
            List inSite = new ArrayList();

            // The null site entry gets a "no site" constraint built with a false flag; a named
            // site gets a plain value match on General.SITE.
            Constraint siteConstraint = (siteName == null) ? new HasValueConstraint(General.SITE,"no site",false) :
                new ValueConstraint(General.SITE,siteName,"");
            for (Iterator groupIterator = groupNames.iterator(); groupIterator.hasNext(); ) {
                String groupName = (String) groupIterator.next();
                // The grouping name joins site and group, e.g. site "A" and group "2" give "A 2";
                // for the null site entry Java string joining gives "null 2". The name is both
                // link target and, by default, the destination label, so it must be unique.
                Constraint c = new MultiConstraint(siteConstraint,
                                                   new ValueConstraint(groupKey, groupName,""),
                                                   siteName+" "+groupName);
                groupings.add(c);
                inSite.add(c); // we also add it to the specific site group for links.
            }
            // Rows of this site with a blank group value get one extra grouping named like "A
            // no-group", placed after all named groups.
            if (nullGroup) {
                Constraint c = new MultiConstraint(siteConstraint,
                                                   new HasValueConstraint(groupKey, "",false),
                                                   siteName+" no-group");
                groupings.add(c);
                inSite.add(c);
            }
            // Added even when inSite is empty, so a site with no rows still gets an empty line of
            // links.
            groupingLinks.add(inSite);
        }
    }

    protected Tabulation makeSiteOverview(ReportMaker maker, List rows) {
        return GridTabulation.makeSiteOverview(rows, minimalOverview);
    }

    /**
     * Sorts by last name, then first name; toPdf installs it on the maker and addTables applies it
     * through maker.sortRows.
     */
    protected RowComparator getComparator() {
        return new RowComparator(General.LAST_NAME, General.FIRST_NAME);

    }

    public String toPdf(ReportMaker maker, String directory) {
        // Page numbering for the table of contents restarts with each PDF.
        pageCount = 1;

        maker.setComparator(getComparator());
        return super.toPdf(maker, directory);
    }

    protected void startGroup(ReportMaker maker, Constraint group, List rows) {
    }

    /**
     * called by addTable after the rows of the group have been added.
     * @param maker
     * @param group
     * @param rows
     */
    protected void endGroup(ReportMaker maker, Constraint group, List rows) {
    }

    protected void setCell(ReportMaker maker, PdfPCell c, Map row, String key) {
    }

    protected void setAlign(PdfPCell c, String key) {
        c.setHorizontalAlignment(Element.ALIGN_LEFT);
        c.setVerticalAlignment(Element.ALIGN_MIDDLE);
    }

    /**
     * Sets the local destination name of a group's table; links in addLinks jump to
     * group.getName(), so an override must produce the same string or those links lose their
     * target.
     */
    protected String groupToLabel(Constraint group) {
        return group.getName();
    }

    /**
     * add local page links to the top of the document.
     *
     * first makes the grouping according the special rules of the derived class.
     * @param maker
     */
    protected void addLinks(ReportMaker maker) {
        // Runs even when addLinks is false because addTables relies on the groupings it sets.
        createGroupings(maker);

        if (addLinks) {
            // With doGroups false, groupingLinks is empty here, so the links become a single list
            // holding the "all" group.
            if (groupingLinks == null || groupingLinks.isEmpty()) {
                groupingLinks = new ArrayList();
                for (Iterator i = groupings.iterator(); i.hasNext(); ) {
                    groupingLinks.add(Utils.makeList(i.next()));
                }
            }

            for (Iterator i = groupingLinks.iterator(); i.hasNext(); ) {
                List links = (List) i.next();
                Paragraph p = new Paragraph();
                addLeft("\n",font10);
                // Counts links in the current paragraph; after the sixth the paragraph is written,
                // a small spacer follows only if more links remain, and counting restarts. Eight
                // links give a line of six, a spacer, and a line of two.
                int perLineCount = 1;
                for (Iterator j = links.iterator(); j.hasNext(); ) {
                    Constraint group = (Constraint) j.next();
                    Chunk chunk = new Chunk(group.getName(),font9);
                    chunk.setUnderline(Color.green,3,0,-5,0,PdfContentByte.LINE_CAP_ROUND);
                    chunk.setLocalGoto(group.getName());
                    p.add(chunk);
                    Chunk space = new Chunk("    ",font9);
                    p.add(space);
                    if (perLineCount == maxGroupLinksPerLine) {
                        addLeft(p);
                        if (j.hasNext()) {
                            addLeft("\n\n",font2);
                        }
                        perLineCount = 1;
                        p = new Paragraph();
                    } else {
                        perLineCount++;
                    }

                }
                // Writes whatever is left in the last paragraph, which holds fewer than six links
                // and may hold none.
                if (perLineCount > 0) {
                    addLeft(p);
                }
            }
        }
    }

    public void setColumns(ColumnSpec[] columns) {
        this.columns = columns;
    }

    protected PdfPTable initTable(ReportMaker maker) {
        return initTable(maker,null);
    }

    /**
     * Returns null if any step throws. With a title the table has two header rows (a title cell
     * spanning all columns, then the column headings); without one, only the headings repeat as
     * the header.
     */
    protected PdfPTable initTable(ReportMaker maker, String title) {
        try {
            int numColumns = getNumColumns();
            PdfPTable table = new PdfPTable(numColumns);
            if (Utils.hasValue(title)) {
                table.setHeaderRows(2);
            } else {
                table.setHeaderRows(1);
            }
            table.setWidthPercentage(100);
            // With checkcolumns each width is repeated so each correction column matches its data
            // column: widths {1, 2} become {1, 1, 2, 2}.
            float[] widths = new float[columns.length]; // set according to the widths in columns
            for (int i=columns.length; i-->0; ) {
                widths[i] = columns[i].getWidth();
            }
            if (widths != null) {
                if (!checkcolumns) {
                    table.setWidths(widths);
                } else {
                    float[] doubled = new float[widths.length*2];
                    for (int i=0; i != widths.length; i++) {
                        doubled[i*2] = widths[i];
                        doubled[i*2+1] = widths[i];
                    }
                    table.setWidths(doubled);
                }
            }
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);

            // add heading
            if (Utils.hasValue(title)) {
                PdfPCell cell = new PdfPCell(new Paragraph(title));
                cell.setColspan(numColumns);
                table.addCell(cell);
            }
            // specialAddHeader may supply its own heading cell; otherwise the maker's attribute
            // name for the column key is used. A "correction" heading follows each column when
            // checkcolumns is set, keeping the header width equal to getNumColumns.
            for (int i = 0; i<columns.length; i++) {
                if (!specialAddHeader(table, i)) {
                    table.addCell(new Paragraph(maker.getAttributeName(columns[i].getKeyName()),bold));
                }
                if (checkcolumns) {
                    table.addCell(new Paragraph("correction",bold));
                }
            }
            return table;
        } catch (Exception e) {
            System.out.println("error adding table in "+getName());
            e.printStackTrace();
        }
        return null;
    }

    protected boolean shouldAddRow(Map row) {
        return true;
    }

    protected boolean specialAddHeader(PdfPTable table, int column) {
        return false;
    }

    protected boolean specialAdd(PdfPTable table, Map row, int column) {
        return false;
    }

    protected boolean specialAddTo(Paragraph p, Map row, int column) {
        return false;
    }

    protected Color getFontColor(PdfPTable table, Map row, int column) {
        return Color.black;
    }

    protected int getCellFontSize(PdfPTable table, Map row, int column) {
       return cellFontSize;
    }

    protected int getNumColumns() {
        return (checkcolumns) ? columns.length*2 : columns.length;
    }

    /**
     * add a single table to a page.
     * @param maker
     * @param group
     * @param rows
     */
    protected void addTable(ReportMaker maker, Constraint group, List rows) {
        addTable(maker,group,rows,null);
    }

    /**
     * add a single table to a page.
     * @param maker
     * @param group
     * @param rows
     * @param title
     */
    protected void addTable(ReportMaker maker, Constraint group, List rows, String title) {
        try {
            // rowCount numbers rows for the counter column across the whole group, while count
            // tracks rows in the current table piece.
            int rowCount = 1;
            int numColumns = getNumColumns();
            PdfPTable table = initTable(maker,title);
            int count = 0;
            boolean stop = false;

            // Rows are filtered by the group and shouldAddRow first, so startGroup and endGroup
            // receive only the rows actually shown.
            List goodRows = new ArrayList();
            for (Iterator rowIterator = rows.iterator(); rowIterator.hasNext(); ) {
                Map row = (Map) rowIterator.next();
                if (group.satisfies(row) && shouldAddRow(row)) {
                    goodRows.add(row);
                }
            }
            startGroup(maker,group,goodRows);
            for (Iterator rowIterator = goodRows.iterator(); rowIterator.hasNext(); ) {
                Map row = (Map) rowIterator.next();
                if (stop) { continue; }

                if (maxPerTableStop != null && count == maxPerTableStop.intValue()) {
                    document.add(table);
                    stop = true;
                    break;
                }
                // The post-increment compares before counting: with a break of 500, when the 501st
                // row arrives count is 500, the full table is written, a new untitled table is
                // started, and count becomes 1 for this row.
                if (count++ == maxPerTableBreak) {
                    document.add(table);
                    table = initTable(maker);
                    count = 1; // the current row goes into the new table
                }
                // If specialAdd handles a column it skips everything below, including the empty
                // correction cell, so with checkcolumns it must add both cells itself to keep the
                // rows aligned.
                for (int column = 0; column < columns.length; column++) {
                    if (specialAdd(table, row, column)) {
                        continue;
                    }
                    String gotoLabel = null;
                    // Name columns link to a patient label and accompanying-person columns to an
                    // agent label, each only when its flag is on.
                    if (addPatientLinks && columns[column].includesKey(General.LAST_NAME)) {
                         gotoLabel = Utils.getPatientLabel(row);
                    } else if (addAgentLinks && columns[column].includesKey(Hiv.ACCOMP_LAST_NAME)) {
                        gotoLabel = Utils.getAgentLabel(row);
                    }
                    int size = getCellFontSize(table,row,column);
                    Paragraph p = null;
                    if (columns[column].includesKey(COUNTER_COLUMN)) {
                        p = new Paragraph(""+(rowCount++),font9);
                    } else {
                        p = columns[column].getValue(row,size,getFontColor(table,row,column),gotoLabel,Color.black);
                    }
                    specialAddTo(p,row,column);
                    // Adds numBlanksPerRow extra blank lines inside each data cell, leaving room
                    // for handwritten notes.
                    for (int i = numBlanksPerRow; i-- > 0;) {
                        p.add(new Paragraph("\n ",font9));
                    }
                    PdfPCell cell = new PdfPCell(p);
                    setCell(maker, cell, row, columns[column].getKeyName());
                    setAlign(cell, columns[column].getKeyName());
                    table.addCell(cell);
                    if (checkcolumns) {
                        table.addCell(""); // empty cell for correcting
                    }
                }
            }
            // Each blank row fills all numColumns cells so the table stays rectangular.
            for (int i=0; i != numBlanks; i++) {
                for (int j=numColumns; j-->0; ) {
                    table.addCell(" \n\n");
                }
            }
            // count is zero only when no rows were added, so an empty group writes no table, and
            // its blank rows are not written either.
            if (count > 0) {
                document.add(table);
            }
            addLeft("\n",font14);
            // Links back to the destination placed on the title page by addTitle.
            if (addLinks || addTopLinks) {
                Chunk back = new Chunk("[Back to top]");
                back.setUnderline(new Color(255,0,0),3,0,-5,0,PdfContentByte.LINE_CAP_ROUND);
                back.setLocalGoto(Utils.getTopLabel());
                addLeft(back,font12);
            }
            endGroup(maker,group,goodRows);
            return;
        } catch (Exception e) {
            System.out.println("error adding table in "+getName());
            e.printStackTrace();
        }
    }

    public void init(ReportMaker maker) {
        // Constraints go in before makeReport so the rows reflect them; attribute names are set
        // before any header is built from them.
        setConstraints(maker);

        maker.setAttributeName(Hiv.LAST_WEIGHT_VALUE,"kgs");
        maker.setAttributeName(Hiv.TREATMENT_GROUP,"Gr");
        maker.setParameter("report_type","alls");
        maker.makeReport();
    }

    public void addTitle(ReportMaker maker) {
        try {
            Chunk top = new Chunk(" ");
            // This anchor is the target of every "[Back to top]" link.
            top.setLocalDestination(Utils.getTopLabel());
            addLeft(top, font2);

            addCentered(maker.getProgramName(), font18);

            // A null title leaves just the date string.
            String titleString = (title == null) ? "" : title+" ";
            titleString+=Utils.getDateString();
            addCentered(titleString,font18);
            addSubtitle();
            addCentered("\n",font8);
      } catch (Exception e) {
          System.out.println("error writing "+getName());
          e.printStackTrace();
      }
    }

    public void addOverview(ReportMaker maker) {
        // add overview
        try {
            maker.makeReport();
            List rows = maker.getRows();
            Tabulation siteOverview = makeSiteOverview(maker, rows);
            // An override of makeSiteOverview may return null, in which case no overview table is
            // written.
            if (siteOverview != null) {
                siteOverview.compute(rows);
                document.add(siteOverview.toPdfTable(maker));
            }
        } catch (Exception e) {
            System.out.println("error writing "+getName());
            e.printStackTrace();
        }
    }

    /**
     * returns the title shown above the group's table, or null for none.
     * @param group
     * @return
     */
    protected String getPageTitle(Constraint group) {
        return group.getName();
    }

    protected void addTables(ReportMaker maker) {
        addTables(maker,null);
    }

    protected void addTables(ReportMaker maker, String title) {
        try {
            // Rows are sorted once with the comparator set by toPdf, then every grouping filters
            // the same list.
            maker.sortRows();
            List rows = maker.getRows();
            int lCount = 0;
            for (Iterator i = groupings.iterator(); i.hasNext(); ) {
                Constraint group = (Constraint) i.next();
                // Records the grouping name with the current page count, e.g. "A 2 .... p.1".
                if (addToc) { toc.add(group.getName()+" .... p."+pageCount); }
                Chunk dest = new Chunk(" ");
                dest.setLocalDestination(groupToLabel(group));
                // The page break comes before the destination so a link lands at the top of the
                // group's page.
                if (addPageBreaks) { document.newPage(); }
                document.add(dest);
                // A null title skips the heading; addPset relies on this.
                String pageTitle = getPageTitle(group);
                if (pageTitle != null) {
                    Chunk titleChunk = new Chunk(pageTitle+"\n");
                    addCentered(titleChunk,font18);
                    addCentered("\n",font6);
                }
                addTable(maker,group,rows,title);
                doFooter = true;
            }
        } catch (Exception e) {
            System.out.println("error writing "+getName());
            e.printStackTrace();
        }
    }

    /**
     * Must run after addTables, since the toc list is only filled there.
     */
    public void addToc(ReportMaker maker) {
        try {
            if (addToc) {
                document.newPage();
                doFooter = false;
                addCentered("Table of contents",font18);
                addLeft("\n\n",font12);
                for (Iterator i = toc.iterator(); i.hasNext(); ) {
                    String tocLine = "";
                    // Takes up to tocPerLine entries per line, each followed by a comma and
                    // spaces; with 5 per line, 7 entries give lines of 5 and 2.
                    for (int j=tocPerLine; j-->0; ) {
                        if (i.hasNext()) {
                            tocLine+=i.next();
                            tocLine+=",   ";
                        }
                    }
                    addLeft(tocLine,font12);
                }
            }
        } catch (Exception e) {
            System.out.println("error writing "+getName());
            e.printStackTrace();
        }
    }


    public void addToPdf(ReportMaker maker, PdfWriter writer) {
      try {
      addTitle(maker);

      init(maker);

      // The page event is registered only after the title and init, before the overview and
      // tables.
      writer.setPageEvent(new PedEndPage());

      addOverview(maker);

      addLinks(maker);
      addTables(maker);

      addToc(maker);
      } catch (Exception e) {
          System.out.println("error writing "+getName());
          e.printStackTrace();
      }
    }

    public String getName() { return "Subset Report"; }

    public static boolean addPset(ReportMaker maker, Document document, PdfWriter writer,
                                  Constraint constraint, String label
                                  ) {
      return addPset(maker,document,writer,constraint,label,null);
    }

    public static boolean addPset(ReportMaker maker, Document document, PdfWriter writer,
                                  Constraint constraint, String label, ColumnSpec[] columns
                                  ) {
      // The anonymous subclass returns null from getPageTitle so groups get no centered heading;
      // the subset name instead appears as the first header row of each table via the title passed
      // to addTables.
      SubsetReport report = new SubsetReport("","",constraint) {
            protected String getPageTitle(Constraint group) { return null; }
      };
      if (columns != null) {
          report.setColumns(columns);
      }
      // Writes into the caller's document, without page breaks between groups and with a
      // back-to-top link after each group.
      report.document = document;
      report.doGroups = true;
      report.addPageBreaks = false;
      report.addTopLinks = true;
      // Adds the subset constraint and builds the rows, so the tables show only this subset.
      report.init(maker);

      String titleString = constraint.getName();
      Chunk title = new Chunk(titleString+"\n\n");
      // The heading doubles as a local destination named by label, so other parts of the document
      // can link to each subset.
      title.setLocalDestination(label);
      PdfOption.addLeft(document,title,font18);

      // Called directly because addLinks, which normally triggers it, is not used here.
      report.createGroupings(maker);
      report.addTables(maker,titleString);

      // Always reports success; exceptions inside the report are printed rather than returned.
      return true;
    }

    public static Integer maxPatientSet = null;

    public static void addPatientSets(ReportMaker maker,
                                      Document document, PdfWriter writer,
                                      Map patientSets) {
      addPatientSets(maker,document,writer,patientSets,null);
    }

    public static void addPatientSets(ReportMaker maker,
                                      Document document, PdfWriter writer,
                                      Map patientSets, ColumnSpec[] columns) {
        Set keys = patientSets.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String label = (String) i.next();
            Constraint c = (Constraint) patientSets.get(label);
            // Constraints are cleared before each set so the previous subset's constraint does not
            // narrow the next one.
            maker.clearConstraints();
            boolean added = addPset(maker,document,writer,c,label,columns);
            // Starts a new page between subsets but not after the last; sets follow the map's key
            // iteration order.
            if (i.hasNext() && added)  {
                try {
                    document.newPage();
                } catch (Exception e) {
                    System.out.println("error in addPatientSets");
                    e.printStackTrace();
                }
            }
        }
    }
}
