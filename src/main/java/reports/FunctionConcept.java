/*
 * Derives one value per row during the static pass by combining the values found under a list of
 * keys and storing the result under resultKey. ADD sums the numeric values, MINUS subtracts the
 * later values from the first, and APPEND joins the trimmed strings with spaces. Numeric results
 * are written as text according to outputType. The function and output codes are separate sets, so
 * ADD and STRING share the value 1 without clashing.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FunctionConcept implements Concept {
	public static final int ADD = 1;
	public static final int APPEND = 2;
	public static final int MINUS = 3;
	public static final int STRING = 1;
	public static final int INTEGER = 2;
	public static final int DOUBLE = 3;
	private List keys;
	private String resultKey;
	private int funcType, outputType;
	public FunctionConcept(List keys,
			String resultKey,
			int funcType,
			int outputType) {
		this.keys = keys;
		this.resultKey = resultKey;
		this.funcType = funcType;
		this.outputType = outputType;
	}
	/**
	 * Convenience form for two inputs that builds a fresh list, in key1 then key2 order.
	 */
	public FunctionConcept(String key1,
			String key2,
			String resultKey,
			int funcType,
			int outputType) {
		this(new ArrayList(), resultKey, funcType, outputType);
		keys.add(key1);
		keys.add(key2);
	}
	public void initStaticPass(ReportMaker m) {}
	public void initDynamicPass(ReportMaker m) {}
	public void concludeDynamicPass(ReportMaker m) {}
	public void concludeStaticPass(ReportMaker m) {}
	/**
	 * INTEGER rounds before formatting, so 2.5 is stored as "3" and DOUBLE stores "2.5". STRING,
	 * or any other code, goes to Utils.error, and no result key is written.
	 */
	private void updateNumber(Map m, double d) {
		if (outputType == INTEGER) {
			m.put(resultKey, "" + (int) Math.round(d));
		}
		else if (outputType == DOUBLE) {
			m.put(resultKey, "" + d);
		}
		else {
			Utils.error("unknown outputType for ADD in FunctionConcept " + outputType);
		}
	}
	protected void process(Map m) {
		if (funcType == ADD) {
			// Values that are missing or that stringToDouble cannot parse are skipped, so they
			// count as 0, and a row with none of the keys gets "0".
			double d = 0;
			Double dub;
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String key = (String)i.next();
				dub = Utils.stringToDouble((String)m.get(key));
				if (dub != null) {
					d += dub;
				}
			}
			updateNumber(m, d);
		}
		else if (funcType == MINUS) {
			double d = 0;
			Double dub;
			Iterator i = keys.iterator();
			// The first key is the base. If its value is missing, the base is 0, so keys [a, b]
			// with only b="3" yield -3, while a="10" and b="3" yield 7. An empty key list makes
			// i.next() throw.
			String key = (String)i.next();
			dub = Utils.stringToDouble((String)m.get(key));
			if (dub != null) {
				d = dub.doubleValue();
			}
			while (i.hasNext()) {
				key = (String)i.next();
				dub = Utils.stringToDouble((String)m.get(key));
				if (dub != null) {
					d -= dub.doubleValue();
				}
			}
			updateNumber(m, d);
		}
		else if (funcType == APPEND) {
			String v, s = "";
			Iterator i = keys.iterator();
			while (i.hasNext()) {
				String key = (String)i.next();
				v = (String)m.get(key);
				if  (v != null) {
					s += v.trim();
				}
				// The separator is added even when the value was missing, so keys [x, y, z] with y
				// absent give "x" plus two spaces plus "z".
				if (i.hasNext()) {
					s += " ";
				}
			}
			m.put(resultKey, s);
		}
		else {
			Utils.error("Unknown funcType in FunctionConcept " + funcType);
		}
	}
	public void staticPass(Map m) {
		process(m);
	}
	public void dynamicPass(Map m) {
	}

	public String toString() {
		return "Function concept:" + keys;
	}
}
