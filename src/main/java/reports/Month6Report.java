/*
 * Defines a consult report split into page sets by group constraint (sepByGroups), printed on
 * landscape A4, with name, last ARV value, first ARV date and five lab result columns.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import reports.keys.General;
import reports.keys.Hiv;

public class Month6Report extends ConsultReport {

    private String [][] mycolumns = {
		{General.LAST_NAME, General.FIRST_NAME, "Nom\nPrénom", "2"},
		{Hiv.LAST_ARV_VALUE, "ARV Régime", "3"},
		{Hiv.FIRST_ARV_DATE, "Date de début ARVs", "1.5"},
		{"CD4", "1.0"},
		{"SGPT", "1.0"},
		{"SGOT", "1.0"},
		{"Urée", "1.0"},
		{"Créatinine", "1.0"}
    };


    /**
     * The page heading is the group's name followed by a fixed second line.
     */
    protected String getPageTitle(Constraint group) {
	return group.getName() + "\nRésultats de contrôle après 6 mois";
    }


    public Month6Report() {
	columns = Utils.makeColumns(mycolumns);
	sepByGroups = true;
    }

    public Rectangle getPageSize() {
	return PageSize.A4.rotate();
    }

    public String getName() {
	return "Month6 Report";
    }
    public String getFilename() {
	return "month6report";
    }
}
