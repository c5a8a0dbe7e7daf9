/*
 * Reads a date from a spreadsheet row's cell at the column found by labelRow and stores it in the
 * row map as a yyyy-MM-dd string. Given formats are tried first. Otherwise the type chooses
 * between a native Excel date cell and d/m/y text with slashes. A cell that cannot be read is
 * logged and leaves the key unset.
 */
package reports;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;

public class ExcelDateMigrator extends ExcelLabelMigrator {
  public static int EXCEL_DATE = 0;
  public static int DMY_SLASHES = 1;
	private List dateformats;
	private int type;

	 public ExcelDateMigrator(String key, String label) { this(key, label, EXCEL_DATE); }

	public ExcelDateMigrator(String key, String label, int type) {
		super(key, label);
		this.type = type;
	}

	/**
	 * type stays 0, which is EXCEL_DATE; it is used only if the format list is empty.
	 */
	public ExcelDateMigrator(String key, String label, List dateformats) {
		super(key, label);
		this.dateformats = dateformats;
	}

	public void addValue(Object input, Map row) {
		HSSFRow eRow = (HSSFRow) input;
		Date d = null;
		try {
			if(dateformats != null && !dateformats.isEmpty()) {
				String value = ExcelReader.toString(eRow.getCell(index));
				Iterator i = dateformats.iterator();
				while(i.hasNext()) {
					SimpleDateFormat df = (SimpleDateFormat) i.next();
					// Parse failures are ignored, and the first format that succeeds wins.
					try { d = df.parse(value); } catch (Exception e) {}
					if(d != null) break;
				}
			} else if (type == EXCEL_DATE) {
  			d = eRow.getCell(index).getDateCellValue();
  		} else if (type == DMY_SLASHES) {
			  String value = ExcelReader.toString(eRow.getCell(index));
			  if(value != null) {
			    System.out.println("@@ dateValue "+value);
			    // Example "7/3/2009": slash1=1 and slash2=3, giving ds "7", ms "3" and ys "2009",
			    // which is 7 March 2009 because GregorianCalendar months count from 0. Without a
			    // second slash, indexOf gives -1, substring throws, and the catch below reports
			    // the bad date.
			    int len = value.length();
			    int slash1 = value.indexOf("/");
			    int slash2 = value.indexOf("/", slash1+1);
			    String ds = value.substring(0, slash1);
			    String ms = value.substring(slash1+1,slash2);
			    String ys = value.substring(slash2+1,len);
			    System.out.println(value+": "+ds+" "+ms+" "+ys);
			    d = new GregorianCalendar(Integer.parseInt(ys), Integer.parseInt(ms) - 1, Integer.parseInt(ds)).getTime();
        }
      } else  {
    	  System.out.println("Unknown type in ExcelDateMigrator "+type);
				// An unknown type stops the whole program.
				System.exit(0);
			}
	  } catch (Exception e) {
			e.printStackTrace();
			System.out.println("bad date for "+key+":"+eRow.getCell(index));
		}
		if(d != null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(d);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int date = cal.get(Calendar.DAY_OF_MONTH);

			// Month and day are zero-padded, so 7 March 2009 becomes "2009-03-07".
			String mon = month< 10? "0"+month : ""+month;
			String day = date < 10? "0"+date : ""+date;

			String dateString = year + "-" + mon + "-" + day;
			row.put(key, dateString);
		}
	}
}
