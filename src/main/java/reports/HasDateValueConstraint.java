/*
 * Constraint that holds when a field parses as a date through Utils.stringToDate, or, with
 * shouldHaveValue false, when it does not.
 */
package reports;

import java.util.Map;

public class HasDateValueConstraint implements Constraint {
  private String param;
  private String name;
  private boolean shouldHaveValue = true;

  public HasDateValueConstraint(String param, String name) {
    this(param,name,true);
  }

  public HasDateValueConstraint(String param, String name,boolean shouldHaveValue) {
    this.param = param;
    this.name = name;
    this.shouldHaveValue = shouldHaveValue;
  }

  public boolean satisfies(Map m) {
    String v = (String)m.get(param);
    // A value longer than ten characters is cut to its first ten before parsing; null and shorter
    // values go to stringToDate unchanged. Both paths print to standard output.
    if (v==null || v.length() <= 10) {
      System.out.println("date v = " + v);
    } else {
      // keep only the date part
      v = v.substring(0,10);
      System.out.println("trimmed to v");
    }
    boolean isDate = Utils.stringToDate(v) != null;
    return shouldHaveValue == isDate;
  }

  public String getName() {return name;}

}
