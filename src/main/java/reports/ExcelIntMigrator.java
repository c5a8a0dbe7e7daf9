/*
 * Copies a cell as text, except when Utils.stringToInt gives null but stringToDouble gives a
 * number, e.g. 2.6. Then the rounded int is stored, here "3". Any other text is stored unchanged.
 */
package reports;

import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;

public class ExcelIntMigrator extends ExcelLabelMigrator {

	public ExcelIntMigrator(String key, String label) { super(key, label); }

	public void addValue(Object input, Map row) {
		HSSFRow eRow = (HSSFRow) input;
		String value = ExcelReader.toString(eRow.getCell(index));
		if(Utils.stringToInt(value) == null) {
			Double d = Utils.stringToDouble(value);
			if(d != null) value = "" + ((int) Math.round(d.doubleValue()));
		}
		row.put(key, value);
	}

}
