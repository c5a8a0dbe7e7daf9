/*
 * Defines public static String keys for report-level values. Each key is set when the class is
 * first initialized, by passing a short literal to General.checkKey and keeping whatever that call
 * returns. Fields initialize in textual order, so an exception from any checkKey call fails class
 * initialization and leaves every key here unusable.
 */
package reports.keys;

public class Report {

    public static String PREGNANT_DURING = General.checkKey("pdq");

    //Age at end of report period
    public static String AGE_AT_END = General.checkKey("erage");

    //Start and end dates
    public static String START_REPORT_PERIOD = General.checkKey("start_report");
    public static String END_REPORT_PERIOD = General.checkKey("end_report");

    //Patient ids default behavior when building PatientSet
    public static String ADD_PATIENT_SETS = General.checkKey("addPatientSets");


    public static String ALL = General.checkKey("all");
    /**
     * CURRENT_ONLY is the only final key in this class; every other field here can still be
     * reassigned after initialization.
     */
    public static final String CURRENT_ONLY = General.checkKey("currentOnly");



    public static String ON_ARV_AT_END = General.checkKey("avend");
    public static String ON_ARV_12MOS_AT_END = General.checkKey("av12end");
    public static String ON_TB_REGIMEN_AT_END = General.checkKey("tbtnend");
    public static String ON_TB_PREVENTION_AT_END = General.checkKey("tbpend");


    /**
     * Most groups below come as BP, DP and EP keys whose literals differ only in their leading
     * letters, as in "bptb", "dptb" and "eptb".
     */
    public static String BP_TB_REGIMEN = General.checkKey("bptb");
    public static String DP_TB_REGIMEN_P = General.checkKey("dptb");
    public static String EP_TB_REGIMEN = General.checkKey("eptb");

    public static String BP_ARV_REGIMEN = General.checkKey("bparv");
    public static String DP_ARV_REGIMEN_P = General.checkKey("dparv");
    public static String EP_ARV_REGIMEN = General.checkKey("eparv");

    public static String BP_PMTCT_ARV_REGIMEN = General.checkKey("pmbparv");
    public static String DP_PMTCT_ARV_REGIMEN_P = General.checkKey("pmdparv");
    public static String EP_PMTCT_ARV_REGIMEN = General.checkKey("pmeparv");

    /**
     * These DP keys have no BP or EP counterpart in this class.
     */
    public static String DP_PREG = General.checkKey("dppreg");
    public static String DP_OI = General.checkKey("dpoi");
    public static String DP_CTX = General.checkKey("dpctx");
    public static String DP_INH = General.checkKey("dpinh");


    /**
     * Category keys exist only in BP and EP forms, and each adds a trailing "c" to the matching
     * regimen literal.
     */
    public static String BP_ARV_REGIMEN_CAT = General.checkKey("bparvc");
    public static String EP_ARV_REGIMEN_CAT = General.checkKey("eparvc");

    public static String BP_ENCOUNTER = General.checkKey("bpenc");
    public static String DP_ENCOUNTER_P = General.checkKey("dpenc");
    public static String EP_ENCOUNTER = General.checkKey("epenc");

    public static String BP_POS_RAP_NUM = General.checkKey("bppos_rapn");
    public static String DP_POS_RAP_NUM = General.checkKey("dppos_rapn");
    public static String EP_POS_RAP_NUM = General.checkKey("eppos_rapn");

    public static String BP_OI_NUM = General.checkKey("bpoin");
    public static String DP_OI_NUM = General.checkKey("dpoin");
    public static String EP_OI_NUM = General.checkKey("epoin");


}
