/*
 * While PatientReport.currentKey is set, stamps each finished page below its bottom margin with
 * two empty check boxes and labels for marking that corrections were written and entered.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

class PatEndPage  extends PdfPageEventHelper {
    public void onEndPage(PdfWriter writer, Document document){
	if (PatientReport.currentKey==null) return;
	try{
	    document.getPageSize();
            PdfContentByte cb= writer.getDirectContent();
            // A 25-point template holding a 12-point square outline, drawn once per page and
            // placed twice.
            PdfTemplate template=cb.createTemplate(25,25);
            template.moveTo(0,0);
            template.lineTo(0,12);
            template.lineTo(12,12);
            template.lineTo(12,0);
            template.lineTo(0,0);
            template.stroke();
            BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            //create square for writing a check
            float lm=document.leftMargin();
            float bm=document.bottomMargin();
            // Boxes sit 10 points below the bottom margin at left offsets 5 and 235; each label
            // starts 15 points to the right of its box, at 20 and 250.
            cb.addTemplate(template,lm+5 ,bm-10);
            cb.addTemplate(template,lm+235 ,bm-10);
            cb.beginText();
            cb.setFontAndSize(bf, 12);
            cb.showTextAligned(Element.ALIGN_LEFT,"Corrections written on this page",document.leftMargin()+20 ,document.bottomMargin()-8,0);
            cb.showTextAligned(Element.ALIGN_LEFT,"Corrections entered into EMR",document.leftMargin()+250 ,document.bottomMargin()-8,0);
	    cb.endText();
	}catch (Exception e){
	   System.out.println("error writing patient report header and footer: "+e);
	   e.printStackTrace();
	}

    
    }
}
