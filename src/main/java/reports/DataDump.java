/*
 * Loads a tab-separated dump, in the layout DataDumpReport writes, back into a report maker,
 * adding each line's key/value map as a static or dynamic row. Lines are split with delimiters
 * returned as tokens, so every other token is a tab.
 */
package reports;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DataDump {
	static Logger log = Logger.getLogger(DataDump.class);
	public static void load(ReportMaker maker, String filename) {
		maker.setDataFilename(filename);
		int errorLine = 0;
		String line = null;
		try{
			log.debug("Loading data dump: " + filename);
			BufferedReader in = Utils.openFile(filename);
			if (in == null) {
				log.error(	"\n****************" +
							"...ERROR can't open " + filename + "!!!!" +
							"****************\n\n");
				return;
			}
			// Tokens per line run: the ROWTYPE marker, tab, row type, tab, then alternating key,
			// tab, value, tab.
			while ((line = Utils.readLineIf(in)) != null) {
				StringTokenizer st = new StringTokenizer(line, "\t", true);
				st.nextElement();
				st.nextElement();
				String type = (String) st.nextElement(); // STATIC or Dynamic
				st.nextElement();
				Map map = new HashMap();
				while (st.hasMoreElements()) {
					String key = (String) st.nextElement();
					st.nextElement();
					String val = (String) st.nextElement();
					if (!",".equals(val)) {
						map.put(key, val);
						if (st.hasMoreElements()) {
							st.nextElement();
						}
					}
				}
				// The row type is compared ignoring case, so both the STATIC and Dynamic labels
				// from DataDumpReport are accepted; other types are logged and dropped.
				if ("static".equalsIgnoreCase(type)) {
					maker.addStatic(map);
				} else if ("dynamic".equalsIgnoreCase(type)) {
					maker.addDynamic(map);
				} else {
					log.info(	"unexpected ROWTYPE in DataDump.load: "
								+ type);
				}
				// Counts completed lines, so the error line reported is the zero-based index of
				// the line that failed.
				errorLine++;
			}
		} catch (Exception ex) {
			// Any parse failure, such as a line with too few tokens, aborts the whole load as a
			// RuntimeException carrying the cause.
			log.error("\n\nERROR on line " + errorLine + ": " + line);
			throw new RuntimeException("bad line " + errorLine + " in " + filename, ex);
		}
	}
}
