/*
 * Builds a PDF page counting ARV patients per site by months since their first ARV. It adds a
 * has-value constraint on the last ARV date and a current-status filter to the maker before
 * makeReport, then tabulates the resulting rows in a grid of site rows against month-range
 * columns, with row and column totals.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

class MonthsOnArvReport extends PdfOption {
	MonthsOnArvReport() {
		title = "ARV patients by number of months on treatment, per site";
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_DATE, "on Arvs");
		maker.addStaticConstraint(onArvs);
		maker.setCurrentStatusConstraint(Boolean.TRUE);
		maker.makeReport();

		List rows = maker.getRows();

		try {
			addCentered(title, font18);
			addCentered("Includes patients on ARVs who have not exited the program", font14);
			// blank para to set off following tables
			addCentered("\n", font18);

			Constraint [] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
			Constraint [] hivStatus = GridTabulation.constraintsFromRows(rows, Hiv.TREATMENT_STATUS);
			List ranges = new ArrayList();
			// Six bands on months since first ARV; the first is given no lower bound and the last
			// no upper bound.
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, null, new Double(3), "<3 months"));
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(3.001), new Double(6), "3-6 months"));
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(6.001), new Double(9), "6-9 months"));
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(9.001), new Double(12), "9-12 months"));
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(12.001), new Double(24), "12-24 months"));
			ranges.add(new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(24.001), null, "> 24 months"));

			GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(ranges));
			tab.compute(rows);
			tab.setTallyCols(true);
			tab.setTallyRows(true);
			document.add(tab.toPdfTable(maker));
		} catch (Exception e) {
			System.out.println("error writing long report: " + e);
			e.printStackTrace();
		}
	}
}
