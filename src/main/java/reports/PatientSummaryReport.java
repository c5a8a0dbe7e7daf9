package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.exceptions.EmrException;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/** Shows for each patient a table of results by date, followed by the patient's alerts.
 */
public class PatientSummaryReport extends PdfOption {
    public PatientSummaryReport() {
	// Labels and widths fill columns 1 onward in list order, while each result lands in the cell
	// its own column index names, so keep the numbers here in step with the order. Widths are
	// relative to the date column's 1.
	elements.add(new SummaryElement("Weight", 1, Hiv.WEIGHT, Hiv.RESULT, true, 0.8f));
	elements.add(new SummaryElement("CD4", 2, Hiv.CD4COUNT, Hiv.RESULT, true, 0.8f));
	elements.add(new SummaryElement("ARV", 3, Hiv.ARV_COMPUTED, Hiv.RESULT, false, 3f));
	elements.add(new SummaryElement("TB", 4, TB.TB_COMPUTED, Hiv.RESULT, false, 3f));
    }

    public static Font tableFont = font9;

    /** If true, then add "Go to start" lines for each patient */
    private boolean addTopLinks = false;

    /** If true, then end a page for each patient. */
    private boolean addPageBreaks = true;

    public void setTopLinks(boolean b) { addTopLinks = b; }
    public void setPageBreaks(boolean b) { addPageBreaks = b; }

    private List elements = new ArrayList();

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
	// Renames the weight attribute on the shared maker before the report runs.
	maker.setAttributeName(Hiv.WEIGHT, "kgs");

	maker.setParameter("report_type", "summaries");
	maker.makeReport();
	// Exceptions are computed on these rows so getExceptionsFor can find each patient's alerts
	// below.
	maker.computeExceptions(maker.getRows());

	// columns are date, then summary element.
	String[] columns = new String[elements.size() + 1];
	float[] widths = new float[columns.length];
	columns[0] = "date";
	widths[0] = 1f;
	int i = 1;
	Iterator i2 = elements.iterator();
	while (i2.hasNext()) {
	    SummaryElement e = (SummaryElement) i2.next();
	    columns[i] = e.getLabel();
	    widths[i] = e.getWidth();
	    i++;
	}

	boolean[] isNumeric = new boolean[columns.length];
	i = 1;
	i2 = elements.iterator();
	while (i2.hasNext()) isNumeric[i++] = ((SummaryElement) i2.next()).isNumeric();

