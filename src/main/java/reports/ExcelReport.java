/*
 * Writes report content into an old-format Excel workbook on disk with Apache POI. In toExcel, a
 * subclass supplies the file name and sheet contents by overriding getFilename and addToExcel. The
 * static spec methods run the maker's report first, then write one sheet per ReportSpec, turning
 * each spec element into one or more text rows. In both paths, getWB makes the directory and an
 * empty workbook, and finishWB replaces any existing file with the filled workbook.
 */
package reports;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Generate an Excel file.  THE CODE IS ONLY PARTIAL, AND NOT ALL FEATURES ARE IMPLEMENTED.
 *
 */

public class ExcelReport 
{

	protected static HSSFSheet makeSheet(HSSFWorkbook wb, String tabTitle) {
		//new sheet
		return wb.createSheet(tabTitle);
	}
	
	public String getFilename() {
		return "null";
	}
	
	protected static void addTextRow(HSSFSheet sheet, String [] text, int rowNum) {
		HSSFRow row = sheet.createRow(rowNum);
		for (int i=0; i<text.length; i++) {
			HSSFCell cell = row.createCell((short)i);
			cell.setCellValue(text[i]);
		}
	}
	public void addToExcel(ReportMaker maker, HSSFWorkbook wb) {
		Utils.warning("Not overriding addToExcel in ExcelReport!-- which is odd.");
	}
	
	/**
	 * Only the last directory level is created, and only if it is missing.
	 */
	private static HSSFWorkbook getWB(ReportMaker maker, String directory, String filename) {
		File fileDir = new File(directory);
		if (!fileDir.exists()) fileDir.mkdir();
	    
		// Create a new workbook
		return new HSSFWorkbook();
	}
	
	/**
	 * The old file is deleted before writing. A failed write prints a message without the
	 * exception, and "writing" is printed either way.
	 */
	private static void finishWB(ReportMaker maker, HSSFWorkbook wb, String directory, String filename) {
		File fileDir = new File(directory);
		File file = new File(fileDir, filename);
		if (file.exists()) {
			file.delete();
			if (file.exists()) {
				System.out.println("Failed to delete file: " + file.getAbsolutePath());
			}
		}
		try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
			wb.write(fileOut);
		}
		catch (Exception e) {
			System.out.println("*******ERROR Unable to save Excel file");
		}

		System.out.println("writing " + filename);
		
	}
		
	/**
	 * The file name joins getFilename, the maker's suffix and ".xls", so the base class gives a
	 * name beginning "null.".
	 */
	public String toExcel(ReportMaker maker, String directory) {
		String filename = getFilename() + "." + Utils.filenameSuffix(maker) + ".xls";
		HSSFWorkbook wb = getWB(maker, directory, filename);
		addToExcel(maker, wb);
		finishWB(maker, wb, directory, filename);
		return filename;
	}	
	
	/**
	 * The report is made first, so the maker's rows exist before any GridTabulation computes its
	 * counts.
	 */
	public static void specToExcel(ReportMaker maker, ReportSpec spec, String directory, String filename) {
		maker.makeReport();

	
		HSSFWorkbook wb = getWB(maker, directory, filename);
		addSpecToExcel(maker, spec, wb);
		
		finishWB(maker, wb, directory, filename);
	}
	
	/**
	 * Each spec gets its own sheet named by its title; POI rejects a duplicate sheet name, so the
	 * titles must differ.
	 */
	public static void specsToExcel(ReportMaker maker, List specs, String directory, String filename) {
		maker.makeReport();

		HSSFWorkbook wb = getWB(maker, directory, filename);
		for (Iterator i = specs.iterator(); i.hasNext(); ) {
			ReportSpec spec = (ReportSpec) i.next();
			addSpecToExcel(maker, spec, wb);
		}
		
		finishWB(maker, wb, directory, filename);
	}

	public static void addSpecToExcel(ReportMaker maker, ReportSpec spec, HSSFWorkbook wb) {
		
		HSSFSheet sheet = makeSheet(wb, spec.title);
		
		// Writing starts at row 1, so the sheet's first row stays empty.
		int rowNum = 1;

		Iterator i = spec.elements.iterator();

		while (i.hasNext()) {
			Object o = i.next();
			if (PdfOption.NEW_PAGE.equals(o)) {
				// separator rows in place of a page break
				addTextRow(sheet, Utils.makeStringArray(""), rowNum++);
				addTextRow(sheet, Utils.makeStringArray("----"), rowNum++);
				addTextRow(sheet, Utils.makeStringArray(""), rowNum++);		
			}
			else if (o instanceof String) {
				addTextRow(sheet, Utils.makeStringArray((String) o), rowNum++);
			}
			else if (o instanceof TextElement) {
				addTextRow(sheet, Utils.makeStringArray(((TextElement) o).text), rowNum++);
			}
			else if (o instanceof GridTabulation) {
				GridTabulation tab = (GridTabulation) o;
				tab.compute(maker.getRows());
				String[] colNames = tab.getColumnNames();
				double[][] counts = tab.getCounts();
				Constraint[] constraints = tab.getConstraints();
				
				// The first column holds row labels, so the header starts with an empty corner
				// cell. The same array is reused for each constraint row, because addTextRow
				// copies the strings into cells.
				String [] text = new String[colNames.length + 1];		
				text[0] = "";

				for (int j=0; j<colNames.length; j++) {
					text[j+1] = colNames[j];
				}
				
				addTextRow(sheet, text, rowNum++);

				for (int k=0; k<constraints.length; k++) {
					text[0] = constraints[k].getName();
					
					for (int j=0; j<colNames.length; j++) {
						// Whole counts are written without decimals: 3.0 becomes "3", while 2.5
						// stays "2.5".
						if (Math.round(counts[k][j]) == counts[k][j]) {
							text[j+1] = "" + ((int) Math.round(counts[k][j]));
						}
						else {
							text[j+1] = "" + counts[k][j];
						}
					}
					
					addTextRow(sheet, text, rowNum++);
				}
			}
			else if (o instanceof TextMaker) {
				addTextRow(sheet, Utils.makeStringArray(((TextMaker) o).makeText(maker)), rowNum++);
			}
			else if (o instanceof PdfOption) {
				System.out.println("********** ExcelReport: can't add PdfOption to Excel File " + o);
			}
			else if (o instanceof GridMaker) {
				String[][] grid = ((GridMaker) o).makeGrid(maker);
				
				if (grid.length == 0) continue;
				
				// The grid is indexed column first, so it is transposed: grid[j][k] goes to column
				// j of row k, and every column is expected to be as long as the first.
				int width = grid.length;
				int height = grid[0].length;
				
				for (int k=0; k<height; k++) {
		
					String [] text = new String[width];		
					
					for (int j=0; j<width; j++) {
						text[j] = grid[j][k];					
					}
					
					addTextRow(sheet, text, rowNum++);
				}
			}			
			else {
				Utils.error("Unknown object in ExcelOption.toPdf: " + o);
			}
		}
		
	}
}
