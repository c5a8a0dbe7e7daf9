/*
 * Writes reports as PDF files using the iText (com.lowagie) library, either from a subclass's own
 * addToPdf content or from a list of ReportSpec elements. toPdf opens a Document on a file in the
 * given directory, optionally encrypts it, then hands the open document to addToPdf; the
 * add/addLeft/addCentered helpers write paragraphs into that shared document or into one passed
 * in. generateSiteReports reruns toPdf once per output site with a temporary site constraint on
 * the ReportMaker and removes the new constraints before the next pass. specsToPdf renders each
 * spec's elements in turn through addSpecToPdf and collects patient sets for extra pages at the
 * end.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.RepDev;

/**
 * Only PDF output is offered; the show, print and Excel capabilities all report false.
 */
public class PdfOption extends ReportOption {
	/**
	 * Marker value that addSpecToPdf compares against spec elements to force a page break instead
	 * of printing the text.
	 */
	protected static String NEW_PAGE = "newpagenewpage7xw";
   /**
    * Target of every instance add helper; it is replaced by toPdf on each run or set through
    * setDocument, and must be open before any helper writes to it.
    */
   protected Document document = null;
   protected Map patientSets = new HashMap();
   /**
    * Section names chosen by extractParams; null or empty means every section is drawn.
    */
   protected List sections = null;

   public boolean canPdf() {return true;}
   public boolean canShow() {return false;}
   public boolean canPrint() {return false;}
   public boolean canExcel() {return false;}

   /**
    * Shared static fonts used by the static helpers, so changing one affects every report that
    * uses it.
    */
   public static Font bold = FontFactory.getFont("TIMES_ROMAN",9f,Font.BOLD, Color.BLACK);
   public static Font bold7 = FontFactory.getFont("TIMES_ROMAN",7f,Font.BOLD, Color.BLACK);
   public static Font bold9 = FontFactory.getFont("TIMES_ROMAN",9f,Font.BOLD, Color.BLACK);
   public static Font bold10 = FontFactory.getFont("TIMES_ROMAN",10f,Font.BOLD, Color.BLACK);

   public static Font font = new Font(Font.TIMES_ROMAN,9f);
   public static Font font2 = new Font(Font.TIMES_ROMAN,2f);
   public static Font font3 = new Font(Font.TIMES_ROMAN,3f);
   public static Font font4 = new Font(Font.TIMES_ROMAN,4f);
   public static Font font6 = new Font(Font.TIMES_ROMAN,6f);
   public static Font font7 = new Font(Font.TIMES_ROMAN,7f);
   public static Font font8 = new Font(Font.TIMES_ROMAN,8f);
   public static Font font9 = new Font(Font.TIMES_ROMAN,9f);
   public static Font font10 = new Font(Font.TIMES_ROMAN,10f);
   public static Font font12 = new Font(Font.TIMES_ROMAN,12f);
   public static Font font14 = new Font(Font.TIMES_ROMAN,14f);
   public static Font font16 = new Font(Font.TIMES_ROMAN,16f);
   public static Font font18 = new Font(Font.TIMES_ROMAN,18f);
   public static Font font24 = new Font(Font.TIMES_ROMAN,24f);
   public static Font font28 = new Font(Font.TIMES_ROMAN,28f);

   public void setDocument(Document document) {
      this.document = document;
   }

   public static void addCentered(Document doc, String text, Font font) {
     Paragraph p = new Paragraph(text, font);
     p.setAlignment(Paragraph.ALIGN_CENTER);
     // Failures to add are swallowed, so a closed or unopened document yields silently missing
     // text.
     try {doc.add(p);} catch (Exception e) {}
   }

   public static void addCentered(Document doc, Chunk chunk, Font font) {
      // The empty text only carries the font; the chunk keeps its own font.
      Paragraph p = new Paragraph("", font);
      p.add(chunk);
      p.setAlignment(Paragraph.ALIGN_CENTER);
      try {doc.add(p);} catch (Exception e) {}
   }

   public static void addCentered(Document doc, Paragraph p) {
      p.setAlignment(Paragraph.ALIGN_CENTER);
      try {doc.add(p);} catch (Exception e) {}
   }

   protected void addCentered(String text, Font font) {
      addCentered(document, text, font);
   }
   protected void addCentered(Chunk c, Font font) {
      addCentered(document, c, font);
   }

   protected void addCentered(Paragraph p) {
      addCentered(document, p);
   }

   protected void addLeft(Paragraph p) {
      addLeft(document, p);
   }

   protected void addLeft(Chunk c, Font font) {
      addLeft(document, c, font);
   }

