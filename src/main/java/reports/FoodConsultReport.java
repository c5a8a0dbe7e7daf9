/*
 * Defines a consult-style PDF report for patients in a food program, built on ConsultReport. The
 * constructor appends two narrow columns per food item to the base column list. specialAddHeader
 * turns each such pair into one header cell spanning both, and specialAdd fills the weight, height
 * and BMI column with dated values, leaving every other column to the parent class. The page title
 * adds the program name and the current date.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Date;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class FoodConsultReport extends ConsultReport {
    
    public FoodConsultReport() {
        
        // Twelve base columns plus two per food: 12 + 2 × 5 = 22 definitions.
        String[][] cols = new String[mycolumns.length + 2 * foods.length][];
        
        for (int i = 0; i < mycolumns.length; i++)
            cols[i] = mycolumns[i];
        
        // each food gets a named column followed by a unit column
        for (int i = 0; i < foods.length; i++) {
            // Food i lands at index 12 + 2i under its name, and the column after it, at 13 + 2i,
            // uses the placeholder key "xxx"; both get width ".35".
            String[] def = new String[2];
            def[0] = foods[i][0];
            def[1] = ".35";
            cols[2*i + mycolumns.length] = def;
            def = new String[2];
            def[0] = "xxx";
            def[1] = ".35";
            cols[2*i + 1 + mycolumns.length] = def;
            
        }
        
        
        columns = Utils.makeColumns(cols);
        
    }
    
    
    
    /**
     * Key for the combined weight, height and BMI column, which specialAdd draws itself.
     */
    protected static String WHBMI_STRING = General.checkKey("whbmist");
    
    /**
     * Each entry ends with a width string such as ".8"; the order here is the left-to-right column
     * order, ahead of the food columns.
     */
    public static String[][] mycolumns = {{"Date", ".8"},
                                          {COUNTER_COLUMN, "No", ".3"},
                                          {General.LAST_NAME, General.FIRST_NAME, "Name", "1.5"}, 
                                          {WHBMI_STRING, "Weight\nHeight\nBMI", "1.5"},                                            
                                          {TB.LAST_TB_REGIMEN_STATUS, TB.FIRST_TB_REGIMEN_DATE, "TB \n(current regimen,\nTB start date)", "1.4"},
                                          {Hiv.FIRST_ARV_DATE, Hiv.MONTHS_SINCE_FIRST_ARV, "ARV start", "1"},
                                          {Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, "ARV Regimen", "2.25"},
                                          {Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, "Accompangateur", "1.7"},                                        
                                          {"Debut\nfood", ".7"},
                                          {"# food pckges", ".7"},
                                          {"Family", ".5"},
                                          {General.ADDRESS, "Address", "1.5"}};
    
    
    /**
     * Food name and unit pairs. The name is used both as the column key and, with the unit, as the
     * spanned header.
     */
    private static String[][] foods = {{"Maize f.", "Kg"},
                                       {"Pulse", "Kg"},
                                       {"Oil", "Lts"},
                                       {"Sugar", "Kg"},
                                       {"Sosoma/CSB", "Kg"}}; 
    
    public String getName() {
        return "Food Patients Report";
    }
    
    public String getFilename() {
        return "food.patients";
    }
    
    protected String getPageTitle(Constraint group) {
        return super.getPageTitle(group) + " Food Program, " + Utils.getDateString();
    }
    
    
    protected boolean specialAddHeader(PdfPTable table, int n) {
        
        try {
            // check for food headers
            for (int i = foods.length; i-- > 0;) 
                if (columns[n].includesKey(foods[i][0])) {
                    PdfPCell cell = new PdfPCell(new Paragraph(foods[i][0] + "\n(" + foods[i][1] + ")", bold));
                    cell.setColspan(2);
                    table.addCell(cell);
                    return true;
                }
            
            // all the units
            if (columns[n].includesKey("xxx"))             
                return true;
            
        }
        catch (Exception e)
        {
            System.out.println("error in specialAdd for Food Consult Report");
            e.printStackTrace();    
        }
        
        // False lets the parent draw its standard header for this column.
        return false;
    }
    
    
    private void datedValue(String type, String valueKey, String dateKey,  Map row, Paragraph p) {
        String value = (String)row.get(valueKey);
        // Nothing is added for a missing value, not even a line break.
        if (!Utils.hasValue(value)) return;
        
        p.add(new Chunk(type + "=" + value, bold9));
        Date date = Utils.stringToDate((String)row.get(dateKey));
        // When the date is absent or does not parse, only the value is shown, such as "wt=55".
        if (Utils.hasValue(date)) 
            p.add(new Chunk("@" + Utils.toShortString(date), font9));
        
        p.add(new Chunk("\n", font9));
    }
    
    protected boolean specialAdd(PdfPTable table, Map row, int n) {
        try { 
            
            // weight and height
            if (columns[n].includesKey(WHBMI_STRING)) {
                Paragraph p = new Paragraph();
                                
                datedValue("wt", Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, row, p);
                datedValue("ht", Hiv.LAST_HEIGHT_VALUE, Hiv.LAST_HEIGHT_DATE, row, p);
                // BMI passes no date key, so it is shown without an "@" date.
                datedValue("bmi", General.LAST_BMI_VALUE, null, row, p);
                table.addCell(p);
                return true;
            }
            
        }
        catch (Exception e)
        {
            // An error is printed and the column then falls through to the parent's handling.
            System.out.println("error in specialAdd for Food Consult Report");
            e.printStackTrace();    
        }
        
        // Every other column, including the food columns, falls through to ConsultReport.
        return super.specialAdd(table, row, n);
    }

}
