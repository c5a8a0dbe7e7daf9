package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/** Makes a patient report, with all patients in a tabular format (like a spreadsheet). Assumes that only the ones of interest
are in the rows passed to this class.
*/
public class PatientReport extends PdfOption {
    /**
     * Static, so every instance shares it; it holds the alert key addAlerts is working on, or the
     * last one finished.
     */
    protected static String currentKey = null;

    public String getName() { return "Alert Report"; }
    public String getFilename() { return "alerts"; }

    /** The keys we print in the table.
    */
    private String[] columns = {General.ID, Hiv.TREATMENT_GROUP, 
				General.LAST_NAME, General.FIRST_NAME, 
				General.AGE, General.SEX, Hiv.TREATMENT_STATUS,
				General.ENROLL_DATE,
				Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, 
				Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE,
				Hiv.LAST_ARV_VALUE, "atb_yesno", "comment"};

    /**
     * Relative widths, one per entry in columns; iText requires both arrays to have the same
     * length, 15 here.
     */
    private float[] widths = {0.07f, 0.05f, 0.15f, 0.1f, 0.04f, 0.04f, 0.06f, 0.1f,
			      0.05f, 0.1f, 0.05f, 0.1f,  
			      0.2f, 0.06f, 0.1f};

    /** Keys is a list of alert types; one table is printed for each.
	The headings of columns are the attribute names of the columns. The rows are the patients.
	If siteName is not null, then only data for that site is included.
    */
    public void addAlerts(ReportMaker maker, List keys, String siteName) {
	try {
	    Iterator i = keys.iterator();
	    while (i.hasNext()) {
		String key = (String) i.next();
		currentKey = key;
		String title = siteName == null ? "" : (siteName + ": ");
		addCentered(title + maker.getAttributeName(key) + "\n\n", font14);
		addCentered("Patient Monitoring Report " + Utils.getDateString(), font18);
		addCentered("\n", font14);

		// set this as a parameter, then make the report
		maker.setParameter("alert_type", key);
		maker.makeReport();

		List tags = Utils.toList(columns);

		// create all headings from the attribute names
		List headings = new ArrayList();
		Iterator i2 = tags.iterator();
		while (i2.hasNext()) headings.add(maker.getAttributeName((String) i2.next()));

		List rows = maker.getRows();
		int numColumns = tags.size();
		int numRows = rows.size();

		PdfPTable table = new PdfPTable(numColumns);
		// The heading row repeats at the top of every page the table spans.
		table.setHeaderRows(1);
		table.setWidthPercentage(100f);
		if (widths != null) table.setWidths(widths);

		// set the heading row
		i2 = headings.iterator();
		while (i2.hasNext()) table.addCell(new Paragraph((String) i2.next(), bold));

		// print the rows
		i2 = rows.iterator();
		// A row with no site never matches a given site, because equalsIgnoreCase returns false
		// for null.
		while (i2.hasNext()) {
		    Map m = (Map) i2.next();
		    
		    // ignore if we're printing one site and this is not it
		    if (siteName != null && !siteName.equalsIgnoreCase((String) m.get(General.SITE))) continue;

		    Iterator colItr = tags.iterator();
		    while (colItr.hasNext()) {
			String c = (String) m.get((String) colItr.next());
			table.addCell(new Paragraph(c, font));
		    }
		}

		document.add(table);
		// A page break separates tables, with none after the last.
		if (i.hasNext()) document.newPage();
	    }
	} catch (Exception e) {
	    System.out.println("error writing patient report: " + e);
	    e.printStackTrace();
	}
    }

    public Rectangle getPageSize() {
	// Landscape A4 gives the fifteen columns room.
	return PageSize.A4.rotate();
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
	// This first run feeds the alert overview; addAlerts later reruns the report once per alert
	// type.
	maker.setParameter("report_type", "patient_monitor");
	maker.makeReport();

	try {
	    writer.setPageEvent(new PatEndPage());
	    addCentered(maker.getProgramName(), font18);
	    Calendar cal = new GregorianCalendar();
	    int year = cal.get(Calendar.YEAR);
	    // Calendar months start at zero, hence the plus one.
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    addCentered("Patient Monitoring Report  " + day + "." + month + "." + year, font18);


	    addCentered("\n\n\n", font18);

	    Tabulation alertOverview = GridTabulation.makeAlertOverview(maker);
	    PdfPTable aTable = alertOverview.toPdfTable(maker);
	    aTable.setWidthPercentage(60f);
	    document.add(aTable);


	    List rows = maker.getRows();
	    List keys = maker.getAlertKeys();
	    // Missing-value alert keys follow the ordinary ones, so their tables print last.
	    keys.addAll(maker.getMissingAlertKeys());
	    document.newPage();
	    writer.setPageEvent(new PatEndPage());

	    List siteNames = Utils.copyList(maker.getOutputSiteNames());
	    // With no output sites, one set of tables covers every site.
	    if (siteNames == null || siteNames.isEmpty()) {
		addAlerts(maker, keys, null);
	    } else {
		Iterator siteI = siteNames.iterator();
		while (siteI.hasNext()) {
		    String n = (String) siteI.next();
		    addAlerts(maker, keys, n);
		    if (siteI.hasNext()) document.newPage();
		}
	    }

	} catch (Exception e) {
	    System.out.println("error writing patient report: " + e);
	    e.printStackTrace();
	}
    }
}
