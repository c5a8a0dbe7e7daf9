/*
 * Renders two PDF tables of ARV patients per site: one groups them by continuous months on
 * treatment and the other by months since their first ARV. The maker is narrowed once, to patients
 * with a first ARV date, and its rows feed both tables. The site row constraints are derived from
 * those rows and shared by both tables. Each column has only a lower bound, so the columns are
 * cumulative rather than disjoint.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class ContinuousTreatmentReport extends PdfOption {
	public ContinuousTreatmentReport() {
		title = "ARV patients by number of days until first break in regimen (if any), per site";
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		// The static constraint must be added before makeReport so that the rows fetched next hold
		// only patients with a first ARV date.
		Constraint c = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "started Arvs");
		maker.addStaticConstraint(c);
		maker.makeReport();
		List rows = maker.getRows();

		try {
			addCentered(title, font18);
			addCentered("Includes patients who started ARVs", font14);
			addCentered("\n", font18);

			Constraint cons[] =
				GridTabulation.constraintsFromRows(rows, General.SITE);
			Constraint[] treatmentStatuses =
			GridTabulation.constraintsFromRows(rows, Hiv.TREATMENT_STATUS);
			
			List ls = new ArrayList();
			// Each threshold has a lower bound and a null upper bound, so a patient with 7
			// continuous months is counted under 1, 3 and 6 months but not under 1 or 2 years.
			ls.add(new DoubleRangeConstraint(
					Hiv.CONT_MONTHS_ON_TREATMENT, new Double(1), null, "at least 1 month"));
			ls.add(new DoubleRangeConstraint(
					Hiv.CONT_MONTHS_ON_TREATMENT, new Double(3), null, "at least 3 months"));
			ls.add(new DoubleRangeConstraint(
					Hiv.CONT_MONTHS_ON_TREATMENT, new Double(6), null, "at least 6 months"));
			ls.add(new DoubleRangeConstraint(
					Hiv.CONT_MONTHS_ON_TREATMENT, new Double(12), null, "at least 1 year"));
			ls.add(new DoubleRangeConstraint(
					Hiv.CONT_MONTHS_ON_TREATMENT, new Double(24), null, "at least 2 year"));

			GridTabulation tab =
				new GridTabulation(
					cons,
					Utils.constraintsToCollectors(ls));

			tab.compute(rows);
			// Only column totals are tallied; a row sum would add the same patient once per
			// overlapping column.
			tab.setTallyCols(true);
			tab.setTallyRows(false);
			document.add(tab.toPdfTable(maker));
			
			
			ls = new ArrayList();
			addCentered("ARV patients by number of days since first ARV", font18);
			addCentered("Includes patients who started ARVs", font14);
			addCentered("\n", font12);

			ls.add(new DoubleRangeConstraint(
					Hiv.MONTHS_SINCE_FIRST_ARV, new Double(1), null, "at least 1 month"));
			ls.add(new DoubleRangeConstraint(
					Hiv.MONTHS_SINCE_FIRST_ARV, new Double(3), null, "at least 3 months"));
			ls.add(new DoubleRangeConstraint(
					Hiv.MONTHS_SINCE_FIRST_ARV, new Double(6), null, "at least 6 months"));
			ls.add(new DoubleRangeConstraint(
					Hiv.MONTHS_SINCE_FIRST_ARV, new Double(12), null, "at least 1 year"));
			ls.add(new DoubleRangeConstraint(
					Hiv.MONTHS_SINCE_FIRST_ARV, new Double(24), null, "at least 2 year"));

			// Reuses the site constraints and rows of the first table; only the measured key
			// changes, to months since the first ARV.
			GridTabulation totab =
				new GridTabulation(
					cons,
					Utils.constraintsToCollectors(ls));

			totab.compute(rows);
			totab.setTallyCols(true);
			totab.setTallyRows(false);
			document.add(totab.toPdfTable(maker));

		} catch (Exception ex) {
			// Any failure is printed and swallowed, so tables already added stay in the document
			// and the caller sees no exception.
			System.out.println("error writing long report: " + ex);
			ex.printStackTrace();
		}
	}

}
