/*
 * Constraint that parses a date from a row under a key and compares it with a fixed reference date
 * using one of five relation codes.
 */
package reports;

import java.util.Date;
import java.util.Map;

/**
 * 
 * test for a described relation with a date.
 * relatively flexible; allows date equality.
 */
public class DateConstraint implements Constraint {
	public static int BEFORE_INCLUSIVE = 1;
	public static int BEFORE_EXCLUSIVE = 2;
	public static int AFTER_INCLUSIVE = 3;
	public static int AFTER_EXCLUSIVE = 4;
	public static int EQUALS = 5;
	private String key;
	private int type;
	private Date refDate;
	private String name;

	public DateConstraint(String key, int type, Date refDate, String name) {
		this.key = key;
		this.type = type;
		this.refDate = refDate;
		this.name = name;
	}
	/**
	 * The inclusive types also accept a date equal to the reference. For a date exactly at
	 * refDate, BEFORE_EXCLUSIVE and AFTER_EXCLUSIVE give false, while the inclusive forms and
	 * EQUALS give true. Any other type code prints a message and ends the process.
	 */
	public boolean satisfies(Date d) {
		if (type == BEFORE_EXCLUSIVE) {
			return d.before(refDate);
		} else if (type == BEFORE_INCLUSIVE) {
			return d.before(refDate) || d.equals(refDate);
		} else if (type == AFTER_EXCLUSIVE) {
			return d.after(refDate);
		} else if (type == AFTER_INCLUSIVE) {
			return d.after(refDate) || d.equals(refDate); 
		} else if (type == EQUALS) {
			return d.equals(refDate);
		}else {
			System.out.println("DateConstraint: unimplemented type: " + type);
			System.exit(0);
			return false;
		}
	}
	/**
	 * When Utils.stringToDate yields null, the row fails whatever the type.
	 */
	public boolean satisfies(Map m) {
		String s = (String) m.get(key);
		Date cd = Utils.stringToDate(s);
		if (cd == null) {
			return false;
		} else {
			return satisfies(cd);
		}
	}
	/**
	 * @see Constraint#getName()
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
