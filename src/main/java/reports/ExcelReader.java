/*
 * Reads old-format Excel workbooks with Apache POI and passes each spreadsheet row, turned into a
 * map of attribute keys to values, to a ReportMaker. In the main path, addRows finds a label row,
 * hands it to every ExcelLabelMigrator, and then lets each registered AttributeMigrator fill the
 * map from each data row. Rows that fail the required-key check are dropped. A separate path reads
 * sheets named "Static" and "Dynamic" as inline key/value pairs. The static factories preset the
 * file, label row and column mappings for particular spreadsheets.
 */
package reports;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import reports.keys.General;
import reports.keys.Hiv;

public class ExcelReader {
	private String filename;
	/**
	 * Migrators run in the order they were added, so a later one can overwrite a key an earlier
	 * one wrote into the same row map.
	 */
	private List migrators = new ArrayList(); 
	/**
	 * One-based row number of the header row; rows above it are skipped, and null means the sheet
	 * has no header row.
	 */
	private Integer labelRow;
	private ReportMaker maker;
	/**
	 * Marker that toString returns for blank cells; hasRequired counts it as a missing value.
	 */
	private static String BLANK = "---";
	private String [] required = null;

	public ExcelReader(ReportMaker maker , String filename, Integer labelRow) {
		this.maker = maker;
		this.filename = filename;
		this.labelRow = labelRow;
	}
	
	public void setRequired(String [] required) {
		this.required = required;
	}
	
	public void add(AttributeMigrator m) {
		migrators.add(m);
	}
	
	public List getMigrators() { return migrators; }
	

	
	public void addExcel(String key, String label) {
		add(new ExcelLabelMigrator(key, label));
	}
	
	
	/**
	 * Numeric cells become Java's double text, so 12 becomes "12.0". Blank cells give BLANK, a
	 * null cell gives null, and any other cell type gives a fixed placeholder.
	 */
	public static String toString(HSSFCell cell) {
		if (cell == null) return null;

		int type = cell.getCellType();
		if (type == HSSFCell.CELL_TYPE_STRING) {
			return cell.getStringCellValue();
		}
		if (type == HSSFCell.CELL_TYPE_NUMERIC) {
			return "" + cell.getNumericCellValue();
		}
		if (type == HSSFCell.CELL_TYPE_BLANK) {
			return BLANK;
		}
		return "XXXX";
	}
	

	private boolean hasRequired(Map m) {
		if (required == null) return true;
		
		// Returns false at the first required key whose value is BLANK or fails Utils.hasValue; a
		// null required array lets every row through.
		for (int i = required.length ; i-- > 0; ) {
			String v = (String) m.get(required[i]);
			if (BLANK.equals(v) || !Utils.hasValue(v)) return false;
		}
		
		return true;
	}
	
	public void addRows(ReportMaker maker) {
		addRows(maker, false);
	}
	
