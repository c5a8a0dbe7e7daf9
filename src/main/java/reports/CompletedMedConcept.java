/*
 * Writes a derived medication value into each row under resultKey during the static pass. The
 * other Concept methods come from BaseConcept.
 */
package reports;

import java.util.Map;

/**
 * Marks a medication as "Completed" when it has a date but no value.
 */
public class CompletedMedConcept extends BaseConcept {

   private String valueKey;
   private String dateKey;
   private String resultKey;
   
   public CompletedMedConcept( String valueKey, String dateKey, String resultKey ){
      super();
      this.valueKey = valueKey;
      this.dateKey = dateKey;
      this.resultKey = resultKey;
   }

   public void staticPass( Map m ){
      String value = (String)m.get( valueKey );
      String date = (String)m.get( dateKey );
      String newValue = null;
      // Only a dated entry with no value becomes "Completed". An entry with a date and an empty
      // value gives "Completed", while an entry with no date copies its value unchanged, even
      // null.
      if( Utils.hasValue( date )){
         if( Utils.hasValue( value )){
            newValue = value;
         }else{
            newValue = "Completed";
         }
      }else{
         newValue = value;
      }
      m.put( resultKey, newValue );
   }

}
