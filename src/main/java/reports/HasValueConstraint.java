/*
 * Constraint on whether a field holds a value. Null, empty or whitespace-only text never counts,
 * and with checkString on (the default) the literal text null does not count either;
 * shouldHaveValue chooses whether a value or its absence satisfies.
 */
package reports;

import java.util.Map;

public class HasValueConstraint implements Constraint {
  private String param;
  private String name;
  private boolean shouldHaveValue = true;
  private boolean checkString = true;

  public HasValueConstraint(String param, String name) {
    this(param,name,true,true);
  }

  public HasValueConstraint(String param, String name,boolean shouldHaveValue) {
    this(param,name,shouldHaveValue,true);
  }

  public HasValueConstraint(String param, String name,boolean shouldHaveValue, boolean checkString) {
    this.param = param;
    this.name = name;
    this.shouldHaveValue = shouldHaveValue;
    this.checkString = checkString;
  }

  public boolean satisfies(Map m) {
    String v = (String)m.get(param);
    // The null-text check compares the untrimmed value, so null with surrounding spaces still
    // counts as a value.
    boolean hasValue = (v != null && !"".equals(v.trim())
			&& (!checkString || !"null".equals(v)));
    return shouldHaveValue == hasValue;
  }

  public String getName() {return name;}

}
