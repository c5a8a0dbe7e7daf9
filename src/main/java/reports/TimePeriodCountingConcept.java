package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

/**
 * Writes per period how many collected rows fall before its start, within it, and on or before its
 * end.
 */
public class TimePeriodCountingConcept extends TimePeriodConcept {

  public boolean print = false;
  private String obsKey;
  private List[] values;

  private String countBeforeKey;
  private String countDuringKey;
  private String countByEndKey;
  
  private List timePeriods;
  private int before,byEnd,during;
  
  public TimePeriodCountingConcept( String obsKey, 
                                    Constraint eventConstraint,
                                    String countBeforeKey,
                                    String countDuringKey, 
                                    String countByEndKey) {
    // No first, last or any-during keys, so only the counts below are written.
    super(obsKey, null, null, null);
    this.obsKey = obsKey;
    this.countBeforeKey = countBeforeKey;
    this.countDuringKey = countDuringKey;
    this.countByEndKey = countByEndKey;
    this.eventConstraint = eventConstraint;
  }

  
  /**
   * Sets the timePeriods attribute of the TimePeriodCountingConcept object
   *
   * @param  periods  The new timePeriods value
   */
  public void setTimePeriods(List periods) {
    timePeriods = periods;
    // Also stored in the superclass so concludeDynamicPass there uses these periods.
    super.setTimePeriods(periods);
  }

  public void initStaticPass(ReportMaker maker) { }
    
  public void staticPass(Map m) { }
  
  public void concludeStaticPass(ReportMaker maker) { }
  
  /**
   * Only rows satisfying the event constraint are counted.
   *
   * @param  maker  the report maker
   */
  public void initDynamicPass(ReportMaker maker) {
    super.initDynamicPass(maker);
    // Must be set before dynamicPass runs: only rows meeting the event constraint are collected,
    // and any earlier filter is replaced.
    filterConstraint = eventConstraint;
  }
  
  
  /**
   * Counts the values before, during and up to the end of each period.
   *
   * @param  id       internal id of the patient
   * @param  values   the values collected for this patient
   * @param  periods  the time periods to tag
   * @param  patient  the row for this patient
   */
  protected void tagTimePeriods(int id, List values, List periods, Map patient) {

    Iterator i = periods.iterator();
    while (i.hasNext()) {
      TimePeriod period = (TimePeriod) i.next();
      
      int before = 0;
      int byEnd = 0;
      int during = 0;

      // Counting does not need date order, so the rows are not sorted here.
      Iterator j = values.iterator();
      while (j.hasNext()) {
        Map m = (Map) j.next();
        
        Date date = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
        // Rows without a parseable date are counted in none of the totals.
        if (date != null) {
          // Example with rows on 10 Jan, 5 Feb, 28 Feb, 3 Mar and a period of 1 to 28 Feb: before
          // 1, during 2, by end 3; the March row is ignored.
          if (date.before(period.start)) {
            before += 1; // only add before those prior to the period start
          } else {
            if (!date.after(period.end)) {
              during += 1; // only add during those until END
            }
          }
        }
      }
      byEnd = before + during;
      if (countBeforeKey != null) {
        period.addValue(id, countBeforeKey, "" + before);
      }
      if (countDuringKey != null) {
        period.addValue(id, countDuringKey, "" + during);
      }
      if (countByEndKey != null) {
        period.addValue(id, countByEndKey, "" + byEnd);
      }
    }
  }
  
}
