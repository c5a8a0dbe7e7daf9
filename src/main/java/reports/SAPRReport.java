/*
 * Defines the SAPR indicator report as a PeriodReport. The constructor sets a default reporting
 * period. toSpec lays out a ReportSpec with a title, a generation-date line, a site-names grid and
 * two indicator tables. The inner tables supply the indicators, subcategories, style and notes
 * that addTable receives. Being inner classes, they resolve the unqualified indicator and
 * subcategory constants from the enclosing report and its supertypes. The static noSubs flag is
 * false here; when true, both tables return no subcategories.
 */
package reports;

import java.util.ArrayList;
import java.util.List;

/**
 * SAPR indicator report
 */

public class SAPRReport extends PeriodReport {

    public SAPRReport() {
        //default reporting period
        defaultStartPeriod = Utils.stringToDate("2006-04-01");
        defaultEndPeriod = Utils.stringToDate("2006-09-30");
		rename = true;
    }
    /**
     * Static and never changed in this class, so both tables keep their subcategories.
     */
    private static boolean noSubs = false;
	private boolean rename;
   
    public String getName() {
        return "SAPR Report";
    }
    protected String getFiletag() {
        return "SAPR";
    }


    /**
     * SAPR table 7: ARV treatment
     */
    class SAPRTable7 implements IndicatorTable {
        public String getName() {
            return "ARV Treatment";
        }
        public List getDoc() {
            return Utils.makeList("Age group determined by the age at which the patient started ARVs");
        }
        public Constraint getConstraint() {
            return null;
        }
        /**
         * Adds three triples, for 7.2, 7.3 and 7.4: the general indicator, the PMTCT one, and a
         * MultiIndicator joining the two with MultiIndicator.OR under the numbered label; nine
         * indicators in all.
         */
        public List getIndicators() {
            ArrayList indicators = new ArrayList();
            //7.2
            indicators.add(STARTED_ARVS_DURING);
            indicators.add(STARTED_PMTCT_ARVS_DURING);
            indicators.add(new MultiIndicator(STARTED_ARVS_DURING,STARTED_PMTCT_ARVS_DURING,"7.2 Number of individuals newly initiating antiretroviral therapy during the reporting period (includes PMTCT+ sites)",
                                              MultiIndicator.OR));

            //7.3
            indicators.add(STARTED_ARVS_BY_END);
            indicators.add(STARTED_PMTCT_ARVS_BY_END);
            indicators.add(new MultiIndicator(STARTED_ARVS_BY_END,STARTED_PMTCT_ARVS_BY_END,"7.3 Number of individuals who ever received antiretroviral therapy by the end of the reporting period (includes PMTCT+ sites)",
                                              MultiIndicator.OR));
            //7.4
            indicators.add(ON_ARV_TREATMENT_AT_END);
            indicators.add(ON_PMTCT_ARV_TREATMENT_AT_END);
            indicators.add(new MultiIndicator(ON_ARV_TREATMENT_AT_END,ON_PMTCT_ARV_TREATMENT_AT_END,"7.4 Number of individuals receiving antiretroviral therapy at the end of the reporting period (includes PMTCT+ sites)",
                                              MultiIndicator.OR));
            return indicators;
        }

        /**
         * Builds a new list on each call with eight entries, three male groups, three non-pregnant
         * female groups, pregnant during the period, and ALL last.
         */
        public List getSubCategories() {
            ArrayList subs = new ArrayList();
            if (noSubs) {return subs;}
            subs.add(MALE_CHILD_AT_ARV);
            subs.add(MALE_ADULT_AT_ARV);
            subs.add(MALE_UNKNOWN_AGE);
            subs.add(NON_PREG_FEMALE_CHILD_AT_ARV);
            subs.add(NON_PREG_FEMALE_ADULT_AT_ARV);
            subs.add(NON_PREG_FEMALE_UNKNOWN_AGE);
            subs.add(PREGNANT_DURING);
            subs.add(ALL);
            return subs;
        }
        public IndicatorStyle getStyle() {
            return new IndicatorStyle(WHOLE);
        }
		
		
    }

    /**
     * SAPR table 8: HIV+ and TB care
     */
    class SAPRTable8 implements IndicatorTable {
        public String getName() {
            return "HIV+ and TB care";
        }
        public Constraint getConstraint() {
            return null;
        }
        /**
         * Five indicators, all under 8.1, with no combined OR rows.
         */
        public List getIndicators() {
            ArrayList indicators = new ArrayList();

            //8.1
            indicators.add(ENROLLED_BY_END);
			indicators.add(ENROLLED_DURING);
			indicators.add(ENCOUNTER_DURING);
			indicators.add(ON_TB_TREATMENT_DURING);

			indicators.add(STARTED_INH_DURING);
			return indicators;
        }

        /**
         * Male, female and ALL; an empty list when noSubs is set.
         */
        public List getSubCategories() {
            ArrayList subs = new ArrayList();
            if (noSubs) {return subs;}
            subs.add(MALE);
            subs.add(FEMALE);
            subs.add(ALL);
            return subs;
        }

        public IndicatorStyle getStyle() {
            return new IndicatorStyle(WHOLE);
        }

        /**
         * No notes for this table, whereas table 7 returns one line.
         */
        public List getDoc() {
            return null;
        }
    }

    /**
     * Each call builds a fresh spec dated with today's date. The empty strings add blank elements
     * between the header lines, the site grid and the tables, and table 7 comes before table 8.
     */
    public ReportSpec toSpec(ReportMaker maker,Constraint constraint) {
        ReportSpec spec = new ReportSpec();
        spec.title = "SAPR";
        spec.elements.add("");
        spec.elements.add("Generated on "+Utils.toString(Utils.getToday()));
        spec.elements.add("");
        spec.elements.add(new SiteNamesGrid());
        spec.elements.add("");
        addTable(spec,new SAPRTable7());
        addTable(spec,new SAPRTable8());
        return spec;
    }

}
