/*
 * Keeps the numeric values under one key in ascending order as they arrive, and reports the
 * element at index size/2.
 */
package reports.func;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.Utils;

public class Median implements AggregationFunction {

	private List values = new ArrayList();
	private String key;
	
	public Median(String key) {
		this.key = key;
	}
	
	public String getName() { return "median of " + key; }
	
	public void init() {
		values.clear();
	}
	
	public void add(Map m) {
        try {
        	Double dub = Utils.stringToDouble((String)m.get(key)); 
            if (dub != null) {
            	double d = dub.doubleValue();                 
            	int pos = 0;
            	Iterator iterator = values.iterator();
            	// Stops at the first element not below d, so adding 4 to [1,3,5] inserts at index
            	// 2, and equal values go before existing ones.
            	while (iterator.hasNext() && ((Double)iterator.next()) < d) {
            		pos++;
            	}
            	values.add(pos, new Double(d));
            }			
        } catch (RuntimeException e) { e.printStackTrace(); }
	}

	public Double getNumericResult() {
		if (values.isEmpty())
			return null;
		// For [1,3,4,5] this is index 2, value 4; an empty list gives null.
		return (Double)values.get(values.size()/2);
	}

	public Object getResult() {
		return null;
	}
	
	public AggregationFunction copy() {
		Median agg = new Median(key);
		agg.values = Utils.copyList(values);
		return agg;
	}
}
