/*
 * Configures the subset listing to print patient identification columns with a blank comment
 * column. The constructor flag either sorts all rows by user ID into one list, or keeps the
 * default order split by groups.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import reports.keys.General;
import reports.keys.Hiv;

public class IdReport extends SubsetReport {

    /**
     * Entries are pairs of a column key or label followed by its relative width.
     */
    private String[] mycolumns = {
        "Green chart ID","1",
        General.USER_ID,"1",
        General.SITE, "1",
        Hiv.TREATMENT_GROUP,"1",

        General.LAST_NAME,"2",
        General.FIRST_NAME,"2",
        Hiv.TREATMENT_STATUS,"1",
        "comment ","2"
    };
    private boolean sortByID;
    
    public IdReport() {
        this(false);
    }

    
    
    public IdReport(boolean sortByID) {
        super("ID Report", "ID: ");
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = false;
        addToc = false;
        addLinks = true;
        this.sortByID = sortByID;
        // This overrides the earlier sepByGroups assignment, so grouping is on exactly when
        // sorting by ID is off.
        sepByGroups = ! sortByID;
    }
    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        // The comparator is installed on the maker before the inherited rendering runs.
        if (sortByID) maker.setComparator(new RowComparator(General.USER_ID));
        super.addToPdf(maker, writer);
    }
    public String getName() { return "ID Report"; }
    public String getFilename() { return sortByID ? "id-by-id" : "id-by-group"; }
}
