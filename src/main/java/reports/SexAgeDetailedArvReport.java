/*
 * Produces a per-site table of current ARV patients by sex and five age groups. The maker is
 * limited to records with a last ARV date and current status before the rows are fetched. Rows
 * come from the site values in those rows. Columns run in triples of female, male and group total
 * for each age group, which gives 15 columns, plus an overall Total. The grid is computed over the
 * rows and added to the document as a PDF table with column tallies.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

class SexAgeDetailedArvReport extends PdfOption {
    SexAgeDetailedArvReport() {
        title = "ARV patients by sex and age(detailed), per site";
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        
        Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_DATE, "on Arvs");

        // The filter must be in place before makeReport so only ARV patients are tabulated.
        maker.addStaticConstraint(onArvs);
        maker.setCurrentStatusConstraint(true);

        maker.makeReport();
        List rows = maker.getRows();
        
        try {
            Constraint male = new ValueConstraint(General.SEX, General.MALE, "Male");
            Constraint female = new ValueConstraint(General.SEX, General.FEMALE, "Female");
            Constraint unknownSex = new HasValueConstraint(General.SEX, "Unknown sex", false);
            List ageGroups = new ArrayList();
            ageGroups.add(new DoubleRangeConstraint(General.AGE, null, new Double(5), "0-5 yrs"));
            // Lower bounds sit .001 above the prior upper bound so that ages 5, 12 and 19 each
            // fall in just one band.
            ageGroups.add(new DoubleRangeConstraint(General.AGE, new Double(5.001), new Double(12), "5-12 yrs"));
            ageGroups.add(new DoubleRangeConstraint(General.AGE, new Double(12.001), new Double(19), "12-19 yrs"));
            ageGroups.add(new DoubleRangeConstraint(General.AGE, new Double(19.001), null, "19+ years"));
            // This group holds records with no age value, so patients without an age are still
            // counted.
            ageGroups.add(new HasValueConstraint(General.AGE, "Unknown age", false));
        
            addCentered(title, font18);
            addCentered("Includes patients currently on ARVs who have not exited the program", font14);
            addCentered("\n", font18);

            Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
            
            List columns = new ArrayList();
            // Every age group yields three columns in a fixed order, and the table headers follow
            // that order.
            for (Iterator i = ageGroups.iterator(); i.hasNext();) {
                Constraint c = (Constraint)i.next();
                columns.add(new MultiConstraint(female, c, "Female " + c.getName()));
                columns.add(new MultiConstraint(male, c, "Male " + c.getName()));
                columns.add(c);
            }
            columns.add(new NopConstraint("Total"));
            GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(columns));

            // The counts are computed first, then column tallies are switched on and the table is
            // rendered.
            tab.compute(rows);
            tab.setTallyCols(true);
            document.add(tab.toPdfTable(maker));
        } catch(Exception e) {
            System.out.println("error writing long report: " + e);
            e.printStackTrace();
        }

    }
}
