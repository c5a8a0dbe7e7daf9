/*
 * Gathers several separate tools for a formula feeding programme. addToPdf draws a monthly chart
 * and a per-site table from the maker's rows. idsToPdf prints a blank registration sheet with one
 * row per supplied ID. makeFFReader maps spreadsheet column labels to report keys. generateNumbers
 * prints checksummed IDs for mothers and for their children. process and report read a fixed
 * spreadsheet through makeFFReader and feed its rows to generateNumbers, or to a subset report and
 * this report, and the key constants defined below are shared by all of them.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class FormulaFeedingIDs extends PdfOption {

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		Tabulation basicMonth = GridTabulation.makeBasicByMonth(maker);
		// The parameter is set before makeReport so that the rows built here use the short report
		// type.
		maker.setParameter("report_type","short"); 
		maker.makeReport();
		List rows = maker.getRows();
		try {
			addCentered(maker.getProgramName(), font18);
			
			addCentered("Formula Feeding (fake version) " + Utils.getDateString(), font18);
			addCentered(maker.getSubtitle(), font14);
			addCentered("", font18);
			addLeft("\n\n        Overview by month", font14);
			basicMonth.compute(rows);
			// Counts rows lacking an enrollment date; for example, 120 rows of which 110 have
			// ENROLL_DATE give a gap of 10 and the note "excluding 10 records".
			int gap = maker.getRows().size() - maker.getNumWithValue(General.ENROLL_DATE);
			if (gap > 0) {
				addLeft("                  (excluding " + gap + " records that do not have enrollment dates yet.)", font7);
			}
			Image awt = basicMonth.toImage();
			
			// The chart is produced as an AWT image and is converted into an iText image before it
			// can be added to the PDF document.
			com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(awt, null);
			document.add(image);
			
			addLeft("\n\n        Overview by site\n\n", font14);
			Tabulation siteOverview = GridTabulation.makeSiteOverview(rows);		
			siteOverview.compute(rows);		
			document.add(siteOverview.toPdfTable(maker));
		
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getFilename() {
		return "ff";
	}



	
	/**
	 * Pairs of header label and relative width. The last entry's label is never printed, because
	 * idsToPdf puts the nested child table in its place.
	 */
	private static String [][] mycolumns = 
		{{"ID", ".8"}, 
		{"Mère Nom", "2"},
		{"Mère Prenom", "1"},
		{"Age", ".5"},
		{"Address", "2"},
		{"Enfant", "6"}
	};
	/**
	 * Copies thin border widths from an empty rectangle onto the cell without changing its
	 * position, giving the nested child tables a visible outline.
	 */
	protected static void setCell(PdfPCell cell) {
		Rectangle border = new Rectangle(0,0);	
		border.setBorderWidthTop(0.01f);
		border.setBorderWidthBottom(0.01f);
		border.setBorderWidthRight(0.01f);
		border.setBorderWidthLeft(0.01f);
		cell.cloneNonPositionParameters(border);
	}
	/**
	 * The ID is "F" followed by the result of CheckSum.addCheckdigit for num, so callers must pass
	 * the numeric part, not an already formatted ID.
	 */
	public static String getID(int num) {
		return "F" + CheckSum.addCheckdigit(num, 5);
	}
	/**
	 * The directory is joined directly to the file name, so it needs a trailing separator. The PDF
	 * is opened even when writing failed, since openPDF runs after the catch.
	 */
	public static void idsToPdf(String directory, String [] ids) {
		String name = "formulaIDs.pdf"; 		
		ColumnSpec[] columns = Utils.makeColumns(mycolumns);
		
		Document document = new Document(PageSize.A4.rotate(), 10, 10, 10, 10);
		try {
			PdfWriter.getInstance(
					document, new FileOutputStream(directory + name));
				

			document.open();
			PdfPTable table = new PdfPTable(columns.length);

			PdfOption.addCentered(document, "Formula Feeding Registration", PdfOption.font18);
			PdfOption.addLeft(document, "\n", PdfOption.font14);
			table.setHeaderRows(1);
			table.setWidthPercentage(100f);

			float [] fcol = new float[columns.length];
			// Counts down from columns.length, so every index from the last column to 0 gets its
			// width copied.
			for (int i = columns.length; i-- > 0;) {
				fcol[i] = columns[i].getWidth();
				
			}
			table.setWidths(fcol);
			// Six narrow/wide columns form two letter, last name, first name triples side by side
			// for the child slots.
			float [] fcol2 = {.4f, 3f, 2f, .4f, 3f, 2f};
			PdfPTable subheader = new PdfPTable(6);
			subheader.setWidths(fcol2);
			PdfPTable subtable = new PdfPTable(6);
			subtable.setWidths(fcol2);
			// Repeats the child name headings once for each triple, leaving the letter column
			// blank.
			for (int i = 0; i < 2; i++) {
				subheader.addCell("");
				subheader.addCell(new Paragraph("Enfant Nom", bold));
				subheader.addCell(new Paragraph("Enfant Prenom", bold));
				
			}
			// Two rows of child slots: a and c on the first, b and d on the second, matching the a
			// to d suffixes that generateNumbers appends.
			subtable.addCell("a");
			subtable.addCell("");
			subtable.addCell("");
			subtable.addCell("c");
			subtable.addCell("");
			subtable.addCell("");
			subtable.addCell("b");
			subtable.addCell("");
			subtable.addCell("");
			subtable.addCell("d");
			subtable.addCell("");
			subtable.addCell("");			
			// Headers are written for every column except the last, whose header cell is the
			// nested subheader added next.
			for (int i = 0; i < columns.length - 1; i++) {

				table.addCell(new Paragraph(columns[i].getKeyName(), bold));
			}
			PdfPCell cell = new PdfPCell(subheader);
			setCell(cell);
			table.addCell(cell);
			for (int i = 0; i < ids.length; i++) {
				table.addCell(new Paragraph(ids[i]));
				// With six columns, j starts at 4 and the loop runs four times, so 1 ID cell, 4
				// blank cells and 1 nested cell fill exactly one table row.
				for (int j = columns.length - 2; j-- > 0;) {
					table.addCell("");
				}
				// A new cell wraps the same subtable for each row, so every ID gets identical
				// empty child slots.
				cell = new PdfPCell(subtable);
				setCell(cell);
				table.addCell(cell);
			}
		
						
			document.add(table);
			document.close();	
					
		}
		catch (Exception e) {
			e.printStackTrace();
	
		}
		Utils.openPDF(directory + name);	
	}
	/**
	 * Most keys pass through General.checkKey, but CHILD_FIRST_NAME and the three follow-up keys
	 * are plain strings that skip it.
	 */
	public static String MOM_LAST_NAME = General.checkKey("Mere Nom");
	public static String MOM_FIRST_NAME = General.checkKey("Mere Prenom");
	public static String CHILD_LAST_NAME = General.checkKey("Enfant Nom");
	public static String CHILD_BIRTHDAY = General.checkKey("Enfant birthday");
	public static String CHILD_DAYSOLD_AT_ENROLL = 
		General.checkKey("Edat");
	public static String CHILD_DAYSOLD = 
		General.checkKey("dold");
	public static String DAYS_SINCE_ENROLL = 
		General.checkKey("Edse");
	public static String CHILD_ID = 
		General.checkKey("Enfant ID");
	public static String VIH_TEST = General.checkKey("VIH test");
	public static String VIH_TEST_DATE = General.checkKey("VIH test date");
	public static String LAST_BREASTFEED = General.checkKey("Last breastfeed date");	
	public static String DAYS_SINCE_BREASTFEED = General.checkKey("Days sicne breastfeed");
	public static String CHILD_FIRST_NAME = "Enfant Prenom";
	public static String FOLLOWUP6MON = "followup6mon";
	public static String FOLLOWUP9MON = "followup9mon";
	public static String FOLLOWUP2YEAR = "followup2yr";
	/**
	 * The directory argument is handed to the reader as the spreadsheet location, and callers pass
	 * a full .xls path. Column labels are read from row 1.
	 */
	public static ExcelReader makeFFReader(ReportMaker maker, String directory) {
		ExcelReader e = new ExcelReader(maker, directory, new Integer(1));
		e.add(new ExcelLabelMigrator(General.SITE, "Site"));
		e.add(new ExcelLabelMigrator(Hiv.TREATMENT_GROUP, "GRP"));
		e.add(new ExcelLabelMigrator(MOM_LAST_NAME, "Mère_Nom"));
		e.add(new ExcelLabelMigrator(MOM_FIRST_NAME, "Mère_Prénom"));
		e.add(new ExcelLabelMigrator(General.USER_ID, "Mère_ID"));
		e.add(new ExcelLabelMigrator(CHILD_LAST_NAME, "Enfant_Nom"));
		e.add(new ExcelLabelMigrator(CHILD_FIRST_NAME, "Enfant_Prénom"));
		e.add(new ExcelIntMigrator(Hiv.FIRST_CD4COUNT_VALUE, "CD4_1"));
		e.add(new ExcelDateMigrator(Hiv.FIRST_CD4COUNT_DATE, "Date_CD4_1"));
		e.add(new ExcelLabelMigrator(FOLLOWUP6MON, "6MM SWITCH MADE?"));
		e.add(new ExcelLabelMigrator(FOLLOWUP9MON, "9MM SWITCH MADE?"));
		e.add(new ExcelLabelMigrator(FOLLOWUP2YEAR, "2Y SWITCH MADE?"));
		e.add(new ExcelLabelMigrator(General.USER_ID, "Mère_ID"));
		e.add(new ExcelLabelMigrator(CHILD_ID, "Enfant_ID"));	
		e.add(new ExcelDateMigrator(General.ENROLL_DATE, "Date_d'enregistrement"));
		e.add(new ExcelLabelMigrator(VIH_TEST, "VIH_test"));
		e.add(new ExcelDateMigrator(VIH_TEST_DATE, "Date_VIH_test"));	
		e.add(new ExcelDateMigrator(CHILD_BIRTHDAY, "Date_de_naissance"));	
		e.add(new ExcelDateMigrator(LAST_BREASTFEED, "Dernière_date_allaitement"));	
		return e;
	}
	/**
	 * Mothers are identified by "last::first" name, and a missing name becomes the text "null" in
	 * that key. The first row of a mother takes the next number from c, and each later row of the
	 * same mother raises her count. With kids set, the count picks a letter: from start 100, rows
	 * for mothers X, X, Y give the IDs for 100 with "a", 100 with "b" and 101 with "a".
	 */
	public static void generateNumbers(int start, List rows, boolean kids) {
		int c = start;
		java.util.HashMap ids = new HashMap();
		java.util.HashMap counts = new HashMap();
		Iterator i = rows.iterator();
		while (i.hasNext()) {
			Map m = (Map)i.next();
			String mln = (String)m.get(MOM_LAST_NAME);
			String mfn = (String)m.get(MOM_FIRST_NAME);
			
			String site = (String)m.get(General.SITE);
			String followup6mon = (String)m.get(FOLLOWUP6MON);
			int count = 0;
			String [] letters = {"a", "b", "c", "d"};
			// only Rwinkwavu mothers with a name who have not graduated at 6 months
			if (site != null && (site.indexOf("Rw") != -1 || site.indexOf("rw") != -1) &&
					(mln != null || mfn != null) && !("grad".equalsIgnoreCase(followup6mon))) {
				String key = mln + "::" + mfn;
				String id = (String)ids.get(key);
				if (id == null) {
					count = 0;
					id = getID(c++);
					ids.put(key, id);
				}
				else {
					count = ((Integer)counts.get(key)).intValue() + 1;
				}
				// Stored even on a mother's first row, so the next row for her finds 0 and moves
				// to 1.
				counts.put(key, new Integer(count));
				if (kids) {
					id += letters[count];
				}
				// Every row prints exactly one line, either an ID or ".", so the output lines up
				// one to one with the spreadsheet rows.
				System.out.println(id);
				
			}
			else { 
				System.out.println(".");
			}
		}
	}
	public static String process(ReportMaker maker) {
		ReportMaker eMaker = new ReportMaker();
		ExcelReader e = makeFFReader(eMaker, "c:\\java\\data\\FF Program.xls");
		e.addRows(eMaker, false, General.STATIC);
	    eMaker.makeReport();
	    System.out.println("Number rows" + eMaker.getRows().size());
	    List rows = eMaker.getRows();
		Map sites = new HashMap();
		
		System.out.println("MOMS");
		// Both passes start at 100 over the same rows, so each child's ID is its mother's ID plus
		// a letter.
		generateNumbers(100, rows, false);
		System.out.println("\n\nKIDS");
		generateNumbers(100, rows, true);

		return null;
	}
	

	public static String report(String directory) {
		ReportMaker eMaker = new ReportMaker();
		ExcelReader e = makeFFReader(eMaker, "c:\\java\\data\\FF Program.xls");
		e.addRows(eMaker, false, General.STATIC);
	    eMaker.makeReport();
	    FormulaFeedingIDs report = new FormulaFeedingIDs();
	    SubsetReport subset = new SubsetReport();
	    // A static flag is changed here, which affects every ReportMaker used afterwards, not just
	    // this report.
	    ReportMaker.useGroups = false;
	    String [][] mycolumns = 
		{{General.SITE, "1"}, 
	    {General.USER_ID, "1"},
		{MOM_LAST_NAME, "2"},
		{MOM_FIRST_NAME, "1"},
		{CHILD_ID, "1"},		
		{CHILD_LAST_NAME, "2"},
		{CHILD_FIRST_NAME, "2"}
	    };
	    subset.setColumns(Utils.makeColumns(mycolumns));
	    subset.generateReport(eMaker, directory);
	    // Writes the subset listing of the seven columns first, then returns whatever this
	    // report's own generateReport returns.
	    return report.generateReport(eMaker, directory);
	}
}
