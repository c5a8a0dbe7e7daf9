/*
 * Adds three Haiti Table 4 grids for one site to a PDF. Each is built by
 * PepfarReport.makeHaitiTable4 with different arguments and computed on the maker's rows, and
 * notes on pregnant women and on what counts as a current patient follow. Any exception is printed
 * and rethrown as a RuntimeException.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;

import java.util.List;

class HaitiTable4 implements ReportElement {
  public String getTitle() {
    return "Haiti Table 4";
  }

  public void add(PepfarReport pep, ReportMaker maker, Document document, String site) {
    try {
      List rows = maker.getRows();
      // The three grids differ only in the second and third arguments: 0 with false, 0 with true,
      // and -1 with false.
      GridTabulation tab = pep.makeHaitiTable4(site,0,false,null,null,false);
      tab.compute(rows);
      document.add(tab.toPdfTable(maker));
      document.add(new Paragraph("\n",PdfOption.font14));
      tab = pep.makeHaitiTable4(site,0,true,null,null,false);
      tab.compute(rows);
      document.add(tab.toPdfTable(maker));
      document.add(new Paragraph("\n",PdfOption.font14));
      tab = pep.makeHaitiTable4(site,-1,false,null,null,false);
      tab.compute(rows);
      document.add(tab.toPdfTable(maker));
      PdfOption.addLeft(document,"Notes",PdfOption.font14);
      PdfOption.addLeft(document,"1. We do not have information on pregnant woman",
	PdfOption.font12);
      PdfOption.addLeft(document,"2. A \"Current patient\" is one with a status (on the day the report is generated) that is anything NOT in following list: " + Utils.toList(PepfarReport.currentValues),
	PdfOption.font12);




    }catch(Exception e) {
      System.out.println("Error with element: " + getTitle());
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * No notes, and one page for every site.
   */
  public List getNotes() {return null;}
  public int getNumPages(String site) {return 1;}
}
