package reports;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * DateCollector counts records whose date field is before the given calendar's time;
 * with no calendar, every record is counted.
 */

public class DateCollector implements Collector {
	/**
	 * With no calendar, every record is counted, whatever its date.
	 */
	private Calendar cal;
	private String param;
	private String name;
	private double count = 0;

	public DateCollector(String param, String name, Calendar cal) {
		this.cal = cal;
		this.param = param;
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public void reset() {
		count = 0;
	}
	public void add(Map m) {
		if (cal == null) {
			count++;
			return;
		}
		// A new format per call keeps the non-thread-safe SimpleDateFormat from being shared.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String sd = (String) m.get(param);
		try {
			Date d = format.parse(sd);
			
			// The comparison is strict and the parsed date is midnight, so a record dated on cal's
			// day counts only if cal's time is after midnight.
			if (d.before(cal.getTime())) {
				count++;
			}
		} catch (Exception ex) {
			// missing or unparseable dates are not counted
		}
	}
	public double getNumericResult() {
		return count;
	}
	/**
	 * Only the numeric result is provided.
	 */
	public Object getResult() {
		return null;
	}
}
