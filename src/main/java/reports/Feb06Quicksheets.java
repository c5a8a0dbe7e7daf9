/*
 * Writes a landscape PDF of per-patient check sheets. Each patient gets a heading line with site,
 * group and name, then a table in which each report field's label and current value sit next to
 * two empty cells to be filled in by hand. toPdf asks the ReportMaker to build rows for a fixed
 * column list, reorders those columns so they read down three side-by-side groups, sorts the rows,
 * and adds one table per row to the document inherited from PdfOption. It returns the generated
 * file name, or null if writing failed.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class Feb06Quicksheets extends PdfOption {
    
    public static Font small = font8;    
    public static Font reg = font12;
    public static Font regbold = bold9;
    
    /**
     * Output columns handed to the maker before makeReport; this order is what the reordering loop
     * below spreads down the three groups.
     */
    String[] columns = {General.LAST_NAME, General.FIRST_NAME, Hiv.TREATMENT_STATUS, "tb_status", 
                        Hiv.TREATMENT_GROUP, TB.TB_GROUP, 
                        Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, 
                        Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, 
                        Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME,
                        Hiv.FIRST_ARV_DATE, Hiv.LAST_ARV_VALUE, 
                        TB.FIRST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_VALUE, 
                        General.ENROLL_DATE};
    

    /**
     * Upper bound on the number of patient tables written; the counter check in the row loop stops
     * there.
     */
    public static int MAX = 400000;
    
    public String toPdf(ReportMaker maker, String directory) {
        
        maker.setOutputColumns(columns);
        
        maker.makeReport();
        // Labels set here, after makeReport, are what getAttributeName returns when the FIELD NAME
        // cells are written below.
        maker.setAttributeName(General.USER_ID, "TRAC ID");
        maker.setAttributeName(General.DUE_DATE, "Due date (if pregnant)");
        maker.setAttributeName(General.BIRTH_MONTH, "Birth month (if born after 2000)");
        maker.setAttributeName(General.BIRTH_YEAR, "Birth Year (or 'adult'/'child')");
        maker.setAttributeName(General.HIV_POSITIVE_P, "HIV+ (y/n/unk.)");
        maker.setAttributeName(General.TRANSFERRED, "Transferred in on ARVs?");
        
        
        int count = 0;
        
        maker.getColumnHeadings();
        List inTags = maker.getColumns();
        
        List rows = maker.getRows();
    
        
        String filename = "quicksheet." + maker.generateFileName() + ".pdf";
        
        rows.size();
        
        int numPerRow = 3;
        int numPerPage = 0;
        
        List tags = new ArrayList();
        
        // Each of the three groups holds this many fields, rounded up: 17 tags give ceil(17 / 3.0)
        // = 6.
        int numPerColumn = (int) Math.ceil(inTags.size() / (double) numPerRow);
        
        // reorder the tags so that they read down each column of the table
        for (int i = 0; i < numPerColumn; i++)
            for (int j = 0; j < numPerRow; j++) {
                // Walks down group j at position i: with 17 tags and 6 per group, the first table
                // row takes tags 0, 6, 12, the second 1, 7, 13, and the last 5 and 11, with 17
                // dropped as out of range.
                int index = j * numPerColumn + i;
                if (index < inTags.size())
                    tags.add(inTags.get(index));
            }
        
        List ourheadings = new ArrayList();
        // Four table columns per group, twelve in all; the widths are relative, so every group is
        // split .1 : .15 : .12 : .05.
        float[] widths = new float[numPerRow * 4];
        int index = 0;
        for (int i = 0; i < numPerRow; i++) {
            ourheadings.add("FIELD NAME");
            widths[index++] = .1f;
            ourheadings.add("VALUE");
            widths[index++] = .15f;
            ourheadings.add("CORRECT");
            widths[index++] = .12f;
            ourheadings.add("emr?");
            widths[index++] = .05f;
        }
        
        // After rotate the page is 880 by 595 points, so it is landscape, with one-point margins.
        Rectangle pageSize = new Rectangle(595, 880);
        
        pageSize = pageSize.rotate();
        document = new Document(pageSize, 1, 1, 1, 1);
        
        try {
            PdfWriter.getInstance(document, new FileOutputStream(directory + filename));
            
            document.open();
            
            int perPageCount = 0;
            
            // Each empty map added here would become a blank sheet that shows labels but no
            // values.
            for (int i = 0; i < numPerPage; i++) 
                rows.add(0, new HashMap());

            // Sorted by name, then treatment group, then site. Site is applied last, so if the
            // sorts keep equal rows in order, the result runs by site, then group, then name.
            rows = Utils.sortMaps(rows, General.LAST_NAME, General.FIRST_NAME);
            rows = Utils.numberStringSortMaps(rows, Hiv.TREATMENT_GROUP);
            
            rows = Utils.sortMaps(rows, General.SITE);
            
            
            Iterator i = rows.iterator();
            
            // one table per patient
            while (i.hasNext()) {
            
                // A new twelve-column table per patient, with the headings as a repeated header
                // row so a table split across pages shows them again.
                PdfPTable table = new PdfPTable(ourheadings.size());    

                table.setHeaderRows(1);
                table.setWidthPercentage(100f);
                table.setWidths(widths); 
                
                Iterator j = ourheadings.iterator();
                
                while (j.hasNext())
                    table.addCell(new Paragraph((String)j.next(), bold));
                
                Map m = (Map)i.next();
                
                // The count is compared before it is incremented, so the loop stops on reaching
                // row 400001 and at most MAX tables are written; the table already built for that
                // row is not added.
                if (count++ == MAX)
                    break;
                
                Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
                String prefix = "";
                String site = (String)m.get(General.SITE);
                String group = (String)m.get(Hiv.TREATMENT_GROUP);
                
                // A prefix is added only when a site exists. Site A with group 3 gives "A 3: ",
                // site A with no group gives "A: ", and a group without a site gives nothing.
                if (Utils.hasValue(site)) {
                    prefix += site;
                    if (Utils.hasValue(group))
                        prefix += " " + group;
                    prefix += ": ";
                }
                
                String fn = Utils.hideNull(m.get(General.FIRST_NAME), true);
                String ln = Utils.hideNull(m.get(General.LAST_NAME), true);
                
                String name = null;
                // When both names are empty, blank lines are printed so the name can be written by
                // hand.
                if ("".equals(fn) && "".equals(ln))
                    name = "__________________ ________________";
                else
                    name = fn + " " + ln;
                    
                
                addLeft(prefix + name, regbold);
                addLeft("\n", font2);
                
                Iterator t = tags.iterator();
                
                // Each tag adds four cells, so three tags fill one twelve-column row in the
                // down-the-groups order prepared above.
                while (t.hasNext()) {
                    String key = (String)t.next();
                    String value = maker.translate(key, (String)m.get(key));
                    
                    // Skipped for an empty row map so blank sheets keep an empty value; otherwise
                    // a missing transfer answer is printed as "No".
                    if (m.keySet().size() > 0) {
                        if (General.TRANSFERRED.equals(key)) {
                            if (!Utils.hasValue(value))
                                value = "No";
                        }
                    }
                    table.addCell(new Paragraph(Utils.hideNull(maker.getAttributeName(key),true), small));
                    table.addCell(new Paragraph(value, regbold));
                    // editable space for new value
                    table.addCell(new Paragraph("", reg));
                    
                    // editable space for emr?
                    table.addCell(new Paragraph("", reg));
                }
                
                // Pads a final row that holds fewer than three fields before the table is added.
                table.completeRow();
                document.add(table);
                
                // When numPerPage is positive, a page break follows every numPerPage tables;
                // otherwise a blank line separates one table from the next.
                if (numPerPage > 0 && ++perPageCount == numPerPage) {
                    perPageCount = 0;
                    document.newPage();
                }
                else 
                    addLeft("\n", font10);
                
            }            
            
        } catch (Exception e) {
            System.out.println("error writing quicksheet report: " + e);
            e.printStackTrace();    
            // A null return tells the caller that no file was produced.
            filename = null;
        }
        
        
        
        document.close();
        
        System.out.println("finished writing quicksheet reprot: " + filename);
        return filename;
    }
    
    public String getName() {
        return "QuickSheet Report";
    }
    
    
}
