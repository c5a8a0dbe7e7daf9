package reports;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps per-patient key/value maps for one date span. The label is computed once, at construction.
 */
public class TimePeriod{
/**
 a code which keeps records for patients in a given time period. The time period is usually by month, but not necessarily. Here's how it works. One registers the time period and then adds data with an internal id, key, and value. The time period then saves a hash table from internal ID to Map objects, and then the map object stores key-value mappings.
*/

    public Date start, end;
    public String label;
    /** a label that can be drawn; typically, this comes from a time period key, since it just contains
	the month and year, etc.
    */
    private String extLabel = null;

    private Map hash = new HashMap();

    public TimePeriod(Date start, Date end){
	this.start = start;
	this.end = end;
	setLabel();
    }

    /**
       adds the key-value pair for the person with the specified internal ID
     */
    public void addValue(int id, String key, String value){
	Integer index = new Integer(id);
	// The patient's map is created on first use; a later value for the same key replaces the
	// earlier one.
	Map m = (Map) hash.get(index);
	if (m == null){
	    m = new HashMap();
	    hash.put(index, m);
	}
	m.put(key,value);
    }

    /**
     * Returns null when nothing was added for this ID.
     */
    public Map getMap(int id){
	return (Map) hash.get(new Integer(id));
    }

    public Map debugGetHash(){ return hash; }

    /**
     * An explicit label also wins over later calls to setLabel().
     */
    public void setLabel(String label){
	extLabel = label;
	this.label = extLabel;
    }

    /**
        set the label. If the start date is the first of the month,
	and the end date is the last of the month, we'll output "Month,Year" for the label.
	e,g, use monthYear if it's [Jan 1, 2006 to Jan 31, 2006], 
	but not [Jan 2, 2006 to Feb 2, 2006].
     */
    public void setLabel(){
	if (extLabel != null){
	    label = extLabel;
	    return;
	}
	label = null;
	GregorianCalendar s = new GregorianCalendar();
	s.setTime(start);
	GregorianCalendar e = new GregorianCalendar();
	e.setTime(end);
	if (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) && 
	    s.get(Calendar.MONTH) == e.get(Calendar.MONTH) &&
	    s.get(Calendar.DAY_OF_MONTH) == 1){
	    // check end
	    GregorianCalendar e1 = new GregorianCalendar();
	    // The end is the last day of the month exactly when the next day is the 1st; e.g. an end
	    // on the 30th of a 31-day month fails this test.
	    e1.setTime(Utils.addDays(end, 1));
	    if (e1.get(Calendar.DAY_OF_MONTH) == 1){
		label = Utils.getMonthYearString(start);
	    }
	}
	// Falls back to the "[start to end]" form.
	if (label == null) label = toString();
    }

    public String stats(){
	return "entries= " + hash.keySet().size();
    }

    public String toString(){
	return "[" + Utils.toString(start) + " to " + Utils.toString(end) +"]";
    }

    /**
     * Two nulls match; a single null never does.
     */
    public boolean matches(Date d1, Date d2){
	if (d1 == null && d2== null) return true;
	else if (d1 != null && d2 != null) return d1.equals(d2);
	else return false;
    }
}
