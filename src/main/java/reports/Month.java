/*
 * Stores a year and month pair; isAfter and isBefore compare the year first, then the month, and
 * diff counts months, so month 11 to month 2 of the next year gives 12 - 9 = 3.
 */
package reports;

public class Month {
	public int year;
	public int month;

	public Month(int y, int m) {
		year = y;
		month = m;
	}

	public boolean isAfter(Month m) {
		return (m.year < year) || (m.year == year && m.month < month);
	}

	public boolean isBefore(Month m) {
		return (m.year > year) || (m.year == year && m.month > month);
	}

	// in months apart, m is minuend
	public int diff(Month m) {
		return 12 * (m.year - year) + (m.month - month);
	}

	public String toString() {
		String s = "";
		if (month < 10) { s += "0"; }
		s += month+"/"+year;
        return s;
    }
}
