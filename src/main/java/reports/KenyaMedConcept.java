/*
 * Derives medication status for each patient from observation rows whose type matches obsKey,
 * measured against the period from start to end. initDynamicPass creates a list per internal id,
 * and dynamicPass appends one MedValue per dated matching row. concludeDynamicPass then walks each
 * patient's values in MedStartComparator order and writes the first and last dates, the before and
 * during flags, and an at-end flag into the static rows. The static-pass hooks do nothing.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class KenyaMedConcept implements Concept {
  public static boolean debug = false;
  public static boolean doseDetails = true;
  private String obsKey, endKey, resultKey, 
                 computedKey;

  private String firstValueKey, lastValueKey, 
                 firstDateKey, lastDateKey,  
                 beforeKey, duringKey;
  private Date start;
  private String atEndKey;
  private Date end;
  private boolean print;

  private int numMatches = 0;
  private boolean[] firstDone, lastDone;
  private String[] firstValue, lastValue;
  private Date[] firstDate, lastDate;
  private List[] medValues;

  /**
   * Each key names a row field to read or write; a null beforeKey or duringKey skips that flag,
   * while atEndKey is always written for patients with collected values.
   */
  public KenyaMedConcept (String obsKey, String resultKey, String firstDateKey, String firstValueKey,
        String lastDateKey, String lastValueKey, String beforeKey, String duringKey, String atEndKey,
        Date start, Date end) {
     this.obsKey = obsKey; 
     this.resultKey = resultKey; 
     this.firstDateKey = firstDateKey;
     this.lastDateKey = lastDateKey; 
     this.firstValueKey = firstValueKey; 
     this.lastValueKey = lastValueKey;
     this.beforeKey = beforeKey;
     this.duringKey = duringKey; 
     this.atEndKey = atEndKey; 
     this.start = start;
     this.end = end;
  }

  public void initStaticPass (ReportMaker maker) {
  }
  public void staticPass(Map m) {
  }
  public void concludeStaticPass (ReportMaker maker) {
  }

  private boolean goodValue (String v) {
    return Utils.hasValue(v);
  }

  public void initDynamicPass (ReportMaker maker) {
    int num = maker.getNumInternalIds();
    firstDone = new boolean[num];
    lastDone = new boolean[num];
    firstDate = new Date[num];
    lastDate = new Date[num];
    firstValue = new String[num];
    lastValue = new String[num];
    medValues = new List[num];
    // Every slot gets an empty list, so dynamicPass can append and concludeDynamicPass can test
    // isEmpty without null checks.
    for (int i = medValues.length; i-- > 0; ) medValues[i] = new ArrayList();
  }

  public void dynamicPass(Map m) {
    Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
    if (ID != null) {
      int id = ID.intValue(); 
      ++numMatches;

      // Only rows whose observation type equals obsKey, ignoring case, contribute; rows without an
      // internal id are skipped entirely.
      if (obsKey.equalsIgnoreCase((String) m.get(Hiv.OBS_TYPE))) {
         MedValue value = getMedValue(m);
         if (value != null) medValues[id].add(value); 
      }
    }
  }

   // return MedValue but without an end date
   public MedValue getMedValue (Map m) {
      // A row with no observation date yields null and is dropped by dynamicPass; the end date
      // stays null, and stopping is read later from "none" or "Stop all" values.
      String startString = (String)m.get(Hiv.OBS_DATE);
      if (!Utils.hasValue(startString)) return null;
      Date startDate = Utils.stringToDate(startString);
      return new MedValue(startDate, null, resultKey, false, m, false);
    }

  public void concludeDynamicPass(ReportMaker maker) {
    List rows = maker.getStaticRows();
    Iterator i = rows.iterator();
    int count = 0, countDuring = 0;
    while (i.hasNext()) {
      ++count;
      Map m = (Map)i.next();
      Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
      if (ID != null) {
        int id = ID.intValue(); 
        if (!medValues[id].isEmpty()) {
          List sorted = Utils.sortList(medValues[id], new MedStartComparator());
          // The on flag tracks whether the latest recognised value started or kept the drug.
          // canTestEnd becomes true after an entry dated before end, and testEnd locks the at-end
          // decision once it is made.
          boolean started = false, on = false, canTestEnd = false, testEnd = false, onAtEnd = false,
                  beforePeriod = false, duringPeriod = false, anyOn = false;
          Date lastDate = null;

          Iterator j = sorted.iterator();
          while (j.hasNext()) {
            MedValue med = (MedValue)j.next();
            // lastDate ends as the start of the final sorted entry, whatever that entry's value
            // is.
            lastDate = med.start; 
            // This is checked before the current entry's value is applied: being on from an entry
            // before start and then reaching any entry dated after start means the drug ran into
            // the period.
            if (on && beforePeriod && !duringPeriod && med.start.after(start)) 
               duringPeriod = true;
            // The first entry dated after end that is reached while on, once an earlier entry
            // before end has been seen, sets onAtEnd to true.
            if (canTestEnd && on && !testEnd && end.before(med.start)) {
                  testEnd = true;
                  onAtEnd = true;
            }
            if (Utils.hasValue(med.value)) {
              // Example with start Jan 1 and end Jun 30. Dec 10 START DRUGS sets beforePeriod. Mar
              // 5 CONTINUE REGIMEN sets duringPeriod. Aug 2 none, reached while on and after end,
              // sets onAtEnd and then turns on off.
              if ("CONTINUE REGIMEN".equalsIgnoreCase(med.value)  ||
                  "CHANGE REGIMEN".equalsIgnoreCase(med.value) ||
                  "CHANGE FORMULATION".equalsIgnoreCase(med.value) || 
                  "DOSING CHANGE".equalsIgnoreCase(med.value) ||
                  "START DRUGS".equalsIgnoreCase(med.value)) {
                anyOn = true;
                // An entry strictly before start counts as before the period; otherwise, one on or
                // before end counts as during; one after end sets neither flag.
                if (start.after(med.start)) {
                   beforePeriod = true;
                }
                else if (!med.start.after(end)) {
                  duringPeriod = true;
                }
                on = true;
                // Only the first start-type entry writes the first date, and the first value is
                // always written as "unspecified".
                if (!started) {
                  m.put(firstDateKey, Utils.toString(med.start));
                  m.put(firstValueKey, "unspecified");
                  started = true;
                }
              } 
              else if ("none".equalsIgnoreCase(med.value) || "Stop all".equalsIgnoreCase(med.value)) {
                // A stop value turns the drug off, which affects later during and at-end checks.
                on = false;
              }
              else {
                System.out.println("Unknown value in KenyaMedConcept " + med.value);
              }
            }
            if (!canTestEnd && end.after(med.start)) canTestEnd = true;
          }
          // Still being on at the last entry, after an entry before start, means the regimen spans
          // into the period.
          if (on && beforePeriod) duringPeriod = true;
          // When no entry after end has decided it, being on with the last entry on or before end
          // counts as on at end.
          if (!testEnd && on && !end.before(lastDate)) onAtEnd = true;
          if (duringPeriod) ++countDuring;
          // if no longer on regimen, put null in the last value
          if (lastDate != null) {
            // must record as string 
            m.put(lastDateKey, Utils.toString(lastDate));
         // The last value is "unspecified" while on and null after a stop; the last date is
         // written either way.
         if (on) {
           m.put(lastValueKey, "unspecified");
         }
         else {
           m.put(lastValueKey, null);
         }
      }
      if (beforePeriod && beforeKey != null) m.put(beforeKey, General.YES);
      if (duringPeriod && duringKey != null) m.put(duringKey, General.YES);
      if (onAtEnd) m.put(atEndKey, General.YES);
      else m.put(atEndKey, General.NO);
    }
  }
}
// Reports how many static rows had duringPeriod set.
System.out.println("KenyaMedConcept: countDuring for " + obsKey + " = " + countDuring);
}
}
