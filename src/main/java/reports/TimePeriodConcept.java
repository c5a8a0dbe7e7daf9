package reports;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/**
 * Concept for adding a key to all rows within one or more time periods.
 * tagTimePeriods can be subclassed to change behavior; by default it
 *   ->sets first, last, during values and flags;
 *   "last value" is in fact the result that applied at the end of the period,
 *   whether or not a result occurred during the time period
 */
public class TimePeriodConcept implements Concept {

  /**
   * Debug output switch; when true, each pass and each period's results are printed to standard
   * output.
   */
  public boolean print = false;
  private String obsKey;
  private List[] values;
  
  private String firstValueKey;
  private String lastValueKey;
  private String ifAnyDuringKey;
  private String duringKey;
  private Constraint duringConstraint;
  
  private String eventKey;
  private String eventCountKey;
  protected Constraint eventConstraint;

  protected Constraint filterConstraint; // can limit rows that are included in tagTimePeriods

  protected List timePeriods;


  public TimePeriodConcept() {}

  public TimePeriodConcept(String obsKey, 
                            String firstValueKey, 
                            String lastValueKey, 
                            String ifAnyDuringKey) {
    this(obsKey,firstValueKey, lastValueKey, ifAnyDuringKey,null,null,null,null,null,null);
  }

  public TimePeriodConcept(String obsKey, 
                           String firstValueKey, 
                           String lastValueKey, 
                           String ifAnyDuringKey,
                           String eventKey, 
                           Constraint eventConstraint,
                           String eventCountKey,
                           String duringKey, 
                           Constraint during,
                           Constraint filterConstraint) {
    this.obsKey = obsKey;
    this.firstValueKey = firstValueKey;
    this.lastValueKey = lastValueKey;
    this.ifAnyDuringKey = ifAnyDuringKey;
    this.eventKey = eventKey;
    this.eventCountKey = eventCountKey;
    this.eventConstraint = eventConstraint;
    this.duringKey = duringKey;
    this.duringConstraint = during;
    this.filterConstraint = filterConstraint;
  }

  public void setTimePeriods(List periods) {
    timePeriods = periods;
  }

  public void initStaticPass(ReportMaker maker) {}

  public void staticPass(Map m) {}

  public void concludeStaticPass(ReportMaker maker) {}

  /**
   * One list per internal id, so ids must lie in 0 to getNumInternalIds()-1 or dynamicPass fails
   * on values[id].
   */
  public void initDynamicPass(ReportMaker maker) {
    if ( print ) System.out.println("timeperiodconcept: initializing dynamic pass");
    
    int num = maker.getNumInternalIds();
    values = new List[num];
    int i = values.length;
    while (i-->0) {
      values[i] = new ArrayList();
    }
  }

  public void dynamicPass(Map m) {
    
    Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
    if ( ID != null         ) {
      int id = ID.intValue();;
      if ( print ) System.out.println("@1 " + id + ",key= " + obsKey +
                                      ", " + (String)m.get(Hiv.OBS_TYPE));
      // A null obsKey accepts every observation type; otherwise the type must match, ignoring
      // case.
      if (obsKey==null || obsKey.equalsIgnoreCase((String)m.get(Hiv.OBS_TYPE))) {
        // this is a candidate value, concept can refer to values of this type
        if (filterConstraint==null || filterConstraint.satisfies(m)) {
          // value is acceptable
          values[id].add(m);
        }
      }
    }
  }
    
