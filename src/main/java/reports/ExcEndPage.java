/*
 * Page event handler for the exception report. While ExceptionReport.currentKey is set, it draws
 * two 12-point square boxes at the bottom of each page, labelled "Corrections written on this
 * page" and "Corrections entered into EMR". The square is stroked once into a template and placed
 * twice. Drawing errors are printed instead of propagated.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

// class for Exception report end page
class ExcEndPage extends PdfPageEventHelper {

	public void onEndPage (PdfWriter writer, Document document){
	  // Pages ended while currentKey is null get no footer.
	  if(ExceptionReport.currentKey==null) {
	    return;
	  }
	  try {
	    Rectangle page = document.getPageSize();
	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate  tp = cb.createTemplate(25, 25);
	    tp.moveTo(0,0);
	    tp.lineTo(0,12);
	    tp.lineTo(12,12);
	    tp.lineTo(12,0);
	    tp.lineTo(0,0);

	    tp.stroke();
	    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252,false);

	    float lm = document.leftMargin();
	    float bm = document.bottomMargin();
	    // Both boxes sit 10 points below the bottom margin. Each label starts 15 points right of
	    // its box's left edge (lm+20 against lm+5, lm+250 against lm+235).
	    cb.addTemplate(tp, lm+5, bm-10);
	    cb.addTemplate(tp, lm+235, bm-10);
	    cb.beginText();
	    cb.setFontAndSize(bf, 12);
	    cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Corrections written on this page",
	      document.leftMargin()+20, document.bottomMargin()-8, 0);
	    cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "Corrections entered into EMR",
	      document.leftMargin()+250, document.bottomMargin()-8, 0);
	    cb.endText();
	  } catch (Exception e) {
		  System.out.println("error writing Exception report header and footer: "+ e);
		  e.printStackTrace();
	  }
	}
}
