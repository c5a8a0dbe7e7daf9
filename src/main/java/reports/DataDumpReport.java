/*
 * Writes the maker's static rows, then its dynamic rows, to a tab-separated file in the layout
 * DataDump.load reads back.
 */
package reports;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * dump attribute keys/values, one row per line
 */
public class DataDumpReport extends PdfOption {
	/**
	 * Null and empty values are written as the text null, so no value field is left empty between
	 * two tabs.
	 */
	private static String showNull(String s) {
		if (s == null) {
			return "null";
		}
		if ("".equals(s)) {
			return "null";
		}
		return s;
	}
	private void dump(List ls, String type, PrintWriter dataDumpWriter) {
		Iterator i = ls.iterator();
		while (i.hasNext()) {
			Map attr = (Map) i.next();
			dataDumpWriter.write("ROWTYPE" + "\t" + type);
			Iterator j = attr.keySet().iterator();
			while (j.hasNext()) {
				String key = (String)j.next();
				dataDumpWriter.write("\t" + key + "\t" + showNull((String)attr.get(key)));
			}
			dataDumpWriter.write("\n");
		}
	}
	/**
	 * filepath is joined to the file name by plain concatenation, so it needs its own trailing
	 * separator; only the file name is returned.
	 */
	public String generateReport(ReportMaker maker, String filepath) {
		String filename = maker.generateFileName("dump") + ".tab";
		PrintWriter dataDumpWriter = Utils.openPrintWriter(filepath + filename);
		final String STATIC = "STATIC";
		dump(maker.getStaticRows(), STATIC, dataDumpWriter);
		final String DYNAMIC = "Dynamic";
		dump(maker.getDynamicRows(), DYNAMIC, dataDumpWriter); 
		dataDumpWriter.close();
		return filename;
	}
	
	public String getName() {
		return "Data Dump";
	}

	public String getFilename() {
		return "dump";
	}
}
