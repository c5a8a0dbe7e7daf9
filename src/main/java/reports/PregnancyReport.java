/*
 * Builds the pregnancy list as a SubsetReport. init registers a PregnancyHistoryConcept, runs the
 * maker once so the rows exist, and then has markKeepers write IS_KEEPER on each static row before
 * handing over to the base init. The doAll flag, fixed at construction, chooses both the file name
 * and the filter in setConstraints. When doAll is false, that filter relies on the mark that
 * markKeepers has already written.
 */
package reports;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/** Lists the women who have been pregnant, one section per site and group:
    every one of them when doAll is set, else only those whose pregnancy is current. */
public class PregnancyReport extends SubsetReport {
    /** set to yes on the rows whose pregnancy is current */
    static String IS_KEEPER = General.checkKey("pregkeeper");

    /**
     * Defaults to every woman ever pregnant; the one-argument constructor overrides it after the
     * no-argument one has set the columns and flags.
     */
    boolean doAll = true;

    /**
     * Column layout handed to Utils.makeColumns in the constructor; the last string of each row is
     * a number, and the AGE row carries no heading.
     */
    private String mycolumns[][] = {
        {General.SITE_ABBR, Hiv.TREATMENT_GROUP, "", "1"},
        {General.LAST_NAME, General.FIRST_NAME, "Name", "2"},
        {General.AGE, ".6"},
        {General.PREG_HISTORY, "Pregnancy History", "2.5"},
        {General.LAST_EXPECTED_DEL_VALUE, "expected delivery", "1.3"},
        {Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE,
         Hiv.CD4COUNT + "\n(date,\nresult)", "1.3"},
        {Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV, "2.5"},
        {Hiv.TREATMENT_STATUS, "status", "1.3"},
    };

    public PregnancyReport() {
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = true;
    }

    /**
     * Chains to the no-argument constructor first, so the columns, minimalOverview and sepByGroups
     * are set before the flag is changed.
     */
    public PregnancyReport(boolean doAll) {
        this();
        this.doAll = doAll;
    }

    public String getName() {
        return "Pregnancy Report";
    }

    public String getFilename() {
        return doAll ? "pregnancy.all" : "pregnancy.current";
    }

    /**
     * With doAll, a woman passes if she has any last-pregnant value or was ever recorded pregnant;
     * otherwise only rows that markKeepers marked yes pass.
     */
    protected void setConstraints(ReportMaker maker) {
        if (doAll) {
            maker.addStaticConstraint(new MultiConstraint(new HasValueConstraint(General.LAST_PREGNANT_P, ""),
                                                          new ValueConstraint(General.EVER_PREGNANT_P, General.YES, ""),
                                                          "ever pregnant", MultiConstraint.OR));
        } else {
            maker.addStaticConstraint(new ValueConstraint(IS_KEEPER, General.YES, "currently pregnant"));
        }
    }

    /**
     * Order matters: the concept must be added before makeReport builds the rows, and markKeepers
     * reads those rows, so it must follow makeReport.
     */
    public void init(ReportMaker maker) {
        maker.addConcept(new PregnancyHistoryConcept());
        maker.makeReport();
        markKeepers(maker);
        super.init(maker);
    }

    /** A pregnancy is current when the expected delivery date is not past, or when the
        woman was recorded pregnant at her last observation (with no due date already past). */
    protected void markKeepers(ReportMaker maker) {
        // Keyed by internal patient ID: the latest observation date seen so far, and whether she
        // was pregnant at that date.
        Map lastDate = new HashMap();
        Map pregAtLast = new HashMap();
        Date today = Utils.getToday();
        for (Iterator i = maker.getDynamicRows().iterator(); i.hasNext();) {
            Map m = (Map) i.next();
            String id = (String) m.get(ReportMaker.INTERNAL_ID_KEY);
            Date date = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
            // Rows with no ID, or with an observation date that does not parse, are skipped.
            if (id == null || date == null) continue;
            Date last = (Date) lastDate.get(id);
            String preg = (String) m.get("pregnant_p");
            Date due = Utils.stringToDate((String) m.get("expected_delivery_date"));
            // Pregnant means yes or t, with any due date today or later; for example, pregnant_p t
            // with a due date of yesterday counts as not pregnant.
            boolean isPreg = (General.YES.equals(preg) || "t".equals(preg)) && (due == null || !due.before(today));
            // A strictly later date replaces the stored answer, while on an equal date any
            // pregnant row turns it true, so the order of the dynamic rows does not change the
            // result.
            if (last == null || date.after(last)) {
                lastDate.put(id, date);
                pregAtLast.put(id, Boolean.valueOf(isPreg));
            } else if (date.equals(last) && isPreg) {
                pregAtLast.put(id, Boolean.TRUE);
            }
        }
        // Every static row gets yes or no; a woman with no usable dynamic rows gets yes only if
        // her expected delivery is today or later.
        for (Iterator i = maker.getStaticRows().iterator(); i.hasNext();) {
            Map m = (Map) i.next();
            Date expected = Utils.stringToDate((String) m.get(General.LAST_EXPECTED_DEL_VALUE));
            boolean current = (expected != null && !expected.before(today))
                || Boolean.TRUE.equals(pregAtLast.get(m.get(ReportMaker.INTERNAL_ID_KEY)));
            m.put(IS_KEEPER, current ? General.YES : General.NO);
        }
    }
}
