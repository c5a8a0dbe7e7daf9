package reports;

import java.util.Iterator;
import java.util.List;

/**
 * The default label is Communes.
 */
public class SiteNamesGrid implements TextMaker {
    private String label;
    public SiteNamesGrid() {
        this("Communes");
    }
    public SiteNamesGrid(String label) {
        this.label = label;
    }

    /** Makes the label followed by a comma-separated list of the output site names */
    public String makeText(ReportMaker maker) {
        // An empty site list gives just the label followed by a colon.
        List siteNames = maker.getOutputSiteNames();
        String s = label + ":";
        for (Iterator i = siteNames.iterator(); i.hasNext();) {
            s += i.next();
            if (i.hasNext()) {
                s += ", ";
            }
        }
        return s;
    }

}
