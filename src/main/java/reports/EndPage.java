/*
 * Page event handler that runs at the end of each PDF page. It draws the tag centred near the top
 * in 18 pt Helvetica, then two footnote lines at the bottom left in 12 pt. The footnotes are in
 * English or French, chosen by CheckSum.LANGUAGE. Any exception while drawing is printed rather
 * than thrown out of the page event.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

class EndPage extends PdfPageEventHelper {
	private String tag;

	public EndPage(String tag){
		this.tag = tag;
	}

	public void onEndPage (PdfWriter writer, Document document){
	  try {
	    Rectangle page = document.getPageSize();
	    PdfContentByte cb = writer.getDirectContent();
	    PdfTemplate tp = cb.createTemplate(25, 25);
	    BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252,false);

	    //Print Header
	    cb.beginText();
	    cb.setFontAndSize(bf, 12);
	    float lm = document.leftMargin();
	    float rm = document.rightMargin();
	    // Horizontal centre of the text area. Half the page width is shifted by half the margin
	    // difference; e.g. width 842 with margins 36 left and 20 right gives 421+8=429.
	    float w = page.width()/2 + (lm-rm)/2;
	    float bm = document.bottomMargin();
	    float tm = document.topMargin();
	    cb.setFontAndSize(bf, 18);
	    // Placed 20 points below the page's top edge, regardless of the top margin.
	    cb.showTextAligned(PdfContentByte.ALIGN_CENTER, tag, w, page.height()-20, 0);
	    cb.setFontAndSize(bf,12);
		// For a language other than these two the text stays empty and a blank line is drawn.
		String text= "";
	    if (CheckSum.LANGUAGE==CheckSum.ENGLISH) {
	      text = "*   If a woman does not know whether or not she is pregnant, suggest she take a pregnancy test.";
	    } else if (CheckSum.LANGUAGE==CheckSum.FRENCH) {
	      text =  "*   Si la femme ne sait pas qu'elle est enceinte, recommande la de faire un examen de grossesse.";
	    }
	    // The footnotes sit 9 and 23 points below the bottom margin line, inside the margin,
	    // indented 20 points.
	    cb.showTextAligned(PdfContentByte.ALIGN_LEFT, text , document.leftMargin()+20, document.bottomMargin()-9, 0);

	    text = "";
	    if (CheckSum.LANGUAGE==CheckSum.ENGLISH) {
	      text = "** This field is for use of the Informatics Team only.";
	    } else if (CheckSum.LANGUAGE==CheckSum.FRENCH) {
	      text = "** Cette collone ne doit être completée que par l'Équipe Informatique seulement.";
	    }
	    cb.showTextAligned(PdfContentByte.ALIGN_LEFT,
	      text , document.leftMargin()+20, document.bottomMargin()-23, 0);

	    cb.endText();
	  } catch (Exception e) {
		  System.out.println("error writing patient report header and footer: "+ e);
		  e.printStackTrace();
	  }
	}
}
