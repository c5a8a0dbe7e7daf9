package reports;

/** The list of the women whose pregnancy is current. */
public class PregnancyListReport extends PregnancyReport {

    public PregnancyListReport() {
        super(false);
    }

    public String getName() {
        return "Pregnancy List Report";
    }

    public String getFilename() {
        return "pregnancylist";
    }
}
