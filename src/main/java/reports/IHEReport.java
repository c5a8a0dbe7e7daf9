/*
 * Produces IHE reports for a reporting period, one PDF and one Excel file for all sites together
 * and then a pair for each output site. toPdf builds a shared list of specs: a CDV overview, one
 * care and ART table spanning the whole period, and one care and ART table per sub-period. makeIHE
 * then renders that same list under a different site constraint each time.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;

public class IHEReport extends PeriodReport {
    public String getName() { return "IHE Report"; }
    public String getFilename() { return "ihe"; }
    public IHEReport() {
        // The default period applies when setDates does not take an explicit start and end.
        defaultStartPeriod = Utils.stringToDate("2005-10-01");
        defaultEndPeriod = Utils.stringToDate("2006-09-30");

    }
    public IHEReport(Date start, Date end) {
        super(start,end);
        defaultStartPeriod = Utils.stringToDate("2005-10-01");
        defaultEndPeriod = Utils.stringToDate("2006-09-30");
    }
    public String toPdf(ReportMaker maker, String directory) {

        setDates(maker); // sets startPeriod and endPeriod
        maker.clearConstraints();
        maker.makeReport();

        PepfarTables.preprocess(maker);
        // dates holds numMonths+1 boundary dates starting at startPeriod. Each consecutive pair
        // bounds one sub-period, which ends on the day before the next boundary.
        int numMonths = Utils.numMonthsBetween(startPeriod, endPeriod) + 1;

        List specs = new ArrayList();

        // add specs for overview with CDV
        Date[] dates = Utils.makeDateArray(startPeriod,numMonths+1,1);
        specs.add(new ReportSpec(PepfarTables.cdvMarch06Elements(maker,dates),"CDV") );
        // The whole-period table ends on the day before the final boundary, matching the end of
        // the last sub-period.
        Date last = Utils.addDays(dates[dates.length-1] , -1);
        specs.add(PepfarTables.careARTMarch06ElementsQ1(maker, dates[0], last));

        // add specs for each time period
        for (int i = 0; i < dates.length-1; i++) {
            Date end = Utils.addDays(dates[i+1], -1);
            specs.add(PepfarTables.careARTMarch06ElementsQ1(maker, dates[i], end));
        }

        maker.makeReport(); // to reset the site names
        // The site names are copied so that iteration does not depend on what getOutputSiteNames
        // returns after makeIHE re-runs the report under site constraints.
        List siteNames = Utils.copyList(maker.getOutputSiteNames());

        System.out.println("starting IHE all");
        makeIHE(maker, directory, specs, null);

        for (Iterator i = siteNames.iterator(); i.hasNext(); ) {

            String site = (String)i.next();

            System.out.println("starting IHE " + site);
            makeIHE(maker, directory, specs, site);
        }
            return null;
    }


    /**
     * A null site means all sites with no constraint; a non-empty site restricts rows by
     * General.SITE. Constraints are cleared first so the previous site's filter does not carry
     * over.
     */
    private static void makeIHE(ReportMaker maker, String directory, List specs, String site) {

        String sTag = (site == null) ? "all" : site;
        String filestart = "IHE." + sTag;
        maker.clearConstraints();
        if (Utils.hasValue(site))
            {
                maker.addValueConstraint(General.SITE, site);
            }
        maker.makeReport(); // to reset the constraints
        // always make pdf
        String filename = filestart + ".pdf";

        System.out.println("IHE about to make pdf " + filename);
        PdfOption.specsToPdf(maker, specs, directory + filename, false);
        // Only the all-sites PDF is opened for viewing; per-site files are just written.
        if (site == null)
            {
                Utils.openPDF(directory + filename);
            }
        filename = filestart + ".xls";
        System.out.println("IHE about to make excel");
        ExcelReport.specsToExcel(maker, specs, directory, filename);
    }
}
