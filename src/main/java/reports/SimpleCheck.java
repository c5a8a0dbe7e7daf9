/*
 * Configures a subset report named "SimpleCheck" whose heading begins "Patients at ". It shows
 * five fixed patient columns on landscape A4.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import reports.keys.General;
import reports.keys.Hiv;

public class SimpleCheck extends SubsetReport {

    private String[] mycolumns = new String[] {Hiv.TREATMENT_GROUP, General.LAST_NAME, General.FIRST_NAME, Hiv.TREATMENT_STATUS, Hiv.ACCOMPANGATEUR};
    /**
     * A4 rotated gives a landscape page, which leaves room for the five columns.
     */
    public com.lowagie.text.Rectangle getPageSize() {return PageSize.A4.rotate();}

    public SimpleCheck() {
        super("SimpleCheck", "Patients at ");
        columns = Utils.makeColumns(mycolumns, true);
        checkcolumns=true;
    }
    public String getName() { return "SimpleCheck Report";}
    public String getFilename() { return "simple";}

}
