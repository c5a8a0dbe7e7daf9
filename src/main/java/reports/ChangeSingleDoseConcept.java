package reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

/**
 * Reclassifies observations of the given type as newType when their result
 * holds no ";" and, if a drug name is set, mentions that drug.
 */
public class ChangeSingleDoseConcept extends BaseConcept {
  private String key;
  
  private String drugName;
  
  private String newType;
  
  public ChangeSingleDoseConcept(String key, String drugName, String newType) {
    this.key = key;
    this.drugName = drugName;
    this.newType = newType;
  }
  
  /**
   * Shared by every instance, so each distinct rejected result is printed only once, however many
   * concepts see it.
   */
  private static List rejectStrings = new ArrayList();

  public void dynamicPass(Map m) {
    if (key.equals(m.get(Hiv.OBS_TYPE))) {
      String result = (String) m.get(Hiv.RESULT);
      if (Utils.hasValue(result)) {
        // A null drugName matches any non-empty result.
        if (drugName == null || result.indexOf(drugName) != -1) {
          // Results containing ";" keep their original type.
          if (result.indexOf(";") == -1) {
            m.put(Hiv.OBS_TYPE, newType);
            if ( ! rejectStrings.contains(result)) {
              rejectStrings.add(result);
              System.out.println("\n***rejecting "+result);
            }
          }
        }
      }
    }
  }
  

}