	try {
	    addCentered(maker.getProgramName(), font18);
	    Calendar cal = new GregorianCalendar();
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    addCentered("Patient Summary Report  " + day + "." + month + "." + year, font18);
	    addLeft("\n\n", font14);

	    List rows = maker.getRows();
	    List dynamic = maker.getDynamicRows();
	    int troubleCount = 1;

	    // for each row, get all dates
	    i2 = rows.iterator();
	    while (i2.hasNext()) {
		Map m = (Map) i2.next();
		Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
		// Rows without a numeric internal ID have nothing to join on and are skipped.
		if (ID == null) continue;

		// gather all dates that are of interest
		List relevant = new ArrayList();

		// all SummaryResults for this patient
		Iterator i3 = dynamic.iterator();
		// Every dynamic row is scanned for each patient, matching on the internal ID.
		while (i3.hasNext()) {
		    Map dMap = (Map) i3.next();
		    Integer dID = Utils.stringToInt((String) dMap.get(ReportMaker.INTERNAL_ID_KEY));
		    if (dID.equals(ID)) {
			Iterator i4 = elements.iterator();
			while (i4.hasNext()) {
			    SummaryElement element = (SummaryElement) i4.next();
			    SummaryResult r = element.getResult(dMap);
			    if (r != null) relevant.add(r);
			}
		    }
		}

		// assign rows in the table for all dates
		Date[] dates = assignRows(relevant); // includes rows

		// arrange all SummaryResults
		SummaryResult[][] values = new SummaryResult[dates.length][columns.length];
		i3 = relevant.iterator();
		while (i3.hasNext()) {
		    SummaryResult r = (SummaryResult) i3.next();
		    // Two results for the same date and column share a cell, and the later one in the list
		    // overwrites the earlier.
		    values[r.row][r.column] = r;
		}

		// compute change per column. Assumes that values are listed in increasing time order.
		// just check the first and last value entered in the table
		Double[] change = new Double[columns.length];
		// The first and last numeric values in date order give 100 * (last - first) / first: 50
		// then 55 gives +10.0%. With fewer than two numeric values the column stays null; a first
		// value of zero gives an infinite or NaN result.
		for (int col=1; col<columns.length; col++) {
		    Double first = null;
		    Double last = null;
		    for (int row=0; row<dates.length; row++) {
			if (values[row][col] == null) continue;

			Double v = Utils.stringToDouble(values[row][col].value);
			if (v != null) {
			    if (first == null) first = v;
			    else last = v;
			}

			if (first != null && last != null) {
			    change[col] = new Double(100d * (last.doubleValue() - first.doubleValue()) / first.doubleValue());
			}
		    }
		}

		// With page breaks on, even the first patient starts on a new page.
		if (addPageBreaks) document.newPage();

		Chunk dest = new Chunk(" ");
		// A named anchor per patient, using the patient label, so local links can jump to this
		// heading.
		dest.setLocalDestination(Utils.getPatientLabel(m));	
		document.add(dest);

		addLeft(m.get(General.LAST_NAME) + " " + m.get(General.FIRST_NAME) + ",  " + 
			m.get(General.SITE) + 
			", Group " + m.get(Hiv.TREATMENT_GROUP) + 
			", sex= " + m.get(General.SEX) + 
			",  age=" + m.get(General.AGE) + " " + 
			",  status= " + m.get(Hiv.TREATMENT_STATUS) + 
			",  EMR internal ID= " + m.get(General.ID), 
			font14);

		addLeft("Accompangateur= " + m.get(Hiv.ACCOMP_LAST_NAME) + " " + m.get(Hiv.ACCOMP_FIRST_NAME), font14);

		PdfPTable table = new PdfPTable(columns.length);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setHeaderRows(1);
		table.setWidthPercentage(80f);
		table.setWidths(widths);
		
		// create header line
		for (int k=0; k<columns.length; k++) {
		    Paragraph p = new Paragraph(columns[k], bold);
		    table.addCell(p);
		}

		// for each date, create a row
		for (int row=0; row<dates.length; row++) {

		    // set date first
		    Paragraph p = new Paragraph(Utils.toString(dates[row]), tableFont);
		    table.addCell(p);
			
		    // for each column, if we have data here, print data
		    for (int col=1; col<columns.length; col++) {
			if (values[row][col] == null) {
			    // An empty cell prints a dot so gaps between dates stay visible.
			    table.addCell(".");
			} else {
			    p = new Paragraph(values[row][col].value, tableFont);
			    table.addCell(p);
			}
		    }
		}

		// add percent change
		table.addCell(new Paragraph("%change", tableFont));
		for (int col=1; col<columns.length; col++) {
		    // Unchanged or unknown change prints as a dot; negative values already carry their
		    // minus sign.
		    if (change[col] == null || change[col].doubleValue() == 0d) {
			table.addCell(".");
		    } else {
			String c = change[col].doubleValue() > 0d ? "+" : "";
			c += Utils.doubleToString(change[col].doubleValue(), 1) + "%";
			table.addCell(new Paragraph(c, tableFont));
		    }
		}
		addLeft("\n", font12);
		document.add(table);

		List alerts = ExceptionReport.getExceptionsFor(maker, ID);
		if (alerts != null && !alerts.isEmpty()) {
		    addLeft("Alerts", font14);

		    i3 = alerts.iterator();
		    while (i3.hasNext()) {
			EmrException e = (EmrException) i3.next();
			addLeft("    " + e.getType().description, font14);
		    }
		} else {
		    addLeft("There are no EMR alerts for this patient.", font10);
		}

		if (addTopLinks) {
		    Chunk back = new Chunk("[Back to top]");
		    back.setUnderline(new Color(255, 0, 0), 3f, 0f, -5f, 0f, PdfContentByte.LINE_CAP_ROUND);
		    // The link resolves only if the document has a destination named by getTopLabel.
		    back.setLocalGoto(Utils.getTopLabel());
		    addLeft(back, font12);
		    addLeft("\n", font14);
		}
	    }

	} catch (Exception e) {
	    System.out.println("error writing Patient Summary report: " + e);
	    e.printStackTrace();
	}
    }

    /** Assign a row value (0, 1, 2...) for each result, one row per distinct date
	in increasing date order.
	<p> Return, for each row, the date for this row.
    */
    public static Date[] assignRows(List results) {
	// compute an ordered set of dates
	List dateList = new ArrayList();
	Iterator i = results.iterator();
	while (i.hasNext()) {
	    SummaryResult r = (SummaryResult) i.next();
	    // contains uses Date.equals, so only identical instants share a row; the same day at two
	    // times gives two rows.
	    if (!dateList.contains(r.date)) dateList.add(r.date);
	}
	Date[] dates = new Date[dateList.size()];
	int pos = 0;
	i = dateList.iterator();
	while (i.hasNext()) dates[pos++] = (Date) i.next();
	// Ascending order; a null date among the results makes the sort throw.
	Arrays.sort(dates);

	// for each date, assign results to the appropriate row (for a date, an row might not be set for all values - thus empty space)
	int j = dates.length;
	// Each result takes the index of its date in the sorted array; results dated B, A, B give
	// dates [A, B] and rows 1, 0, 1.
	while (j-- > 0) {
	    i = results.iterator();
	    while (i.hasNext()) {
		SummaryResult r = (SummaryResult) i.next();
		if (r.date.equals(dates[j])) r.row = j;
	    }
	}
	return dates;
    }

    public String getName() { return "Patient Summary Report"; }
    public String getFilename() { return "summaries"; }


    /**
     * Writes a one-line PDF to filepath, then starts the reader at the fixed path on it; any
     * failure is only printed.
     */
    public static void summarize(String filepath) {
	try {
	    // A4 with 10-point margins on every side.
	    Document document = new Document(PageSize.A4, 10, 10, 10, 10);
	    PdfWriter.getInstance(document, new FileOutputStream(filepath));
	    document.open();
	    
	    PdfOption.addCentered(document, "Hello PDF", PdfOption.font18);
	    document.close();
	    String[] cmd = {"C:\\Program Files\\Adobe\\Acrobat 5.0\\Reader\\AcroRd32", filepath};
	    
	    System.out.println("Executing: " + cmd[0] + " " + cmd[1]);
	    Runtime runtime = Runtime.getRuntime();
	    runtime.exec(cmd);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
