/*
 * Collects a patient's observation results of one type taken near baseline, six months and twelve
 * months after their first ARV date, then copies them onto the patient's static row as
 * tag_Baseline, tag_6_month and tag_12_month. initDynamicPass must run first, since it sizes the
 * per-patient arrays by internal ID and loads each start date. dynamicPass fills the per-patient
 * tag maps, and concludeDynamicPass writes them out.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

public class ArvIndicatorConcept implements Concept {

    private String iKey;
    private String obsKey;
    private String resultKey;

    /**
     * Static and shared by every instance; it is filled by the first constructor, so getTags
     * returns an empty list until one instance exists.
     */
    private static List ranges = new ArrayList();

    class Range {
	public DoubleRange range;
	public String name;
	public Range(String name, DoubleRange range) {
	    this.range=range;
	    this.name=name;
	}
    }

    private String tag;
    private Date[] startArv;
    private Map[] tags;
    private String[] excludes;

    public static List getTags(String tag) {
	List output=new ArrayList();
	Iterator i = ranges.iterator();
	while (i.hasNext()) {
	    Range r=(Range) i.next();
	    output.add(tag + "_" + r.name);
	}
	return output;
    }

    public ArvIndicatorConcept(String obsKey, String resultKey, String tag, String[] excludes) {
	if (ranges.isEmpty()) {
	    ranges.add(new Range("Baseline", new DoubleRange(-2,1)));
	    ranges.add(new Range("6_month", new DoubleRange(5,7)));		
	    ranges.add(new Range("12_month", new DoubleRange(11,13)));	
	}

	this.obsKey=obsKey;
	this.resultKey=resultKey;
	this.tag=tag;
	this.excludes=excludes;
    }

    public void initStaticPass(ReportMaker maker) {}
    public void staticPass(Map m) {}
    public void concludeStaticPass(ReportMaker maker){}

    public void initDynamicPass(ReportMaker maker) {
	startArv = new Date[maker.getNumInternalIds()];
	tags = new Map[maker.getNumInternalIds()];

	List rows = maker.getStaticRows();
	Iterator i = rows.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    if (ID == null)
		continue;
	    int id = ID.intValue();
	    startArv[id] = Utils.stringToDate((String) m.get(Hiv.FIRST_ARV_DATE));
	}
    }

    public void dynamicPass(Map m) {
	Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	if (ID == null)
	    return;
	int id = ID.intValue();
	// Patients without a first ARV date never get indicator values.
	if (startArv[id] == null)
	    return;

	// The type is matched ignoring case; a row with no OBS_TYPE is skipped.
	if (! obsKey.equalsIgnoreCase((String) m.get(Hiv.OBS_TYPE)))
	    return;

	String dateString = (String) m.get(Hiv.OBS_DATE);
	if (! Utils.hasValue(dateString))
	    return;
		    
	Date date = Utils.stringToDate(dateString);
	String value = (String) m.get(resultKey);
	// Listed result values are dropped before any window is checked.
	if (excludes!=null && Utils.contains(excludes,value))
	    return;
		    
	double deltaDays = Utils.daysDiff(startArv[id], date);
	// Months are approximated as 30 days; for example 180 days gives 6.0, which lies in the
	// 6_month range of 5 to 7.
	double deltaMonths = deltaDays/30;
		    
	Iterator i2 = ranges.iterator();
	while (i2.hasNext()) {
	    Range r=(Range) i2.next();

	    if (r.range.inRange(deltaMonths)) {
		if (tags[id] == null)
		    tags[id] = new HashMap();
		String newTag = tag + "_" + r.name;
		// A later matching observation in the same window replaces the earlier one, in pass order.
		tags[id].put(newTag,value);
	    }
	}
    }

    public void concludeDynamicPass(ReportMaker maker){

	List rows = maker.getStaticRows();
	Iterator i = rows.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
	    if (ID == null)
		continue;
	    int id = ID.intValue();
	    // Patients with no matching observation keep their row unchanged.
	    if (tags[id] == null)
		continue;
	    Iterator i2 = tags[id].keySet().iterator();
	    while (i2.hasNext()) {
		String newTag = (String) i2.next();
		m.put(newTag,tags[id].get(newTag));
	    }	    
	}
    }
}
