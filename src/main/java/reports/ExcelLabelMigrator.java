/*
 * Maps one spreadsheet column to one row key. labelRow finds the header cell matching the label,
 * ignoring case and surrounding spaces. addValue then copies that column's cell from each data row
 * as text. labelRow must run first, since index stays -1 until a match is found.
 */
package reports;

import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

public class ExcelLabelMigrator implements AttributeMigrator {

	protected String label;
	protected String key;
	protected short index = -1;

	public String getKey() { return key; }

	public String getLabel() { return label; }

	public ExcelLabelMigrator(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public void labelRow(HSSFRow row) {
		// Only the first 100 columns are scanned, and the first match wins.
		for(int i = 0; i < 100; i++) {
		  HSSFCell cell = row.getCell((short) i);
			String value = ExcelReader.toString(cell);
			if(value != null && label.equalsIgnoreCase(value.trim())) {
				index = (short) i;
				System.out.println("Found " +label+" at column "+i);
				break;
			}
		}
		// A missing label is only logged, so index keeps -1.
		if(index == -1) {
			System.out.println("****** ERROR : ExcelLabelMigrator cannot find " +label);
		}
	}

	public void addValue(Object input, Map row) {
		HSSFRow eRow = (HSSFRow) input;
		String value = ExcelReader.toString(eRow.getCell(index));
		row.put(key, value);
	}

}
