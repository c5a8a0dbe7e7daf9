package reports;

import com.lowagie.text.Rectangle;

/** TempReport's "trac" list of ARV patients, with their regimen at the end of the period. */
public class TracReport extends SubsetReport {
    private TempReport trac = new TempReport();

    public TracReport() {
        trac.type = "trac";
        columns = trac.columns;
        minimalOverview = true;
        sepByGroups = true;
    }

    public String getName() {
        return "Trac Report";
    }

    public String getFilename() {
        return "trac";
    }

    public Rectangle getPageSize() {
        return trac.getPageSize();
    }

    protected void setConstraints(ReportMaker maker) {
        trac.setConstraints(maker);
        title = trac.title;
    }
}
