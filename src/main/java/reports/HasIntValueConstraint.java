/*
 * Constraint that holds when a field is non-blank text that Utils.stringToInt parses, or, with
 * shouldHaveValue false, when it is not.
 */
package reports;

import java.util.Map;

public class HasIntValueConstraint implements Constraint {
  private String param;
  private String name;
  private boolean shouldHaveValue = true;

  public HasIntValueConstraint(String param, String name) {
    this(param,name,true);
  }

  public HasIntValueConstraint(String param, String name,boolean shouldHaveValue) {
    this.param = param;
    this.name = name;
    this.shouldHaveValue = shouldHaveValue;
  }

  public boolean satisfies(Map m) {
    String v = (String)m.get(param);
    // Null, empty or whitespace-only text counts as no value without parsing; otherwise the value
    // counts only if stringToInt returns non-null.
    boolean hasValue = (v != null && !"".equals(v.trim())
			&& Utils.stringToInt(v)!=null);
    return shouldHaveValue == hasValue;
  }

  public String getName() {return name;}

}
