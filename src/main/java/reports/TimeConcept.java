package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

/**
 * Tracks, per patient, the earliest and latest matching observation date with its value, then
 * writes them into the static rows. A null output key skips that output.
 */
public class TimeConcept implements Concept{

    private Constraint constraint;
    private String obsKey;
    private String resultKey;
    private String firstValueKey;
    private String lastValueKey;
    private String firstDateKey;
    private String lastDateKey;
    private boolean print;

    private int numMatches = 0;
    private String[] excludes;

    private boolean[] firstDone;
    private boolean[] lastDone;
    private String[] firstValue;
    private String[] lastValue;
    private Date[] firstDate;
    private Date[] lastDate;


    /**
     * Matches by observation type, ignoring case, and drops values listed in excludes.
     */
    public TimeConcept(String obsKey, String resultKey, String firstDateKey, String firstValueKey, 
	   String lastDateKey, String lastValueKey, String[] excludes){
	this.obsKey = obsKey;
	this.resultKey = resultKey;
	this.firstDateKey = firstDateKey;
	this.lastDateKey = lastDateKey;
	this.firstValueKey = firstValueKey;
	this.lastValueKey = lastValueKey;
	this.excludes = excludes;
    }
    
    /**
     * Matches by constraint; excludes stays null, so any non-empty value counts.
     */
    public TimeConcept(Constraint constraint, String resultKey, String firstDateKey, String firstValueKey, 
	   String lastDateKey, String lastValueKey){
	this.constraint = constraint;
	this.resultKey = resultKey;
	this.firstDateKey = firstDateKey;
	this.lastDateKey = lastDateKey;
	this.firstValueKey = firstValueKey;
	this.lastValueKey = lastValueKey;
    }

    public void initStaticPass(ReportMaker maker){
    }

    public void staticPass(Map m){
    }

    public void concludeStaticPass(ReportMaker maker){
    }

    private boolean goodValue(String v){
	// A null excludes list means nothing is excluded.
	return (Utils.hasValue(v) && (excludes == null || !Utils.contains(excludes, v)));

    }

    public void initDynamicPass(ReportMaker maker){
	// Arrays are indexed by internal ID, so every ID must lie in 0..num-1.
	int num = maker.getNumInternalIds();
	firstDone = new boolean[num];
	lastDone = new boolean[num];
	firstDate = new Date[num];
	lastDate = new Date[num];
	firstValue = new String[num];
	lastValue = new String[num];

	List rows = maker.getStaticRows();
	if (print) System.out.println("Number of static rows: " + rows.size());
	Iterator i = rows.iterator();
	while (i.hasNext()){
	    Map m = (Map) i.next();
	    Integer ID = Utils.stringToInt ((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    if (ID != null){
		int id = ID.intValue();
	    }
	}
    }
    
    public void dynamicPass(Map m){
	Integer ID = Utils.stringToInt( (String) m.get(ReportMaker.INTERNAL_ID_KEY));
	if (ID != null){
	    int id = ID.intValue();
	    // Counts every row with an ID, not only matches; it only limits the debug print to the
	    // first 19.
	    numMatches++;
	    if ( (constraint == null || constraint.satisfies(m)) &&
		 (obsKey == null ||  obsKey.equalsIgnoreCase((String) m.get(Hiv.OBS_TYPE)))){
		String dateString = (String) m.get(Hiv.OBS_DATE);
		if (Utils.hasValue(dateString)){
		    Date date = Utils.stringToDate(dateString);
		    String value = (String) m.get(resultKey);
		    if (goodValue(value)){
			if (print && numMatches < 20) System.out.println("MATCH: date= " + date + ",  value= " + value + "\n" + m);
			// Comparisons are strict, so for two observations on the same day the first one seen
			// is kept as both first and last.
			if (!firstDone[id] && (firstDate[id] == null || firstDate[id].after(date))){
			    firstDate[id] = date;
			    firstValue[id] = value;
			}
			if (!lastDone[id] && (lastDate[id] == null || lastDate[id].before(date))){
			    lastDate[id] = date;
			    lastValue[id] = value;
			    if (print) System.out.println("@@ last value= " + value);
			}
		    }
		}
	    }
	}
    }

    public void concludeDynamicPass(ReportMaker maker){
	List rows = maker.getStaticRows();
	Iterator i = rows.iterator();
	while (i.hasNext()){
	    Map m = (Map) i.next();
	    Integer ID = Utils.stringToInt ((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    if (ID != null){
		int id = ID.intValue();
		// Patients with no good value get no keys written.
		if (!firstDone[id] && firstValue[id] != null){
		    if (firstDateKey != null) m.put(firstDateKey, Utils.toString(firstDate[id]));
		    if (firstValueKey != null) m.put(firstValueKey, firstValue[id]);
		}
		if (!lastDone[id] && lastValue[id] != null){
		    if (lastDateKey != null) m.put(lastDateKey, Utils.toString(lastDate[id]));
		    if (lastValueKey != null) m.put(lastValueKey, lastValue[id]);
		}
	    }
	}
    }

}
