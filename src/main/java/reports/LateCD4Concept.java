/*
 * Marks each static row with a CD4 status and, once at least five months have passed, the months
 * since the last CD4 count; all the work happens in concludeStaticPass and the other pass methods
 * do nothing.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class LateCD4Concept implements Concept{

	public void initStaticPass(ReportMaker m) {

	}

	public void staticPass(Map m) {

	}

	public void concludeStaticPass(ReportMaker maker) {
		List rows = maker.getStaticRows();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Map m = (Map) i.next();
			Date last = Utils.stringToDate((String) m.get(Hiv.LAST_CD4COUNT_DATE));
			String status = null;
			String lag = null;
			// No CD4 date at all counts as very late, with no lag value.
			if (last == null) {
				status = Hiv.VERY_LATE;
				lag = null;
			} else {
				double daysAgo = Utils.daysDiff(last, Utils.getToday());
				// Days become months by dividing by 30.2: 200 days gives about 6.62 months, so
				// status LATE with lag "6.6"; under five months the lag stays null.
				double months = daysAgo / 30.2;
				if (months < 5) {
					status = General.OK;
				} else {
					lag = Utils.doubleToString(months, 1);
					if (months < 6) {
						status = Hiv.PENDING;
					} else if (months < 9) {
						status = Hiv.LATE;
					} else {
						status = Hiv.VERY_LATE;
					}
				}
			}
			m.put(Hiv.CD4_STATUS, status);
			m.put(Hiv.CD4_MONTHS, lag);
		}
	}

	public void initDynamicPass(ReportMaker m) {
	}

	public void dynamicPass(Map m) {
	}

	public void concludeDynamicPass(ReportMaker m) {
	}

}
