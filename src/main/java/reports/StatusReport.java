/*
 * Tabulates patients who ever started ARVs as a grid, with one row per site found in the data and
 * one column per treatment status found. Each site row also applies the optional constructor
 * constraint. Both rows and columns are tallied.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class StatusReport extends PdfOption {

	private Constraint constraint;

	public StatusReport(Constraint constraint) {
		super();
		title = "ARV patients by status, per site";
		this.constraint = constraint;
	}

	public StatusReport() {
		this(null);
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
                maker.makeReport();
		List rows = maker.getRows();
		try {
		addCentered(title, font18);
		addCentered("Includes patients who ever started ARVs", font14);
		// Without an extra constraint, only the "ever started ARVs" line is shown.
		if (constraint != null) addCentered("and " + constraint.getName(), font14);
		addCentered("\n", font18);

		Constraint onArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");
		Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
		Constraint[] sitesOnArvs = new Constraint[sites.length];
		// A null constraint becomes a no-op, so MultiConstraint always gets three parts.
		if (constraint == null) constraint = new NopConstraint("");
		for (int i=sites.length; i-->0;) {
			// Each row keeps its site's name as its label.
			sitesOnArvs[i] = new MultiConstraint(sites[i], onArvs, constraint, sites[i].getName());
		}
		Constraint[] statuses = GridTabulation.constraintsFromRows(rows, Hiv.TREATMENT_STATUS);
		GridTabulation tab = new GridTabulation(sitesOnArvs, Utils.toCollectors(statuses));
		tab.compute(rows);
		tab.setTallyCols(true);
		tab.setTallyRows(true);
		document.add(tab.toPdfTable(maker));
		}
		catch (Exception e) {
			System.out.println("error writing long report: " + e);
			e.printStackTrace();
		}
	}
}
