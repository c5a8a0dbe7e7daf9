/*
 * A Constraint that compares the string values under two keys of a row, for equality or
 * inequality.
 */
package reports;

import java.util.Map;

/**
 * Compares two values from the table
 */
public class CompareConstraint implements Constraint {

   public static int EQUALS = 1;
   public static int NOT_EQUALS = 2;

   private String key1;
   private String key2;
   private int type;
   private String name;

   public CompareConstraint( String key1, String key2, int type, String name ){
      this.key1 = key1;
      this.key2 = key2;
      this.type = type;
      this.name = name;
   }

   public boolean satisfies( Map m ){
      String v1 = (String)m.get( key1 );
      String v2 = (String)m.get( key2 );
      // Two missing values count as equal, and one missing value as unequal. A type other than
      // EQUALS or NOT_EQUALS makes satisfies always return false.
      boolean equals = (v1 == null ? v2 == null : v1.equals( v2 ));
      if( type == EQUALS ){
         return equals;
      }else if( type == NOT_EQUALS ){
         return !equals;
      }
      return false;
   }

   public String getName(){
      return name;
   }
}
