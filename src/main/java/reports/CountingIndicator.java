/*
 * Indicator whose count for a patient comes from a per-period record, found by the patient's
 * internal id and read under a fixed key. It also carries a name, a documentation list and a
 * concept list.
 */
package reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * reads an integer count stored under a key in each patient's
 * record for the time period.
 */

public class CountingIndicator implements Indicator {

	protected String name;
	
	/**
	 * the key holding the count.
	 */
	protected String key;

	/**
	 * The two-argument constructor supplies an empty list, and the Concept overload wraps its
	 * single concept via Utils.makeList.
	 */
	protected List concepts;
	protected List doc;

	public CountingIndicator(String name, String key, List concepts) {
		this.name = name;
		this.key = key;
		this.concepts = concepts;
	}
	public CountingIndicator(String name, String key) {
		this(name, key, new ArrayList());
	}
	public CountingIndicator(String name, String key, Concept concept) {
		this(name, key, Utils.makeList(concept));
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setDoc(List doc) {
		this.doc = doc;
	}
	public List getDoc() {
		return doc;
	}

	/**
	 * Resolves the internal id from the intake row, fetches that patient's map from the time
	 * period and parses the value under key. A missing or unparseable id, an absent period record
	 * or a missing or non-integer value each yield 0 rather than an exception.
	 */
	public int getCount(TimePeriod tp, Map intake) {
		Integer intInternalId = Utils.stringToInt((String) intake.get(ReportMaker.INTERNAL_ID_KEY));
		if (intInternalId != null) {
			int internalId = intInternalId.intValue();
			Map outcome = tp.getMap(internalId);
			if (outcome != null) {
				Integer ret = Utils.stringToInt((String) outcome.get(key));
				if (ret == null) {
					return 0;
				}
				return ret.intValue();
			}
		}
		return 0;
	}
	
	public List getConcepts() {
		return concepts;
	}

	public String toString() {
		return "[Ind: " + name + "]";
	}

}
