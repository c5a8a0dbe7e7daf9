package reports;

import java.util.Date;
import java.util.Map;

/**
	Computes the number of days that the value of the day key is from the reference date.
	The value of the day key must be a date (for example, the date of lost to followup).

	The value of the reference key must be a date.  If the reference key is not specified,
	today's date is used.
*/

public class DaysSinceConcept implements Concept
{
	public boolean debug = false;
	private Date today = Utils.getToday();
	private String refKey;
	private String dayKey;
	private String resultKey;

	public DaysSinceConcept( String dayKey, String resultKey)
	{
		this.dayKey = dayKey;
		this.resultKey = resultKey;
	}

	public void setDebug( boolean debug) { this.debug = debug; }
	public void setRefKey( String refKey) { this.refKey = refKey; }


	public void initStaticPass( ReportMaker maker) {}
	public void staticPass( Map m)
	{
		Date day;
		Date ref;

		// Without a day key the day is also today, so with neither key set the result is daysDiff
		// of today with itself.
		if ( dayKey == null) day = today;
		else day = Utils.stringToDate( (String) m.get( dayKey));
		// A missing or unparsable date leaves resultKey unset for this row instead of writing a
		// value.
		if ( day == null) return;

		if ( refKey == null) ref = today;
		else ref = Utils.stringToDate( (String) m.get( refKey));
		if ( ref == null) return;

		int days = Utils.daysDiff( day, ref);
		// Stored as a string, like the other row values.
		m.put( resultKey, "" + days);
	}
	public void concludeStaticPass( ReportMaker maker) {}

	public void initDynamicPass( ReportMaker maker) {}
	public void dynamicPass( Map m) {}
	public void concludeDynamicPass( ReportMaker maker) {}
}
