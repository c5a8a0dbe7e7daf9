/*
 * Writes one PDF checksheet per report row, each on its own page, with a table of field names and
 * values. Each field also gets two blank cells for a correction and an entered mark. toPdf runs
 * the maker's report before reading its columns and rows. It returns the file name, written under
 * basePath, or null when writing fails.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class ChecksheetReport extends PdfOption {
  
  public String toPdf(ReportMaker maker, String basePath) {
    maker.makeReport();
    maker.getColumnHeadings();
    List inTags = maker.getColumns();
    
    List rows = maker.getRows();

    String filename = "checksheet."+maker.generateFileName()+".pdf";
    

    rows.size();
    int numPerRow = 2;
    int numPerPage = 1;
    
    // reorder the tags so they read down each column rather than across rows
    List tags = new ArrayList();
    // With 7 tags and 2 per row, numPerColumn is 4. The loop emits indices 0,4,1,5,2,6,3, so the
    // left half lists tags 0-3 and the right half lists tags 4-6, each reading downward.
    int numPerColumn = (int) Math.ceil(inTags.size()/(double)numPerRow);
    for(int i=0; i<numPerColumn; i++) {
      for(int j=0; j<numPerRow; j++) {
        int index = j*(numPerColumn)+i;
        if (index < inTags.size())
          tags.add(inTags.get(index));
      }
    }
    List ourheadings = new ArrayList();
    
    // Each of the numPerRow groups has four columns with relative widths .10, .10, .20 and .04.
    // PdfPTable scales these to the full page width set below.
    float widths[] = new float[numPerRow*4];
    int index=0;
    for (int i=0; i<numPerRow; i++) {
      ourheadings.add("FIELD NAME");
      widths[index++]= .10f;
      ourheadings.add("VALUE");
      widths[index++]= .10f;
      ourheadings.add("CORRECTION");
      widths[index++]= .20f;
      ourheadings.add("Entered?");
      widths[index++]= .04f;
    }

    Document document = new Document(PageSize.A4, 10, 10, 10, 10);
    Font normal = new Font(Font.TIMES_ROMAN, 9);
    Font bold = FontFactory.getFont("TIMES_ROMAN",9,Font.BOLD,Color.BLACK);

    
    try {
	  PdfWriter.getInstance(document,new FileOutputStream(basePath + filename));
	  document.open();

      int perPageCount = 0;
      for (Iterator i=rows.iterator(); i.hasNext(); ) {
        // A fresh table is built for each row. Its bold heading row is marked as a header row, so
        // it repeats if the table runs onto another page.
        PdfPTable pt = new PdfPTable(ourheadings.size());
        pt.setHeaderRows(1);
        pt.setWidthPercentage(100f);
        pt.setWidths(widths);
        
        for (Iterator j=ourheadings.iterator(); j.hasNext(); ) {
          pt.addCell(new Paragraph((String) j.next(), bold));
        }
        
        Map m = (Map) i.next();
        document.add(new Paragraph("Data checksheet\nFor "+m.get(General.FIRST_NAME)+ " "+m.get(General.LAST_NAME)));
        document.add(new Paragraph("Generated on "+new java.util.Date()));
        document.add(new Paragraph("\n"));
        
        for(Iterator j=tags.iterator(); j.hasNext();) {
          String key = (String) j.next();
          String c =   (String) m.get(key);
          pt.addCell(new Paragraph(maker.getAttributeName(key), normal));
          pt.addCell(new Paragraph(c, bold));
          pt.addCell(new Paragraph("", normal));
          pt.addCell(new Paragraph("", normal));
          
        }
        // With 8 columns and 4 cells per tag, an odd tag count leaves the last row half full.
        // completeRow pads that row so it is still drawn.
        pt.completeRow();
        document.add(pt);
        perPageCount++;
        // Because numPerPage is 1, every row's table is followed by a page break.
        if (perPageCount == numPerPage) {
          perPageCount=0;
          document.newPage();
        }
      }
    } catch(Exception e) {
      System.out.println("error writing checksheet report: "+e);
      e.printStackTrace();
      // Any failure, whether opening the file or adding content, makes the method return null.
      // close still runs afterward.
      filename = null;
    }
    document.close();
        
    System.out.println("finished writing checksheet reprot: "+filename);

    return filename;
  }

  public String getName() {
    return "Checksheet Report";
  }

}
