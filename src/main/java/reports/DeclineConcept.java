/*
 * Finds each person's two latest observations of one type and records how far the value fell from
 * the second-latest to the latest. Nothing happens in the static pass. initDynamicPass sizes
 * per-person arrays, dynamicPass feeds each observation row into them, and concludeDynamicPass
 * writes results onto the maker's static rows, so the three calls must run in that order.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

/**
	Track the difference between the two latest values of a person's observations.

	The observation type is specified by obsKey.
	The observation date is taken from Hiv.OBS_DATE.
	The result of the observation is specified by obsResultKey.
*/

public class DeclineConcept implements Concept
{
	private String obsKey;
	private String obsResultKey;
	private String resultKey;
	private String secLastValueKey;
	private String secLastDateKey;

	private boolean print;

	private int numMatches = 0;
	private String[] excludes;
	private boolean round = false;

	/**
	 * Parallel arrays indexed by internal id; the index must be below maker.getNumInternalIds(),
	 * or dynamicPass throws.
	 */
	private Double[] secLastValue;
	private Double[] lastValue;
	private Date[] secLastDate;
	private Date[] lastDate;

	public DeclineConcept( String obsKey, String obsResultKey, String resultKey,
		String secLastValueKey, String secLastDateKey, boolean round)
	{
		this.obsKey = obsKey;
		this.obsResultKey = obsResultKey;
		this.resultKey = resultKey;
		this.secLastValueKey = secLastValueKey;
		this.secLastDateKey = secLastDateKey;
		this.round = round;
	}

	public void initStaticPass( ReportMaker maker) {}

	public void staticPass( Map m) {}

	public void concludeStaticPass( ReportMaker maker) {}

	public void initDynamicPass( ReportMaker maker)
	{
		int num = maker.getNumInternalIds();
		lastDate = new Date[ num];
		lastValue = new Double[ num];
		secLastDate = new Date[ num];
		secLastValue = new Double[ num];
	}

	public void dynamicPass( Map m)
	{
		Integer ID = Utils.stringToInt( (String) m.get( ReportMaker.INTERNAL_ID_KEY));
		if ( ID == null) return;
		int id = ID.intValue();

		// Only rows whose observation type matches obsKey, ignoring case, with a parseable date
		// and numeric result count.
		if ( ! obsKey.equalsIgnoreCase( (String) m.get( Hiv.OBS_TYPE))) return;

		String dateString = (String) m.get( Hiv.OBS_DATE);
		if ( ! Utils.hasValue( dateString)) return;
		Date date = Utils.stringToDate( dateString);
		if ( date == null) return;

		Double value = Utils.stringToDouble( (String) m.get( obsResultKey));
		if ( value == null) return;

		// Worked trace: values 300 on day 1, 350 on day 5, 320 on day 3 leave last = 350 (day 5)
		// and second-last = 320 (day 3), since the day 1 reading is pushed out. A reading dated
		// the same as the current last is not after it, so it can only become the second-last.
		if ( lastDate[ id] == null)
		{
			lastDate[ id] = date;
			lastValue[ id] = value;
		}
		else if ( date.after( lastDate[ id]))
		{
			secLastDate[ id] = lastDate[ id];
			secLastValue[ id] = lastValue[ id];
			lastDate[ id] = date;
			lastValue[ id] = value;
		}
		else if ( secLastDate[ id] == null || date.after( secLastDate[ id]))
		{
			secLastDate[ id] = date;
			secLastValue[ id] = value;
		}
	}

	public void concludeDynamicPass( ReportMaker maker)
	{
		List rows = maker.getStaticRows();
		for ( Iterator rowIt = rows.iterator(); rowIt.hasNext();)
		{
			Map m = (Map) rowIt.next();
			Integer ID = Utils.stringToInt( (String) m.get( ReportMaker.INTERNAL_ID_KEY));
			if ( ID == null) continue;
			int id = ID.intValue();
			// People with fewer than two usable observations get no result keys.
			if ( secLastDate[ id] == null) continue;
			// Positive means the value dropped; for example second-last 350 and last 300 give 50.
			double decline = secLastValue[ id] - lastValue[ id];
			String v = ( ( round) ? ( "" + Math.round( decline)) : Utils.doubleToString(
				decline, 2));
			// The second-last value is written only when a second-last date key was supplied, and
			// it is written even when there is no decline.
			if ( secLastDateKey != null)
			{
				m.put( secLastDateKey, Utils.toString( secLastDate[ id]));
				m.put( secLastValueKey,
					( ( round) ? ( "" + Math.round( secLastValue[ id].doubleValue())) :
					Utils.doubleToString( secLastValue[ id].doubleValue(), 2)));
			}
			// Rises and no change leave resultKey unset.
			if ( decline > 0.0) m.put( resultKey, v);
		}
	}

}
