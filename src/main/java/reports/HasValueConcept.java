/*
 * Static-pass concept that writes YES under its key when the base key's value passes
 * Utils.hasValue, and NO otherwise, so every map passed through gets the key set.
 */
package reports;

import java.util.Map;

import reports.keys.General;

public class HasValueConcept extends DiscreteConcept {
  private String baseKey;

  public HasValueConcept(String key, String baseKey) {
    super(key);
    this.baseKey = baseKey;
  }

  public void staticPass(Map m) {
    String v = (String)m.get(baseKey);
    if (Utils.hasValue(v)) m.put(key,General.YES);
    else m.put(key,General.NO);
  }

}
