/*
 * Page event handler that, at the end of each page, increments the shared SubsetReport page
 * counter and, when SubsetReport.doFooter is set, draws a footer with the page number and two
 * labelled tick boxes. The counter and flag are static state shared with SubsetReport.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

class PedEndPage extends PdfPageEventHelper {
      public void onEndPage(PdfWriter writer, Document document) {
         // Counted even when the footer is off, so the numbers stay in step with the actual pages.
         SubsetReport.pageCount++;
         if (!SubsetReport.doFooter) return;
         try {
            document.getPageSize();

            PdfContentByte cb = writer.getDirectContent();
            // A 12-point square outline used as a tick box, placed twice, just left of each label.
            PdfTemplate template = cb.createTemplate(25,25);
            template.moveTo(0,0);
            template.lineTo(0,12);
            template.lineTo(12,12);
            template.lineTo(12,0);
            template.lineTo(0,0);
            template.stroke();

            BaseFont bf = BaseFont.createFont("Helvetica", "Cp1252", false);
            cb.beginText();
            cb.setFontAndSize(bf, 12);
            float lm = document.leftMargin();
		      float bm = document.bottomMargin();
            // The number shown is the counter value before this page's increment.
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, ""+(SubsetReport.pageCount-1),
                  document.leftMargin()+20, document.bottomMargin()-8, 0);
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Corrections written on this page",
                  document.leftMargin()+170, document.bottomMargin()-8, 0);
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Corrections entered into EMR",
                  document.leftMargin()+400, document.bottomMargin()-8, 0);
            cb.endText();
            cb.addTemplate(template, lm + 155, bm - 10);
            cb.addTemplate(template, lm + 385, bm - 10);
        }
        catch(Exception e)
        {
			   System.out.println("error writing report header and footer: "+e);
  				e.printStackTrace();
	   	}
      }
	}
