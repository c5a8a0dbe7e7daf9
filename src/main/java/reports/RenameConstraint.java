/*
 * Wraps a constraint: satisfies is passed straight to it, while getName answers the new name.
 */
package reports;

import java.util.Map;

/** A constraint under another name. */
public class RenameConstraint implements Constraint {
  private Constraint constraint;
  private String name;

  public RenameConstraint(Constraint constraint, String name) {
    this.constraint = constraint;
    this.name = name;
  }

  public boolean satisfies(Map m) {
    return constraint.satisfies(m);
  }

  public String getName() {return name;}
}
