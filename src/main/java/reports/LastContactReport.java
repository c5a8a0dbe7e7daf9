/*
 * Writes a two-table section to the shared PDF document. The first table counts patients who have
 * started ARVs by site against treatment status. The second counts current patients by site
 * against months since last contact. Each table is a GridTabulation computed over the rows of a
 * fresh maker run, with row and column totals switched on.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class LastContactReport extends PdfOption {

	public LastContactReport () {
		title = "Followup with ARV patients"; 
	}
	
	public String getName () {
		return "Last Contact Report";
	}
	
	public String getFilename () {
		return "last.contact";
	}

	
	public void addToPdf(ReportMaker maker, PdfWriter writer) {

		// The maker is restricted to rows with a first ARV date before the first report run.
		Constraint startedArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "stated Arvs");
		maker.addStaticConstraint(startedArvs);
		maker.makeReport();
		List rows = maker.getRows();
		try { 
			addCentered(title, font18);
			addCentered("\n", font18);
			addCentered("Status of patients who have started ARVs", font14);
			addCentered("Includes patients who have started ARVs", font12);
			addCentered("\n", font12);

			Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
			Constraint[] statuses = GridTabulation.constraintsFromRows(rows, Hiv.TREATMENT_STATUS);
			GridTabulation tab = new GridTabulation(sites, Utils.toCollectors(statuses));
			tab.compute(rows);
			tab.setTallyCols(true);
			tab.setTallyRows(true);
			document.add(tab.toPdfTable(maker));
			addCentered("\nMonths since last contact with patient", font14);
			addCentered("Contact= new weight, new cd4, or med change.", font12);
			addCentered("Includes patients who started ARVs who have not exited the program", font12);
			addCentered("\n", font12);
			// The second table needs a new run after switching on the current-status filter, and
			// the rows variable is reassigned so the first table's rows are not reused.
			maker.setCurrentStatusConstraint(Boolean.TRUE);
			maker.makeReport();
			rows = maker.getRows();
			List ranges = new ArrayList();
			// Each column is a DoubleRangeConstraint on months since contact; a null bound leaves
			// that end open, so the first and last columns catch everything below about one month
			// and above twelve.
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, null, new Double(1.001), "<1 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(1.001), new Double(2.0), "1-2 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(2.001), new Double(3.0), "2-3 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(3.001), new Double(4.0), "3-4 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(4.001), new Double(6.0), "4-6 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(6.001), new Double(9.0), "6-9 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(9.001), new Double(12.0), "9-12 months"));
			ranges.add(new DoubleRangeConstraint(General.MONTHS_SINCE_LAST_CONTACT, new Double(12.001), null, "> 12 months"));
			// The last column uses a HasValueConstraint with a false flag and is labelled for
			// patients with no contact recorded.
			ranges.add(new HasValueConstraint(General.MONTHS_SINCE_LAST_CONTACT, "no contact in emr", false));
			GridTabulation ltab = new GridTabulation(sites, Utils.constraintsToCollectors(ranges));
			ltab.compute(rows);
			ltab.setTallyCols(true);
			ltab.setTallyRows(true);
			document.add(ltab.toPdfTable(maker));
		}  catch (Exception e) {
			System.out.println("error writing long report: " + e);
			e.printStackTrace();
		}
	}
	
}
