/*
 * Tracks the earliest and latest date per internal id as the dynamic variant does, but in the
 * static pass. initStaticPass sizes the arrays, staticPass scans each row's date keys under the
 * constraint, and concludeStaticPass writes the two dates into the static rows. The dynamic-pass
 * methods do nothing. The constraint is called here without a null check, so one must be supplied.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstLastStaticConcept implements Concept {

    public static boolean print = false;
    

    private Constraint constraint;
    private String firstDateKey;
    private String lastDateKey;
    private String[] dateKeys;
    
    private Date[] firstDate;
    private Date[] lastDate;
        
    
    public FirstLastStaticConcept(Constraint constraint, String dateKey, String firstDateKey, String lastDateKey) {
        this(constraint, Utils.makeStringArray(dateKey), firstDateKey, lastDateKey);        
    }
        
        
    public FirstLastStaticConcept(Constraint constraint, String[] dateKeys, String firstDateKey, String lastDateKey) {
        this.constraint = constraint;
        this.firstDateKey = firstDateKey;
        this.lastDateKey = lastDateKey;
        this.dateKeys = dateKeys;
    }
    
    public void initStaticPass(ReportMaker reporter) {
        
        // The arrays are sized by the internal id count, so ids read from rows must fall below it.
        int num = reporter.getNumInternalIds();
        firstDate = new Date[num];
        lastDate = new Date[num];
        
    }
    
    public void staticPass(Map m) {
        
        Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
    
        if (ID == null)
            return;
        int id = ID.intValue();
              
        
        if (constraint.satisfies(m)) {

            // Each date key with a value can lower the earliest date or raise the latest; an equal
            // date changes neither.
            int i = dateKeys.length;
            
            while (i-- > 0) {
                String dateString = (String)m.get(dateKeys[i]);
                if (Utils.hasValue(dateString)) {
                    Date date = Utils.stringToDate(dateString);
                    if (firstDate[id] == null || firstDate[id].after(date))
                        firstDate[id] = date;
                    if (lastDate[id] == null || lastDate[id].before(date))
                        lastDate[id] = date;
                }
            }
        }
        
    }
    
    public void concludeStaticPass(ReportMaker reporter) {
        
        List rows = reporter.getStaticRows();
        
        Iterator i = rows.iterator();
        
        // for each row
        while (i.hasNext()) {
            
            Map m = (Map)i.next();
                        
            // Rows without a parseable internal id are skipped, as in staticPass.
            Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
            
            if (ID == null)
                continue;
            int id = ID.intValue();
            
            // Only patients with at least one qualifying date get these keys set; other rows keep
            // whatever they held.
            if (firstDate[id] != null)
                m.put(firstDateKey, Utils.toString(firstDate[id]));
            
            if (lastDate[id] != null)
                m.put(lastDateKey, Utils.toString(lastDate[id]));

        }
    }
    
    public void initDynamicPass(ReportMaker reporter) {
        
    }
    
    public void dynamicPass(Map m) {
    }
    
    public void concludeDynamicPass(ReportMaker reporter) {
    }

}
