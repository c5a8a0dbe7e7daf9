package reports;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/**
 * Gathers each patient's med rows in the dynamic pass, merges them into back-to-back date
 * intervals, writes first, current and count values onto the static row, and adds one dynamic row
 * per interval under computedKey.
 */
public class MedConcept implements Concept  {

	// obs type that identifies rows related to this drug
	private String obsKey;

	// date cell indicating when drug ended
	private String endKey;


	public static boolean debug = false;

	// whether dose details are included in the med value text
	public static boolean doseDetails = true;

	// drug name, dose, and dose per day to show on report
	// this computed value will be put into this new column
	private String resultKey;

	// this is the key into each obs where this value goes in dynamic pass
	private String computedKey;

	// key to first med start date
	private String firstDateKey;

	// key to first med value column
	private String firstValueKey;

	// key to last med start date
	private String lastDateKey;

	// key to last med value column
	private String lastValueKey;


	// key to number of meds
	private String numMedsKey;

	// key for start date of current ARVs only
	private String currentStartDateKey;


	// key for number of months continuous on one drug
	private String continuousKey;

	private boolean print;

	private int numMatches = 0;

	private Constraint medConstraint;

	// optional tally of how many times a given value is found in a time range
	private InstanceCounter counter;

	// the constraint that must be satisfied when tallying values for a given time period
	private Constraint counterConstraint;

	// the date range used when tallying values
	private Date counterStartDate;
	private Date counterEndDate;

	/**
	 * This is 365.25 / 12, so 182.625 days gives 6.0 months.
	 */
	private static final double DAYS_IN_MONTH = 30.4375;

	/**
	 * computes med values per patient; computedKey is the obs type used for
	 * the combined med intervals added to the dynamic rows
	 */
	public MedConcept(
					Constraint medConstraint,
					String obsKey,
					String endKey,
					String perDayKey,
					String resultKey,
					String computedKey,
					String firstDateKey,
					String firstValueKey,
					String lastDateKey,
					String lastValueKey,
					String numMedsKey,
					String currentStartDateKey,
					String continuousKey
					) {
		this.medConstraint = medConstraint;
		this.obsKey = obsKey;
		this.endKey = endKey;
		this.resultKey = resultKey;
		this.computedKey = computedKey;
		this.firstDateKey = firstDateKey;
		this.lastDateKey = lastDateKey;
		this.firstValueKey = firstValueKey;
		this.lastValueKey = lastValueKey;
		this.currentStartDateKey = currentStartDateKey;
		this.numMedsKey = numMedsKey;
		this.continuousKey = continuousKey;
	}

	/**
	 * Turns on tallying of combined interval values that overlap start..end. A null bound leaves
	 * that side open. Each call replaces the previous counter.
	 */
	public void countValues(Constraint c, Date start, Date end) {
		this.counterStartDate = start;
		this.counterEndDate = end;
		counter = new InstanceCounter(false);
		counterConstraint = c;
	}

	public InstanceCounter getValueCounter() {
		return counter;
	}

	// set this if you want to categorize outputs (no dose or other details)
	private boolean categorize = false;

	// set this if you want to categorize the combined entries
	private boolean categorizeCombined = false;

	/**
	 * This also sets categorizeCombined, so call setCategorizeCombined afterwards to make them
	 * differ.
	 */
	public void setCategorize(boolean b) {
		categorize = b;
		categorizeCombined = b;
	}

	public void setCategorizeCombined(boolean b) {
		categorizeCombined = b;
	}

	public void initStaticPass(ReportMaker maker) {
	}

	public void staticPass(Map m) {
	}

	public void concludeStaticPass(ReportMaker maker) {
	}

	/**
	 * These arrays are indexed by internal id and sized in initDynamicPass, so every id must be
	 * below getNumInternalIds.
	 */
	private boolean[] firstDone;
	private boolean[] lastDone;
	private String[] firstValue;
	private String[] lastValue;
	private Date[] firstDate;
	private Date[] lastDate;

	// keep track of all values in this list
	private List [] medValues;


	private boolean goodValue(String v) {
		return Utils.hasValue(v);
	}

	// keep track of result and min and max dates for this result
	public void initDynamicPass(ReportMaker maker) {
		int num = maker.getNumInternalIds();

		// Reallocated on every call, which discards anything gathered in an earlier dynamic pass.
		firstDone = new boolean[num];
		lastDone = new boolean[num];
		firstDate = new Date[num];
		lastDate = new Date[num];
		firstValue = new String[num];
		lastValue = new String[num];

		medValues = new List[num];
		int i = medValues.length;
		while (i-- > 0) {
			medValues[i] = new ArrayList();
		}

		List rows = maker.getStaticRows();
	}

