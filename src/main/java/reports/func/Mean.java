/*
 * Averages the numeric values under one key and reports the mean with a deviation from
 * Utils.getStandardDeviation, both formatted to one decimal; rows whose value does not parse are
 * skipped entirely.
 */
package reports.func;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.Utils;

public class Mean implements AggregationFunction {

	double sum;
	double count = 0.0;
	double stdev = 0.0;
	private List values = new ArrayList();
	private boolean sdComputed = false;
	private String key;
	
	public Mean(String key) {
		this.key = key;
	}
	
	public String getName() { return "mean of " + key; }

	public void init() {
		count = 0.0;
		sum = 0.0;
		values.clear();
		sdComputed = false;
	}
	
	public void add(Map m) {
		// Any new row invalidates the cached deviation, so getResult recomputes it over the kept
		// values.
		sdComputed = false;
		Double d = Utils.stringToDouble((String)m.get(key));
		if (d != null) {
			values.add(d);
			sum += d;
			count += 1.0;
		}
	}
	
	public Double getNumericResult() {
		// An empty aggregate yields 0.0, not null.
		if (count == 0.0)
			return new Double(0.0);
		return new Double(sum / count);
	}

	public Object getResult() {
		if (!sdComputed) {
			stdev = Utils.getStandardDeviation(values);
			sdComputed = true;
		}
		return Utils.doubleToString(getNumericResult().doubleValue(), 1) +
			" (sd " + Utils.doubleToString(stdev, 1) + ")";
	}

	/**
	 * The copy leaves sdComputed false, so it recomputes the deviation on its first getResult.
	 */
	public AggregationFunction copy() {
		Mean agg = new Mean(key);
		agg.count = count;
		agg.sum = sum;
		agg.values = Utils.copyList(values);
		return agg;
	}
}
