/*
 * Renders accompagnateur payout sheets grouped per page, each page headed by the total payout of
 * its rows. Rows are sorted by accompagnateur name, and repeats of the same accompagnateur within
 * a treatment group and site are dropped. The shading alternates from row to row. The ACCOMP_GROUP
 * column is replaced by a nested table of that accompagnateur's patients, looked up in the static
 * sameAgent map by internal ID, so sameAgent must be filled before rendering. The added map holds
 * the dedup state for one render and is cleared at the start of each addToPdf.
 */
package reports;

import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class IncentiveReport extends SubsetReport {

    /**
     * Maps an internal ID string to the list of patient row maps shown in that row's nested table.
     */
    public static Map sameAgent = new HashMap();
    private String[][] mycolumns = {
        {Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "3"},
        {Hiv.ACCOMP_GROUP, "All patients (name, ARV Group, ARV Regimen, TB Group, TB Regimen)", "10"},
        
        {Hiv.ACCOMP_PAYOUT_NOTE,"Note","2"},
        {Hiv.ACCOMP_PAYOUT,"Payout","1"},
        {Hiv.ACCOMP_SIGNATURE,"Signature","3"}
    };
   
    /**
     * Columns of the nested patient table; its widths are copied into subwidths in the
     * constructor.
     */
    private String[][]  subtable = {
       {General.LAST_NAME, General.FIRST_NAME, "Name", "3"},
       {Hiv.TREATMENT_GROUP,"1.15"},
       {Hiv.LAST_ARV_VALUE , Hiv.FIRST_ARV_DATE, Hiv.ARV + "\n(current regimen,first start date)", "3.7"},
       {TB.TB_GROUP,".7"},
       {TB.LAST_TB_REGIMEN_VALUE , TB.CURRENT_TB_REGIMEN_START_DATE, "TB \n(current regimen,\nTB start date)", "2"}

    };
    private ColumnSpec[] subcolumns;
    private float[] subwidths;
    
    private boolean flip;

    /**
     * Every cell handled here gets a 2-point top border that visually separates rows, and thin 0.1
     * borders elsewhere. The current row's shading comes from flip.
     */
    protected void setCell(ReportMaker maker, PdfPCell cell, Map map, String key) {
        Rectangle border = new Rectangle(0,0);
        border.setBorderWidthTop(2);
        border.setBorderWidthBottom(0.1f);
        border.setBorderWidthRight(0.1f);
        border.setBorderWidthLeft(0.1f);
       
        cell.cloneNonPositionParameters(border);
        if (flip) cell.setBackgroundColor(Color.lightGray);
    }
    
    protected void startGroup(ReportMaker maker, Constraint group, List rows) {
        // Missing or non-integer payout values are skipped. For example, payouts "500", "300" and
        // an empty value print "Total payout= 800".
        int payoutTotal = 0;
        for (Iterator it = rows.iterator(); it.hasNext(); ) {
            Map row = (Map)it.next();
            Integer payout = Utils.stringToInt((String)row.get(Hiv.ACCOMP_PAYOUT));
            if (payout != null) payoutTotal += payout.intValue();
        }
        addLeft("Total payout= " + payoutTotal, font14);
        addLeft("\n", font6);
    }
    
     protected boolean specialAdd(PdfPTable table, Map row, int n) {
        // alternate the row shading at the start of each row
        if (n == 0) {
            flip = ! flip;
        }
       
        try {
            // Returning false leaves every column except the ACCOMP_GROUP column to the default
            // cell rendering; true means the cell was added here.
            if (! columns[n].includesKey(Hiv.ACCOMP_GROUP)) return false;
            List groups = (List)sameAgent.get((String)row.get(ReportMaker.INTERNAL_ID_KEY));
            // An empty patient list yields a single "." cell. Otherwise each patient map becomes
            // one row of the nested table.
            if (groups.isEmpty()) table.addCell(".");
            else {
                PdfPTable subtable = new PdfPTable(subcolumns.length);
                subtable.setWidths(subwidths);
                for (Iterator it = groups.iterator(); it.hasNext(); ) {
                    Map m = (Map)it.next();
                    for (int k = 0; k < subcolumns.length; k++) {
                      Paragraph p = subcolumns[k].getValue(m, 8);
                      subtable.addCell(p);
                    }
                }
                PdfPCell cell = new PdfPCell(subtable);
                setCell(null, cell, row, null);
                table.addCell(cell);
            }
            return true;
            
        } catch (Exception e) {
            System.out.println("error in specialAdd for Incentive Report");
            e.printStackTrace();
            // On any exception the cell is reported as not handled, so the default rendering is
            // used instead.
            return false;
        }
    }
     
     private HashMap added;
     /**
      * Rows with both accompagnateur names blank are always kept. Otherwise only the first row for
      * a given last name, first name, treatment group and site is kept. For example, a second
      * patient of the same accompagnateur in the same group and site is skipped.
      */
     protected boolean shouldAddRow(Map row) {
        String aln= (String)row.get(Hiv.ACCOMP_LAST_NAME);
        String afn= (String)row.get(Hiv.ACCOMP_FIRST_NAME);
        if (! Utils.hasValue(aln) && ! Utils.hasValue(afn)) return true;
        String key = aln + "::" + afn + "::" +  row.get(Hiv.TREATMENT_GROUP) + ":: " +  row.get(General.SITE);
        if (added.get(key) != null) return false;
        added.put(key,"done");
        return true;
    }

    
    public IncentiveReport() {
        super("Primes", Utils.getDateString() + " Incentives for ");
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = true;
        addToc = true; tocPerLine = 1;
        
        subcolumns = Utils.makeColumns(subtable);
        subwidths = new float[subcolumns.length];
        for (int j = subcolumns.length; j-- > 0;) {
          subwidths[j] = subcolumns[j].getWidth();
        }
        // numBlanks, like the other flags here, is a setting inherited from SubsetReport.
        numBlanks = 3;
        flip = false;
        added = new HashMap();
    }
    protected void setAlign(PdfPCell cell, String key) {
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
    }
    /**
     * This relabels columns in French and restricts rows to those whose current status constraint
     * is true.
     */
    protected void setConstraints(ReportMaker maker) {
        maker.setAttributeName("accompanateur_payout","Prime");
        maker.setAttributeName(General.LAST_NAME, "Nom Patient");
        maker.setAttributeName(General.FIRST_NAME,"Prenon Patient");
        maker.setAttributeName(Hiv.ACCOMP_LAST_NAME, "Nom Acc.");
        maker.setAttributeName(Hiv.ACCOMP_FIRST_NAME,"Prenon Acc.");
        maker.setCurrentStatusConstraint(Boolean.TRUE);
    }
    protected String getPageTitle(Constraint group) {
        return super.getPageTitle(group) + " Primes, " + Utils.getDateString();
    }
    protected RowComparator getComparator() {
        return new RowComparator(Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME);
    }

    public Rectangle getPageSize() {
        return PageSize.A4.rotate();
    }
    
    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        // The dedup keys are cleared so that a second render does not suppress every row already
        // seen in the first one.
        added.clear();
        super.addToPdf(maker, writer);
    }
    
    
    
    
    public String getName() { return "Incentive Report"; }
    public String getFilename() { return "incentives"; }
}
