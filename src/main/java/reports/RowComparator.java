/*
 * Orders row maps by a list of keys, checked in order until one differs. Keys prefixed with "#"
 * compare numerically when both values parse as integers. All other keys compare their lower-cased
 * values, either by plain string order or, after setNumberString(true), through a
 * NumberStringComparator. Values pass through Utils.hideNull before comparing, and rows equal on
 * every key compare as 0.
 */
package reports;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RowComparator implements Comparator {
    private List keys;
    private NumberStringComparator numberStringComparator;
    public RowComparator(String key) {
	keys = new ArrayList();
	keys.add(key);
    }
    public RowComparator(String key1,String key2) {
	keys = new ArrayList();
	keys.add(key1);
	keys.add(key2);
    }
    public RowComparator(String key1,String key2,String key3) {
	keys = new ArrayList();
	keys.add(key1);
	keys.add(key2);
	keys.add(key3);
    }
    public RowComparator(String key1,String key2,String key3,String key4) {
	keys = new ArrayList();
	keys.add(key1);
	keys.add(key2);
	keys.add(key3);
	keys.add(key4);
    }
    public RowComparator(String key1,String key2,String key3,String key4,String key5) {
	keys = new ArrayList();
	keys.add(key1);
	keys.add(key2);
	keys.add(key3);
	keys.add(key4);
	keys.add(key5);
    }
    public RowComparator(List keys) {
	// Keeps the caller's list itself, so later changes to that list change the ordering.
	this.keys = keys;
    }

    /**
     * Says whether to do the number-string comparison (so, left1 will come before left10, which
     * is not the case with a normal alphabeical sort)
     */
    public void setNumberString(boolean b) {
	// Creates or drops the comparator only when the setting changes; repeating the current setting
	// leaves it as is.
	if (b && this.numberStringComparator == null) {
	    numberStringComparator = new NumberStringComparator();
	} else if (b==false && this.numberStringComparator != null) {
	    numberStringComparator = null;
	}
    }

    public int compare(Object o1,Object o2) {
	Map row1 = (Map ) o1;
	Map row2 = (Map ) o2;
	for(Iterator i = keys.iterator();i.hasNext();) {
	    String key = (String) i.next();
	    // keys starting with "#" are compared numerically when both values parse
	    if (key.startsWith("#")) {
		// Strips the "#" to get the map key, so "#age" reads row values under "age".
		String k = key.substring(1,key.length());
		String v1 = Utils.hideNull((String ) row1.get(k));
		String v2 = Utils.hideNull((String ) row2.get(k));
		Integer n1 = Utils.stringToInt(v1);
		Integer n2 = Utils.stringToInt(v2);
		// Both values must parse; with "9" and "10" this returns -1, whereas plain string order
		// would put "10" first.
		if (n1 != null && n2!=null) {
		    if (n1.intValue() < n2.intValue()) {return -1;}
		    if (n2.intValue() < n1.intValue()) {return 1;}
		    // Equal numbers move straight to the next key without a string comparison.
		    continue;
		}
		// If either value fails to parse, the stripped key falls through to the string comparison
		// below; "x" against "10" then returns 1 because "1" sorts before "x".
		key = k;
	    }
	    // Lower-casing makes "Abc" and "abc" equal on this key, leaving the next key to decide.
	    String v1 = Utils.hideNull((String ) row1.get(key)).toLowerCase();
	    String v2 = Utils.hideNull((String ) row2.get(key)).toLowerCase();
	    if (numberStringComparator!=null) {
		int c = numberStringComparator.compare(v1,v2);
		// A zero result continues with the next key instead of returning.
		if (c != 0) {return c;}
	    } else {
		//compare as normal strings
		if (v1 !=null && (v2 == null || v1.compareTo(v2) < 0)) {
		    return -1;
		} else if (v2 !=null && (v1==null || v2.compareTo(v1) < 0)) {
		    return 1;
		}
	    }
	}
	return 0;
    }
    public String toString() {
	return "RowComparator on "+keys;
    }

}