   public static void addLeft(Document doc, Chunk chunk, Font font) {
     Paragraph p = new Paragraph("", font);
     p.add(chunk);
     p.setAlignment(Paragraph.ALIGN_LEFT);
     try {doc.add(p);} catch (Exception e) {}
   }

   public static void addLeft(Document doc, String text, Font font) {
     Paragraph p = new Paragraph(text, font);
     p.setAlignment(Paragraph.ALIGN_LEFT);
     try {doc.add(p);} catch (Exception e) {}
   }

   public static void addLeft(Document doc, Paragraph p) {
     p.setAlignment(Paragraph.ALIGN_LEFT);
     try {doc.add(p);} catch (Exception e) {}
   }

   protected void addLeft(String text, Font font) {
      addLeft(document, text, font);
   }

   // TextElement alignment: 0 = centre, 2 = right, anything else = left
   protected void add(TextElement textElement) {
      // A new font is built on every call from the element's size; only the family is fixed.
      Font font = new Font(Font.TIMES_ROMAN,textElement.size);
      Paragraph p = new Paragraph(textElement.text, font);
      if (textElement.allignment == RepDev.ALIGN_CENTER) p.setAlignment(Paragraph.ALIGN_CENTER);
      else if (textElement.allignment == RepDev.ALIGN_RIGHT) p.setAlignment(Paragraph.ALIGN_RIGHT);
      else p.setAlignment(Paragraph.ALIGN_LEFT);
      try {document.add(p);} catch (Exception e) {}
   }

   public static void add(Document document, TextElement textElement) {
      Font font = new Font(Font.TIMES_ROMAN,textElement.size);
      Paragraph p = new Paragraph(textElement.text, font);
      if (textElement.allignment == RepDev.ALIGN_CENTER) p.setAlignment(Paragraph.ALIGN_CENTER);
      else if (textElement.allignment == RepDev.ALIGN_RIGHT) p.setAlignment(Paragraph.ALIGN_RIGHT);
      else p.setAlignment(Paragraph.ALIGN_LEFT);
      try {document.add(p);} catch (Exception e) {}
   }

   protected boolean doSection(String name) {
      // For example, with sections ["totals"], doSection("totals") is true and doSection("detail")
      // is false.
      return sections == null || sections.isEmpty() || sections.contains(name);
   }

   public void extractParams(ReportMaker maker) {
      // The parameter is split on commas without trimming, so "a, b" yields "a" and " b"; when the
      // parameter is absent, sections keeps its previous value.
      String sect = maker.getParameter("section");
      if (sect != null) sections = Arrays.asList(sect.split(","));
   }

   public String generateReport(ReportMaker maker, String directory) {
      extractParams(maker);
      return toPdf(maker, directory);
   }

   /**
    * Base name that getFullFilename combines with the maker's suffix and the .pdf extension.
    */
   public String getFilename() {return "null";}

   public Rectangle getPageSize() {return PageSize.A4;}
   /**
    * Subclasses put their content here; when called from addSpecToPdf the writer argument is null.
    */
   public void addToPdf(ReportMaker maker, PdfWriter writer) {
      Utils.warning("Not overriding addToPdf in PdfOption!-- which is odd.");
   }

   private String label = null;
   public void setLabel(String label) {this.label = label;}
   public String getLabel() {return label;}

   protected String title = "Title unspecified";
   public void setTitle(String title) {this.title = title;}
   public String getTitle() {return title;}

   protected String getFullFilename(ReportMaker maker) {
      return getFilename() +"."+ Utils.filenameSuffix(maker) +".pdf";
   }

   public String toPdf(ReportMaker maker, String directory) {
      return toPdf(maker,  directory, null);
   }

   protected static void addPassword(PdfWriter writer) {
	   try {
		   // The same text serves as user and owner password, and only printing is permitted; no
		   // encryption is applied when PASSWORD has no value.
		   if (Utils.hasValue(ReportMaker.PASSWORD)) writer.setEncryption(true, ReportMaker.PASSWORD, ReportMaker.PASSWORD, PdfWriter.ALLOW_PRINTING);
	   } catch (Exception e) {
		   System.out.println("error in PDFOption: "+e);   
		   e.printStackTrace(); 
	   }
   }