	/**
	 * Each row holds key/value pairs in consecutive columns; a row's map
	 * ends at the first column without a key.
	 */
	private void addStaticDynamic(ReportMaker maker, boolean doStatic) {
		try {
			FileInputStream fileIn = new FileInputStream(filename);
			int count = 0;
			HSSFWorkbook workbook = new HSSFWorkbook(fileIn);
			
			// The flag picks the sheet by name, so the workbook must have sheets named exactly
			// "Static" and "Dynamic".
			String type = doStatic ? "Static" : "Dynamic";

			HSSFSheet sheet = workbook.getSheet(type);

			Iterator i = sheet.rowIterator();
			while (i.hasNext()) {
				HSSFRow row = (HSSFRow) i.next();
				Map  map = new HashMap();
				boolean stop = false;
				short pos = 0;
				while (!stop) {
					// Columns are read in pairs (0 and 1, then 2 and 3, and so on): cells "site"
					// and "A" put site=A in the map, and the first key cell that fails
					// Utils.hasValue ends the row.
					HSSFCell cell = row.getCell(pos++);
					
					String key = toString(cell);
					if (Utils.hasValue(key)) {
						key = key.trim();

						cell = row.getCell(pos++);

						String value = toString(cell);
						map.put(key, value);
					}
					else {
						stop = true;
					}
				}
				if (doStatic) {
					maker.addStatic(map);
				}
				else {
					maker.addDynamic(map);
				}
			}
		}
		catch (Exception e) {
			System.out.println("error adding rows: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the Static sheet before the Dynamic one; each call opens the file again, and a failure
	 * in one call does not stop the other.
	 */
	public void addStaticDynamic(ReportMaker maker) {
		addStaticDynamic(maker, true);
		addStaticDynamic(maker, false);
	}
	
	public void addRows(ReportMaker maker, boolean allSheets) {
		addRows(maker, allSheets, General.STATIC);
	}
	
	public void addRows(ReportMaker maker, boolean allSheets, int addType) {
		addRows(maker, allSheets, addType, null, null);
	}
	
	/**
	 * Values for start and end are inclusive bounds on rowNum. That count includes the skipped
	 * rows and the label row, so with labelRow 3 the first data row is 4, and start 4 with end 5
	 * keeps two rows. Rows outside the bounds are still read, then skipped.
	 */
	public void addRows(ReportMaker maker, boolean allSheets, int addType, Integer start, Integer end) {
		try {
			FileInputStream fileIn = new FileInputStream(filename);
			int count = 0;
			HSSFWorkbook workbook = new HSSFWorkbook(fileIn);
			
			int maxSheet = 1;
			
			if (allSheets) {
				maxSheet = workbook.getNumberOfSheets();
			}
			
			for (int k=0; k<maxSheet; k++) {
				int rowNum = 0;

				HSSFSheet sheet = workbook.getSheetAt(k);
				
				Iterator iterator = sheet.rowIterator();
				// With labelRow 3, two rows are consumed and the third becomes the header. The
				// header is fetched again on each sheet, so each sheet is matched against its own
				// labels.
				if (labelRow != null) {
					for (int i=1; i<labelRow.intValue(); i++) {
						// eat row
						iterator.next();
						rowNum++;
					}
					
					HSSFRow labelRow = (HSSFRow) iterator.next();
					rowNum++;
					
					for (Iterator i = migrators.iterator(); i.hasNext(); ) {
						AttributeMigrator m = (AttributeMigrator) i.next();
						if (m instanceof ExcelLabelMigrator) {
							((ExcelLabelMigrator) m).labelRow(labelRow);
						}
					}
				}
				while (iterator.hasNext()) {		
					HSSFRow row = (HSSFRow) iterator.next();
					rowNum++;
					// Any exception ends the whole read, is printed, and is not rethrown, so rows
					// already passed to the maker stay added.
					if (start != null && rowNum < start.intValue()) continue;
					if (end != null && rowNum > end.intValue()) continue;
					
					Map  m = new HashMap();
					
					for (Iterator i = migrators.iterator(); i.hasNext(); ) {
						AttributeMigrator migrator = (AttributeMigrator) i.next();
						migrator.addValue(row, m);
					}
					// Each map starts empty, so a key no migrator wrote is absent, which counts as
					// missing here.
					if (hasRequired(m)) {
						if (addType ==  General.STATIC) {
							maker.addRow(m);
						}
						else {
							maker.addDynamic(m);
						}
					}
				}
			}
		}
		catch (Exception e) {
			System.out.println("error adding rows: " + e);
			e.printStackTrace();
		}
	}
	/**
	 * The loop starts at 1, so rows - 1 rows per sheet are printed; a sheet with fewer rows just
	 * prints fewer.
	 */
	public void read(int rows, int columns, int sheets) {
		try {
			FileInputStream fileIn = new FileInputStream(filename);
			int count = 0;
			HSSFWorkbook workbook = new HSSFWorkbook(fileIn);
			
			
			for (int k=0; k<sheets; k++) {
				System.out.println("==================== sheet " + k + " =====================");

				HSSFSheet sheet = workbook.getSheetAt(k);
				
				Iterator iterator = sheet.rowIterator();
				for (int j=1; j<rows; j++) {
					if (!iterator.hasNext()) continue;
					
					HSSFRow row = (HSSFRow) iterator.next();
					System.out.println("row" + j);
					for (int i=0; i<columns; i++) {
						HSSFCell cell = row.getCell((short) i);
						System.out.print(toString(cell) + "|" + i + ". ");
					}
					System.out.println();
				}
			}
		}
		catch (Exception e) {
			System.out.println("error adding rows: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Null cells are skipped without a tab, so later values in that row shift left in the output.
	 */
	public void printRows(int numRows, int numColumns) {
		try {
			FileInputStream fileIn = new FileInputStream(filename);
			int count = 0;
			HSSFWorkbook workbook = new HSSFWorkbook(fileIn);

			HSSFSheet sheet = workbook.getSheetAt(0);

			
			Iterator iterator = sheet.rowIterator();
			for (int i=0; i<numRows;i++) {
				HSSFRow row = (HSSFRow) iterator.next();
				for (int j=0; j<numColumns; j++) {
					HSSFCell cell = row.getCell((short) j);
					if (cell != null) {
						System.out.print(toString(cell) + "\t");
					}
				}
				
				System.out.println();
			}
		}
		catch (Exception e) {
			System.out.println("error adding rows: " + e);
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Label row 1 is used, and one label migrator is added for each key in the maker's attribute
	 * map, matched against the column header given by getAttributeName.
	 */
	public static ExcelReader makePIHRawReader(ReportMaker maker , String filename) {
		ExcelReader e = new ExcelReader(maker, filename, new Integer(1));
		Map names = maker.getAttributeMap();
		Set keys = names.keySet();
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			String name = maker.getAttributeName(key);
			e.add(new ExcelLabelMigrator(key, name));
		}
		return e;
	}
	
	/**
	 * Header row 3; each migrator maps one column header to a report key, and the constant
	 * migrator sets the same value on every row.
	 */
	public static ExcelReader makeShyiraMigrator(ReportMaker maker) {
		ExcelReader e = new ExcelReader(maker, "e:\\sara\\2005 10 21 Shyira.xls", new Integer(3));
		e.add(new ConstantMigrator("name", "Shyira"));
		e.add(new ExcelIntMigrator(Hiv.LAST_CD4COUNT_VALUE, "CD4 Initial"));
		e.add(new ExcelLabelMigrator(Hiv.WHO_STAGE, "stadesOMS"));
		
		e.add(new ExcelLabelMigrator(General.SEX, "sex"));
		e.add(new ExcelIntMigrator(General.BIRTH_YEAR, "age"));
		
		e.add(new ExcelDateMigrator(General.ENROLL_DATE, "date"));
		e.add(new ExcelDateMigrator(Hiv.FIRST_ARV_DATE, "debut ARV"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_ARV_VALUE, "Regime ARV"));
		return e;
	}
	public static ExcelReader makeKicukiroMigrator(ReportMaker maker) {
		ExcelReader e = new ExcelReader(maker, "e:\\sara\\2005 11 01 Kicukiro DBa.xls", new Integer(1));
				
		e.add(new ConstantMigrator(General.SITE, "Kicukiro"));
		e.add(new ExcelIntMigrator(Hiv.LAST_CD4COUNT_VALUE, "CD4 Enrol"));
		e.add(new ExcelLabelMigrator(Hiv.WHO_STAGE, "Stade  clinique"));
		
		e.add(new ExcelLabelMigrator(General.SEX, "Sexe"));
		e.add(new ExcelIntMigrator(General.BIRTH_YEAR, "Age"));
		
		e.add(new ExcelDateMigrator(General.ENROLL_DATE, "date enrole"));
		e.add(new ExcelDateMigrator(Hiv.FIRST_ARV_DATE, "debut ARV"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_ARV_VALUE, "Regime"));
		return e;
	}
	

	
	/**
	 * Header row 1; each row becomes a drug-resistance observation with its result, drug name and
	 * encounter id.
	 */
	public static ExcelReader makeTBReader(ReportMaker maker) {		
		ExcelReader e = new ExcelReader(maker, "c:\\java\\test\\all.2006.1.12.853.xls", new Integer(1));

		e.add(new ConstantMigrator(Hiv.OBS_TYPE, General.DRUG_RESISTANCE));

		e.add(new ExcelLabelMigrator(Hiv.RESULT, "result"));
		e.add(new ExcelLabelMigrator(General.DRUG_NAME, "generic_name"));
		e.add(new ExcelIntMigrator(General.TEST_ID, "encounter_id"));
		
		return e;
	}



}
