/*
 * Renders a one-column table of patients by current ARV regimen, optionally for one site, with one
 * row per distinct last-regimen value. A null site covers all sites and leaves the title without a
 * suffix. The report maker is shared state: its static constraints are cleared and rebuilt, and
 * makeReport runs again after each change before rows are read.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.Date;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

class CurrentRegimenReport extends PdfOption {
	private String site;
	public CurrentRegimenReport(String site) {
		this.site = site;
		title = "Current ARV regimens";

		if (site != null) {
			title = title + " for " + site;
		}
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		try {
			addCentered(title, font18);
			addCentered("\n", font18);

			Date d0 = Utils.addMonths(Utils.getFirstOfMonth(), -7);
			Date dates[] = Utils.makeDateArray(d0, 9, 1);
			Constraint[] cons =
				GridTabulation.makeConstraints(
					new NopConstraint(""),
					Hiv.FIRST_ARV_DATE,
					new Integer(DateConstraint.AFTER_INCLUSIVE),
					new Integer(DateConstraint.BEFORE_EXCLUSIVE),
					dates);
			Utils.toCollectors(cons);

			Constraint onArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");
			// Matches rows whose site equals the constructor's site; it is added only when site is
			// non-null.
			Constraint atSite = new ValueConstraint(General.SITE, site, site);

			maker.clearConstraints();
			maker.addStaticConstraint(onArvs);
			if (site != null) {
				maker.addStaticConstraint(atSite);
			}
			maker.makeReport();
			List ls = maker.getRows();
			GridTabulation.constraintsFromRows(ls, Hiv.FIRST_ARV_VALUE);

			// Clearing drops the earlier first-ARV constraint, so the table rows are filtered by
			// the current-regimen constraint and the optional site alone.
			maker.clearConstraints();
			if (site != null) {
				maker.addStaticConstraint(atSite);
			}
			maker.makeReport();

			Constraint onCurrentArvs = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on Arvs");
			maker.addStaticConstraint(onCurrentArvs);

			maker.makeReport();
			ls = maker.getRows();
			// One row constraint is made per distinct last-regimen value in the rows, and each is
			// counted through a single column applying the same current-regimen constraint.
			Constraint cons2[] = 
				GridTabulation.constraintsFromRows(ls, Hiv.LAST_ARV_VALUE);
			CollectorFactory[] colls2 =
				new CollectorFactory[1];

			colls2[0] =
				new ConstraintCollectorFactory(onCurrentArvs);

			GridTabulation tab2 =
				new GridTabulation(
					cons2,
					colls2);

			maker.makeReport();
			ls = maker.getRows();
			tab2.compute(ls);

			document.add(tab2.toPdfTable(maker));

		} catch (Exception ex) {
			System.out.println("error writing long report: " + ex);
			ex.printStackTrace();
		}
	}
}
