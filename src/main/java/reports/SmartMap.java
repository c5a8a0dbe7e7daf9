/*
 * A HashMap that stores short codes in place of keys and values, so repeated strings are held only
 * once. Codes come from static tables shared by every instance, and each distinct object gets a
 * counter string. put encodes both key and value, and get encodes the key and decodes the stored
 * value. Strings that parse as dates are reformatted before coding, so the same date written in
 * different formats shares one code. keySet returns the original keys, which are tracked
 * separately.
 */
package reports;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Cheeky class so that Maps don't take up so much memory by storing
    lots of identical strings */

public class SmartMap extends HashMap {
    private static HashMap values = new HashMap(); // cheat: assumes value is unique
    private static HashMap reverse = new HashMap(); // cheat: assumes value is unique
    private static int numValues = 0;

    private Set keys = new HashSet();
    
    public SmartMap(Map map) {
        Iterator i = map.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            // Every entry is copied except "encounter_id".
            if (!"encounter_id".equals(key)) {
                put(key, map.get(key));
            }
        }
    }

    private Object toCode(Object o) {
        if (o == null) {return null;}
        // An object already seen reuses its existing code.
        Object code = values.get(o);
        if (code != null) {return code;}
        // The normalized date string is what gets stored, so get returns it and not the original
        // text.
        if (o instanceof String) { // hack to serialize dates the same way 
            Date d = Utils.stringToDate((String)o);
            if (d != null) {
                o = Utils.toString(d);
                code = values.get(o);
            }
            if (code != null) {return code;}
        }
        // Codes are consecutive counter strings "0", "1", and so on; progress is printed every 100
        // new values.
        code = "" + (numValues++);
        if (numValues % 100 == 0) {
            System.out.println("numValues " + numValues);
            System.out.println("o = "+o);
        }
        values.put(o, code);
        reverse.put(code, o);
        return code;
    }

    private Object toValue(Object o) {
        if (o == null) {return null;}
        return reverse.get(o);
    }

    public Set keySet() {
        return keys;
    }
    
    public Object put(Object key, Object value) {
        // The super map holds codes as keys, so the raw keys are kept here for keySet.
        if (!keys.contains(key)) {keys.add(key);}
        return super.put(toCode(key), toCode(value));
    }
    public Object get(Object key) {
        // The key is encoded to find the stored code, which is then mapped back through reverse.
        return toValue(super.get(toCode(key)));
    }
}
