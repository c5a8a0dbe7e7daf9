/*
 * Accepts a row when its value under param parses as a number within the optional bounds; both
 * bounds are inclusive and a null bound leaves that side open.
 */
package reports;

import java.util.Map;

public class DoubleRangeConstraint implements Constraint {
  private String param;
  private Double max;
  private Double min;
  private String name;

  public DoubleRangeConstraint(String param,
                               Double min, // or null if unbounded
                               Double max, // or null if unbounded
                               String name) {
    this.param = param;
    this.name = name;
    this.min = min;
    this.max = max;
  }

  public boolean satisfies(Map m) {
    // A value that is absent or does not parse as a number fails the constraint rather than
    // throwing.
    Double value = Utils.stringToDouble((String)m.get(param));
    if (value == null)
      return false;
    else return satisfies(value.doubleValue());
  }

  /**
   * With min 0 and max null, -1 fails while 0 and 1e9 pass; the Double bounds are unboxed for the
   * comparison.
   */
  public boolean satisfies(double value) {
    return ((min == null || value >= min) &&
            (max == null || value <= max));
  }

  public String getName() {return name;}
}
