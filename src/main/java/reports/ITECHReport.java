/*
 * Writes two ITECH PDFs for the period, an "ever" pass (j == 0) and a "current" pass (j == 1),
 * where the pass is passed to itechMarch06Spec as its boolean. Each PDF holds an all-sites spec
 * titled "ITECH all sites", one spec per output site, and a closing spec titled "all sites". The
 * file is named from the pass and Utils.filenameSuffix(maker).
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ITECHReport extends PeriodReport {
    public String getName() { return "ITECH Report"; }
    public String getFilename() { return "itech"; }
    public ITECHReport() { }
    public ITECHReport(Date start, Date end) {
        super(start, end);
    }

    public String toPdf(ReportMaker maker, String directory) {
        setDates(maker);
        maker.clearConstraints();
        maker.makeReport();
        PepfarTables.preprocess(maker);

        int numMonths = Utils.numMonthsBetween(startPeriod, endPeriod) + 1;
        // The same boundary array, numMonths+1 dates from startPeriod, is shared by every spec in
        // both passes.
        Date[] dates = Utils.makeDateArray(startPeriod,numMonths+1,1);

        for (int j = 0; j < 2; j++)
        {
        List specs = new ArrayList();

        // The report is rebuilt at the start of each pass before the site names are read and
        // copied.
        maker.makeReport(); // to reset the site names
        List siteNames = Utils.copyList(maker.getOutputSiteNames());

        specs.add(PepfarTables.itechMarch06Spec(maker, dates, null, "ITECH all sites", j == 0));

        String filestart = "ITECH.";
        if (j == 0) filestart += "ever.";
        else filestart += "current.";

        String filesuffix = Utils.filenameSuffix(maker);

        int count = 0;
       for (Iterator i = siteNames.iterator(); i.hasNext(); ) {
          String site = (String)i.next();
          ReportSpec spec = PepfarTables.itechMarch06Spec(maker, dates, site, null, j == 0);
          String filename = filestart + site + "." + filesuffix + ".pdf";
          specs.add(spec);
      }

        // Add a grouping 'all'
        Utils.makeDateArray(startPeriod, numMonths + 1, 1);
        specs.add(PepfarTables.itechMarch06Spec(maker, dates, null, "all sites", j == 0));
        String filename = filestart + filesuffix + ".pdf";
        PdfOption.specsToPdf(maker, specs, directory + filename, false);
        }
        return null;
    }
}
