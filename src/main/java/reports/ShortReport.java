/*
 * Builds the general overview PDF in sections. The first part uses all rows from a "short" report
 * run: a monthly chart, a site table and a treatment table. After a page break the maker is
 * limited to current status. That part adds a sex and age pie chart, a CD4 table for HIV-positive
 * patients and an alert table. The HIV-positive constraint is added just for the CD4 section and
 * is retracted afterwards. Any exception ends the report early and is printed.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.util.List;

import reports.keys.General;

/** not all that short, the basic overview report */
public class ShortReport extends PdfOption {
    
    private Tabulation basicMonth;
    /**
     * Built once per instance and reused on every addToPdf call.
     */
    private Tabulation cd4Tab = GridTabulation.makeCD4Overview();

    /**
     * Plot definition: patients are split by sex and by age ranges [0 15] and (15 1000], each with
     * labels in two languages, and drawn as a pie chart.
     */
    private static String[] sexAgeDef = new String[] {
          "PLOT",
          "SPLIT foo." + General.SEX +
              " WITH_LABELS  M [ masculino ] [ male ]  F [ feminino ] [ female ]",
          "SPLIT foo." + General.AGE + " WITH_LABELED_RANGES [ 0 15 ] [ niño ] [ child ] ( 15 1000 ] [ adulto ] [ adult ]",
          "DISPLAY pie_chart",
          "LABEL title [  ] [ ]"          
    };

    public String getName() { return "Short Report";}
    public String getFilename() { return "short";}
    public void addToPdf(ReportMaker maker, PdfWriter writer) {


        // The monthly tabulation is created before the report type is set and the rows are
        // fetched.
        basicMonth = GridTabulation.makeBasicByMonth(maker);
        maker.setParameter("report_type", "short");
        maker.makeReport();
        List rows = maker.getRows();
        
        try {
            addCentered(maker.getProgramName(), font18);
            addCentered("Short report "+Utils.getDateString(), font18);
            addCentered(maker.getSubtitle(), font14);
            addCentered("", font18);
            
            addLeft("\nNote: The EMR currently does not have complete information on Pediatric or PMTCT patients, nor on all HIV patients in our program that are not currently in ARV groups.", font12); 

            
            addLeft("\n\n        Overview by month", font14);
            basicMonth.compute(rows);
            // Records without an enrollment date are total rows minus those with one; e.g. 120
            // rows with 100 enrolled adds a note about 20.
            int numNotEnrolled = maker.getRows().size() - maker.getNumWithValue(General.ENROLL_DATE); 
            if (numNotEnrolled > 0) {
                addLeft("                  (excluding " + numNotEnrolled + " records that do not have enrollment dates yet.)", font7); 
            }
            java.awt.Image img = basicMonth.toImage();
            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(img, null);
            document.add(image);            

            addLeft("\n\n        Overview by site\n\n", font14);
            Tabulation siteOverview = GridTabulation.makeSiteOverview(rows);
            siteOverview.compute(rows);
            document.add(siteOverview.toPdfTable(maker));

            addLeft("\n", font14);

            Tabulation treatOverview = GridTabulation.makeTreatmentOverview(rows);
            treatOverview.compute(rows);
            document.add(treatOverview.toPdfTable(maker));

            // The rest of the report starts on a new page.
            document.newPage();

            // From here on only current patients are counted, so the rows are fetched again.
            maker.setCurrentStatusConstraint(true);
            maker.makeReport();
            rows = maker.getRows();
            PlotMaker p = new PlotMaker(sexAgeDef);
            java.awt.Image pie = PlotDefs.makeImage(maker, p, 400, 200);
            // When makeImage returns null the whole pie section is skipped, heading included.
            if (pie != null) {
                addLeft("\n\n        Overview by sex and age of current patients\n", font14);
                image = com.lowagie.text.Image.getInstance(pie, null);
                document.add(image);
            } 
            
            addLeft("\n\n        Overview of most recent CD4 results of current HIV+ patients\n\n", font14);
            Constraint hiv = maker.addValueConstraint(General.HIV_POSITIVE_P, General.YES);
            maker.makeReport();
            cd4Tab.compute(rows);
            document.add(cd4Tab.toPdfTable(maker));
            // Retracting the constraint keeps the alert section from being limited to HIV-positive
            // patients.
            maker.retractConstraint(hiv);

            addLeft("\n\n        Overview of alerts for current patients\n\n", font14);
            // The alert tabulation is built from the maker and added without a separate compute
            // call.
            Tabulation alertOverview = GridTabulation.makeAlertOverview(maker);
            document.add(alertOverview.toPdfTable(maker));
        } catch(Exception e) {
            System.out.println("error writing short report: " + e);
            e.printStackTrace();
        }
    }
}