   public String toPdf(ReportMaker maker, String directory, String prefix) {
      String filename = getFullFilename(maker);
      // For example, prefix "allSites" and full name "x.s.pdf" give "allSites.x.s.pdf".
      if (prefix != null) filename = prefix+"."+filename;
      // Margins of 10 points on every side; PedEndPage draws its footer relative to this bottom
      // margin.
      document = new Document(getPageSize(), 10, 10, 10, 10);
      try {
         // The directory is concatenated directly, so it must end with a path separator.
         PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(directory + filename));
         addPassword(writer);
         document.open();
         addToPdf(maker, writer);
      } catch (Exception e) {
			System.out.println("error in PDFOption: "+e);   
  			e.printStackTrace(); 
			// A null return tells the caller that no usable file was produced.
			filename = null;
	  }
      // Closed even after a failure so that the output stream is released.
      document.close();
      System.out.println("finished writing "+ getName() +" to "+filename);
      return filename;
   }

   public String generateSiteReports(ReportMaker maker, String directory) {
      extractParams(maker);

      maker.makeReport();
      List siteNames = Utils.copyList(maker.getOutputSiteNames());
      // The trailing null gives one last pass without a site constraint, written with the prefix
      // "allSites".
      siteNames.add(null);
      Constraint constraint = null;
      // Snapshot of the constraints before any site pass; anything not in it is treated as added
      // by the pass.
      List origConstraints = Utils.copyList(maker.getStaticConstraints());
      for (Iterator i = siteNames.iterator();i.hasNext();) {
         String site = (String)i.next();
         if (Utils.hasValue(site)) {
            // The site value serves as both bounds of the constraint.
            constraint = new ValueConstraint(General.SITE, site, site);
            maker.addStaticConstraint(constraint);
         }
         else constraint = null;
         String sTag = (site == null ? "allSites" : site);
         toPdf(maker, directory, sTag);
         List newConstraints = new ArrayList();
         // Collected first and retracted afterwards so that the constraint list is not changed
         // while it is being iterated; this removes the site constraint and any others added while
         // rendering.
         for (Iterator j=maker.getStaticConstraints().iterator();j.hasNext();) {
            Constraint c = (Constraint)j.next();
            if (!origConstraints.contains(c)) newConstraints.add(c);
         }
         for (Iterator j=newConstraints.iterator();j.hasNext();) {
            Constraint c = (Constraint)j.next();
            if (c != null) maker.retractConstraint(c);
         }
      }
      return null;
   }


   public static PdfPTable simpleList(ReportMaker maker, List rows, String[] keys, float[] widths) {
      PdfPTable table = new PdfPTable(keys.length);
      // The header row is repeated at the top of each page the table spans.
      table.setHeaderRows(1);
	   table.setWidthPercentage(100.0f);
      // setWidths throws when the number of widths differs from keys.length, and the method then
      // returns null, so callers must check the result.
      try {table.setWidths(widths);}
      catch (Exception e) {
         System.out.println("trouble setting widths in PdfPTable.simpleList");
         return null;
      }
      table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
      // Header cells use the maker's display name for each key.
      for (int k=0;k<keys.length;k++)
         table.addCell(new Paragraph(maker.getAttributeName(keys[k]), bold));
      for (Iterator j=rows.iterator();j.hasNext();) {
         Map row = (Map)j.next();
         for (int n=0;n<keys.length;n++) {
            PdfPCell cell = new PdfPCell(new Paragraph((String)row.get(keys[n]), font));
            // Name columns are left aligned; every other column is centred.
            if (General.LAST_NAME.equals(keys[n]) || General.FIRST_NAME.equals(keys[n]))
               cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            else cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
         }
      }
      return table;
   }


   /**
    * Produces an underlined link that jumps to the destination created by addDestLink with the
    * same label.
    */
   protected void addGotoLink(String text, String label, Color color, Font font) {
      Chunk chunk = new Chunk(text, font);
      chunk.setUnderline(color, 3, 0, -5, 0, PdfContentByte.LINE_CAP_ROUND);
      chunk.setLocalGoto(label);
      Paragraph p = new Paragraph();
      p.add(chunk);
      try {document.add(p);} catch (Exception e) {}
   }

   protected void addDestLink(String label) {
      // A single-space chunk serves as the anchor, since a destination needs some content to
      // attach to.
      Chunk dest = new Chunk(" ");
      dest.setLocalDestination(label);
      try {document.add(dest);} catch (Exception e) {}
   }

   public static String specsToPdf(ReportMaker maker, List specs,
                                          String filepath, boolean withSets) {
      Map pSets = new HashMap();
      maker.makeReport();
      Document document = new Document(PageSize.A4, 10, 10, 10, 10);
      /* the configuration options for a spec may include sorter and columns */
      ColumnSpec[] columns = null;
      RowComparator sorter = null;
      try {
         PdfWriter writer = PdfWriter.getInstance(document,
                                                  new FileOutputStream(filepath));
         addPassword(writer);
         document.open();
         // Placed first so that links from elsewhere can jump to the top of this document.
         if (withSets) {  // link from master document into label document
            Chunk dest = new Chunk(" ");
            dest.setLocalDestination(Utils.getTopLabel());
            document.add(dest);
         }
         for (Iterator i=specs.iterator();i.hasNext();) {
            ReportSpec spec = (ReportSpec)i.next();

            addSpecToPdf(maker, spec, document, withSets, pSets);
            // Page breaks go only between specs, so the last spec leaves no blank trailing page.
            if (i.hasNext()) document.newPage();
            // Columns and sorter keep the last non-null value found across all specs and are used
            // only for the patient set pages.
            if (spec.getColumns() != null) columns = spec.getColumns();
            if (spec.getSorter() != null) sorter = spec.getSorter();
         }
         if (withSets) {  /* now add the patient set pages */
            document.newPage();
            if (sorter != null) maker.setComparator(sorter);
            // Uses the sets that GridTabulation elements filled into pSets while their specs were
            // rendered.
            SubsetReport.addPatientSets(maker, document, writer, pSets, columns);
         }
         document.close();
      } catch (Exception e) {
			System.out.println("error in PDFOption: "+e);   
  			e.printStackTrace(); 
			// Closing again may itself fail after an error, so that exception is ignored.
			try {document.close();} catch (Exception x) {}
	  }
      System.out.println("finished writing "+ filepath);
      // The path is returned even when writing failed.
      return filepath;
   }

   public static void addGrid(Document document, String[][] grid) {
	   if (grid == null || grid.length == 0) return;
	   try {
		   // The grid is indexed as grid[column][row]: the outer array length is the column count
		   // and the first inner length is the row count, so all columns are expected to hold as
		   // many rows as the first.
		   int width = grid.length;
		   int height = grid[0].length;
		   PdfPTable table = new PdfPTable(width);
		   // Row 0 of the grid becomes the repeating header row.
		   table.setHeaderRows(1);
		   table.setWidthPercentage(100.0f);
		   for (int i=0;i<height;i++) {
			   for (int j=0;j<width;j++) table.addCell(grid[j][i]);
		   }
		   table.addCell("");
		   document.add(table);
	   } catch (Exception e) {
		   System.out.println("error in addGrid PDFOption: "+e);   
		   e.printStackTrace(); 
	   }
   }

   public static void addSpecToPdf(ReportMaker maker, ReportSpec spec, Document document,
                                          boolean withSets, Map patSets) {
	   try {
		   addCentered(document, spec.title, font18);
		   addLeft(document, "\n", font12);
		   for (Iterator i=spec.elements.iterator();i.hasNext();) {
			   Object o = i.next();
			   if (o instanceof TextElement) {
				   add(document,(TextElement)o);
			   } else if (NEW_PAGE.equals(o)) {
				   document.newPage();
			   } else if (o instanceof String) {
				   addLeft(document,(String)o, font14);
			   } else if (o instanceof GridTabulation) {
				   GridTabulation tab = (GridTabulation)o;
				   // With sets enabled, each tabulation records its patient sets into patSets
				   // under labels that specsToPdf later draws.
				   if (withSets) tab.setPatientSetLabels(new NopConstraint(""), patSets, ":");
				   // The tabulation is computed against the maker's current rows at the moment the
				   // element is reached.
				   List rows = maker.getRows();
				   tab.compute(rows);
				   addLeft(document, "\n", font10);
				   document.add(tab.toPdfTable(maker));
			   } else if (o instanceof String[][]) {
				   addGrid(document,(String[][])o);
			   } else if (o instanceof GridMaker) {
				   addGrid(document,((GridMaker)o).makeGrid(maker));
			   } else if (o instanceof TextMaker) {
				   addLeft(document,((TextMaker)o).makeText(maker), font12);
			   } else if (o instanceof PdfOption) {
				   System.out.println("* PdfOption: clearing constraints");
				   // Constraints are cleared before the embedded option draws, so any constraints
				   // set up by earlier elements no longer apply.
				   maker.clearConstraints();
				   PdfOption pdfo = (PdfOption)o;
				   // The embedded option writes into this same document and gets a null writer, so
				   // its addToPdf must not rely on the writer.
				   pdfo.document = document;
				   pdfo.addToPdf(maker, null);
			   } else Utils.error("Unknown object in PdfOption.toPdf: "+o);
		   }
	   } catch (Exception e) {
			// An exception stops the remaining elements of this spec, but specsToPdf goes on to
			// the next spec.
			System.out.println("error in PDFOption: "+e);   
 			e.printStackTrace(); 
	   }
   }

}
