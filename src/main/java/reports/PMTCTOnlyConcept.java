/*
 * Computes each patient's PMTCT-only date as the latest of their PTME-CLOSE dates and their
 * PTME-ARVS dates shifted 30 days later. initDynamicPass allocates a per-internal-id array, and
 * dynamicPass folds each observation row into it. concludeDynamicPass writes the result to the
 * static rows under Hiv.PMTCT_ONLY_DATE.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

/** This concept determines the latest of the PTME-CLOSE dates and the
    PTME-ARVS dates + 30 days. */
public class PMTCTOnlyConcept implements Concept {
    private Date[] pmtctOnlyDate;

    public void initStaticPass(ReportMaker maker) {
    }

    public void staticPass(Map m) {
    }

    public void concludeStaticPass(ReportMaker maker) {
    }

    public void initDynamicPass(ReportMaker maker) {
        int num = maker.getNumInternalIds();
        pmtctOnlyDate = new Date[num];
    }

    /**
     * Keeps the later date and ignores null dates. For example, PTME-ARVS on day 1 gives day 31,
     * and a PTME-CLOSE on day 20 then leaves day 31 in place.
     */
    private void update(int id, Date d) {
        if (d != null &&
            (pmtctOnlyDate[id] == null || d.after(pmtctOnlyDate[id])))
        {
            pmtctOnlyDate[id] = d;
        }
    }

    public void dynamicPass(Map m) {
        Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
        if (ID != null) {
            int id = ID.intValue();
            if ("PTME-CLOSE".equals((String) m.get(Hiv.OBS_TYPE))) {
                Date d = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
                update(id, d);
            }
            else if ("PTME-ARVS".equals((String) m.get(Hiv.OBS_TYPE))) {
                Date d = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
                if (d != null)
                    update(id, Utils.addDays(d, 30));
            }
        }
    }

    public void concludeDynamicPass(ReportMaker maker) {
        List rows = maker.getStaticRows();
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            final Map m = (Map) i.next();
            final Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                int id = ID.intValue();
                // Patients with no such observation get no value written.
                if (pmtctOnlyDate[id] != null)
                    m.put(Hiv.PMTCT_ONLY_DATE, Utils.toString(pmtctOnlyDate[id]));
            }
        }
    }

}
