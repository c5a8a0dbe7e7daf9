/*
 * Counts named occurrences, each counter starting at 1, and filters a list of counters by a
 * minimum count before sorting them highest first.
 */
package reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class Counter {
	private static CounterComparator comparator = new CounterComparator(false);
	public int counter = 1;
	public String name;
	public Counter(String name) {
		this.name = name;
	}
	public void increment() {
		counter++;
	}

	/**
	 * Keeps counters whose count is at least cutoff and sorts them descending; for counts 5, 1, 3
	 * and cutoff 2 the result is [5, 3]. The input list is left unchanged.
	 */
	public static Counter[] sortAndThreshold(final List list, int cutoff) {
		List keep = new ArrayList();
		Iterator i = list.iterator();
		while (i.hasNext()) {
			Counter c = (Counter) i.next();
			if (c.counter >= cutoff) {
				keep.add(c);
			}
		}
		Counter counters[] = new Counter[keep.size()];
		int n = 0;
		i = keep.iterator();
		while (i.hasNext()) {
			counters[n++] = (Counter) i.next();
		}
		Arrays.sort(counters, comparator);
		return counters;
	}
	public String toString() {
		return name + "/" + counter;
	}
}
