package reports;

import java.util.Map;

/**
 * Puts a fixed value under a key in each row it is given.
 */
public class ConstantMigrator implements AttributeMigrator {

   private Object value;
   private String key;
   
   public ConstantMigrator( String key, Object value ){
      this.key = key;
      this.value = value;
   }
   
   /**
    * The input is ignored. The same value object goes into every row and overwrites any existing
    * entry.
    */
   public void addValue( Object input, Map row ){
      row.put( key, value );
   }

}
