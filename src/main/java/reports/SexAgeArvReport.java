/*
 * Produces a per-site table of current ARV patients counted by sex and age band. The report maker
 * is first limited to records with a last ARV date and to current status, and its rows are fetched
 * once. There is one table row per site value found in those rows. The columns combine female,
 * male or either sex with child, adult or unknown age, and end with a total. GridTabulation counts
 * the rows into this grid and renders it as a PDF table with column tallies.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

/** Current ARV patients by sex and age, per site */
class SexAgeArvReport extends PdfOption {
    SexAgeArvReport() {
        title = "ARV patients by sex and age, per site";
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        
        Constraint onArvs = new HasValueConstraint(Hiv.LAST_ARV_DATE, "on Arvs");

        // Constraints go on the maker before makeReport, so the fetched rows are already filtered.
        maker.addStaticConstraint(onArvs);
        maker.setCurrentStatusConstraint(true);

        maker.makeReport();
        List rows = maker.getRows();
        
        try {
            Constraint male = new ValueConstraint(General.SEX, General.MALE, "Male");
            Constraint female = new ValueConstraint(General.SEX, General.FEMALE, "Female");
            Constraint unknownSex = new HasValueConstraint(General.SEX, "Unknown sex", false);
            // Age 15 is the cutoff shared by both bands: child covers 0-14 and adult covers 15 and
            // up.
            Constraint adult = Utils.getAdultCutoff(15, "Adult (15+)");
            Constraint child = Utils.getChildCutoff(15, "Child (0-14)");
            Constraint unknownAge = new HasValueConstraint(General.AGE, "Unknown age", false);
        
            addCentered(title, font18);
            addCentered("Includes patients currently on ARVs who have not exited the program", font14);
            addCentered("\n", font18);

            // Row constraints come from the site values present in the fetched rows.
            Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
            
            List columns = new ArrayList();
            columns.add(new MultiConstraint( female, child, "Female, child(0-14 years)"));
            columns.add(new MultiConstraint(male, child, "Male, child (0-14 years)"));
            // Pairing the age band with a no-op constraint makes this the band total for all
            // sexes.
            columns.add(new MultiConstraint(new NopConstraint(""), child, "Total child (0-14 years)"));
            columns.add(new MultiConstraint(female, adult, "Female, adult(>15 years)"));
            columns.add(new MultiConstraint(male, adult, "Male, adult (>15 years)"));
            columns.add(new MultiConstraint(new NopConstraint(""), adult, "Total adult (>15 years)"));
            columns.add(new MultiConstraint(female, unknownAge, "Female, unknown age"));
            columns.add(new MultiConstraint(male, unknownAge, "Male, unknown age"));
            columns.add(new MultiConstraint(new NopConstraint(""), unknownAge, "Total unknown age"));
            // An unrestricted last column counts every row of the site.
            columns.add(new NopConstraint("Total"));
            GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(columns));

            tab.compute(rows);
            // Column tallies are switched on before the table is rendered.
            tab.setTallyCols(true);
            document.add(tab.toPdfTable(maker));
        } catch(Exception e) {
            System.out.println("error writing long report: " + e);
            e.printStackTrace();
        }

    }
}
