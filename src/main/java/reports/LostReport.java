/*
 * Lists current ARV patients who may be lost to follow-up, meaning either no recorded contact or a
 * last contact older than three months. The listing itself is done by SubsetReport using the
 * column layout below, split by groups and with links. makeSiteOverview supplies a summary grid of
 * sites against months since last contact. seeTrends is a separate console diagnostic that prints
 * loss rates by month on ARVs and then ends the process.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class LostReport extends SubsetReport {

	//patient information
	private String[][] mycolumns = {
			{General.SITE_ABBR, Hiv.TREATMENT_GROUP, "", ".4"}
			,{General.LAST_NAME, General.FIRST_NAME, "Name", "2" }
			,{General.AGE, ".6"}
			,{General.SEX, ".6"}
			,{Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, Hiv.WEIGHT+"\n(date,\nkgs)", "1.3"}
			,{Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT+"\n(date,\nresult)", "1.3"}
			,{Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV, "3"}
			,{Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "1.2"}
			,{"Comment", "2.5"}
	};
	
	public String getName () {
		return "Lost Report";
	}
	
	public String getFilename () {
		return "potentially.lost";
	}

	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}

	protected void setConstraints(ReportMaker maker) {
		List list = new ArrayList();
		list.add(maker.isCurrent);
		list.add(new HasValueConstraint(Hiv.FIRST_ARV_DATE, "started arvs"));
		// The cutoff is three months before today, so a patient last seen four months ago passes
		// and one seen two months ago does not.
		Date cutOff = Utils.addMonths(Utils.getToday(), -3);
		// The OR lets through patients with no last contact date as well as those whose last
		// contact is strictly before the cutoff.
		list.add(new MultiConstraint(
					new HasValueConstraint(General.LAST_CONTACT_DATE, "no contact", false)
					, new DateConstraint(General.LAST_CONTACT_DATE, DateConstraint.BEFORE_EXCLUSIVE, cutOff, "")
					, "recent contact or no contact", MultiConstraint.OR));
		// All three conditions go into one MultiConstraint that is added as a single static
		// filter.
		maker.addStaticConstraint(new MultiConstraint(list, "potentially lost"));
	}
	
	public LostReport () {
		// The column layout is rebuilt from mycolumns each time a report object is created.
		columns = Utils.makeColumns(mycolumns);
		minimalOverview = true;
		sepByGroups = true;
		addPageBreaks = false;
		addLinks = true;
	}
	
	
	protected Tabulation makeSiteOverview (ReportMaker maker, List rows) {
		addCentered("Months since last contact with patient", font18);
		addCentered("Contact= new weight, new cd4, or med change.", font14);
		addCentered("Includes patients on ARVs who have not exited the program", font14);
		addCentered("\n", font18);
		Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
		Constraint[] statuses = GridTabulation.constraintsFromRows(rows, Hiv.TREATMENT_STATUS);
		List ranges = new ArrayList();
		// Columns are month ranges with open ends on the first and last; a patient 2.5 months
		// since contact falls in the "2-3 months" column.
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, null, new Double(1), "<1 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(1.001), new Double(2.0), "1-2 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(2.001), new Double(3.0), "2-3 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(3.001), new Double(4.0), "3-4 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(4.001), new Double(6.0), "4-6 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(6.001), new Double(9.0), "6-9 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(9.001), new Double(12.0), "9-12 months"));
		ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(12.001), null, "> 12 months"));
		GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(ranges));
		tab.compute(rows);
		tab.setTallyCols(true);
		tab.setTallyRows(true);
		return tab;
	}
	
	public void seeTrends(ReportMaker maker) {
		System.out.println("CHECKING LOST TO FOLLOWUP BY MONTH");
		// Counts are indexed by whole months since first ARV, from 0 to 99.
		double months[] = new double[100];
		double losts[] = new double[100];
		System.out.println("Excluding Rukira");
		// One site is left out by negating a value match on the site column before the report
		// runs.
		maker.addStaticConstraint(new NegConstraint(new ValueConstraint(
				General.SITE, "Rukira", "")
			, ""));
		maker.makeReport();
		Iterator i = maker.getRows().iterator();
		while (i.hasNext()) {
			Map m = (Map) i.next();
			Double d = Utils.stringToDouble((String) m.get(General.MONTHS_SINCE_LAST_CONTACT));
			Double marv = Utils.stringToDouble((String) m.get(Hiv.MONTHS_SINCE_FIRST_ARV));
			if ((d != null) && (marv != null)) {
				// A patient counts as lost when more than three months have passed since last
				// contact.
				boolean lost = d.doubleValue() > 3.0;
				// The cast truncates, so 9.8 months on ARVs is counted in month 9, and values
				// outside 0 to 99 are left out of the counts.
				int mon = (int) marv.doubleValue();
				if ((mon >= 0) && (mon < months.length)) {
					months[mon]++;
					if (lost) {
						losts[mon]++;
					}
				}
				// Lost patients in month 9 are also printed one by one with their ARV start and
				// last contact dates.
				if ((mon == 9) && lost) {
					System.out.println(Utils.identify(m, true, true) + " start= " + m.get(Hiv.FIRST_ARV_DATE) + ", last contact= " + m.get(General.LAST_CONTACT_DATE));
				}
			}
		}
		for (int monthIndex = 0; monthIndex < months.length; monthIndex++) {
			if (months[monthIndex] > 0) {
				// Only months with patients are printed; 4 patients with 1 lost in month 2 prints
				// "2 : 1.0/4.0= 0.25".
				System.out.println(monthIndex + " : " + losts[monthIndex] + "/" + months[monthIndex] + "= " + (losts[monthIndex] / months[monthIndex]));
			}
		}
		
	    // The JVM exits here, so nothing runs after seeTrends.
	    System.exit(0);
	}
	
	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		// Rendering is left entirely to SubsetReport.
		super.addToPdf(maker, writer);
	}
	
}
