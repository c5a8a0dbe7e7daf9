package reports;

import java.util.Comparator;

/** Orders MedValues by start date, those without one first. */
public class MedStartComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		MedValue m1 = (MedValue) o1;
		MedValue m2 = (MedValue) o2;
		if (m1.start == null || m2.start == null) {
			return (m1.start == null ? 0 : 1) - (m2.start == null ? 0 : 1);
		}
		return m1.start.compareTo(m2.start);
	}
}
