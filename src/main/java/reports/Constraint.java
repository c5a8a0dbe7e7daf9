package reports;

import java.util.Map;

/**
 * Constraints are used to apply to the static or the dynamic table.
 * E.g., for statics, someone might specify Last Name=Smith, or 
 * for dynamics, someone might specify CD4=800 and date>1/1/05.
 * Constraints that can be applied to lists are also specified as constraints
 * (e.g., "5 of the last 6 blood pressure measurements exceeded 140").
 * 
 */
public interface Constraint {
    
  /** 
   * Publicly-displayable name: may be inserted in a narrative.
   * E.g., "BP<140"
   */
  public String getName();
  
  /**
   * Does this row in the static table (a Map) satisfy this contraint?
   */
  public boolean satisfies( Map m );

}
