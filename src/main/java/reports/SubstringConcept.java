/*
 * Fills key from a slice of the baseKey value, from start to end with both clamped to the value's
 * length, passed through getStandardValue; rows without a base value are left alone, and the map
 * is written only when the standard value is non-null and differs. With start 0, end 3 and "AB",
 * the slice is "AB".
 */
package reports;

import java.util.Map;

public class SubstringConcept extends DiscreteConcept {
    private int start;
    private int end;
    private String baseKey;
    
    public SubstringConcept(String key, String baseKey, 
                                int start, int end) {
        super(key);
        this.baseKey = baseKey;
        this.start= start; this.end = end;
    }
    
    public void staticPass(Map map) {
        String value = (String) map.get(baseKey);
        if (value == null) {
            return;
        }
        int len = value.length();
        // Clamping lets short values through, but a start greater than end still makes substring
        // throw.
        int from = Math.min(start,len);
        int to = Math.min(end,len);
        String part = value.substring(from,to);
        String standardValue = getStandardValue(part);
        if (standardValue != null && !standardValue.equals(map.get(key))) {
            map.put(key,standardValue);
        }
    }
}
