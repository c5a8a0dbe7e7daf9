/*
 * Compares the names in one spreadsheet food list with the rows of an EMR report, one group at a
 * time, and writes a two-column PDF table per group showing who appears on only one side. addToPdf
 * hands the maker to specifics, which calls compare once per group with that group's row range in
 * the workbook. compare reads the spreadsheet slice into a fresh ReportMaker, narrows the shared
 * EMR maker to the site and group, collects the rows missing in each direction, and clears the
 * maker's constraints again before writing the table.
 */
package reports;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class FoodReader extends PdfOption {
	
	/**
	 * Replaced on every compare call, so it only ever holds the reader for the group most recently
	 * compared.
	 */
	private ExcelReader reader = null;
	private int end, start;
	private String group;
	private String site;
	/**
	 * Builds a reader with no maker attached, whose column labels sit on row labelLine; every row
	 * gets the given site as a constant SITE value plus four name fields taken from the labelled
	 * columns.
	 */
	public static ExcelReader makeFoodReaderReader(String site, 
			String file, int labelLine) {
		ExcelReader e = new ExcelReader(null, file, new Integer(labelLine));
		e.add(new ConstantMigrator(General.SITE, site));
		e.add(new ExcelLabelMigrator(General.LAST_NAME, "Noms"));
		e.add(new ExcelLabelMigrator(General.FIRST_NAME, "Prénoms"));
		e.add(new ExcelLabelMigrator(Hiv.ACCOMP_LAST_NAME, "ANoms"));
		e.add(new ExcelLabelMigrator(Hiv.ACCOMP_FIRST_NAME, "APrénoms"));
		return e;
	}
    public void compare(ReportMaker emr, 
    		String site, String group,  
    		String file, int labelLine,
    		int start, int end) {
    	reader = makeFoodReaderReader(site, file, labelLine);
    	ReportMaker excel = new ReportMaker();
    	// Only spreadsheet rows from start to end are read, which is how each call picks out a
    	// single group's block in a workbook that holds many groups.
    	reader.addRows(excel, false, General.STATIC, 
    			new Integer(start), new Integer(end));
    	excel.makeReport();
    	// Post-processing and accent removal run on the spreadsheet rows so they are in a
    	// comparable form before matching against the EMR rows.
    	ReportMaker.postProcess(excel.getRows());
    	Utils.removeAccents(excel.getRows());
    	emr.makeReport();
    	emr.clearConstraints();
    	// Constraints from the previous group are cleared first; without that, site and group
    	// filters would pile up from call to call.
    	emr.addStaticConstraint(new ValueConstraint(General.SITE, site, site));
    	emr.addStaticConstraint(new ValueConstraint(Hiv.TREATMENT_GROUP, group, "group=" + group));
    	emr.makeReport();
    	List missingFromEMR = PMTCTReport.getMissing(excel, emr, null, 90);
    	List missingFromEXCEL = PMTCTReport.getMissing(emr, excel, null, 90);
    	// Resetting and rebuilding leaves the shared maker unconstrained, both for the next
    	// group's call and for the match lookup below.
    	emr.clearConstraints();
    	emr.makeReport();
    	try {
    		this.addLeft(site + " " + group + "\n\n", font14);
    		PdfPTable table = new PdfPTable(2);
    		Iterator missEmr = missingFromEMR.iterator();
    		Iterator missExcel = missingFromEXCEL.iterator();
    		table.addCell(new Paragraph("In Excel but not EMR " + site + " " + group, bold));
    		table.addCell(new Paragraph("In EMR but not Excel", bold));
    		// Walks both lists in step and pads the shorter column with empty cells, so every
    		// table row gets exactly two cells.
    		while (missEmr.hasNext() || missExcel.hasNext()) {
    			if (missEmr.hasNext()) {
    				Map m = (Map)missEmr.next();
    				String s = Utils.identify(m, true, false);
    				// The maker is unconstrained here, so a person missing from this group's EMR
    				// rows can still be found under another group or site, and that record is
    				// shown in parentheses.
    				Map match = PMTCTReport.getMatch(m, emr, null);
    				if (match != null) {
    					s += "(but in " + Utils.identify(match, false, true) + ")";
    				}
       				table.addCell(new Paragraph(s,font8));
    			}
    			else {
    				table.addCell("");
    			}
    			if (missExcel.hasNext()) {
    				table.addCell(new Paragraph(Utils.identify((Map)missExcel.next(), true, false), font8));
    			}
    			else {
    				table.addCell("");
    			}
    		}
    		document.add(table);
    	}
    	catch (Exception e) {
    		System.out.println("error writing FoodReader report: " + e);
    		e.printStackTrace();
    	}
    }
	public String getName() {
		return "FoodCheck Report";
	}
	public String getFilename() {
		return "foodcheck";
	}
	public void addToPdf(ReportMaker maker, PdfWriter writer) {
	
		specifics(maker);
	}
	/**
	 * Each call passes the same workbook and label row 3, along with the first and last
	 * spreadsheet rows of one numbered group.
	 */
	private void specifics(ReportMaker maker) {
	    String file = "c:\\java\\data\\Foodlists\\LES PATIENTS Rwinkwavu.xls";
	    compare(maker, "Rwinkwavu", "1", file, 3, 5, 12);
	    compare(maker, "Rwinkwavu", "2", file, 3, 21, 32);
	    compare(maker, "Rwinkwavu", "3", file, 3, 39, 56);
	    compare(maker, "Rwinkwavu", "4", file, 3, 62, 90);   
	    compare(maker, "Rwinkwavu", "5", file, 3, 97, 123);
	    compare(maker, "Rwinkwavu", "6", file, 3, 130, 142);
	    compare(maker, "Rwinkwavu", "7", file, 3, 151, 163);
	    compare(maker, "Rwinkwavu", "8", file, 3, 170, 180);
	    compare(maker, "Rwinkwavu", "9", file, 3, 189, 207);    
	    compare(maker, "Rwinkwavu", "10", file, 3, 215, 238);
	    compare(maker, "Rwinkwavu", "11", file, 3, 245, 260);
	    compare(maker, "Rwinkwavu", "12", file, 3, 266, 292);
	    compare(maker, "Rwinkwavu", "13", file, 3, 299, 308);    
	    compare(maker, "Rwinkwavu", "14", file, 3, 317, 363);
	    compare(maker, "Rwinkwavu", "15", file, 3, 377, 414);
	    compare(maker, "Rwinkwavu", "16", file, 3, 422, 438);
	    compare(maker, "Rwinkwavu", "17", file, 3, 446, 463);        
	}
}