  public void concludeDynamicPass(ReportMaker maker) {
    // for TimePeriod concept, there must be time periods specified
    List periods = (timePeriods != null) ? timePeriods : maker.getTimePeriods();
    List rows = maker.getStaticRows();
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map m = (Map)i.next();
      Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
      if ( ID != null         ) {
        int id = ID.intValue();
        // A patient with no collected rows gets no key in any period, not even a zero or "no".
        if (!values[id].isEmpty()) {
          // at least one value to tag with
          tagTimePeriods(id,values[id],periods,m);
        }
      }
    }
  }
    
  /**
   * Sorts the patient's rows by date, then for each period finds the result in effect at its start
   * (first), at its end (last), and whether any result applied during it. Example with A on 5 Jan,
   * B on 10 Feb, C on 20 Mar and a period of 1 to 28 Feb: first is A, during holds A and B, last
   * is B.
   */
  protected void tagTimePeriods(int id, List values, List periods, Map patient) {
    // Rows with a missing or unparseable date sort first; the loop below relies on date order to
    // stop at the first row after the period.
    values = Utils.sortList(values,new DatedRowComparator(Hiv.OBS_DATE));

    if (print) System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++");
    if (print) Utils.enumerateList(values );

    Iterator i = periods.iterator();
    while (i.hasNext()) {

      TimePeriod period = (TimePeriod)i.next();

      // Result and row seen just before the current one; on entering or leaving the period they
      // hold the value in effect at that boundary.
      String lastResult = null; // in case within time frame
      boolean started = false;
      boolean anyValue = false;
      String firstValue = null;
      String lastValue = null;
      Map lastMap = null; // used to test during constraint if on last oberservation (outside time frame)
      List duringValues = new ArrayList();
      boolean done = false;

      boolean event_p = false;
      int eventCount = 0;
      boolean during_p = false;

      // first, find first/last/during values in period
      if (print) System.out.println("\n-------" + period);
      Iterator j = values.iterator();
     
      while (j.hasNext()) {
        Map m = (Map)j.next();
        // get date on m
        Date date = Utils.stringToDate((String)m.get(Hiv.OBS_DATE));
        String result = (String)m.get(Hiv.RESULT);

        if (date == null) {
          // ignore because we can't sort without it
        } else  {
          // Both period ends are inclusive.
          if (!date.before(period.start) && !date.after(period.end)) {
            // in period
            if (eventConstraint != null && eventConstraint.satisfies(m)) {
              event_p = true;
              eventCount += 1;
            }
            // The row in effect before the period is also tested below, so a state that began
            // earlier still counts as during.
            if (duringConstraint != null && !during_p && duringConstraint.satisfies(m)) {
              during_p = true;
            }
            // does not repeat so do the only value at beginning
            if (!started) {
              // first added result if exists
              firstValue = lastResult;
              if (Utils.hasValue(lastResult)) {
                Utils.addIf(lastResult,duringValues);
              }
              if (duringConstraint != null && !during_p && lastMap != null && duringConstraint.satisfies(lastMap)) {
                during_p = true;
              }
            }
            if (Utils.hasValue(result)) {
              Utils.addIf(result,duringValues);
            }
            started = true;
          } else {
            // later than period
            if (!period.end.after(date)) {
              if (!done) {
                lastValue = lastResult;
                if (Utils.hasValue(lastResult)) {
                  Utils.addIf(lastResult,duringValues);
                }
                if (duringConstraint != null && !during_p && lastMap != null && duringConstraint.satisfies(lastMap)) {
                  during_p = true;
                }
                // No row fell inside the period, so the value in effect throughout is both first
                // and last.
                if ( ! started) {
                  // first added result if exists
                  firstValue = lastResult;
                }
              }
              // so only add last one
              done = true;
              // Sorted order means every remaining row is also after the period.
              break;
            }
          }
        }
        // Updated even when result is null, so a later empty result replaces the earlier value as
        // the one in effect.
        lastResult = result;
        lastMap = m;
      } // end while for values
      // done either because later or no more so take last map
      if ( ! done ) {
        lastValue = lastResult;
        if (Utils.hasValue(lastResult)) {
          Utils.addIf(lastResult,duringValues);
        }
        if (duringConstraint != null && !during_p && lastMap != null && duringConstraint.satisfies(lastMap)) {
          during_p = true;
        }
        // first added result if exists
        if ( ! started) {
          firstValue = lastResult;
        }
      }

      if ( firstValueKey != null && firstValue != null) {
        period.addValue(id,firstValueKey,firstValue);
      }
      if (  lastValueKey != null  && lastValue != null) {
        period.addValue(id,lastValueKey,lastValue);
      }
      if ( ifAnyDuringKey != null && ! duringValues.isEmpty()) {
        period.addValue(id,ifAnyDuringKey,General.YES);
      }
      if (event_p) {
        period.addValue(id,eventKey,General.YES);
        if (eventCountKey != null) {
          // Count is written as a decimal string, e.g. "3".
          period.addValue(id,eventCountKey,"" + eventCount);
        }
      }
      if (during_p) {
        period.addValue(id,duringKey,General.YES);
      }

      if (print) {
        if (firstValue != null) System.out.println("First value: " + firstValue);
        if (!duringValues.isEmpty()) System.out.println("During values: " + duringValues);
        if (lastValue != null) System.out.println("Last value: " + lastValue);
        if (event_p) System.out.println("Event: " + event_p);
        if (during_p) System.out.println("During: " + during_p);
      }

    } // end while for period

  }
      
  /**
   * Orders rows by the date under dateKey; null rows and rows without a parseable date come first.
   */
  private class DatedRowComparator implements Comparator {
    private String dateKey;

    public DatedRowComparator(String key) {
      dateKey = key;
    }


    public int compare(Object o1, Object o2) {
      Map v1 = (Map) o1;
      Map v2 = (Map) o2;
      if ((v1 == null) && (v2 == null)) return 0; // both empty
      if (v1 == null) return -1; // v1 empty but v2 not
      if (v2 == null) return 1; // v2 empty but v1 not
      Date d1 = Utils.stringToDate((String) v1.get(dateKey));
      Date d2 = Utils.stringToDate((String) v2.get(dateKey));
      if ((d1 == null) && (d2 == null)) return 0;
      if (d1 == null) return -1;
      if (d2 == null) return 1;
      return d1.compareTo(d2);
    }
    
  }
}
