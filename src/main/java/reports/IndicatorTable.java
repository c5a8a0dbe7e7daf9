/*
 * Describes an indicator table: its name, indicators, subcategories, style, documentation list and
 * constraint.
 */
package reports;

import java.util.List;

public interface IndicatorTable {
   public String getName ();
   public List getIndicators ();
   public List getSubCategories ();
   public IndicatorStyle getStyle();
   public List getDoc ();
   public Constraint getConstraint();
}
