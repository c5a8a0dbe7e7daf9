/*
 * Picks, for each patient, one observation value near a per-patient comparison date and writes
 * that value and its date into the patient's static row. initDynamicPass fixes each patient's
 * comparison date, with a date given to setRefDate taking the place of the row's own date.
 * dynamicPass is then fed observation rows and keeps the best candidate per patient, and
 * concludeDynamicPass copies the winners back. State lives in arrays indexed by internal patient
 * id, so the three calls must run in that order. The static factories build baseline lookups
 * measured against the first ARV date column.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

public class LastBeforeConcept extends BaseConcept {

	private Constraint constraint;
	private String obsDateKey;
	private String obsValueKey;
	private String compareDateKey;
	private String resultDateKey;
	private String resultValueKey;
	private Date[] compareDate;
	private boolean[] occursAfter;
	private Date[] lastDate;
	private String[] lastValue;
	private Integer maxBefore;
	private Integer maxAfter;
	private Date refDate = null;
	
	//constraint tells which obs (or results) we care about
	//obsDateKey specifies the date and value columns that say what the value was
	public LastBeforeConcept (Constraint constraint, String compareDateKey, String obsDateKey
								, String obsValueKey, String resultDateKey, String resultValueKey, Integer maxBefore, Integer maxAfter) {
		this.constraint = constraint;
		this.compareDateKey = compareDateKey;
		this.resultValueKey = resultValueKey;
		this.resultDateKey = resultDateKey;
		this.obsValueKey = obsValueKey;
		this.obsDateKey = obsDateKey;
		this.maxBefore = maxBefore;
		this.maxAfter = maxAfter;
		// A null maxAfter becomes zero, so by default only observations whose day difference is
		// zero or more are accepted.
		if (maxAfter == null) {
			this.maxAfter = new Integer(0);
		}
	}
	
	//reference date will trump compare date
	public void setRefDate (Date d) {
		this.refDate = d;
	}
	
	public void initDynamicPass (ReportMaker maker) {
		// The arrays are sized by the maker's internal id count, and every internal id met later
		// is used as an index, so it must be below this count.
		int num = maker.getNumInternalIds();
		lastDate = new Date[num];
		lastValue = new String[num];
		compareDate = new Date[num];
		List rows = maker.getStaticRows();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Map m = (Map) i.next();
			Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
			if (ID != null) {
				int id = ID.intValue();
				// setRefDate has to be called before this pass for the reference date to take
				// effect on every patient.
				if (refDate != null) {
					compareDate[id] = refDate;
				} else {
					compareDate[id] = Utils.stringToDate((String) m.get(compareDateKey));
				}
			}
		} 
	}
	
	public void dynamicPass (Map m) {
		Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
		if (ID != null) {
			int id = ID.intValue();
			// Rows for patients without a comparison date, or rows the constraint rejects, are
			// ignored.
			if ((compareDate[id] != null) && (constraint.satisfies(m))) {
				Date d = Utils.stringToDate((String) m.get(obsDateKey));
				if (d != null) {
					int diff = Utils.daysDiff(d, compareDate[id]);
					
					// The window keeps diff between -maxAfter and maxBefore, and a null maxBefore
					// leaves that side open; for the CD4 baseline (90, 14) diff must lie from -14
					// to 90.
					if (((maxBefore == null) || (diff <= maxBefore.intValue()))
							&& (0 - diff <= maxAfter.intValue())) {
						int aDiff = Math.abs(diff);
						int cDiff = (lastDate[id] == null ? 0 : Utils.daysDiff(lastDate[id], compareDate[id]));
						// A candidate replaces the stored one when none is stored, when its diff
						// is zero or more and the stored diff is negative, or when both have the
						// same sign and the new absolute diff is smaller. Stored -3 loses to new
						// 20, stored 5 loses to new 2, a stored non-negative diff never loses to a
						// negative one, and ties keep the row seen first.
						if ((lastDate[id] == null) || ((diff >= 0) && (cDiff < 0)) || ((diff >=0) && (aDiff < Math.abs(cDiff)))
							|| ((diff < 0) && (cDiff < 0) && (aDiff < Math.abs(cDiff)))) {
							lastDate[id] = d;
							lastValue[id] = (String) m.get(obsValueKey);
						}
					}
				}
			}
			
		}
	}
	
	public void concludeDynamicPass (ReportMaker maker) {
		List rows = maker.getStaticRows();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Map m = (Map) i.next();
			Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
			if (ID != null) {
				int id = ID.intValue();
				// Patients with no accepted observation get neither result key, so those keys in
				// their rows are left untouched.
				if (lastDate[id] != null) {
					m.put(this.resultValueKey, lastValue[id]);
					m.put(this.resultDateKey, Utils.toString(lastDate[id]));
				}
			}
		}
	}
	
	/**
	 * Matches observation rows whose type column equals obsType ignoring case, and reads the value
	 * from the shared observation date and result columns.
	 */
	public static Concept baseline (String obsType, String compareDateKey, String resultDateKey
							, String resultValueKey, Integer maxBefore, Integer maxAfter) {
		return new LastBeforeConcept(new StringConstraint(Hiv.OBS_TYPE, obsType, StringConstraint.EQUALS_IGNORE_CASE, "")
				, compareDateKey, Hiv.OBS_DATE, Hiv.RESULT, resultDateKey, resultValueKey, maxBefore, maxAfter);
	}
	
	public static Concept baselineWeight () {
		// Weight accepts a day difference from -30 to 30; the CD4 variants below allow -14 to 90.
		return baseline(Hiv.WEIGHT, Hiv.FIRST_ARV_DATE, Hiv.BASELINE_WEIGHT_DATE
				, Hiv.BASELINE_WEIGHT_VALUE, new Integer(30), new Integer(30));
	}
	
	public static Concept baselineCD4Count () {
		return baseline(Hiv.CD4COUNT, Hiv.FIRST_ARV_DATE, Hiv.BASELINE_CD4COUNT_DATE
				, Hiv.BASELINE_CD4COUNT_VALUE, new Integer(90), new Integer(14));
	}
	
	public static Concept baselineCD4Percent () {
		return baseline(Hiv.CD4PERCENT, Hiv.FIRST_ARV_DATE, Hiv.BASELINE_CD4PERCENT_DATE
				, Hiv.BASELINE_CD4PERCENT_VALUE, new Integer(90), new Integer(14));
	}
}