	public void dynamicPass(Map m) {
		// A null medConstraint accepts every row.
		if (medConstraint != null && !medConstraint.satisfies(m)) {
			return;
		}

		Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
		if (ID != null) {
			int id = ID.intValue();

			// Counts every accepted row that has an id, whatever its obs type.
			numMatches++;

			if (obsKey.equalsIgnoreCase((String) m.get(Hiv.OBS_TYPE))) {
				MedValue value = getMedValue(m);
				// Rows with no start date or an empty result give null and are dropped.
				if (Utils.hasValue(value)) {
					medValues[id].add(value);
				}
			}
		}

	}

	/**
	 * builds a MedValue from the row's start date, end date and result value;
	 * returns null if there is no start date or no result value
	 */
	public MedValue getMedValue(Map m) {
		MedValue value = null;

		String startString = (String) m.get(Hiv.OBS_DATE);
		String endString = (String) m.get(endKey);

		// if no start date, can't use this observation.
		// note that end date is ok to be empty
		if (!Utils.hasValue(startString)) {
			return null;
		}

		Date startDate = Utils.stringToDate(startString);
		Date endDate = Utils.stringToDate(endString);

		// The end date may stay null when the end cell is empty or unparsable. That value is then
		// treated as open-ended.
		String resultValue = (String) m.get(resultKey);
		if (Utils.hasValue(resultValue)) {
			value = new MedValue(startDate, endDate, resultKey, categorize, m);
		}

		return value;
	}

