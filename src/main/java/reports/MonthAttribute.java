/*
 * Maps date values to month indices: the select formats the column as YYYY-MM-DD text, and
 * stringToValue reads the year and month from fixed positions while widening min and max.
 */
package reports;

public class MonthAttribute extends BaseAttribute {
	private Month min = null;
	private Month max = null;
	private int numMonths;


	public MonthAttribute(String def) {
		super(def);
	}

	public String getSelect(String tableName) {
		return "to_char("+tableName+"."+name+", 'YYYY-MM-DD') as "+name+"_"+attributeNum+":String";
	}

	public Object stringToValue(String string) {
		int year = Integer.valueOf(string.substring(0, 4)).intValue();
		int month = Integer.valueOf(string.substring(5, 7)).intValue();
		Month m = new Month(year, month);

		if (min == null || min.isAfter(m)) {
			min = m;
		}
		if (max == null || max.isBefore(m)) {
			max = m;
		}

		return m;
	}

	/**
	 * Needs at least one stringToValue call first, since min and max start null; month 11 of one
	 * year through month 2 of the next gives four entries, indices 0 to 3.
	 */
	public void computeIndices() {
		numMonths = min.diff(max) + 1;

		valuesArray = new Object[numMonths];
		int y = min.year;
		int m = min.month;
		for (int i = 0; i < numMonths; i++) {
			valuesArray[i] = new Month(y, m);
			m++;
			if (m > 12) {
				m = 1;
				y++;
			}
		}
	}

	public int valueToIndex(Object value) {
		return min.diff((Month) value);
	}

	public int getMaxIndex() {
		return numMonths;
	}
}
