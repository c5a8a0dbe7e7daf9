/*
 * Compares the rows of a base report maker (labelled "Excel") with those of a second maker
 * (labelled "EMR") site by site and writes the results into the PDF document it inherits. For each
 * site, addToPdf narrows both makers with a site constraint, rebuilds their rows and pairs
 * patients into matchHash in both directions. getMissing then uses those pairs to collect
 * unmatched rows and, through checkDifference, fills diffTables with field-by-field differences.
 * addToPdf lays out three sections per site: a side-by-side list of missing patients, the
 * difference tables and detail pages for patients missing from EMR. matchHash and diffTables are
 * shared state, rebuilt or cleared at the start of each site before getMissing runs.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reports.keys.General;
import reports.keys.Hiv;

// This class will compare two report makers and point out
//  a.) the patients in the first report maker not found in the second
//  b.) the differences between those that are found both places 
// NOTE: while looking for missing patients, the second report maker
// is additionally constrained by emrConstraint.

public class DiffReport extends PdfOption {

  // the base reporter 
  private ReportMaker base = null;

  // the equivalences to use when matching up patients
  private String[][] equivs;

  /**
   * getFilename appends "diff" to this value, so "pmtct" yields "pmtctdiff".
   */
  private String diffName;

  // the constraint on the "other" report defining the set 
  // of patients to compare against
  private Constraint emrConstraint;

  // the tables of differences between patients that ARE found in both
  private List diffTables = new ArrayList();

  // when printing out details of patients missing from the 
  // reporter after the first ("emr") just print these fields
  protected String[] detailColumns;

  /**
   * Only stores references; matchHash stays null until getMissing or addToPdf computes it.
   */
  public DiffReport(ReportMaker base,
                    String[][] equivs,
                    String diffName,
                    Constraint emrConstraint) {
    this.base = base;
    this.equivs = equivs;
    this.diffName = diffName;
    this.emrConstraint = emrConstraint;
  }

  /**
   * Writes one line per map to standard output as "last","first", with the quotes; a missing name
   * is printed as the text null by string concatenation.
   */
  public static void listNames(List maps) {
    Iterator i = maps.iterator();
    while (i.hasNext()) {
      Map map = (Map)i.next();
      System.out.println("\"" + map.get(General.LAST_NAME) + "\"" +
                         ",\"" + map.get(General.FIRST_NAME) + "\",");
    }
  }

  /**
   * Treats null, "", "---" and "none" as absent and returns null; the test runs before trimming,
   * so " none " comes back as "none" and "  " comes back as "".
   */
  public static String clean(String s) {
    if (s == null || 
        s.equals("") ||
        s.equals("---") || 
        s.equals("none"))
      return null;
    else return s.trim();
  }

  /**
   * When left null, addDetails prints every key of each map instead of a chosen subset.
   */
  public void setDetailColumns(String[] columns) {
    detailColumns = columns;
  }

  /**
   * Returns a three-column table whose first row names the patient by m1's site and identity and
   * m2's id, then one row per key in checks whose cleaned values differ; returns null when none
   * differ, so callers can skip the patient.
   */
  public PdfPTable checkDifference(Map m1,Map m2,List checks) {
    boolean debug = false;
    PdfPTable diffTable = new PdfPTable(3);
    PdfPCell cell = new PdfPCell(new Paragraph(m1.get(General.SITE) + " " +
                                               Utils.identify(m1,true,false) +
                                               "(id=" + m2.get(General.ID) +
                                               ")"));
    if (debug)
      System.out.println("\n$$" + m1.get(General.SITE) + " " + 
                         Utils.identify(m1,true,false) +
                         "(id=" + m2.get(General.ID) +
                         ")");
    cell.setColspan(3);
    diffTable.addCell(cell);
    diffTable.addCell("");
    diffTable.addCell(new Paragraph("In Excel",bold10));
    diffTable.addCell(new Paragraph("In EMR",bold10));
    boolean any = false;
    Iterator j = checks.iterator();
    while (j.hasNext()) {
      String key = (String)j.next();
      String v1 = clean((String)m1.get(key));
      String v2 = clean((String)m2.get(key));
      // Values count as equal when both are absent after clean or when they are equal strings
      // (case-sensitive): "12 " against "12" and "none" against null add no row, but "A" against
      // "a" does.
      if ((v1 == null && v2 == null) ||
          (v1 != null && v2 != null && v1.equals(v2)))
        continue;
      any = true;
      if (debug)
        System.out.println("   " + base.getAttributeName(key) + " |" +
                           v1 + "|" + v2 + "|");
      diffTable.addCell(new Paragraph(base.getAttributeName(key),font10));
      diffTable.addCell(new Paragraph(v1,font10));
      diffTable.addCell(new Paragraph(v2,font10));
    }
    if (any)
      return diffTable;
    else return null;
  }

  // check for any patients in maker2 filtered that match the patient
  //  map within maker1
  private void checkNoMatch(Map map,
                            ReportMaker maker1,
                            ReportMaker maker2,
                            String[][] equivs) {
    // Looks through maker2's rows, sorted by last then first name, for one whose match in maker1
    // is this very map object (a reference comparison); on the first hit it prints both identities
    // and ends the JVM with System.exit(0).
    List rows = maker2.getRows();
    rows = Utils.sortMaps(rows,General.LAST_NAME,General.FIRST_NAME);
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map m = (Map)i.next();
      Map match = PMTCTReport.getMatch(m,maker1,equivs);
      if (match == map) {
        System.out.println("weird!" + Utils.identify(map) + " " + Utils.identify(m));
        System.exit(0);
      }
    }
  }

  /**
   * Maps each matched row to its partner and the partner back to the row; null means it has not
   * been built yet, and addToPdf rebuilds it for every site.
   */
  private HashMap matchHash = null;

  /**
   * Asks PMTCTReport.getMatch for a partner of each row of maker1 in maker2 and records the pair
   * both ways; a later put for the same map replaces the earlier partner.
   */
  private void cmh_aux(ReportMaker maker1,
                       ReportMaker maker2,
                       String[][] equivs) {
    List rows = maker1.getRows();
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map map = (Map)i.next();
      Map match = PMTCTReport.getMatch(map,maker2,equivs);
      if (match != null) {
        matchHash.put(map,match);
        matchHash.put(match,map);
      }
    }
  }

  /**
   * Runs the search from both sides so that a pair found only in one direction is still recorded;
   * the second pass can overwrite partners set by the first.
   */
  private void computeMatchHash(ReportMaker maker1,
                                ReportMaker maker2,
                                String[][] equivs) {
    matchHash = new HashMap();
    cmh_aux(maker1,maker2,equivs);
    cmh_aux(maker2,maker1,equivs);
    
  }

  /**
   * Returns maker1's rows that have no partner, sorted by last and then first name. A partner is
   * looked up in matchHash, then with getMatch, then, only when threshold is below 100, with
   * getBestMatch. When addToDiffTables is true, each matched pair that differs adds a table to the
   * shared diffTables.
   */
  public List getMissing(ReportMaker maker1,
                         ReportMaker maker2,
                         String[][] equivs,
                         int threshold,
                         boolean addToDiffTables,
                         List checks) {
    // compute the match hash once
    if (matchHash == null)
      computeMatchHash(maker1,maker2,equivs);
    List missing = new ArrayList();
    List rows = maker1.getRows();
    rows = Utils.sortMaps(rows,General.LAST_NAME,General.FIRST_NAME);
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map map = (Map)i.next();
      Map match = (Map)(matchHash.get(map));
      if (match == null)
        match = PMTCTReport.getMatch(map,maker2,equivs);
      // At threshold 100, as in both calls from addToPdf, the best-match step is skipped and only
      // exact matches count.
      if (match == null && threshold < 100)
        match = PMTCTReport.getBestMatch(map,maker2,threshold);
      if (match == null)
        missing.add(map);

      // Unmatched rows never reach checkDifference, so diffTables only ever holds pairs that were
      // found.
      if (match != null &&
          addToDiffTables) {
        PdfPTable table = checkDifference(map,match,checks);
        if (table != null)
          diffTables.add(table);
      }
    }
    return missing;
  }


  /**
   * Unlike the static clean, this returns "" rather than null, and it also blanks "null", so its
   * result can be concatenated straight into labels.
   */
  private String clean(Object o) {
    if (o == null) return "";
    else if (!(o instanceof String))
      return clean(o.toString());
    else {
      String s = (String)o;
      if ("---".equals(s))
        return "";
      if ("null".equals(s))
        return "";
      return s.trim();
    }
  }

  /**
   * Builds a multi-line label: identity, then age and last weight, then the last ARV value on a
   * third line when present.
   */
  private String identify(Map m) {
    String s = clean(Utils.identify(m,true,true));
    s = s + "\n" + "age= " + clean(m.get(General.AGE)) +
      ", weight= " + clean(m.get(Hiv.LAST_WEIGHT_VALUE));
    // The cast to String selects the static clean(String), so "", "---" and "none" become null
    // here and Utils.hasValue decides whether the line is added.
    String lav = clean((String)m.get(Hiv.LAST_ARV_VALUE));
    if (Utils.hasValue(lav))
      s = s + "\n" + lav;
    return s;
  }

  /**
   * Rebuilds both reports, writes a table of contents and then three sections per site. Each
   * site's constraints are added before and retracted after its sections, so the makers return to
   * their unconstrained state for the next site.
   */
  public void addToPdf(ReportMaker emr,PdfWriter writer) {
    List checks = base.getAllColumns();
    List siteNames = Utils.copyList(base.getOutputSiteNames());
    base.makeReport();
    emr.makeReport();
      
      try {
        // Each link target here must match the destination names that addDestLink sets later:
        // "<site> missing patients", "<site> diffs" and "<site> missDetails".
        addDestLink(Utils.getTopLabel());
        Iterator j = siteNames.iterator();
        while (j.hasNext()) {
          String site = (String)j.next();
          addGotoLink(site + " missing patients",
                      site + " missing patients",
                      Color.blue,font12);
          addGotoLink(site + " differences between matched patients",
                      site + " diffs",
                      Color.blue,font12);
          addGotoLink(site + " details of patients missing from EMR",
                      site + " missDetails",
                      Color.blue,font12);
          addLeft("\n",font10);
        }
        document.newPage();

        // for each site, determine the set of patients in base
        //  that are missing in emr
        Iterator j1 = siteNames.iterator();
        while (j1.hasNext()) {
          String site = (String)j1.next();
          
          // The site value also serves as the constraint's name, which is printed below;
          // emrConstraint narrows only the EMR side, and makeReport must run after the constraints
          // change so that getRows reflects them.
          Constraint siteConstraint = new ValueConstraint(General.SITE,
                                                          site,
                                                          site);
          base.addStaticConstraint(siteConstraint);
          emr.addStaticConstraint(siteConstraint);
          emr.addStaticConstraint(emrConstraint);
          base.makeReport();
          emr.makeReport();
          // Rebuilt per site so that pairs from an earlier site cannot satisfy this site's lookups
          // in getMissing.
          computeMatchHash(base,emr,equivs);
          addDestLink(site + " missing patients");
          addLeft("Missing entries for " + site,font18);
          addLeft("Number entries in Excel= " + base.getRows().size(),font12);
          addLeft("Number entries in Emr  = " + emr.getRows().size(),font12);
          addLeft("\n",font12);
          System.out.println(siteConstraint.getName() + "  num in base= " +
                             base.getRows().size());

          // Cleared so that the differences section shows only this site; only the base-to-EMR
          // call adds tables, because the reverse call would list each pair a second time.
          diffTables.clear();
          List missingFromEMR = getMissing(base,emr,equivs,100,true,checks);
          List missingFromBase = getMissing(emr,base,equivs,100,false,checks);

          // emrConstraint is dropped and the EMR rows rebuilt before the list is written, so the
          // getMatch below searches every EMR row for the site and can report "(but matches …)"
          // for a patient excluded only by emrConstraint.
          emr.retractConstraint(emrConstraint);
          emr.makeReport();

          PdfPTable table = new PdfPTable(3);
          // Relative widths: the row-number column takes 1/9 of the table and each list takes 4/9.
          float widths[] = {1f,4f,4f};
          table.setWidths(widths); 
          table.addCell("");
          table.addCell(new Paragraph("In Excel but not EMR",bold));
          table.addCell(new Paragraph("In EMR but not Excel",bold));

          Iterator missEmr = missingFromEMR.iterator();
          Iterator missBase = missingFromBase.iterator();

          int num = 1;
          // Writes the two lists side by side until both run out; with 3 missing from EMR and 1
          // from Excel, rows 1–3 are written and the right column is blank in rows 2 and 3.
          while (missEmr.hasNext() || missBase.hasNext()) {
            table.addCell(""+num++);
            if (missEmr.hasNext()) {
              Map m = (Map)missEmr.next();
              String s = identify(m);
              Map match = PMTCTReport.getMatch(m,emr,(String[][])null);
              if (match != null) {
                s = s + "(but matches " + Utils.identify(match,true,true) +
                  " age " + match.get(General.AGE) + ")";
              }
              table.addCell(new Paragraph(s,font8));
            }
            else table.addCell("");
            if (missBase.hasNext())
              table.addCell(new Paragraph(identify((Map)(missBase.next())),font8));
            else table.addCell("");
          }
          document.add(table);
          addGotoLink("[Back to top]",
                      Utils.getTopLabel(),
                      Color.red,
                      font9);
          
          // print out the differences between matched patients
          document.newPage();
          addLeft("\nDifferences for " + site + "\n",font18);
          addDestLink(site + " diffs");
          Iterator i = diffTables.iterator();
          while (i.hasNext()) {
            document.add(new Paragraph("\n",font10));
            document.add((PdfPTable)i.next());
          }
          if (j1.hasNext())
            document.newPage();
          
          // Retracting restores both makers before the next site adds its own site constraint.
          base.retractConstraint(siteConstraint);
          emr.retractConstraint(siteConstraint);
          emr.retractConstraint(emrConstraint);
          

          document.newPage();
          addLeft("\nDetails of " + site +
                  " patients missing from EMR\n",font18);
          addDestLink(site + " missDetails");
          // Two field/value pairs per table row and a new page after every five patients, limited
          // to detailColumns when it is set.
          addDetails(base,document,missingFromEMR,2,5,detailColumns);

          document.newPage();


          System.out.println("\n\n" + site + ": Missing from Excel");
          listNames(missingFromBase);
          
          System.out.println("\n\n" + site + ": missing from EMR");
          listNames(missingFromEMR);
          


        }
      }
      catch (Exception e) {
        // Any exception stops the remaining sites; constraints already added for the current site
        // are not retracted.
        System.out.println("error writing " + getName());
        e.printStackTrace();
      }

  }
  /**
   * For each row, picks keys (every map key, or the given keys that the map contains, in order),
   * places them column-major across numPerRow field/value pairs and adds one table per patient.
   * With 5 keys and numPerRow 2, numPerColumn is 3 and the order becomes 0,3,1,4,2, so the left
   * column reads keys 0–2 and the right column reads 3–4.
   */
  private static void addDetails(ReportMaker maker,
                                 Document document,
                                 List rows, 
                                 int numPerRow,
                                 int numPerPage,
                                 String[] keys) {
    int perPageCount = 0;
    Iterator k = rows.iterator();
    while (k.hasNext()) {
      Map map = (Map)k.next();
      int numAttributes = rows.size();
      Set inTagsSet = map.keySet();
      List inTags = new ArrayList();
      if (keys == null) {
        Iterator i = inTagsSet.iterator();
        while (i.hasNext()) {
          inTags.add(i.next());
        }
      }
      else {
        for (int j = 0; j < keys.length; j++) {
          if (inTagsSet.contains(keys[j])) {
            inTags.add(keys[j]);
          }
        }
      }
      List tags = new ArrayList();
      int numPerColumn = (int)Math.ceil((double)(inTags.size())/numPerRow);
      for (int i = 0; i < numPerColumn; i++) {
        for (int j = 0; j < numPerRow; j++) {
          int index = j * numPerColumn + i;
          if (index < inTags.size())
            tags.add(inTags.get(index));
        }
      }
      List ourheadings = new ArrayList();
      // The widths alternate 0.1 for a name and 0.15 for a value; setWidths uses them as relative
      // proportions.
      float widths[] = new float[numPerRow * 2];
      int index = 0;
      for (int j = 0; j < numPerRow; j++) {
        ourheadings.add("FIELD");
        widths[index++] = .1f;
        ourheadings.add("");
        widths[index++] = .15f;
      }
      try {
        document.add(new Paragraph("Details for " + 
                                   Utils.identify(map,true,false)));
        
        PdfPTable table = new PdfPTable(ourheadings.size());
        // The "FIELD" heading row repeats when a table breaks across pages.
        table.setHeaderRows(1);
        table.setWidthPercentage(100);
        table.setWidths(widths); 
        Iterator j = ourheadings.iterator();
        while (j.hasNext()) 
          table.addCell(new Paragraph((String)(j.next()),bold));
        Iterator j1 = tags.iterator();
        while (j1.hasNext()) {
          String key = (String)j1.next();
          String c = (String)map.get(key);
          table.addCell(new Paragraph(maker.getAttributeName(key),font));
          table.addCell(new Paragraph(c,font));
        }
        // Blank cells complete a final partial row, because PdfPTable omits a row until all of its
        // cells are present.
        table.addCell("");
        table.addCell("");
        table.addCell("");
        PdfOption.addLeft(document,"\n",PdfOption.font4);
        document.add(table);
        // Counts the patients written on the current page and starts a new page after numPerPage
        // of them.
        if (++perPageCount == numPerPage) {
          // start a new page
          perPageCount = 0;
          document.newPage();
        }
      }
      catch (Exception e) {
        // A failure for one patient is logged and the loop moves on to the next row.
        System.out.println("error adding details of missing patient");
        e.printStackTrace();
      }      
    }
  }

  public String getName() {
    return "Diff Report";
  }

  public String getFilename() {
    return diffName + "diff";
  }

}