	public void concludeDynamicPass(ReportMaker maker) {
		Date today = Utils.getToday();
		List rows = maker.getStaticRows();

		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Map m = (Map) i.next();
			Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
			if (ID != null)
			{
				int id = ID.intValue();
				if (!medValues[id].isEmpty()) {
					if (numMedsKey != null) {
						// This local counter hides the counter field. The field is only used in
						// the interval loop below.
						InstanceCounter counter = new InstanceCounter(false);
						Iterator j = medValues[id].iterator();
						while (j.hasNext()) {
							MedValue v = (MedValue) j.next();
							counter.tally(v.value);
						}
						m.put(numMedsKey, "" + counter.size());
					}

					// combine values into unique intervals, sorted in chron order
					List combined = combine(maker, medValues[id], (String) m.get(General.ID));

					// find first med, last med and determine if product is ever current
					MedValue first = null;
					MedValue current = null;

					// keep track of date that empty value is entered, to determine length
					// of time on first drug
					Date firstStop = null;

					if (combined != null) {
						Iterator k = combined.iterator();
						while (k.hasNext()) {

							MedValue v = (MedValue) k.next();

							// tally the results of this interval if it falls in the counting range
							if (counter != null &&
								(counterConstraint == null || counterConstraint.satisfies(m)) &&

								(counterStartDate == null || v.end == null || !counterStartDate.after(v.end)) &&
								(counterEndDate == null || v.start == null || !counterEndDate.before(v.start))
								) {
								counter.tally(v.value);
							}

							// The intervals are in date order, so this keeps the earliest interval
							// with a non-empty value.
							if (first == null && v != null && Utils.hasValue(v.value)) {
								first = v;
							}

							// Only the interval holding the present moment matches. The last
							// interval has no end, so it matches once started.
							if (v.isNow()) {
								current = v;
							}

							// keep setting it in case of multiple empty entries
							if (!Utils.hasValue(v.value)) {
								firstStop = v.start;
							}

							// Empty intervals are emitted too, so gaps appear as empty results
							// under computedKey.
							Map med = new HashMap();
							med.put(General.ID, m.get(General.ID));
							med.put(Hiv.OBS_DATE, Utils.toString(v.start));
							med.put(Hiv.OBS_TYPE, computedKey);
							med.put(Hiv.RESULT, v.value);

							maker.addDynamic(med);
						}

						if (first != null && Utils.hasValue(first.value)) {
							if (firstValueKey != null) {
								if (Hiv.FIRST_ARV_VALUE.equals(firstValueKey)) {
									if (!Utils.hasValue(first.value)) {
										System.out.println(medValues[id]);
										System.out.println("empty first value " + m);
										System.exit(0);
									}
								}
								m.put(firstValueKey, first.value);
							}
							if (firstDateKey != null) {
								m.put(firstDateKey, Utils.toString(first.start));
							}

							// Months run from the first start to firstStop, or to today if no
							// interval is empty. The unrounded double is stored.
							if (continuousKey != null) {
								double daysNonstop = 0;
								if (firstStop != null) {
									daysNonstop = Utils.daysDiff(first.start, firstStop);
								} else {
									daysNonstop = Utils.daysDiff(first.start, today);
								}

								m.put(continuousKey, "" + (daysNonstop / DAYS_IN_MONTH));
							}
						}

						// Left unset when no interval is current now. current.value may be empty,
						// for a gap that is still open.
						if (current != null && first != null && first.start != null) {
							if (lastValueKey != null) {
								m.put(lastValueKey, current.value);
							}
							if (lastDateKey != null) {
								m.put(lastDateKey, Utils.toString(current.start));
							}
						}

						if (first != null && Utils.hasValue(first.value)) {
							// This stores the first start date, not the current interval's start,
							// and only while the current interval has a value.
							if (currentStartDateKey != null && current != null && Utils.hasValue(current.value)) {
								m.put(currentStartDateKey, Utils.toString(first.start));
							}
						}
					}
				}
			}
		}
	}

	private String preventDrugName;
	private String preventComputedKey;
	private String preventResultValue;

	public void setPrevent(String preventDrugName, String preventComputedKey, String preventResultValue) {
		this.preventDrugName = preventDrugName;
		this.preventComputedKey = preventComputedKey;
		this.preventResultValue = preventResultValue;
	}

	/**
	 * if no preventDrugName is defined, return combined unchanged
	 *
	 * if no combined, return null
	 *
	 * otherwise return the combined values without the entries that contain
	 * preventDrugName alone (no ";"); for each removed entry a dynamic row with
	 * preventComputedKey and preventResultValue is added instead.
	 */
	private List filterCombined(ReportMaker maker, List combined, String idString) {
		// With categorizeCombined the values are joined by spaces, not ";", so a combination that
		// contains the drug is removed as well.
		if (preventDrugName == null) {
			return combined;
		} else if (combined == null) {
			return null;
		}

		List newCombined = new ArrayList();

		Iterator i = combined.iterator();
		while (i.hasNext()) {
			MedValue v = (MedValue) i.next();

			if (!Utils.hasValue(v.value) || (preventDrugName != null && v.value.indexOf(preventDrugName) == -1)  || v.value.indexOf(";")!=-1) {
				newCombined.add(v);
			} else {
				Map med = new HashMap();
				med.put(General.ID, idString);
				med.put(Hiv.OBS_DATE, Utils.toString(v.start));
				med.put(Hiv.OBS_TYPE, preventComputedKey);
				med.put(Hiv.RESULT, preventResultValue);
				maker.addDynamic(med);
			}
		}

		return newCombined;
	}



	/**
	 * Every start and end date becomes a boundary, and each pair of neighbouring boundaries is one
	 * interval. Example: A runs Jan 1 to Mar 1 and B starts Feb 1 with no end. This gives [Jan 1,
	 * Feb 1) A, [Feb 1, Mar 1) A and B, and [Mar 1, open) B.
	 */
	private List combine(ReportMaker maker,  List individuals, String idString) {
		List dateList = new ArrayList();
		List combined = new ArrayList(); // MedValue objects
		List combinedValues = new ArrayList();

		Iterator i = individuals.iterator();
		while (i.hasNext()) {
			MedValue v = (MedValue) i.next();

			Utils.addIf(v.start, dateList);
			Utils.addIf(v.end, dateList);
		}

		dateList.remove(null);
		Date [] dateArray = Utils.toDateArray(Utils.sortList(dateList));
		if (dateArray.length == 0) {
			return null;
		}
		List [] matches = new List[dateArray.length];

		{
			int j = dateArray.length;
			while (j-- > 0) {
				matches[j] = new ArrayList();
			}
		}


		// add each value to matches[i] if it is active during date interval i
		{
			i = individuals.iterator();
			while (i.hasNext()) {
				MedValue v = (MedValue) i.next();
				boolean started = false;
				boolean ended = false;

				int j = 0;
				for (j = 0; j < dateArray.length; j++) {
					// A value joins interval j when boundary j is on or after its start and before
					// its end. A null end stays active to the last boundary, and a null start
					// never joins.
					if (!started) { started = v.start != null && !dateArray[j].before(v.start); }
					if (started && !ended) { ended = v.end != null && !dateArray[j].before(v.end); }
					if (started && !ended) { matches[j].add(v); }
				}
			}
		}

		// create a MedValue w/ this hybrid value (if no values match, it will be empty)
		int max = dateArray.length - 1;
		int j = dateArray.length;
		while (j-- > 0) {
			// sort in alphabetical order
			matches[j] = Utils.sortList(matches[j], new MedValueComparator());
		}
		for (j = 0; j < max; j++) {
			combined.add(new MedValue(maker, dateArray[j], dateArray[j + 1], resultKey, categorizeCombined, matches[j]));
		}
		// The last boundary opens an interval with no end. It is empty unless some value has no
		// end.
		combined.add(new MedValue(maker, dateArray[max], null, resultKey, categorizeCombined, matches[max]));

		// Filtering happens after the intervals are built, so removed entries leave a gap in the
		// returned list.
		combined = filterCombined(maker, combined, idString);

		return combined;
	}

	/**
	 * Orders values by their text, with nulls first.
	 */
	private class MedValueComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			MedValue v1 = (MedValue) o1;
			MedValue v2 = (MedValue) o2;
			if (v1 == null && v2 == null) {
				return 0;
			} else if (v1 == null) {
				return -1;
			} else if (v2 == null) {
				return 1;
			} else {
				return v1.value.compareTo(v2.value);
			}
		}
	}

}
