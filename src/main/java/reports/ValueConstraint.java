/*
 * Row filter that compares one key against a single value or a list of values; a null matches only
 * null.
 */
package reports;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Satisfied when the row's value of param equals the value, or any of the values. */
public class ValueConstraint implements Constraint {
  private String param;
  private String name;
  private List values = null;
  private String value;
  /**
   * Only the single-value constructors set this, so the list form always compares
   * case-sensitively.
   */
  private boolean ignoreCase = false;

  public ValueConstraint(String param, String value, String name) {
    this(param,value,name,false);
  }

  public ValueConstraint(String param, String value, String name, boolean ignoreCase) {
    this.param = param;
    this.value = value;
    this.name = name;
    this.ignoreCase = ignoreCase;
  }

  public ValueConstraint(String param, List values, String name) {
    this.param = param;
    this.values = values;
    this.name = name;
  }

  private boolean matches(String v, Object target) {
    // A null on either side matches only when both are null, so a missing key satisfies a
    // constraint whose value is null.
    if (v == null || target == null) return v == target;
    return ignoreCase ? v.equalsIgnoreCase((String)target) : v.equals(target);
  }

  public boolean satisfies(Map m) {
    String v = (String)m.get(param);
    // Without a list, the single value is compared; otherwise the first matching entry ends the
    // search, and an empty list never matches.
    if (values == null) return matches(v,value);
    for (Iterator i = values.iterator(); i.hasNext();) {
      if (matches(v,i.next())) return true;
    }
    return false;
  }

  public String getName() {return name;}

  public void setName(String name) {this.name = name;}
}
