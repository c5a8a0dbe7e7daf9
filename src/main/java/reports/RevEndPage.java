/*
 * Page-end hook for PDF output that shares static state with ReverseIndexReport: it raises that
 * report's page count and reads its doFooter flag.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/** Page event of ReverseIndexReport: counts its pages and, when it wants a footer,
    writes the page number. */
class RevEndPage extends PdfPageEventHelper {
      public void onEndPage(PdfWriter writer, Document document) {
         // The count rises on every page, even when no footer is drawn.
         ReverseIndexReport.pageCount++;
         if (!ReverseIndexReport.doFooter) return;
         try {
            PdfContentByte cb = writer.getDirectContent();
            BaseFont bf = BaseFont.createFont("Helvetica", "Cp1252", false);
            cb.beginText();
            cb.setFontAndSize(bf, 12);
            // Prints one less than the count, so after three pages the footer reads 2.
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, ""+(ReverseIndexReport.pageCount-1),
                  document.leftMargin()+20, document.bottomMargin()-8, 0);
            cb.endText();
        }
        catch(Exception e)
        {
			   // Font or drawing failures are only logged, so the page still ends normally.
			   System.out.println("error writing report footer: "+e);
  				e.printStackTrace();
	   	}
      }
	}
