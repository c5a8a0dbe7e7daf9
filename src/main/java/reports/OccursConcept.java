/*
 * Flags each patient with a constraint-accepted row dated inside a period. initDynamicPass sizes a
 * per-internal-id array, dynamicPass sets its entries while scanning rows, and concludeDynamicPass
 * copies YES into the static rows under resultKey.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

/** This concept determines if any event qualifying under
    <em>constraint</em> occurs between <em>startPeriod</em> and
    <em>endPeriod</em>. */
public class OccursConcept extends BaseConcept {
    private Date startPeriod;           // inclusive
    private Date endPeriod;             // inclusive
    private Constraint constraint;
    private String dateKey;
    private String resultKey;
    /**
     * Indexed by internal id, so ids must lie below getNumInternalIds. It is null until
     * initDynamicPass runs.
     */
    private boolean[] occurs;

    /** The result with result key will have YES if any event occurs
        with date, start period <= date <= end period */
    public OccursConcept(Constraint constraint, String dateKey,
                         String resultKey, Date startPeriod, Date endPeriod)
    {
        this.startPeriod = startPeriod;
        this.endPeriod = endPeriod;
        this.resultKey = resultKey;
        this.dateKey = dateKey;
        this.constraint = constraint;
    }

    public void initDynamicPass(ReportMaker maker) {
        occurs = new boolean[maker.getNumInternalIds()];
    }

    public void dynamicPass(Map m) {
        Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
        if (ID != null) {
            int id = ID.intValue();
            if (constraint.satisfies(m)) {
                Date d = Utils.stringToDate((String) m.get(dateKey));
                // A null bound leaves that side open, and the two before tests make both ends
                // inclusive. For a period of day 1 to day 31, dates on day 1 and day 31 match,
                // while day 32 does not.
                if (d != null && (startPeriod == null || !d.before(startPeriod))
                    && (endPeriod == null || !endPeriod.before(d)))
                {
                    occurs[id] = true;
                }
            }
        }
    }

    public void concludeDynamicPass(ReportMaker maker) {
        List rows = maker.getStaticRows();
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            final Map m = (Map) i.next();
            final Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                final int id = ID.intValue();
                // Patients without a match are left with no value under resultKey.
                if (occurs[id])
                    m.put(resultKey, General.YES);
            }
        }
    }

}
