/*
 * Derives each patient's enrollment date from observation rows during the dynamic pass; the
 * static-pass hooks do nothing. initDynamicPass sizes two date arrays by internal id. dynamicPass
 * records intake visit dates and the earliest observation date. concludeDynamicPass then writes
 * the result into the static rows, so the three calls must run in that order.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class IntakeConcept implements Concept {
  private Date[] intakeDate, earliestDate;

  public void initStaticPass (ReportMaker maker) {
  }
  public void staticPass(Map m) {
  }

  public void concludeStaticPass (ReportMaker maker) {
  }
  public void initDynamicPass (ReportMaker maker) {
    int num = maker.getNumInternalIds();
    intakeDate = new Date[num];
    earliestDate = new Date[num];
  }
  public void dynamicPass(Map m) {
    Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
    if (ID != null) {
      int id = ID.intValue(); 
      Date date = Utils.stringToDate((String)m.get(Hiv.OBS_DATE));
      // ignore row w/o date
      if (date == null) return;

      // if it is a date of INTAKE, then record it
      if ("visit".equalsIgnoreCase((String)m.get(Hiv.OBS_TYPE)) &&
          "intake".equalsIgnoreCase((String)m.get(Hiv.RESULT)))
        intakeDate[id] = date;
      // Only a strictly earlier date replaces the stored one, so a tie keeps the first row seen,
      // whereas each intake row overwrites the previous intake date, so the last one seen wins.
      if (earliestDate[id] == null || earliestDate[id].after(date)) {
        earliestDate[id] = date;
      }  
    }
  }
  public void concludeDynamicPass(ReportMaker maker) {
    List rows = maker.getStaticRows();
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map m = (Map)i.next();
      Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
      if (ID != null) {
        int id = ID.intValue(); 
        // An intake date takes precedence and also sets HAS_INTAKE to YES; otherwise the earliest
        // date is used without that flag, and patients with neither are left unchanged.
        if (intakeDate[id] != null) {
          m.put(General.ENROLL_DATE, Utils.toString(intakeDate[id]));
          m.put(General.HAS_INTAKE, General.YES);
        }
        else if (earliestDate[id] != null) {
          m.put(General.ENROLL_DATE, Utils.toString(earliestDate[id]));
        }
      } 
    }
  }
}
