/*
 * Writes a monthly PMTCT indicator sheet to an Excel workbook: after the inherited content, a
 * header row of period names plus a total column, then one row per indicator filled from tally
 * over the configured dates. make2006Q1 labels the first three months of 2006.
 */
package reports;

import java.util.Arrays;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class PMTEIndicatorReport extends IndicatorExcelReport{

    String[][] myHeader = {
	new String[0],
        { "MINISTERE DE LA SANTE PUBLIQUE ET DE LA  POPULATION"},
	new String[0],
        { "RAPPORT MENSUEL PTME" },
	new String[0],
        { "Nom de l'institution : Clinique Horizon/Reseau Soleil       Departement :  Vallee Basse"},
	new String[0],
	{"ACTIVITIES"}
    };

    private String[] dateNames;
    private Date[] dates;

    public PMTEIndicatorReport(String[] names,Date[] dates) {
        headerText=myHeader;
	dateNames=names;
	this.dates=dates;
    }

   /**
    * Fills item number and description, then each tally value from column 2 on; the row goes at
    * rowNum, which then advances.
    */
   private void add(String itemNumber,String description,int[] tally){
      String[] text=new String[2+tally.length];
      text[0]=itemNumber;
      text[1]=description;
      for (int i=tally.length;i-->0;){
          text[i+2]=""+tally[i];
      }
      addTextRow(sheet, text, rowNum++);

   }
    public void addToExcel(ReportMaker maker, HSSFWorkbook wb) {
        super.addToExcel(maker,wb);
	maker.makeReport();

	//header row: one column per date name, plus a total column
	String[] text=new String[3+dateNames.length];
      	text[0]="";
      	text[1]="";
	// With three names the row has six cells: two blanks, names in cells 2 to 4, total in cell 5.
	for (int i=dateNames.length;i-->0;){
	    text[i+2]=dateNames[i];
	}
      	text[text.length-1]="total";
	System.out.println("@@@ "+Arrays.asList(text));
        addTextRow(sheet, text, rowNum++);

	add("4.","# de femmes enceintes VIH (+)",tally(maker,HaitiReportMaker.isPregEvent,dates));      
	add("5.","# de femmes enceintes VIH (+) conseill\u00e9es en post- test",tally(maker,HaitiReportMaker.pregPostCounselEvent,dates));
    }

    public String getFilename() {
        return "pmte.indicator";
    }
    public static PMTEIndicatorReport make2006Q1(){
       Date[] dates=Utils.makeDateArray(Utils.stringToDate("2006-01-01"),4,1);
       String[] names=new String[3];
        for (int i=names.length;i-->0;) names[i]=Utils.months[i];   	
       return new PMTEIndicatorReport(names,dates);
    }
}
