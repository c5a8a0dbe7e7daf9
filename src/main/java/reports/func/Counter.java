/*
 * Counts every row passed to add, numeric or not, starting from zero; copy carries the running
 * count and getResult returns null.
 */
package reports.func;

import java.util.Map;

public class Counter implements AggregationFunction {

	int count = 0;
	
	public String getName() { return "counter"; }
	
	public void init() {
		count = 0;
	}
	
	public void add(Map m) {
		count++;
	}
	
	public Double getNumericResult() {
		return new Double(count);
	}

	public Object getResult() {
		return null;
	}

	public AggregationFunction copy() {
		Counter agg = new Counter();
		agg.count = count;
		return agg;
	}
}
