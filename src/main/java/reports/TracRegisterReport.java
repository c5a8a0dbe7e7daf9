/*
 * Lays out a PDF register of patients, grouped by the calendar month in which they first received
 * ARVs and sorted by first ARV date. init registers a concept for the age text, loads the sex
 * icons, sets the row order and precomputes per-patient observation histories. specialAdd turns
 * those histories into dated lists inside table cells and falls back to the parent for all other
 * columns. createGroupings supplies one month constraint per group, and its name becomes the page
 * title. init must run before any cell is drawn, because histories is null until then.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class TracRegisterReport extends ConsultReport {
  
  public TracRegisterReport() {
    // Each row of mycolumns holds one or more data keys, then a header text, then a relative
    // width.
    columns = Utils.makeColumns(mycolumns);
    addSignature = false;

    histories = null; // will be initialized in init

    // These AWT images are turned into PDF images in init.
    awtMale = Utils.getImage("gif/medbottle.jpg");
    awtFemale = Utils.getImage("gif/attend.jpg");
  }

  public String getName() {
    return "Trac Register Report";
  }

  public String getFilename() {
    return "trag.register";
  }

  public static String YEARS_OLD = General.checkKey("yrold");

  // keys whose observation histories are shown in the columns
  private String[] historyKeys = {
    Hiv.WEIGHT,
    Hiv.CD4COUNT,
    Hiv.WHO_STAGE,
    General.OUTCOME,
    Hiv.ARV_COMPUTED,
    TB.TB_COMPUTED,
    TB.TB_SCREEN,
    General.OTHER_COMPUTED
  };


  // history keys where consecutive repeated values are shown only once
  private String[] noRepeats = {
    Hiv.ARV_COMPUTED,
    TB.TB_COMPUTED,
    General.OTHER_COMPUTED
  };
  
  protected String getPageTitle(Constraint group) {
    // name includes the necessary start, end dates
    return group.getName();
  }
  
  
  // defines all the columns for this report
  public static String[][] mycolumns =  {
    {General.USER_ID, "IMB ID\nTRAC ID",".95"},
    {General.LAST_NAME,General.FIRST_NAME,General.SEX,YEARS_OLD,General.ENROLL_DATE,
      "Name\nSex\nAge\nEnroll date","1.3"},
    {Hiv.WEIGHT,"Weight","1.2"},
    {Hiv.CD4COUNT,"CD4","1.2"},
    {Hiv.WHO_STAGE,"OMS","1.1"},
    {Hiv.ARV_COMPUTED,"ARVs","2"},
    {TB.TB_COMPUTED,"TB meds","1.8"},
    {TB.TB_SCREEN,"TB Screen","1.1"},
    {General.OTHER_COMPUTED,"Other meds","1.8"},
    {General.PATIENT_ALERTS, "Alerts","1.5"},
    {General.OUTCOME,"Outcome","1.1"}
  };

  private List[][] histories;

  private Image awtMale;
  private com.lowagie.text.Image maleIcon;
  private Image awtFemale;
  private com.lowagie.text.Image femaleIcon;

  
  
  // creates a grouping by month of first arv receipt
  protected void createGroupings(ReportMaker maker) {
    // Each group is an inclusive range from the first to the last day of a month, tested on
    // FIRST_ARV_DATE. Groups run from the month of the program start and stop at the first month
    // that does not start before today.
    groupingLinks = new ArrayList();
    groupings.clear();
    Date start = Utils.getFirstOfMonth(ReportMaker.START_HIV_PROGRAM);
    Date end = Utils.getToday();
    Date  current = start;
    while (current.before(end)) {
      Date endCurrent = Utils.getLastOfMonth(current);
      Constraint c = new TimePeriodConstraint(Hiv.FIRST_ARV_DATE, 
                                              current,
                                              endCurrent,
                                              "Started ARVs between " + 
                                              Utils.toShortString(current) + " and " +
                                              Utils.toShortString(endCurrent));
      groupings.add(c);
      current = Utils.addMonths(current,1);
    }
  }
  

  /**
   *  Handle complicated things like sets of things... <BR>
   *
   * @param  table     the table to add to
   * @param  m         the map for this row
   * @param  colIndex  the index into the columns
   * @return           boolean if handled
   */

  protected boolean specialAdd(PdfPTable table, Map m, int colIndex) {

    try {
      // The lookup falls through to the parent when the row has no internal id, when no history
      // key belongs to this column, or when an exception is thrown.
      Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
      if (ID != null  ) {
        int id = ID.intValue();

        // The scan runs from the last history key back to the first, so if a column matched two
        // keys, the later one would win.
        int j = historyKeys.length;
        while (j-- > 0) {
          if (columns[colIndex].includesKey(historyKeys[j])) {
            boolean noRepeat = Utils.contains(noRepeats, historyKeys[j]);
            // Returning false here skips the parent's handling and reports the cell as not
            // handled.
            if (histories[id][j]==null) return false;  // turn over to parent
            // There was data in histories so handle it
            List maps = Utils.sortMaps(histories[id][j], Hiv.OBS_DATE);
            Paragraph p = new Paragraph();
            String last = null;
            Iterator i = maps.iterator();
            while (i.hasNext()) {
              Map obs = (Map) i.next();
              String val = (String) obs.get(Hiv.RESULT);
              // For ARV, TB and other medication histories, missing results and results equal to
              // the one just shown are skipped. For example, A, A, B, A gives the lines A, B, A,
              // each with its observation date.
              if (noRepeat) {
                if (val != null && !val.equals(last)) {
                  p.add(new Chunk(val, bold7));
                  p.add(new Chunk(" @" + 
                                  Utils.toShortString(Utils.stringToDate((String) obs.get(Hiv.OBS_DATE))) + "\n", 
                                  font7));
                  last = val;
                }
              } else {
                p.add(new Chunk(val, bold7));
                p.add(new Chunk(" @" + 
                                Utils.toShortString(Utils.stringToDate((String) obs.get(Hiv.OBS_DATE))) + "\n", 
                                font7));
                last = val;
              }
            }
            table.addCell(p);
            return true;
          }
        }
      }
    } catch (Exception e) {
      System.out.println("error in specialAdd for Trac Register Report");
      e.printStackTrace();
    }
    return super.specialAdd(table, m, colIndex);
  }


  public void init(ReportMaker maker) {

    // Adds a concept that builds the YEARS_OLD value from AGE and the suffix " years old".
    maker.addConcept(new AddStringConcept(General.AGE, YEARS_OLD, " years old"));

    try {
      // If either conversion fails, the stack trace is printed and the icon stays null.
      maleIcon = com.lowagie.text.Image.getInstance(awtMale, null);
      femaleIcon = com.lowagie.text.Image.getInstance(awtFemale, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    maker.setComparator(new RowComparator(Hiv.FIRST_ARV_DATE));

    super.init(maker);

    // Histories are indexed by internal id and by position in historyKeys, and that is how
    // specialAdd reads them.
    histories = Utils.precomputeHistories(maker, historyKeys);
  }

}
