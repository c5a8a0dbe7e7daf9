/*
 * Combines a list of Constraints with AND or OR. satisfies walks the list in order and stops at
 * the first deciding result: under AND a null or failing entry gives false, under OR the first
 * satisfied entry gives true; any other type reports an error and returns false.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a way to AND and OR multiple Constraints
 */
public class MultiConstraint implements Constraint {
   public static int AND = 3;
   public static int OR  = 4;

   private String name;
   private List   constraints;
   /**
    * Constructors that take no type leave this default, so the three- and four-constraint forms
    * without a type combine with AND.
    */
   private int    type = AND;

   public MultiConstraint(Constraint c1, Constraint c2, String name) {
      this(c1, c2, name, AND);
   }

   public MultiConstraint(List constraints, String name) {
      this(constraints, name, AND);
   }

   public MultiConstraint(List constraints, String name, int type) {
      // The given list is stored as is, not copied, so later changes to it change what satisfies
      // checks.
      this.constraints = constraints;
      this.name = name;
      this.type = type;
   }

   public MultiConstraint(Constraint c1, Constraint c2, String name, int type) {
      constraints = new ArrayList();
      constraints.add(c1);
      constraints.add(c2);
      this.name = name;
      this.type = type;
   }

   public MultiConstraint(Constraint c1, Constraint c2, Constraint c3, String name) {
      constraints = new ArrayList();
      constraints.add(c1);
      constraints.add(c2);
      constraints.add(c3);
      this.name = name;
   }

   public MultiConstraint(Constraint c1, Constraint c2, Constraint c3, String name, int type) {
      constraints = new ArrayList();
      constraints.add(c1);
      constraints.add(c2);
      constraints.add(c3);
      this.name = name;
      this.type = type;
   }

   public MultiConstraint(Constraint c1, Constraint c2, Constraint c3, Constraint c4, String name) {
      constraints = new ArrayList();
      constraints.add(c1);
      constraints.add(c2);
      constraints.add(c3);
      constraints.add(c4);
      this.name = name;
   }

   public boolean satisfies(Map m) {
      if (type == AND) {
         Iterator i = constraints.iterator();
         while (i.hasNext()) {
            Constraint c = (Constraint) i.next();
            if (c == null || !c.satisfies(m)) {
               return false;
            }
         }
         // Reached only when every entry held, so an empty list satisfies AND.
         return true;
      } else if (type == OR) {
         Iterator i = constraints.iterator();
         while (i.hasNext()) {
            Constraint c = (Constraint) i.next();
            if (c.satisfies(m)) {
               return true;
            }
         }
         // Reached when no entry held, so an empty list fails OR.
         return false;
      }
      
      Utils.error("Unknown type for MultiConstraint: " + type);
      return false;
   }

   public String getName()     { return name; }
   public String toString()    { return "MC: " + name; }
}
