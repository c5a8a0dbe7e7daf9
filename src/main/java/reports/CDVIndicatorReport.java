/*
 * Writes the header block of a monthly CDV indicator spreadsheet. The constructor installs a fixed
 * header text and keeps the period names. addToExcel first runs the inherited Excel output and
 * then appends rows to the shared sheet, advancing rowNum once per row: site names, a blank row,
 * an "ACTIVITIES" label and a column header row of period names.
 */
package reports;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CDVIndicatorReport extends IndicatorExcelReport {
  String[][] myHeader = {
      {},
      {"MINISTERE DE LA SANTE PUBLIQUE ET DE LA  POPULATION"},
      {},
      {"RAPPORT MENSUEL CDV"},
      {},
      {"Nom de l'institution : Example Health/Clinique Exemple       Departement :  Plateau Central"}
    };

    private String[] dateNames;
    private Date[] dates;

    public CDVIndicatorReport(String[] names, Date[] dates) {
      this.headerText  = this.myHeader;
      this.dateNames = names;
      this.dates     = dates;
    }
    
    private void add(String one, String two, int[] tally) {
      String[] text = new String[2 + tally.length];
      text[0] = one;
      text[1] = two;
      for(int i = tally.length; i-- > 0;) {
        text[i + 2] = "" + tally[i];
      }
      addTextRow(sheet, text, rowNum++);
    }
    
    public void addToExcel(ReportMaker maker, HSSFWorkbook wb) {
      super.addToExcel(maker, wb);
      
      maker.makeReport();
  
      String[] text = new String[]{""};
      // All output site names are joined into a single cell, separated by ", ".
      for(Iterator i = maker.getOutputSiteNames().iterator(); i.hasNext();) {
        text[0] += i.next();
        if (i.hasNext()) {
          text[0] += ", ";
        }
      }
     
      addTextRow(sheet, text, rowNum++);
      text[0] = "";
      addTextRow(sheet, text, rowNum++);
      
      String[] act = new String[]{"ACTIVITIES"};
      addTextRow(sheet, act, rowNum++);
      // The header row has two leading blank cells, one cell per period name and a final "total".
      // For example, three names give six cells: "", "", then the three names, then "total".
      text = new String[3 + dateNames.length];
      text[0] = "";
      text[1] = "";
      for( int i = dateNames.length; i --> 0; ) {
        text[i + 2] = dateNames[i];
      }
      text[text.length - 1] = "total";
      System.out.println("@@@ " + Arrays.asList(text));
      addTextRow(sheet, text, rowNum++);
    }

    public String getFilename() {
      return "cdv.indicator";
    }
    
    /**
     * The names are the first three entries of Utils.months. The date array is built from
     * 2006-01-01 with the arguments 4 and 1.
     */
    public static CDVIndicatorReport make2006Q1() {
      Date[] dates = Utils.makeDateArray(Utils.stringToDate("2006-01-01"),
                                         4, 1);
      String[] names = new String[3];
      for (int i = names.length; i-- > 0;) names[i] = Utils.months[i];
      
      return new CDVIndicatorReport(names, dates);
      
    }
    
}
