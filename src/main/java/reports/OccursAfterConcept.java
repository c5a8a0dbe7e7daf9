/*
 * Flags each patient who has at least one constraint-accepted row dated no later than that
 * patient's own compare date. initDynamicPass loads the compare dates from the static rows into an
 * array indexed by internal id. dynamicPass then checks each dynamic row, and concludeDynamicPass
 * writes YES under resultKey into the matching static rows. initDynamicPass must run first, since
 * the arrays do not exist before it.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

/** Concept that determines if any event qualified under the constraint
    is dated on or before the compare date. */
public class OccursAfterConcept extends BaseConcept {
    private Constraint constraint;
    private String dateKey;
    private String compareDateKey;
    private String resultKey;
    /**
     * Both arrays are sized by getNumInternalIds, so every internal id must lie below that count.
     */
    private Date[] compareDate;
    private boolean[] occursAfter;

    /** The compare date must be in a static row. */
    public OccursAfterConcept(Constraint constraint,
                              String compareDateKey,
                              String dateKey,
                              String resultKey) {
        this.resultKey = resultKey;
        this.compareDateKey = compareDateKey;
        this.dateKey = dateKey;
        this.constraint = constraint;
    }

    public void initDynamicPass(ReportMaker maker) {
        int num = maker.getNumInternalIds();
        occursAfter = new boolean[num];
        compareDate = new Date[num];
        List rows = maker.getStaticRows();
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            final Map m = (Map) i.next();
            final Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                final int id = ID.intValue();
                // A missing or unparsable compare date leaves null, and that patient is never
                // flagged.
                compareDate[id] = Utils.stringToDate((String) m.get(compareDateKey));
            }
        }

    }

    public void dynamicPass(Map m) {
        Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
        if (ID != null) {
            int id = ID.intValue();
            if (constraint.satisfies(m)) {
                Date d = Utils.stringToDate((String) m.get(dateKey));
                // The test is event date <= compare date: a compare date of day 10 flags an event
                // on day 10 but not one on day 11.
                if (d != null && compareDate[id] != null
                    && !compareDate[id].before(d)) {
                    occursAfter[id] = true;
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
                // Unflagged patients get no entry; no negative value is ever written.
                if (occursAfter[id])
                    m.put(resultKey, General.YES);
            }
        }
    }

}
