/*
 * Builds a printable PDF checksheet with one page per patient, on which staff compare the stored
 * values against the paper chart and write corrections. toPdf sets the output columns on the
 * ReportMaker, runs makeReport, relabels some attributes, and then reads back its columns and
 * rows. For each row it writes a heading line and a two-across field table. It then adds weight,
 * CD4 and CD4% tables built by addAll from the maker's dynamic rows, and ARV and TB regimen tables
 * built by addMed from the row map. Each table goes into the inherited document field, which toPdf
 * opens before the loop and closes after it.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class Feb06Checksheets extends PdfOption {

	/**
	 * Font for the field-name cells of the main table; regbold is used for the stored values and
	 * reg for the empty correction and emr cells.
	 */
	public static Font small = PdfOption.font8;

	public static Font reg = PdfOption.font10;
	public static Font regbold = PdfOption.bold9;

	/**
	 * Width percentage of the smaller per-section tables; the main field table uses 100 percent
	 * instead.
	 */
	public int widthPercentage = 90;

	/**
	 * Report keys passed to setOutputColumns; after toPdf reorders them, their order sets where
	 * each field sits in the two-across grid.
	 */
	String[] columns = {
		//General
      General.USER_ID,
      General.LAST_NAME,
      General.FIRST_NAME,
      General.ADDRESS,
      General.SITE,
		Hiv.TREATMENT_GROUP,
		TB.TB_GROUP, 
		Hiv.TREATMENT_STATUS,
      General.SEX,
      General.ENROLL_DATE,
		General.TRANSFERRED,
		General.BIRTH_YEAR,
		General.BIRTH_MONTH,
		General.HIV_POSITIVE_P,
		General.PMTCT,
		General.DUE_DATE,
		Hiv.LAST_HEIGHT_DATE,
		Hiv.LAST_HEIGHT_VALUE,
   
      //accompagnateur
      Hiv.ACCOMP_FIRST_NAME,
      Hiv.ACCOMP_LAST_NAME,
      Hiv.WHO_STAGE
		};
			
	/**
	 * Row cap checked in toPdf's loop; the inserted blank row counts toward it.
	 */
	public static int MAX = 400000; // process every row

	/**
	 * Returns the generated file name, or null if writing the PDF threw. The file is written to
	 * directory + filename with no separator added, so directory must already end with one.
	 */
	public String toPdf(ReportMaker maker, String directory) {

		// specify reporting columns
		maker.setOutputColumns(columns);

		// generate report
		maker.makeReport();
            
            // Labels are set after makeReport and are read back through getAttributeName when each
            // field cell is written.
            maker.setAttributeName(General.USER_ID, "TRAC ID");
            maker.setAttributeName(General.DUE_DATE, "Due date (if pregnant)");
            maker.setAttributeName(General.BIRTH_MONTH, "Birth month (if born after 2000)");
            maker.setAttributeName(General.BIRTH_YEAR, "Birth Year");
            maker.setAttributeName(General.HIV_POSITIVE_P, "HIV+ (y/n/unk.)");
            maker.setAttributeName(General.TRANSFERRED, "Transferred in on ARVs?");

		// pull out variables from report maker
		maker.getColumnHeadings();
		List inTags = maker.getColumns();
		List rows = maker.getRows();           
		// For example, if generateFileName returns "x", the file is "checksheet.x.pdf".
		String filename = "checksheet" + "." + maker.generateFileName() + ".pdf";

		// create new pdf file
		rows.size();
            
      // Number of fields shown side by side; each takes four table columns (name, value,
      // correction, emr).
      int numPerRow = 2;
      // With one patient per page, every patient is followed by a page break.
      int numPerPage = 1;
		List tags = new ArrayList();
            
      // reorder the fields so they read down each column of the page
      int numPerColumn = (int)Math.ceil((double)inTags.size()/(double)numPerRow);
      // Interleaves the tags so the page reads down the left half and then down the right. With 21
      // tags, numPerColumn is 11 and the order becomes 0,11,1,12,...,9,20,10, because index 21 is
      // skipped. Each table row then pairs tag i with tag i+11.
      for(int i = 0; i < numPerColumn; i++) {
        for(int j = 0; j < numPerRow; j++) {
          int index = j*numPerColumn+i;
          if (index < inTags.size()) 
            tags.add(inTags.get(index));
        }
      }    

		// add headers
		List ourheadings = new ArrayList();

		// specify column widths sizes -- fixed number of columns only
		float[] widths = new float[numPerRow*4]; 
		// Fills widths in groups of four matching the four headings, giving 8 relative widths for
		// two fields per row.
		int index = 0;
		for(int i = 0; i < numPerRow; i++) {          
                ourheadings.add("FIELD NAME");
                widths[index++] = (float)0.1;
                ourheadings.add("VALUE");
                widths[index++] = (float)0.11;
                ourheadings.add("CORRECTION");
                widths[index++] = (float)0.18;
                ourheadings.add("emr?");
                widths[index++] = (float)0.05;
		}               

		// Page size comes from PdfOption with 10-point margins on every side.
		document = new Document(getPageSize(),10,10,10,10);

		try {
			// The writer must be attached before document.open; every later document.add in this
			// class goes to this file.
			PdfWriter.getInstance(document, new FileOutputStream(directory + filename));
			document.open();  

			// perPageCount decides when to break the page; count enforces MAX.
			int perPageCount = 0;
			int count = 0;

			// The blank map has no keys, so its page prints the headings with empty values and
			// underscore placeholders, giving an empty form to fill by hand.
			rows.add(0, new HashMap()); // insert a blank row so that
			// headers are on first row.
                    
			for (Iterator i = rows.iterator(); i.hasNext();) {
				// A fresh table is built for each patient, so its heading row is written again on
				// every page.
				PdfPTable table = new PdfPTable(ourheadings.size());        
				// Marks the first row (the headings) as a header that repeats if the table splits
				// across pages.
				table.setHeaderRows(1);        
				table.setWidthPercentage(100);
				table.setWidths(widths);

				// add headings
				for(Iterator j = ourheadings.iterator(); j.hasNext(); ) {
					table.addCell(new Paragraph((String)j.next(), PdfOption.bold));
				}

				// add rows
				Map m = (Map)i.next();
						
				// count is compared before it increments, so the loop stops on the (MAX+1)th map.
				// That map's partly built table is dropped.
				if (count++ == MAX) break;

				// This internal id links the row to its entries in maker.getDynamicRows inside
				// addAll.
				Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));

				// Produces "site group: " when both are set, "site: " when only the site is set,
				// and nothing when the site is missing, even if a group exists.
				String prefix = "";
				String site = (String)m.get(General.SITE);
				String group = (String)m.get(Hiv.TREATMENT_GROUP);

				if (Utils.hasValue(site)) {
					prefix += site;
					if (Utils.hasValue(group)) {
						prefix += " " + group;
					}
					prefix += ": ";
				}
                        
				String fn = Utils.hideNull(m.get(General.FIRST_NAME), true);
        String ln = Utils.hideNull(m.get(General.LAST_NAME), true);
				String name = null;
				// When both names are empty, such as on the blank row, blank lines are printed for
				// the checker to write the name.
				if ("".equals(fn) && "".equals(ln)) {
					name = "___________ ___________";
				} else {
					name = fn + " " + ln;
				}

				addLeft(prefix + name + " " + "       Checked by _____________     Date: __/__/__ ", PdfOption.font14);
				addLeft("\n", PdfOption.font6); 
				addLeft("If chart is missing a value, write 'NO VALUE' as correction. If cannot read value in chart, write 'CANNOT READ' as correction", PdfOption.font8);
				addLeft("\n", PdfOption.font6); 

				for(Iterator j = tags.iterator(); j.hasNext(); ) {
					String key = (String)j.next();
					// translate into string value
					String value = maker.translate(key,(String)m.get(key));
                                
                                        // code -> Yes/No
                                        if (m.keySet().size() > 0) {
                                            // A present row with no transfer value is shown as
                                            // "No". The blank row has an empty key set and stays
                                            // blank.
                                            if (General.TRANSFERRED.equals(key)) {
                                                if (!Utils.hasValue(value))
                                                    value = "No";
                                            }
                                        }
                                    
                                        // write out entry row
					table.addCell(new Paragraph(Utils.hideNull(maker.getAttributeName(key), true), small));
					// Value is bold so it stands out from the empty correction and emr cells that
					// follow.
					table.addCell(new Paragraph(Utils.hideNull(value, true), regbold));
					table.addCell(new Paragraph("", reg));
					table.addCell(new Paragraph("", reg));
				}                
				// Pads the last table row with empty cells when the tag count is odd, since each
				// row holds two fields.
				table.completeRow();
				// The table is added before the section tables, so the field grid always comes
				// first on the page.
				document.add(table);
				addLeft("\n", PdfOption.font2);
              addLeft("Weights-- check first and last weight values", PdfOption.font10);
              addLeft("\n", PdfOption.font2);
              
              // Weights get four blank rows for missing entries; the CD4 sections below get two.
              addAll(maker, document, ID, Hiv.WEIGHT, Hiv.RESULT, 4);
              
				addLeft("\n", PdfOption.font4); 
				addLeft("CD4 counts (If date is wrong for a row, cross it out and enter it in an empty row. Add in each missing value in an empty row.)", PdfOption.font10);
				addLeft("\n", PdfOption.font2); 
				addAll(maker, document, ID, Hiv.CD4COUNT, Hiv.RESULT, 2);
				addLeft("\n", PdfOption.font2);
				addLeft("CD4% for Children (< 6 years old)", PdfOption.font10);
				addLeft("\n", PdfOption.font4); 
				addAll(maker, document, ID, Hiv.CD4PERCENT, Hiv.RESULT, 2);
				addLeft("\n", PdfOption.font4); 
				addLeft("ARVS (if current regimen is incorrect, write in correct regimen AND fill in Change of Regimen form)" , PdfOption.font10);
				addLeft("\n", PdfOption.font4); 
				addMed(maker, document, m, Hiv.FIRST_ARV_DATE, 
						Hiv.LAST_ARV_DATE, Hiv.LAST_ARV_VALUE, false);
				addLeft("\n", PdfOption.font4); 
				addLeft("TB Meds (if current regimen is incorrect, write in correct regimen AND fill in Change of Regimen form)" , PdfOption.font10);
				addLeft("\n", PdfOption.font4); 
				addMed(maker, document, m, TB.FIRST_TB_REGIMEN_DATE, 
						TB.LAST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_VALUE, true);
				addLeft("\n", PdfOption.font8); 
				addLeft("Notes____________________________________________________________________________________________________________________", PdfOption.font9);
				addLeft("_________________________________________________________________________________________________________________________", PdfOption.font9);
                        
				// The counter resets at numPerPage, so a new page starts after every numPerPage
				// patients.
				if (++perPageCount == numPerPage) {
					perPageCount = 0;
					document.newPage();
				}
			}
		} catch (Exception e) {
			// Any failure, including the PDF setup, ends the loop, leaves filename null, and still
			// reaches document.close.
			System.out.println("error writing checksheet report: " + e);
			e.printStackTrace();
			filename = null;
		}
			
		document.close();
		System.out.println("finished writing checksheet reprot: " + filename);
		return filename;
	}      
	
	/**
	 * Display name returned for this report option.
	 */
	public String getName() {
		return "Feb06 Report";
	}      
	
	

		
	/**
	 * Writes a four-column table of one patient's dated results for obsKey, followed by blank rows
	 * for missing ones. Dynamic rows are filtered by internal id, and each is passed through a
	 * SummaryElement that returns a SummaryResult or null. A null ID matches nothing, because
	 * Integer.equals(null) is false, so the blank row gets only empty rows.
	 */
	private void addAll(ReportMaker maker, Document document, Integer ID, String obsKey, String resultKey, int blanks) {
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)2, (float)2, (float)0.5}; 
		
		List dynamic = maker.getDynamicRows();            
            
		List matches = new ArrayList();

		// The element is built from the attribute label, obsKey and resultKey; getResult returns
		// null for rows that hold no such observation, and those rows are skipped.
		SummaryElement e = new SummaryElement(maker.getAttributeName(obsKey), 1, obsKey, resultKey, false, 0);
            
		for (Iterator j = dynamic.iterator(); j.hasNext(); ) {
			Map dMap = (Map)j.next();
			Integer dID = Utils.stringToInt((String)dMap.get(ReportMaker.INTERNAL_ID_KEY));
			if (dID == null || !dID.equals(ID)) continue;
			SummaryResult r = e.getResult(dMap);
			if (r == null) continue;
			matches.add(r);
		}
                
		// assignRows picks the dates to print; each date is then matched back to the first result
		// carrying that date.
		Date[] dates = PatientSummaryReport.assignRows(matches);
					
		// Columns are date, value, correction and emr, with widths 2:2:2:0.5.
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(widthPercentage);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("DATE", regbold));
		table.addCell(new Paragraph("VALUE", regbold));
		table.addCell(new Paragraph("CORRECTION", regbold));
		table.addCell(new Paragraph("emr?", regbold));
                    
		for(int i = 0; i < dates.length; i++) {
			SummaryResult match = null;
			for (Iterator j = matches.iterator(); j.hasNext(); ) {
				SummaryResult r = (SummaryResult)j.next();
				if (dates[i].equals(r.date)) {
					match = r;
					break;
				} 
			}    
			if (match == null) {
				System.out.println("can't find " + dates[i] + " in " +  matches);
				System.exit(0);
			}
                    
			if (match != null) {                    
				table.addCell(new Paragraph(Utils.toString(dates[i]), reg));
				table.addCell(new Paragraph(Utils.hideNull(match.value), reg));
				table.addCell(new Paragraph("", reg));
				table.addCell(new Paragraph("", reg));
			}
		}
		// The loop runs exactly blanks times. Each blank row is a date template followed by three
		// empty cells, keeping the four-column shape.
		for(int j = blanks; j-- > 0;) {
			table.addCell(new Paragraph("             /         /       ", reg));
			for(int k = 3; k-- > 0;) {
        table.addCell(new Paragraph("", reg));
      }
    }    
            
		try {
			// Widths are set just before adding; a failure here is printed and the section is left
			// out while the rest of the page continues.
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
	}    
            
		/**
		 * Five-column weight table. The first row shows the first weight date (or a blank date
		 * template) and its value. The second row shows the last weight only when a last date
		 * exists and differs from a non-null first date; otherwise it starts with a blank date
		 * template.
		 */
		private void addWeights(ReportMaker maker, Document document, Map map) {
	            
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)2, (float)2, (float)2, (float)0.5}; 
		
		PdfPTable table = new PdfPTable(5);
		table.setWidthPercentage(widthPercentage);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("DATE", regbold));
		table.addCell(new Paragraph("CORRECTION", regbold));
		table.addCell(new Paragraph("VALUE", regbold));
		table.addCell(new Paragraph("CORRECTION", regbold));
		table.addCell(new Paragraph("emr?", regbold));
                
		String first = (String)map.get(Hiv.FIRST_WEIGHT_DATE);
		String last = (String)map.get(Hiv.LAST_WEIGHT_DATE);
                
		if (Utils.hasValue(first)) {
			table.addCell(new Paragraph(first, reg));
		} else {
			table.addCell(new Paragraph("             /         /       ", reg));
		}
		table.addCell(new Paragraph(""));
		table.addCell(new Paragraph((String)map.get(Hiv.FIRST_WEIGHT_VALUE), reg));
		table.addCell("");
		table.addCell("");
        
		// For example, first "01/02/05" and last "01/02/05" give the blank second row, while a
		// different last date prints the last date and value.
		if (!Utils.hasValue(last) || first == null || first.equals(last)) {
			table.addCell(new Paragraph("             /         /       ", reg));
			table.addCell("");
			table.addCell("");                
			table.addCell("");
			table.addCell("");                
			table.addCell("");
		} else {
			table.addCell(new Paragraph((String)map.get(Hiv.LAST_WEIGHT_DATE), reg));
			table.addCell(new Paragraph(""));
			table.addCell(new Paragraph((String)map.get(Hiv.LAST_WEIGHT_VALUE), reg));
			table.addCell("");
			table.addCell("");                
		}
                
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
                
	}
            
		/**
		 * Four-column table with three labelled rows: initial start date, current start date and
		 * current regimen. Each value is read straight from the row map under the given keys, so
		 * toPdf can reuse it for both ARV and TB keys.
		 */
		private void addMed(ReportMaker maker, Document document, Map map, String startKey, String startCurrentKey, String regimenKey, boolean tb) {
	
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)2.5, (float)3.5, (float)0.5};     
		
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(widthPercentage);        
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("", regbold));
		table.addCell(new Paragraph("VALUE", regbold));
		table.addCell(new Paragraph("CORRECTION", regbold));
		table.addCell(new Paragraph("emr?", regbold));
                    
		table.addCell(new Paragraph("Start date for initial regimen", reg));
		// A missing key yields a null value passed to the Paragraph, with no hideNull applied
		// here.
		table.addCell(new Paragraph((String)map.get(startKey), reg));
		table.addCell("");
		table.addCell("");
                
		table.addCell(new Paragraph("Start date for current regimen", reg));
		table.addCell(new Paragraph((String)map.get(startCurrentKey), reg));
		table.addCell("");
		table.addCell("");
                
		table.addCell(new Paragraph("Current regimen", reg));
		table.addCell(new Paragraph((String)map.get(regimenKey), reg));
		table.addCell("");
		table.addCell("");
                
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
                
	}

		/**
		 * Blank four-column form with Yes/No and date columns for rash, neuropathy and hepatitis;
		 * no values are read from the map.
		 */
		private void addEvents(ReportMaker maker, Document document, Map map) {
	            
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(widthPercentage); 
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)1, (float)5, (float).5}; 
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell("");
		table.addCell(new Paragraph("Yes/No", regbold));
		table.addCell(new Paragraph("Date(s) and description", regbold));
		table.addCell(new Paragraph("emr?", regbold));
                
		table.addCell(new Paragraph("Rash", reg));
		table.addCell("");
		table.addCell("");
		table.addCell("");
                
		table.addCell(new Paragraph("Peripheral Neropathy", reg));
		table.addCell("");
		table.addCell("");
		table.addCell("");
                
		table.addCell(new Paragraph("Hepatitis", reg));
		table.addCell("");
		table.addCell("");
		table.addCell("");
 
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
	            
	}

	/**
	 * Blank side-effects form with French headings and two empty entry rows, each with a date
	 * template in the third column.
	 */
	private void addAllergies(ReportMaker maker, Document document, Map map) {      
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(widthPercentage);       
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)5, (float)3, (float).5}; 
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("Médicaments", regbold));
		table.addCell(new Paragraph("Effets secondaires (spécifier: éruption, anaphylaxie, angio-dème, neuropathie, hépatite, autres)", regbold));
		table.addCell(new Paragraph("Date des effets secondaires", regbold));
		table.addCell(new Paragraph("emr?", regbold));

		table.addCell("");
		table.addCell("");
		table.addCell(new Paragraph("             /         /       ", reg));
		table.addCell("");
                
		table.addCell("");
		table.addCell("");
		table.addCell(new Paragraph("             /         /       ", reg));
		table.addCell("");
                
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
	            
	}
      
	/**
	 * Eight-column blank lab form: a name column, three date/result pairs and emr. TB smear is
	 * listed twice, giving two rows for it. Each row is one label followed by seven empty cells,
	 * filling the eight columns exactly.
	 */
	private void addOtherLabs(ReportMaker maker, Document document, Map map) {      
		PdfPTable table = new PdfPTable(8);
		table.setWidthPercentage(widthPercentage);        
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)1, (float)1, (float)1, (float)1, (float)1, (float)1, (float).5}; 
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("NAME", regbold));
		table.addCell(new Paragraph("DATE", regbold));
		table.addCell(new Paragraph("RESULT", regbold));
		table.addCell(new Paragraph("DATE", regbold));
		table.addCell(new Paragraph("RESULT", regbold));
		table.addCell(new Paragraph("DATE", regbold));
		table.addCell(new Paragraph("RESULT", regbold));
		table.addCell(new Paragraph("emr?", regbold));
                
		table.addCell(new Paragraph("TB smear", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
		table.addCell(new Paragraph("TB smear", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
		table.addCell(new Paragraph("HGB", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
		table.addCell(new Paragraph("SGPT", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
		table.addCell(new Paragraph("RPR", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
		table.addCell(new Paragraph("Cr/Creatinine", reg));
		for(int i = 0; i < 7; i++) table.addCell("");
                
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}
	            
	}
      
	/**
	 * Single-row table showing the stored BIRTH_MONTH value beside the birth date prompt, with
	 * empty correction and emr cells.
	 */
	private void addPeds(ReportMaker maker, Document document, Map map) {      
		// specify column widths sizes -- fixed number of columns only
		float[] widths = {(float)2, (float)2, (float)5, (float)1}; 
		
		PdfPTable table = new PdfPTable(4);
		table.setWidthPercentage(widthPercentage); 
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
                
		table.addCell(new Paragraph("", regbold));
		table.addCell(new Paragraph("VALUE", regbold));
		table.addCell(new Paragraph("CORRECTION", regbold));
		table.addCell(new Paragraph("emr?", regbold));
		
		table.addCell(new Paragraph("Birth year, month, and day (if available)", reg));
		table.addCell(new Paragraph((String)map.get(General.BIRTH_MONTH), reg));
		table.addCell("");
		table.addCell("");
                
		try {
			table.setWidths(widths);
			document.add(table);
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			ex.printStackTrace();
		}                
	}
}
