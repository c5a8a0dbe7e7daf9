/*
 * Reads a tab-separated file into ReportMaker rows, added either as static rows or as dynamics.
 * After any skipped lines, the header line is matched against migrator labels to decide which
 * migrator receives each column. Each later line becomes a map filled by those migrators, and then
 * every migrator may add dynamic observations for that line.
 */
package reports;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import reports.keys.General;

public class TabReader {
	private String filename;
	private Integer skip;
	private List migrators = new ArrayList();
	private ReportMaker maker;
	private static String BLANK = "---";
	private String [] required = null;

	public TabReader(ReportMaker maker, String filename){
		this.maker = maker;
		this.filename = filename;
	}

	public void add(AttributeMigrator m){
		migrators.add(m);
	}

	public List getMigrators(){
		return migrators;
	}
	/**
	 * Opportunity to skip header rows.
	 */
	public void setSkip(Integer num){
		skip = num;
	}

	public void addRows(ReportMaker maker){
		addRows(maker, General.STATIC);
	}
	public void addRows(ReportMaker maker, int addType){
		BufferedReader reader = Utils.openFile(filename);
		if (reader == null){
			return;
		}
		if (skip != null){
			int i = skip;
			while(i-- > 0){
				Utils.readLineIf(reader);
			}
		}
		String s = Utils.readLineIf(reader);			// first header row
		// Header cells are split without keeping delimiters, so consecutive tabs collapse. The
		// header must have no empty cells, or later columns shift against the data lines.
		StringTokenizer tokenizer = new StringTokenizer(s, "\t");
		List tokens = new ArrayList();
		while(tokenizer.hasMoreElements()){
			tokens.add(tokenizer.nextElement());
		}

		int numCols = tokens.size(); //number of columns
		// need to line up migrators with columns
		// migrator column info can be null - 
		// the map will just not get that info
		int [] col2migrator = new int[numCols];
		for(int i = 0; i < numCols; i++){
			String name = (String)tokens.get(i);
			if (name != null){
				name = name.trim();
			}



			col2migrator[i] = -1;
			System.out.println("tabreader searching for " + name);
			if (name != null){
				int pos = 0;
				for(Iterator j = migrators.iterator(); j.hasNext(); ){
					TabMigrator m = (TabMigrator)j.next();
					// The first migrator with an equal label wins; migrators must be TabMigrator
					// instances or this cast fails.
					if (name.equals(m.getLabel())){
						col2migrator[i] = pos;
						System.out.println( "Found " + name + " at " + pos);
						break;
					}
					pos++;
				}
			}
			if (col2migrator[i] == -1){
				System.out.println( "No migrator for " + name);
			}
		}

		// now actually add values to map
		String line = null;
		int count = 0;
		System.out.println("num tokens " + tokens.size());
		while( (line = Utils.readLineIf(reader)) != null){
			Map row = new HashMap();
			int pos = 0;
			// Delimiters are kept so empty cells can be found. Example: "a\t\tb" yields a, tab,
			// tab, b; "a" takes its tab and is cell 0, the lone tab is empty cell 1, and "b" is
			// cell 2. A line with more cells than the header overruns col2migrator.
			for(tokenizer = new StringTokenizer(line, "\t", true); tokenizer.hasMoreElements(); ){
				String token = (String)tokenizer.nextElement();
				// skip the delimiter that follows a value
				if (!"\t".equals(token) && tokenizer.hasMoreElements()){
					tokenizer.nextElement();
				}
				if ("\t".equals(token)){
					token = "";		// an empty cell
				}
				if (col2migrator[pos] != -1){									// col2migrator[pos] migrator for col at pos
					TabMigrator m = (TabMigrator)migrators.get(col2migrator[pos]);
					m.addValue(token, row);
				}
				pos++;
			}

			if (addType == General.STATIC){
				maker.addRow(row);
			}else{
				maker.addDynamic(row);
			}

			// Runs once per line after the row is stored, so dynamic migrators see every value of
			// the current line.
			for(Iterator i = migrators.iterator(); i.hasNext(); ){
	    	((TabMigrator)i.next()).addDynamicIf(maker);
			}
		}
		Utils.myCloseFile(reader);
	}

}
