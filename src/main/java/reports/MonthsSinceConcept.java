package reports;

import java.util.Date;
import java.util.Map;

public class MonthsSinceConcept extends DiscreteConcept {
	private String resultKey;
	private boolean addMonths = false;

	/**
	 * This is 365.25 / 12, so 365.25 days gives "12.0".
	 */
	private static final double DAYS_IN_MONTH = 30.4375;

	// compute number of months from given col's value to today
	public MonthsSinceConcept(String key, String resultKey) {
		this(key, resultKey, true);
	}

	public MonthsSinceConcept(String key, String resultKey, boolean addMonths) {
		super(key);
		this.resultKey = resultKey;
	}

	// adds the number of months between the row's date and today;
	// result is only added to static row if the input exists.
	public void staticPass(Map m) {
		// A missing or unparsable date leaves resultKey unset on the row.
		Date d = Utils.stringToDate((String) m.get(key));
		if (d != null) {
			String v = Utils.doubleToString(Utils.daysSince(d) / DAYS_IN_MONTH, 1);
			if (addMonths) {
				v = v + " months";
			}
			m.put(resultKey, v);
		}
	}

	// nothing to do in these cases
	public void initStaticPass(ReportMaker m) {
	}

	public void concludeStaticPass(ReportMaker m) {
	}

	public void initDynamicPass(ReportMaker m) {
	}

	public void dynamicPass(Map m) {
	}

	public void concludeDynamicPass(ReportMaker m) {
	}
}
