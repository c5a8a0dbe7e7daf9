/*
 * Tests one string field of a row map against a fixed value, using one of three comparison modes.
 */
package reports;

import java.util.Map;

public class StringConstraint implements Constraint {
	
	// types:
	public static final int CONTAINS = 1;
	public static final int EQUALS_IGNORE_CASE = 2;
	public static final int CONTAINS_IGNORE_CASE = 3;

	private String name;
	private String param;		// param name
	private String value;		// value to compare against
	private int type;

	public StringConstraint(String param, String value, int type, String name) {
		this.param = param;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public boolean satisfies(Map m) {
		String v = (String)m.get(param);
		// A missing or null field never matches.
		if (v == null) return false;
		if (type == CONTAINS) {
			return v.indexOf(value) >= 0;
		}
		if (type == CONTAINS_IGNORE_CASE) {
			// For example, value "TB" matches "MDR-tb" here but fails under CONTAINS.
			return v.toLowerCase().indexOf(value.toLowerCase()) >= 0;
		}
		if (type == EQUALS_IGNORE_CASE) {
			return v.equalsIgnoreCase(value);
		}
		// Any type code other than the three constants matches nothing.
		return false;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
