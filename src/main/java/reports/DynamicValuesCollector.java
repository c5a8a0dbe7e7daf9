/*
 * Computes one number from a series of row maps, in a mode fixed at construction. Each row passed
 * to add has the value under valueKey parsed. In SUM mode the values are added up. In LATEST mode
 * only the value from the row with the newest Hiv.OBS_DATE is kept. In LATEST_PER mode the newest
 * value is kept for each group of helper values, and those values are summed. reset clears the
 * total, and in LATEST_PER mode it also clears the two maps holding each group's newest date and
 * value; getNumericResult reads the total.
 */
package reports;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

public class DynamicValuesCollector implements Collector {
	public static int SUM = 1;
	public static int LATEST = 2;
	public static int LATEST_PER = 3;

	private String valueKey;
	private String name;
	private String[] helpers;
	private int type ;
	private double total = 0;
	private Date latest = null;
	private Map latestDateHash = null;
	private Map latestValueHash = null;

	public DynamicValuesCollector(String valueKey, String name, int type) {
		this(valueKey, name, type, null);
	}

	public DynamicValuesCollector(String valueKey, String name, int type, String[] helpers) {
		this.valueKey = valueKey;
		this.name = name;
		this.type = type;
		this.helpers = helpers;
		reset();
	}

	public String getName() { return name; }

	public void reset() {
		total = 0;
		latest = null;
		// The maps exist only in LATEST_PER mode. That mode also needs helpers to be non-null,
		// because getKey reads its length.
		if(type == LATEST_PER) {
			latestDateHash = new HashMap();
			latestValueHash = new HashMap();
		}
	}

	// joins the helper values of a row, last helper first, into one grouping key
	private String getKey(Map m) {
		String key = "";
		// Example: helpers {"a","b"} and a row with a=x, b=y give "y:::x:::". A missing helper
		// value adds "null:::".
		int i = helpers.length;
		while(i-->0) key = key + (String) m.get(helpers[i]) + ":::";
		return key;
	}

	public void add(Map m) {
		Double amountDbl = Utils.stringToDouble((String) m.get(valueKey));
		// Rows where stringToDouble gives null are skipped in every mode.
		if(amountDbl == null) return;

		if(type == SUM) {
			total += amountDbl.doubleValue();
		} else if (type == LATEST) {
			String dateString = (String) m.get(Hiv.OBS_DATE);
			if(!Utils.hasValue(dateString)) return;
			Date date = Utils.stringToDate(dateString);
			// A row dated the same as the current latest does not replace it, so the first such
			// row seen wins.
			if(latest == null || latest.before(date)) {
				latest = date;
				total = amountDbl.doubleValue();
			}
		} else if (type == LATEST_PER) {
			String dateString = (String) m.get(Hiv.OBS_DATE);
			if(!Utils.hasValue(dateString)) return;
			Date date = Utils.stringToDate(dateString);
			String perKey = getKey(m);
			Date latest = (Date) latestDateHash.get(perKey);
			// When a group gets a newer row, its old value is subtracted and the new one added, so
			// total stays the sum of each group's newest value. Example: a group gets 5 on day 1
			// and then 8 on day 3, so the total goes 5, then 5-5+8=8.
			if(latest == null || latest.before(date)) {
				if(latest != null) {
					Double latestValue = (Double) latestValueHash.get(perKey);
					total -= latestValue.doubleValue();
					latestValueHash.put(perKey, amountDbl);
				}
				latestDateHash.put(perKey, date);
				latestValueHash.put(perKey, amountDbl);
				total += amountDbl.doubleValue();
			}
		}
	}

	public void fillLaterGaps(List rows) {
		Iterator i = rows.iterator();
		while(i.hasNext()) {
			Map m = (Map) i.next();
			String dateString = (String) m.get(Hiv.OBS_DATE);
			if(Utils.hasValue(dateString)) {
				Date date = Utils.stringToDate(dateString);
				String perKey = getKey(m);
				Date latest = (Date) latestDateHash.get(perKey);
				if(latest != null && latest.before(date)) {
					Double value = (Double) latestValueHash.get(perKey);
				}
			}
		}
	}

	public double getNumericResult() { return total; }

	public Object getResult() { return null; }

}
