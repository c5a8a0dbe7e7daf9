/*
 * Holds one drug value with the date interval it covers. One constructor builds it from a single
 * observation row and appends strength, unit and per-dose text unless categorizing; another merges
 * the MedValues active in one interval into one text, or uses a standardized name from
 * ReportMaker. isNow tests whether the present moment lies inside the interval.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class MedValue {
	public Date start;
	public Date end;
	public String value;

	private String resultKey;
	private boolean categorize;

	private MedValue(Date start, Date end, String resultKey, boolean categorize) {
		this.start = start;
		this.end = end;
		this.resultKey = resultKey;
		this.categorize = categorize;
	}

	public MedValue(Date start, Date end, String resultKey, boolean categorize, Map m) {
		this(start, end, resultKey, categorize, m, true);
	}

	/**
	 * With addExtra false the value stays the raw text under resultKey; the public five-argument
	 * constructor always passes true.
	 */
	public MedValue(Date start, Date end, String resultKey, boolean categorize, Map m, boolean addExtra) {
		this(start, end, resultKey, categorize);
		value = (String) m.get(resultKey);

		if (addExtra) {
			// add daily quantity: dose per day divided by uses per day
			Double ddDub = Utils.stringToDouble((String) m.get(General.DOSE_PER_DAY));
			double dd = (ddDub == null) ? 0 : ddDub.doubleValue();
			Double du = Utils.stringToDouble((String) m.get(General.DOSE_PER_USE));
			// The dose-per-use number is truncated to an int and used as times per day; missing or
			// zero becomes 1, so the division below never divides by zero. Example: dose per day 3
			// and dose per use 2 give 1.5 per time.
			int timesPerDay = (du == null) ? 1 : (int) du.doubleValue();
			if (timesPerDay == 0) {
				timesPerDay = 1;
			}
			double dosePerTime = dd / timesPerDay;

			String strength = (String) m.get(General.DOSE_STRENGTH);
			String unit = (String) m.get(General.DOSE_UNIT);
			if (!categorize) {
				if (!"tab(s)".equals(unit) && Utils.hasValue(unit) && !"null".equals(unit)) {
					value += " " + strength + " " + unit;
				}

				String dpt = (dosePerTime == 0) ? "0" : ("" + Utils.doubleToString(dosePerTime, 2));
				// A leading zero and a trailing .0 are removed, so 0.5 prints as .5 and 2.0 prints
				// as 2.
				if (dpt.startsWith("0.")) {
					dpt = dpt.substring(1, dpt.length());
				}
				if (dpt.endsWith(".0")) {
					dpt = dpt.substring(0, dpt.length() - 2);
				}

				if (MedConcept.doseDetails) {
					value += " (" + dpt + " Co, " + timesPerDay + "/j)";
				} else {
					value += " " + dpt + "/j";
				}
			}
		}
	}


	public MedValue(ReportMaker maker, Date start, Date end, String resultKey, boolean categorize, List medValues) {
		this(start, end, resultKey, categorize);

		value = null;

		if (categorize) {
			String standard = maker.getStandardizedName(medValues);
			if (standard != null) {
				value = standard;
			}
		}

		if (value == null) {
			value = "";
			List vals = new ArrayList();
			Iterator i = medValues.iterator();
			while (i.hasNext()) {
				MedValue v = (MedValue) i.next();
				if (v.value != null && !vals.contains(v.value.trim())) {
					vals.add(v.value.trim());
				}
			}

			vals = Utils.sortList(vals);

			i = vals.iterator();
			while (i.hasNext()) {
				String val = (String) i.next();
				// When categorizing, a value already contained in the text built so far is not
				// appended again.
				if (!categorize || value.indexOf(val) == -1) {
					value += val;
				}
				if (i.hasNext()) {
					if (categorize) {
						value += " ";
					} else {
						value += ";\n";
					}
				}
			}
			value = value.trim();
		}
	}

	public boolean isNow() {
		Date now = new Date();
		// True from start up to but not including end, with no upper limit when end is null; start
		// must be set.
		return !now.before(start) && (end == null || now.before(end));
	}

	public String toString() {
		return "[" + value + ":" + start + " - " + end + "]";
	}


}
