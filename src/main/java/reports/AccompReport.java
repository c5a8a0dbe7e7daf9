/*
 * Draws a PDF page that counts accompagnateurs by the month of their earliest patient enrollment,
 * both overall and by site. addToPdf collapses the maker's rows into one row per agent label,
 * holding the earliest parseable enrollment date and the site of that patient. It then turns the
 * dates back into strings and passes the rows to a monthly chart and to a site-by-month table.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class AccompReport extends PdfOption {

    public String getName() { return "Accomp Report"; }
    public String getFilename() { return "accomp"; }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
	maker.makeReport();

	List accompRows = new ArrayList();
	Map accompIndex = new HashMap();

	Iterator i = maker.getRows().iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    String name = Utils.getAgentLabel(m);

	    // Rows with the same agent label share one accompRow, so each agent is counted once
	    // whatever their number of patients.
	    Map accompRow = (Map) accompIndex.get(name);
	    if (accompRow == null) {
		accompRow = new HashMap();
		accompRow.put(General.NAME, name);
		accompIndex.put(name, accompRow);
	    }

	    // keep the earliest enrollment date per accompagnateur
	    Date patientDate = Utils.stringToDate((String) m.get(General.ENROLL_DATE));
	    if (patientDate != null) {
		Date accompDate = (Date) accompRow.get(General.ENROLL_DATE);
		if (accompDate == null || patientDate.before(accompDate)) {
		    accompRow.put(General.ENROLL_DATE, patientDate);
		    // The site always follows the earliest date, so an agent is counted under the site of
		    // their first enrolled patient.
		    accompRow.put(General.SITE, m.get(General.SITE));
		}
	    }
	}

	i = accompIndex.keySet().iterator();
	while (i.hasNext())
	    accompRows.add(accompIndex.get(i.next()));

	// Dates stay Date objects while they are compared, then are written back as strings; agents
	// with no parseable date have no ENROLL_DATE at all.
	i = accompRows.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    Date d = (Date) m.get(General.ENROLL_DATE);
	    if (d != null)
		m.put(General.ENROLL_DATE, Utils.toString(d));
	}

	try {
	    addCentered(maker.getProgramName(), font18);
	    addCentered("Accompangateur report " + Utils.getDateString(), font18);
	    addCentered(maker.getSubtitle(), font14);
	    addCentered("", font18);

	    GridTabulation byMonth = GridTabulation.makeBasicByMonth(maker, Utils.getToday(), 10,
								     General.ENROLL_DATE, "Number accompangateurs");
	    // The chart counts agent rows, not patients.
	    byMonth.compute(accompRows);
	    		
	    java.awt.Image awt = byMonth.toImage();
	    com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(awt,null);
	    document.add(image);

	    addCentered("\nBy site\n\n", font18);

	    GridTabulation siteMonthly = GridTabulation.makeSiteMonthly(maker, 10,
									General.ENROLL_DATE, false, true, false);
	    siteMonthly.compute(accompRows);
	    document.add(siteMonthly.toPdfTable(maker));
	}
	catch (Exception e) {
	    System.out.println("error writing accomp report: " + e);
	    e.printStackTrace();
	}
    }
}
