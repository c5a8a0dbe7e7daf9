package reports.func;

import java.util.Map;

/**
 * Implementations hold running state: init resets it, add feeds one row map, and copy snapshots
 * the current state.
 */
public interface AggregationFunction {
	public String getName();
	public void init();
	public void add(Map m);
	public Double getNumericResult();
	public Object getResult(); // if the result is not numeric
	public AggregationFunction copy();
}
