/*
 * Builds a PDF page of baseline CD4 and weight figures per site for patients on ARVs who are still
 * in the program. It first adds a static constraint on having a last ARV date and a current-status
 * constraint, then runs makeReport, so getRows returns the restricted set. A GridTabulation then
 * crosses one entry per site, plus an All entry, with count, mean and median columns for three
 * patient groups, and with a count and sum of months on ARVs.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.func.Mean;
import reports.func.Median;
import reports.func.Sum;
import reports.keys.General;
import reports.keys.Hiv;

class BaselineReport extends PdfOption {

    BaselineReport() {
        title = "Baseline weight and CD4, per site";
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_DATE, "on Arvs");
        maker.addStaticConstraint(onArvs);

        // Both constraints are registered before makeReport runs; the rows read afterwards are the
        // restricted set.
        maker.setCurrentStatusConstraint(Boolean.TRUE);

        maker.makeReport();

        List rows = maker.getRows();  // already restricted
        try {
            addCentered(title, font18);
            addCentered("Includes patients on ARVs who have not exited the program", font14);
            addCentered("\n", font18);

            Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);

            List siteCons = new ArrayList();
            for (int i = 0; i < sites.length; i++) {
                siteCons.add(sites[i]);  // ok not sure how to do this more elegantly
            }

            NopConstraint total = new NopConstraint("All");
            siteCons.add(total);

            List tabs = new ArrayList();

            // Each measured group uses one constraint three times: renamed for the count column,
            // unchanged for the mean because its own label already reads Mean, and renamed again
            // for the median, paired with a Median function.
            Constraint cd4 = new MultiConstraint(new HasValueConstraint(Hiv.BASELINE_CD4COUNT_VALUE, ""),
                    PeriodReport.ATLEAST6_AT_ARV, "Mean of baseline CD4 at >5 years old");
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(cd4, "Number with baseline CD4 at >5 years old")));
            tabs.add(new ConstraintCollectorFactory(cd4, new Mean(Hiv.BASELINE_CD4COUNT_VALUE)));
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(cd4, "Median of baseline CD4 at >5 years old"),
                    new Median(Hiv.BASELINE_CD4COUNT_VALUE)));

            Constraint weight = new MultiConstraint(new HasValueConstraint(Hiv.BASELINE_WEIGHT_VALUE, ""),
                    PeriodReport.ADULT_AT_ARV, "Mean of baseline weight at >14 years old");
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(weight, "Number with baseline weight at >14 years old")));
            tabs.add(new ConstraintCollectorFactory(weight, new Mean(Hiv.BASELINE_WEIGHT_VALUE)));
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(weight, "Median of baseline weight at >14 years old"),
                    new Median(Hiv.BASELINE_WEIGHT_VALUE)));
            Constraint weightKid = new MultiConstraint(new HasValueConstraint(Hiv.BASELINE_WEIGHT_VALUE, ""),
                    PeriodReport.CHILD_AT_ARV, "Mean of baseline weight at <=14 years old");
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(weightKid, "Number with baseline weight at <=14 years old")));
            tabs.add(new ConstraintCollectorFactory(weightKid, new Mean(Hiv.BASELINE_WEIGHT_VALUE)));
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(weightKid, "Median of baseline weight at <=14 years old"),
                    new Median(Hiv.BASELINE_WEIGHT_VALUE)));

            // Summing months since first ARV over the rows that have a value gives total
            // patient-months on ARVs.
            Constraint sumMonths = new HasValueConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, "Sum of months on ARVs");
            tabs.add(new ConstraintCollectorFactory(new RenameConstraint(sumMonths, "Number on ARVs")));
            tabs.add(new ConstraintCollectorFactory(sumMonths, new Sum(Hiv.MONTHS_SINCE_FIRST_ARV)));

            GridTabulation tab = new GridTabulation(Utils.toConstraintArray(siteCons),
                    Utils.toCollectorFactories(tabs));
            tab.compute(rows);
            // Tallies are switched off, so the grid shows only the site entries, the All entry and
            // the listed columns.
            tab.setTallyCols(false);
            tab.setTallyRows(false);
            document.add(tab.toPdfTable(maker));

        } catch (Exception e) {
            System.out.println("error writing long report: " + e);
            e.printStackTrace();
        }
    }
}
