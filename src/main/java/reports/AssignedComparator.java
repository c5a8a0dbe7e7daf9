package reports;

import java.util.Comparator;
import java.util.Map;

/** Orders items by the Double assigned to each in the map, lowest first. */
public class AssignedComparator implements Comparator {
	private Map assignments;

	public AssignedComparator(Map assignments) {
		this.assignments = assignments;
	}

	public int compare(Object o1, Object o2) {
		Double d1 = (Double) assignments.get(o1);
		Double d2 = (Double) assignments.get(o2);
		return d1.compareTo(d2);
	}
}
