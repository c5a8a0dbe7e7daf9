/*
 * Produces a per-site table of current patients in their first six months of ARV or TB treatment,
 * split by sex and four age groups. The maker keeps a record if it has an ARV value and six or
 * fewer months since its first ARV, or a TB regimen and six or fewer months since its first TB. It
 * also applies the current-status flag before fetching the rows. For each age group there are
 * three columns: female, male, and the group itself. With four groups that gives 12 columns, and a
 * Total column follows.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

class SexAgeDetailedArv6MonthReport extends PdfOption {
	SexAgeDetailedArv6MonthReport() {
		title = "WFP: ARV or TB (0-6 months) patients by sex and age, per site";
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {

		Constraint onArvs = new HasValueConstraint(
				Hiv.LAST_ARV_VALUE, "on Arvs");
		Constraint onTB = new HasValueConstraint(
				TB.LAST_TB_REGIMEN_VALUE, "on TB");
		// Null lower bound means no minimum; only the upper bound of 6 months applies.
		Constraint onArvsFirstSix = new DoubleRangeConstraint(
				Hiv.MONTHS_SINCE_FIRST_ARV, null, new Double(6),
				"<6 months");
		Constraint onTBFirstSix = new DoubleRangeConstraint(
				TB.MONTHS_SINCE_FIRST_TB, null, new Double(6), "<6 months");

		// OR of two ANDs: a patient ten months into ARVs but two months into TB still passes
		// through the TB branch.
		maker.addStaticConstraint(new MultiConstraint(
				new MultiConstraint(onArvs, onArvsFirstSix, ""),
				new MultiConstraint(onTB, onTBFirstSix, ""), "",
				MultiConstraint.OR));
		maker.setCurrentStatusConstraint(true);

		maker.makeReport();
		List rows = maker.getRows();

		try {
			Constraint male = new ValueConstraint(General.SEX,
					General.MALE, "Male");
			Constraint female = new ValueConstraint(General.SEX,
					General.FEMALE, "Female");
			Constraint unknownSex = new HasValueConstraint(General.SEX,
					"Unknown sex", false);
			List ageGroups = new ArrayList();
			ageGroups.add(new DoubleRangeConstraint(General.AGE, null,
					new Double(5), "0-5 yrs"));
			// Each lower bound starts .001 above the previous band's upper bound, so an age such
			// as 5 is not counted in two bands.
			ageGroups.add(new DoubleRangeConstraint(General.AGE, new Double(5.001),
					new Double(18), "5-18 yrs"));
			ageGroups.add(new DoubleRangeConstraint(General.AGE, new Double(18.001),
					null, "19+ years"));
			// A false flag on HasValueConstraint makes this column hold patients with no age
			// recorded.
			ageGroups.add(new HasValueConstraint(General.AGE,
					"Unknown age", false));

			addCentered(title, font18);
			addCentered(
					"Includes patients currently on ARVs or TB who have not exited the program",
					font14);
			addCentered("\n", font18);

			Constraint[] sites = GridTabulation.constraintsFromRows(rows,
					General.SITE);

			List columns = new ArrayList();
			// Each group adds female, male, then the unsplit group as its total, in that order.
			for (Iterator i = ageGroups.iterator(); i.hasNext();) {
				Constraint c = (Constraint) i.next();
				columns.add(new MultiConstraint(female, c, "Female "
						+ c.getName()));
				columns.add(new MultiConstraint(male, c, "Male "
						+ c.getName()));
				columns.add(c);
			}
			columns.add(new NopConstraint("Total"));
			GridTabulation tab = new GridTabulation(sites, Utils
					.constraintsToCollectors(columns));

			tab.compute(rows);
			// Column tallies are switched on before the table is rendered.
			tab.setTallyCols(true);
			document.add(tab.toPdfTable(maker));
		} catch (Exception e) {
			System.out.println("error writing long report: " + e);
			e.printStackTrace();
		}

	}
}
