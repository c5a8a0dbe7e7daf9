/*
 * Writes the value at oldKey plus a fixed suffix under newKey, for example "12" with " mg" gives
 * "12 mg"; empty values leave the row unchanged.
 */
package reports;

import java.util.Map;

public class AddStringConcept extends BaseConcept{
    private String oldKey;
    private String addString;
    private String newKey;

    public AddStringConcept(String oldKey, String newKey, String addString) {
	this.oldKey = oldKey;
	this.newKey = newKey;
	this.addString = addString;
    }

    public void staticPass(Map m) {
	String v = (String) m.get(oldKey);
	if (Utils.hasValue(v))
	    m.put(newKey, v + addString);
    }
}
