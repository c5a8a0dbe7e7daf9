package reports;

import java.util.Date;
import java.util.Map;

/**
 * Matches a row whose date, or date range, falls within start..end, both ends inclusive.
 */
public class TimePeriodConstraint implements Constraint {

  /**
   * Type codes chosen by the constructor; satisfies dispatches on them.
   */
  public static int CONTAINS_INCLUSIVE = 1;
  public static int OVERLAPS_INCLUSIVE = 2;

  // names of keys in constraint
  private int type;
  private String key;
  private String endKey;
  //actual values to test
  private Date start;
  private Date end;

  private String name;

  // start and end of time period are inclusive
  public TimePeriodConstraint(String key, 
                               Date start,
                               Date end,
                               String name) {
    this.key = key;
    this.start = start;
    this.end = end;
    this.name = name;
    this.type = CONTAINS_INCLUSIVE;
  }

  public TimePeriodConstraint(String key, 
                              String endKey,
                               Date start,
                               Date end,
                               String name) {
    this.key = key;
    this.endKey = endKey;
    this.start = start;
    this.end = end;
    this.name = name;
    this.type = OVERLAPS_INCLUSIVE;
  }

   /**
    * True on the boundaries too: a date equal to start or end is contained.
    */
   public boolean contains(Date date) {
     return !date.before(start) && !end.before(date);
   }

   /**
    * True when date1..date2 shares at least one instant with start..end. Example with a March
    * period: 20 Feb to 1 Mar overlaps, 20 Feb to 28 Feb does not.
    */
   public boolean overlaps(Date date1, Date date2) {
     return !date2.before(start) && !end.before(date1);
   }

  public boolean satisfies(Map m) {
    Date date = Utils.stringToDate((String)m.get(key));
    if (date == null ) return false; // if no date, not yet known to be in period
    if (type == CONTAINS_INCLUSIVE) return contains(date);
    if (type == OVERLAPS_INCLUSIVE) {
      Date endDate = Utils.stringToDate((String)m.get(endKey));
      if (endDate == null) 
        return false; // if no date, not yet known to be in period
      return overlaps(date,endDate);
    }
    // Unknown types are reported and never match.
    Utils.error("UNKNOWN TYPE in TimePeriodConstraint: " + type);
    return false;
  }

  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


}
