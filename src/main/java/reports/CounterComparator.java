/*
 * Orders Counter objects by count, descending unless minFirst is set, with null entries placed
 * after all non-null ones.
 */
package reports;

import java.util.Comparator;

class CounterComparator implements Comparator {
	private boolean minFirst;

	public CounterComparator(boolean minFirst) {
		this.minFirst = minFirst;
	}

	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 * sort Counters from highest to lowest.
	 */
	public int compare(Object o1, Object o2) {
		// Null sorts last in either direction; equal counts return 0, so Arrays.sort keeps their
		// input order.
		if (o1 == null) {
			return +1;
		}
		if (o2 == null) {
			return -1;
		}
		if (((Counter) o1).counter < ((Counter) o2).counter) {
			return minFirst ? -1 : +1;
		}
		if (((Counter) o1).counter > ((Counter) o2).counter) {
			return minFirst ? +1 : -1;
		}
		return 0;
	}

	public boolean equals(Object o) {
		return o == this;
	}
}
