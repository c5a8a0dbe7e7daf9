/*
 * Produces a landscape A4 list of PMTCT patients from the pregnancy report machinery, with its own
 * columns, file name and title. Both constructors turn mycolumns into the report columns and
 * switch off links, group separation and doAll. setConstraints restricts the static rows to
 * patients with a first PMTCT ARV date or meeting the pregnancy and keeper condition, plus an
 * optional caller constraint.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import reports.keys.General;
import reports.keys.Hiv;

/** For a list of pmtct patients. */
public class PMTCTListReport extends PregnancyReport {
    public String getFilename() {
        return "pmtct";
    }

    public String getName() {
        return "PMTCT List Report";
    }

    /**
     * Rows hold two to five entries and are converted by Utils.makeColumns.
     */
    private String mycolumns[][] = {
        {General.SITE_ABBR, "", ".5"},
        {General.ID, "EMR ID", ".9"},
        {General.USER_ID, "patient ID", "1"},
        {General.LAST_NAME, General.FIRST_NAME, "Name", "1.7"},
        {General.AGE, ".55"},
        {General.SEX, ".55"},
        {General.PREG_HISTORY, "Pregnancy History", "2.1"},
        {Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE,
         Hiv.CD4COUNT + "\n(date,\nresult)",
         "1.4"},
        {Hiv.FIRST_PMTCT_ARV_VALUE, Hiv.FIRST_PMTCT_ARV_DATE,
         "first pmtct arvs", "3"},
        {Hiv.LAST_PMTCT_ARV_VALUE, Hiv.LAST_PMTCT_ARV_DATE,
         "last pmtct arvs", "2.80"},
        {Hiv.PMTCT_ONLY_DATE, "PMTCT regimen date", "1.4"},
        {Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, Hiv.FIRST_ARV_DATE,
         "most recent arv(regmien, last change, first start)", "2"},
        {Hiv.TREATMENT_STATUS, "status", "1.8"},
    };

    /**
     * Null unless the one-argument constructor supplied it; when set, setConstraints adds it ahead
     * of the built-in filter.
     */
    private Constraint constraint;
    public void extractParams(ReportMaker maker) {
        super.extractParams(maker);
        // Set after super.extractParams, so the parent's parameter handling cannot turn doAll back
        // on.
        doAll = false;
    }

    public Rectangle getPageSize() {
        // Always returns a rotated A4, as a new rectangle on each call.
        return PageSize.A4.rotate();
    }

    protected void setConstraints(ReportMaker maker) {
        if (constraint != null)
            maker.addStaticConstraint(constraint);
        //             (has first pmtct or (is pregnant and is keeper))
        maker.addStaticConstraint(new MultiConstraint(new HasValueConstraint(Hiv.FIRST_PMTCT_ARV_DATE, ""),
                                                      new MultiConstraint(new HasValueConstraint(General.LAST_PREGNANT_P, ""),
                                                                          new ValueConstraint(IS_KEEPER,
                                                                                              General.YES,
                                                                                              ""), ""), "", MultiConstraint.OR));
    }

    public PMTCTListReport() {
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = false;
        addLinks = false;
        doAll = false;
    }

    public PMTCTListReport(Constraint c) {
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = false;
        addLinks = false;
        doAll = false;
        constraint = c;
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        // Delegates unchanged to the pregnancy report's output.
        super.addToPdf(maker, writer);
    }

}
