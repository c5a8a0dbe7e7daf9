/*
 * Produces a spreadsheet-style patient list in which each patient's weight, CD4, WHO stage and
 * outcome histories are spread into numbered value and date columns next to a fixed set of static
 * fields. generateReport reads histories precomputed per internal id, writes the numbered entries
 * into each static row, gathers the new column names, sets the output columns, and hands off to
 * PatientListReport.
 */
package reports;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class FlatReport extends PatientListReport {
    
    /**
     * Order matters: the position of a key in this array is also the second index into the
     * histories table.
     */
    protected String[] historyKeys = {Hiv.WEIGHT, Hiv.CD4COUNT, Hiv.WHO_STAGE, General.OUTCOME};
    
    protected String[] staticKeys = {General.SITE, General.ID, General.USER_ID, General.FIRST_NAME, General.LAST_NAME,
                                     General.AGE, General.SEX, 
                                     General.ENROLL_DATE, General.HIV_POSITIVE_P, Hiv.LAST_HEIGHT_VALUE,
                                     Hiv.LAST_HEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, 
                                     Hiv.LAST_WEIGHT_DATE, TB.FIRST_TB_REGIMEN_VALUE, 
                                     TB.FIRST_TB_REGIMEN_DATE, Hiv.FIRST_ARV_VALUE, Hiv.FIRST_ARV_DATE, 
                                     General.LAST_BMI_VALUE, Hiv.TREATMENT_STATUS, Hiv.TREATMENT_GROUP,
                                     TB.TB_GROUP, General.HAS_DIED, General.DEATH_DATE, General.DEATH_ANY};
    
    
    protected boolean doCombineSites;
    
    public FlatReport() {
        super("Flat");
        // Dates in the output use month/day/four-digit year.
        specialDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        doCombineSites = true;
    }
            
    public String generateReport(ReportMaker maker, String directory) {
                
        maker.setAttributeName(General.ENROLL_DATE, "enroll_date");
        combineSites = doCombineSites;
        maker.setParameter(General.REPORT_FORMAT, General.EXCEL);
        
        
        // histories[id][j] holds the entries for patient id under historyKeys[j], or null when
        // there are none.
        List[][] histories = Utils.precomputeHistories(maker, historyKeys);
        
        
        List rows = maker.getStaticRows();
        List newKeys = new ArrayList();
        
        // Runs from the last history key to the first, so outcome columns are gathered before WHO
        // stage, CD4 and weight columns.
        for (int j = historyKeys.length; j-- > 0;) {

            Iterator i = rows.iterator();
            
            while (i.hasNext()) {            
                Map m = (Map)i.next();            
                Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
                
                if (ID == null)
                    continue;
                int id = ID.intValue();
                
                if (histories[id][j] == null)
                    continue;
                
                // flatten the history into numbered value/date columns
                int num = 1;
                // Numbering restarts at 1 for each patient and key. A patient with three weight
                // entries gets value and date keys numbered 1 to 3, each pair holding that entry's
                // result and observation date.
                Iterator k = histories[id][j].iterator();
                while (k.hasNext()) {
                    Map row = (Map)k.next();
                    String key = historyKeys[j] + "_" + num + "_value";
                    String dkey = historyKeys[j] + "_" + num + "_date";
                    
                    m.put(key, row.get(Hiv.RESULT));
                    m.put(dkey, row.get(Hiv.OBS_DATE));
    
                    
                    // Names go into newKeys as they are generated, so a numbered column exists
                    // once any patient has that many entries.
                    Utils.addIf(key, newKeys);
                    Utils.addIf(dkey, newKeys);
                    
                    ++num;
                }
                
            }
        }
        
        // The final column list combines the static keys with the generated history keys.
        String[] keys = Utils.toStringArray(staticKeys, Utils.toStringArray(newKeys));
        
        
        maker.setOutputColumns(keys);
        System.out.println("KEYS: " + Arrays.asList(keys));
        
        return super.generateReport(maker, directory);
    }
    
    public String getName() {
        return "Flat Report";
    }
    
    protected String getFiletag() {
        return "Flat";
    }
}
