/*
 * Accepts a row when the integer parsed from its param field lies within inclusive bounds, either
 * of which may be null for no limit.
 */
package reports;

import java.util.Map;

public class IntRangeConstraint implements Constraint {
  private String param;
  private Integer max, min;
  private String name;

  public IntRangeConstraint (String param, Integer min, Integer max, String name) {
    this.param = param;
    this.name = name;
    this.min = min;
    this.max = max;
  }

  public boolean satisfies (Map m) {
    // convert value to int
    Integer value = Utils.stringToInt((String)m.get(param));

    // A null from stringToInt rejects the row. With min 18 and max null, "20" passes and "17"
    // fails.
    if (value == null) return false;

    return (min == null || value.intValue() >= min.intValue()) &&
           (max == null || value.intValue() <= max.intValue());
  }

  public String getName () {
    return name;
  }
}
