/*
 * Marks dynamic observation rows of one type, ARV by default, as PMTCT when they fall on or before
 * the patient's PMTCT-only date. The static-pass hooks do nothing. initDynamicPass copies that
 * date from the static rows into an array by internal id, and dynamicPass then tags qualifying
 * rows in place.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/** Marks obs of type obsTag as pmtct if they are dated before or equal
    to the patient's pmtct only date. */
public class PMTCTArvsConcept implements Concept {
    private Date[] pmtctOnlyDate;
    private String obsTag;
    public PMTCTArvsConcept(String obsTag) {
        this.obsTag = obsTag;
    }
    public PMTCTArvsConcept() {
        this(Hiv.ARV);
    }

    public void initStaticPass(ReportMaker maker) {
    }

    public void staticPass(Map m) {
    }

    public void concludeStaticPass(ReportMaker maker) {
    }

    public void initDynamicPass(ReportMaker maker) {
        int num = maker.getNumInternalIds();
        pmtctOnlyDate = new Date[num];
        List rows = maker.getStaticRows();
        for (Iterator i = rows.iterator(); i.hasNext(); ) {
            final Map m = (Map) i.next();
            final Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                int id = ID.intValue();
                // Only the value stored in the static row when initDynamicPass runs is seen. A
                // missing or unparsable date leaves null, and no row of that patient is tagged.
                pmtctOnlyDate[id] = Utils.stringToDate((String) m.get(Hiv.PMTCT_ONLY_DATE));
            }
        }
    }

    private int count = 0;
    public void dynamicPass(Map m) {
        Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
        if (ID != null) {
            int id = ID.intValue();
            if (pmtctOnlyDate[id] != null
                && obsTag.equals((String) m.get(Hiv.OBS_TYPE)))
            {
                Date d = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
                // The !after test makes the limit inclusive, so a date equal to the PMTCT-only
                // date is tagged.
                if (d != null && !d.after(pmtctOnlyDate[id]))
                    m.put(Hiv.IS_PMTCT, General.YES);
            }
        }
    }

    public void concludeDynamicPass(ReportMaker maker) {
    }

}
