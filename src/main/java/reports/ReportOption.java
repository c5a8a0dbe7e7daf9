package reports;

/** A report that the ReportMaker can generate: ReportMaker.generateReport picks
    the option whose name matches the report_type parameter.
*/
public abstract class ReportOption {
    public abstract boolean canPdf();
    public abstract boolean canShow();
    public abstract boolean canPrint();
    public abstract boolean canExcel();

    /** Writes the report into the directory and returns the name of the file written. */
    public abstract String generateReport(ReportMaker maker, String directory);

    /** The report_type that selects this report; the class name unless overridden. */
    public String getName() {
        return getClass().getSimpleName();
    }
}
