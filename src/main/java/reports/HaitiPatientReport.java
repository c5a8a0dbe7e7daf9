/*
 * Writes a landscape A4 PDF of paper follow-up forms, one seven-column table for each row the
 * maker produces, five tables to a page. toPdf runs makeReport first so that getRows has data to
 * return. Each table shows the patient's name and IDs, treatment status, ARV fields and
 * accompagnateur name, plus blank date, reason and signature fields for status, regimen and site
 * changes. If any exception occurs while writing, the error is printed and null is returned
 * instead of the file name; the document is closed either way.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class HaitiPatientReport extends PdfOption {

  public String toPdf(ReportMaker maker, String directory) {
    String filename = getFullFilename(maker);
    maker.makeReport();
    document = new Document(getPageSize(),10,10,10,10);
    try {
      PdfWriter.getInstance(document, new FileOutputStream(directory + filename));
      document.open();

      Font bold = FontFactory.getFont("TIMES_ROMAN",10, Font.BOLD);
      Font font = FontFactory.getFont("TIMES_ROMAN",9, Font.NORMAL);
      Font titleFont = FontFactory.getFont("TIMES_ROMAN",18, Font.NORMAL);
      Paragraph p = new Paragraph("Title\n\n",titleFont);
      p.setAlignment(Paragraph.ALIGN_CENTER);
      document.add(p);

      List rows = maker.getRows();
      int count = 0;
      String dateString = "Date: ___/___/___";
      // count tracks the tables on the current page, and a new page starts before the sixth,
      // eleventh and so on. Rows 1 to 5 share the first page and row 6 opens the second.
      for (Iterator i = rows.iterator();i.hasNext();) {
	Map m = (Map)i.next();
	if (count == 5) {
	  document.newPage();
	  count = 0;
	}
	count++;
	// Each layout line below must fill exactly seven columns. The header has four cells plus a
	// three-column span, the next line seven single cells, then six cells with a two-wide
	// signature cell, then a four-wide cell plus three.
	PdfPTable table = new PdfPTable(7);
	float[] widths = {2.0F, 1.2F, 1.0F, 1.2F, 1.5F, 1.2F, 1.2F};
	table.setWidths(widths);
	// Concatenation accepts missing names, which then print as the text null.
	String name = "" + m.get(General.LAST_NAME) + "," + m.get(General.FIRST_NAME);
	PdfPCell cell = new PdfPCell(new Paragraph(name,bold));
	cell.setBackgroundColor(Color.lightGray);
	table.addCell(cell);
	// The casts require these fields to be Strings or absent; these cells use the default font,
	// not the 9-point font.
	cell = new PdfPCell(new Paragraph((String)m.get(General.USER_ID)));
	cell.setBackgroundColor(Color.lightGray);
	table.addCell(cell);
	cell = new PdfPCell(new Paragraph((String)m.get(General.ID)));
	cell.setBackgroundColor(Color.lightGray);
	table.addCell(cell);
	cell = new PdfPCell(new Paragraph((String)m.get(Hiv.TREATMENT_STATUS)));
	cell.setBackgroundColor(Color.lightGray);
	table.addCell(cell);
	cell = new PdfPCell();
	cell.setColspan(3);
	cell.setBackgroundColor(Color.lightGray);
	table.addCell(cell);

	table.addCell(new Paragraph((String)m.get(Hiv.LAST_ARV_VALUE),font));
	table.addCell(new Paragraph((String)m.get(Hiv.FIRST_ARV_DATE),font));
	table.addCell(new Paragraph("",font));
	table.addCell(new Paragraph("",font));

	table.addCell(new Paragraph("Changer le statut:",font));
	table.addCell(new Paragraph(dateString,font));
	table.addCell(new Paragraph("Autre ZL site",font));

	// A missing accompagnateur name part prints as the text null.
	name = (String)m.get(Hiv.ACCOMP_LAST_NAME) + "," + (String)m.get(Hiv.ACCOMP_FIRST_NAME);
	table.addCell(new Paragraph(name,font));
	table.addCell(new Paragraph(dateString,font));
	cell = new PdfPCell(new Paragraph("Signe:",font));
	cell.setColspan(2);

	table.addCell(cell);
	table.addCell(new Paragraph("Changer ARV Reg:",font));
	table.addCell(new Paragraph(dateString,font));
	table.addCell(new Paragraph("Rasion",font));

	cell = new PdfPCell(new Paragraph("Si l'accompagnateur pas arrivee, pourqoui:",font));
	cell.setColspan(4);
	table.addCell(cell);
	table.addCell(new Paragraph("Changer TB/OI Reg:",font));
	table.addCell(new Paragraph(dateString,font));
	table.addCell(new Paragraph("Rasion",font));

	document.add(table);
      }
    }
    catch (Exception e) {
      System.out.println("error in PDFOption: " + e);
      e.printStackTrace();
      filename = null;
    }
    // Closed after the try, on success and after a caught failure alike.
    document.close();
    System.out.println("finished writing " + getName() + " to " + filename);
    return filename;
  }

  /**
   * Rotating A4 gives the landscape page that toPdf passes to the Document.
   */
  public Rectangle getPageSize() {
    return PageSize.A4.rotate();
  }

  public String getName() {
    return "HaitiPatient Report";
  }

  public String getFilename() {
    return "patient";
  }
}
