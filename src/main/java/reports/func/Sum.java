/*
 * Totals the numeric values under one key, skipping values that do not parse; the sum field starts
 * at Java's default 0.0, and copy carries the running total.
 */
package reports.func;

import java.util.Map;

import reports.Utils;

public class Sum implements AggregationFunction {
	
	double sum;
	private String key;
	
	public Sum(String key) {
		this.key = key;
	}

	public String getName() { return "sum of " + key; }
	
	public void init() {
		sum = 0.0;
	}
	
	public void add(Map m) {
		Double d = Utils.stringToDouble((String)m.get(key));
		if (d != null) {
			sum += d.doubleValue();
		}
	}
	
	public Double getNumericResult() {
		return new Double(sum);
	}

	public Object getResult() {
		return null;
	}
	
	public AggregationFunction copy() {
		Sum agg = new Sum(key);
		agg.sum = sum;
		return agg;
	}
}
