/*
 * Parses a date cell in one of three formats and keeps the parsed Date for other migrators to read
 * through getValue. By default it also writes the date back to the row as a string. The slash
 * formats are rebuilt as year-month-day text before parsing.
 */
package reports;

import java.util.Date;
import java.util.Map;

/**
 * Converts input date into DB format.
 */
public class TabDateMigrator extends TabMigrator{
	/**
	 * Format codes passed as type; getDate ends the program for any other code.
	 */
	public static int DMY_SLASHES = 1;
	public static int MDY_SLASHES = 2;	
	public static int SYSTEM = 3;
	private int type;
	/**
	 * When false, the date is still parsed and kept for getValue but not written to the row.
	 */
	private boolean addValue = true;


	/**
	 * Last parsed date, replaced on every addValue call, with null when parsing fails.
	 */
	private Date value;

	public TabDateMigrator(String key, String label, int type){
		super(key, label);
		this.type = type;
	}
	public void setAddValue(boolean v){
		addValue = v;
	}
	public Object getValue(){
		return value;
	}

	public void addValue(Object input, Map row){
		value = getDate(input);
		if (addValue){
			row.put(key, Utils.toString(value));
		}
	}

	private Date getDate(Object input){
		// Input must be a String or null; any other type fails on this cast.
		String value = (String)input;
		Date date = null;
		if (type == SYSTEM){
			return Utils.stringToDate(value);  
		}
		else if (type == DMY_SLASHES){
			if (value != null){
				int len = value.length();
				int slash1 = value.indexOf("/");
				// Example: "5/3/07" gives day "05", month "03" and year "07", then "2007-03-05". A
				// value with fewer than two slashes returns null.
				if (slash1 >= 0){
					int slash2 = value.substring(slash1+1, len).indexOf("/");
					if (slash2 >= 0){
						String ds = value.substring(0, slash1);
						String ms = value.substring(slash1+1, slash2+slash1+1);
						String ys = value.substring(slash1+slash2+2, len);
						if (ms.length() == 1){
							ms = "0" + ms;
						}
						if (ds.length() == 1){
							ds = "0" + ds;
						}
						// Two-digit years below 10 become 20xx and the rest 19xx, so "85" becomes
						// "1985"; a non-numeric pair is left as it is.
						if (ys.length() == 2){
							Integer n = Utils.stringToInt(ys);
							if (n != null){
								int num = n.intValue();
								if (num < 10){
									ys = "20" + ys;
								}
								else{
									ys = "19" + ys;
								}
							}
						}
						String dateString = ys + "-" + ms + "-" + ds;
						date = Utils.stringToDate(dateString);
						return date;
					}
				}
			}
		}
		else if (type == MDY_SLASHES){
			if (value != null){
				int len = value.length();
				int slash1 = value.indexOf("/");
				if (slash1 >= 0){
					int slash2 = value.substring(slash1+1, len).indexOf("/");
					if (slash2 >= 0){
						// Same steps as the day-first case with month and day swapped, so "3/5/07"
						// also gives "2007-03-05".
						String ms = value.substring(0, slash1);
						String ds = value.substring(slash1+1, slash2+slash1+1);
						String ys = value.substring(slash1+slash2+2, len);
						if (ms.length() == 1){
							ms = "0" + ms;
						}
						if (ds.length() == 1){
							ds = "0" + ds;
						}
						if (ys.length() == 2){
							Integer n = Utils.stringToInt(ys);
							if (n != null){
								int num = n.intValue();
								if (num < 10){
									ys = "20" + ys;
								}
								else{
									ys = "19" + ys;
								}
							}
						}
						String dateString = ys + "-" + ms + "-" + ds;
						date = Utils.stringToDate(dateString);
						return date;
					}
				}
			}
		}
		else{
			System.out.println("Unknown type in TabDateMigrator " + type);
			System.exit(0);
		}
		return null;
	}

}
