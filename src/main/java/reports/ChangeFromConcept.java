/*
 * Computes, for each patient, how much an observed value changed between a baseline and the latest
 * matching observation taken within a month range after the baseline date. initDynamicPass must
 * run first: it sizes per-patient arrays by internal id and reads each patient's baseline date
 * from the static rows. dynamicPass then sees observation rows and keeps the latest in-range value
 * for each patient. concludeDynamicPass writes the difference, or the percentage change, and its
 * date back into the static rows.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class ChangeFromConcept extends BaseConcept {

    private Constraint constraint;
    private String obsDateKey;
    private String obsValueKey;
    private String compareDateKey;
    private String compareValueKey;
    private String resultDateKey;
    private String resultValueKey;

    /**
     * Indexed by internal id, so every internal id must be below getNumInternalIds.
     */
    private Date [] compareDate;

    private boolean [] occursAfter;

    private Date [] lastDate;
    private String [] lastValue;

    private DoubleRange monthRange;
    private boolean doPercentage = false;

    public ChangeFromConcept (Constraint constraint, DoubleRange monthRange,
                              String compareDateKey,
                              String compareValueKey,
                              String obsDateKey, String obsValueKey,
                              String resultDateKey, String resultValueKey, 
			      boolean doPercentage) {
        this.constraint = constraint;
        this.monthRange = monthRange;
        this.compareDateKey = compareDateKey;
        this.compareValueKey = compareValueKey;
        this.resultValueKey = resultValueKey;
        this.resultDateKey = resultDateKey;
        this.obsValueKey = obsValueKey;
        this.obsDateKey = obsDateKey;
	this.doPercentage = doPercentage;
    }

    public void initDynamicPass (ReportMaker maker) {
        int num = maker.getNumInternalIds ();

        lastDate = new Date [num];
        lastValue = new String [num];
        // New arrays on each init, so values from an earlier pass are dropped.
        compareDate = new Date [num];

        List rows = maker.getStaticRows ();
        for (Iterator i = rows.iterator (); i.hasNext (); ) {
            Map m = (Map)i.next ();

            Integer ID = Utils.stringToInt ((String)m.get (ReportMaker.INTERNAL_ID_KEY));
	    if (ID == null)
		continue;
	    int id = ID;
	    
            compareDate [id] = Utils.stringToDate ((String)m.get (compareDateKey));
        }
    }

    public void dynamicPass (Map m) {
        Integer ID = Utils.stringToInt ((String)m.get (ReportMaker.INTERNAL_ID_KEY));
	if (ID == null)
	    return;
	int id = ID;


	// Patients without a baseline date are skipped.
	if (compareDate[id] == null)
	    return;

        if (constraint.satisfies (m)) {
            Date d = Utils.stringToDate ((String)m.get (obsDateKey));
            if (d == null)
                return;
            double monthsDiff = Utils.monthsDiff (compareDate[id], d);
	    if ("14764".equals (m.get (General.ID))) {
		System.out.println ("\n####" + compareDate[id] + "\n" + d + "\n=" +
				    monthsDiff + "\n" + m.get (obsValueKey));
	    }
            // Keeps the latest observation whose distance from the baseline lies in monthRange.
            // d.after is strict, so of two observations on the same date the first one seen stays.
            if (monthRange.inRange (monthsDiff) &&
                (lastDate[id] == null || d.after (lastDate[id]))) {

		lastDate[id] = d;
                lastValue[id] = (String)m.get (obsValueKey);
            }
        }
    }

    public void concludeDynamicPass (ReportMaker maker) {
        List rows = maker.getStaticRows ();
	
        for (Iterator i = rows.iterator (); i.hasNext (); ) {
            Map m = (Map)i.next ();
	    
            Integer ID = Utils.stringToInt ((String)m.get (ReportMaker.INTERNAL_ID_KEY));
	    if (ID == null)
		continue;
	    int id = ID;
	    if (lastDate[id] == null)
		continue;
	    
	    Double orig = Utils.stringToDouble ((String)m.get (compareValueKey));
	    Double last = Utils.stringToDouble (lastValue[id]);
	    // Patients whose baseline or last value does not parse as a number get no result keys.
	    if (orig == null || last == null) {
		continue;
	    }
	    double change = 0;
	    double oValue = orig.doubleValue();
	    double diff = last.doubleValue() - oValue;
	    // Example: baseline 200 and last 250 give diff 50 and a percentage change of 25.0; a zero
	    // baseline gives 0 rather than dividing by zero.
	    if (doPercentage) {
		if (oValue == 0) {
		    change = 0;
		}
		else {
		    change = (diff) / oValue * 100;
		}
	    }
	    else {
		change = diff;
	    }

            // Stored as strings, e.g. "25.0", next to the date of the observation used.
            m.put (resultValueKey, "" + change);
            m.put (resultDateKey, Utils.toString (lastDate[id]));
        }
    }
}
