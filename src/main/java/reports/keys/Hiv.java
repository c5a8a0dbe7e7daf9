/*
 * Declares row-map keys for HIV reporting and registers most of them in General's shared key list
 * through General.checkKey. Calling checkKey initializes General first if needed, so General's own
 * keys are in the list before any key here. A clash therefore leaves the field here null, with a
 * warning. ArvWeightDoseChecker reads the row values under LAST_ARV_VALUE and LAST_WEIGHT_VALUE.
 */
package reports.keys;

public class Hiv {

	
    /**
     * Date pattern strings, not registered keys; the short form differs only in its two-digit
     * year.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String SHORT_DATE_FORMAT = "yy-MM-dd";
    /**
     * Registration runs in textual order, so if two fields here share a text, the lower one
     * becomes null.
     */
    public static String OBS_DATE = General.checkKey("edt");
    public static String OBS_CREATE_DATE = General.checkKey("cdt");
    public static String OBS_TYPE = General.checkKey("oty");
    public static String RESULT = General.checkKey("res");
	/**
	 * checkKey only compares exact text, so "arv", "arve" and "arvc" coexist as separate keys.
	 */
	public static String AGE_AT_FIRST_ARV = General.checkKey("agearv");
	public static String ARV_DRUG = General.checkKey("arve");
	public static String ARV = General.checkKey("arv");
	public static String NUM_ARVS = General.checkKey("narv");
	public static String PMTCT_ARV_COMPUTED = General.checkKey("arvcpm");
    public static String ARV_COMPUTED = General.checkKey("arvc");
	public static String ARV_COMPUTED_CAT = General.checkKey("arvcat");
	public static String FIRST_ARV_DATE = General.checkKey("fad");
	public static String FIRST_ARV_VALUE = General.checkKey("fav");	
	public static String LAST_ARV_DATE = General.checkKey("lad");
	/**
	 * ArvWeightDoseChecker reads the regimen text under this key and searches it for dose
	 * substrings; a missing entry makes it return without adding anything.
	 */
	public static String LAST_ARV_VALUE = General.checkKey("lav");
	public static String FIRST_PMTCT_ARV_DATE = General.checkKey("fadpm");
	public static String FIRST_PMTCT_ARV_VALUE = General.checkKey("favpm");	
	public static String LAST_PMTCT_ARV_DATE = General.checkKey("ladpm");
	public static String LAST_PMTCT_ARV_VALUE = General.checkKey("lavpm");	
	public static String FIRST_ARV_CAT = General.checkKey("afc7");
	public static String LAST_ARV_CAT = General.checkKey("alc7");
		
	public static String FIRST_ARV_IN_PROGRAM_DATE = General.checkKey("fpad");
	public static String MONTHS_SINCE_FIRST_ARV = General.checkKey("mslar");
	public static String WEIGHT = General.checkKey("weight");
	public static String WEIGHT_DECLINE = General.checkKey("wtdec");
	public static String WEIGHT_CHANGE = General.checkKey("wtch");
	public static String WEIGHT_PCHANGE = General.checkKey("pwtch");
	public static String FIRST_WEIGHT_DATE = General.checkKey("first_weight_date");
	public static String FIRST_WEIGHT_VALUE = General.checkKey("first_weight_value");
	public static String BASELINE_WEIGHT_DATE = General.checkKey("bswd");
	public static String BASELINE_WEIGHT_VALUE = General.checkKey("bswv");
	public static String LAST_WEIGHT_DATE = General.checkKey("last_weight_date");
	/**
	 * ArvWeightDoseChecker parses the string under this key with Utils.stringToDouble and compares
	 * it with 58 and 62; if the parse gives null it adds nothing.
	 */
	public static String LAST_WEIGHT_VALUE = General.checkKey("last_weight_value");
	public static String SEC_LAST_WEIGHT_DATE = General.checkKey("slwd");
	public static String SEC_LAST_WEIGHT_VALUE = General.checkKey("slwv");

	
	/**
	 * Every group below pairs FIRST_ and LAST_ keys with _DATE and _VALUE suffixes; each text must
	 * stay distinct across the whole shared list, not just within this class.
	 */
	public static String OI = General.checkKey("oi");
	public static String FIRST_OI_DATE = General.checkKey("foid");
	public static String FIRST_OI_VALUE = General.checkKey("foiv");
	public static String LAST_OI_DATE = General.checkKey("loid");
	public static String LAST_OI_VALUE = General.checkKey("loiv");
	
	public static String FIRST_PREG_DATE = General.checkKey("fpregd");
	public static String FIRST_PREG_VALUE = General.checkKey("fpregv");
	public static String LAST_PREG_DATE = General.checkKey("lpregd");
	public static String LAST_PREG_VALUE = General.checkKey("lpregv");
	public static String PREG_ARV_HIST = General.checkKey("pregarvhist");

	public static String FIRST_POS_RAPID_DATE = General.checkKey("fprd");
	public static String FIRST_POS_RAPID_VALUE = General.checkKey("fprv");
	public static String LAST_POS_RAPID_DATE = General.checkKey("lprd");
	public static String LAST_POS_RAPID_VALUE = General.checkKey("lprv");

	public static String HEIGHT = General.checkKey("height");
	public static String FIRST_HEIGHT_DATE = General.checkKey("first_height_date");
	public static String FIRST_HEIGHT_VALUE = General.checkKey("first_height_value");
	public static String LAST_HEIGHT_DATE = General.checkKey("last_height_date");
	public static String LAST_HEIGHT_VALUE = General.checkKey("last_height_value");

    /**
     * Key texts may hold capitals and spaces, as "Status" and "Months since CD4" do; comparison is
     * case-sensitive, so "status" would be a different key.
     */
    public static String CD4_STATUS = General.checkKey("Status");
    public static String CD4_MONTHS = General.checkKey("Months since CD4");
    /**
     * Plain strings outside the registry, so they never trigger the duplicate warning even if a
     * registered key has the same text.
     */
    public static String LATE = "late";
    public static String VERY_LATE = "very late";
    public static String PENDING = "pending";
    
    
	/**
	 * Aggregators such as Mean, Median and Sum take a key like these and cast the row entry to
	 * String before parsing, so values stored under them must be strings.
	 */
	public static String CD4COUNT = General.checkKey("cd4");
	public static String CD4COUNT_DECLINE = General.checkKey("c4dc");
	public static String CD4COUNT_CHANGE = General.checkKey("c4ch");
    public static String CD4COUNT_PCHANGE = General.checkKey("pc4ch");
	public static String FIRST_CD4COUNT_DATE = General.checkKey("f4d");
	public static String FIRST_CD4COUNT_VALUE = General.checkKey("f4v");
	public static String LAST_CD4COUNT_DATE = General.checkKey("l4d");
	public static String LAST_CD4COUNT_VALUE = General.checkKey("l4v");
	public static String SEC_LAST_CD4COUNT_DATE = General.checkKey("sl4d");
	public static String SEC_LAST_CD4COUNT_VALUE = General.checkKey("sl4v");
	public static String BASELINE_CD4COUNT_DATE = General.checkKey("bs4d");
	public static String BASELINE_CD4COUNT_VALUE = General.checkKey("bs4v");
	
    /**
     * RAPIDTEST and the LAST_POS_RAPID keys are separate entries; changing one text to match
     * another makes the later field null.
     */
    public static String RAPIDTEST = General.checkKey("rapid_test");
	public static String FIRST_RAPIDTEST_DATE = General.checkKey("frd");
	public static String FIRST_RAPIDTEST_VALUE = General.checkKey("frv");
	public static String LAST_RAPIDTEST_DATE = General.checkKey("lrd");
	public static String LAST_RAPIDTEST_VALUE = General.checkKey("lrv");
	
	public static String WHO_STAGE = General.checkKey("who_stage");
	/**
	 * Exact matching keeps "fcd" here apart from "fcdt" in General.
	 */
	public static String CD4PERCENT = General.checkKey("cd4_percent");
	public static String FIRST_CD4PERCENT_DATE = General.checkKey("fcd");
	public static String FIRST_CD4PERCENT_VALUE = General.checkKey("fcv");
	public static String LAST_CD4PERCENT_DATE = General.checkKey("lcd");
	public static String LAST_CD4PERCENT_VALUE = General.checkKey("lcv");
	public static String BASELINE_CD4PERCENT_DATE = General.checkKey("bscdp");
	public static String BASELINE_CD4PERCENT_VALUE = General.checkKey("bscdpd");
	
	public static String PATIENT_VISIT = General.checkKey("pvis");
	public static String ACCOMPANGATEUR = General.checkKey("agent");
	public static String ACCOMP_LAST_NAME = General.checkKey("aln");
	public static String ACCOMP_FIRST_NAME = General.checkKey("afn");
	public static String ACCOMP_LEADER_FIRST_NAME = General.checkKey("acfn");
	public static String ACCOMP_LEADER_LAST_NAME = General.checkKey("acln");
	public static String ACCOMP_LOWEST_GROUP = General.checkKey("alwgr");
	public static String ACCOMP_PAYOUT_NOTE = General.checkKey("anote");
	public static String ACCOMP_PAYOUT = General.checkKey("apay");
	public static String ACCOMP_GROUP = General.checkKey("agroup");
	public static String ACCOMP_SIGNATURE = General.checkKey("asig");
	public static String ACCOMPANGATEUR_VISIT = General.checkKey("avis");
	public static String TREATMENT_GROUP = General.checkKey("tg");
	public static String TREATMENT_STATUS = General.checkKey("ts");
	public static String TIME_OF_ACCOMP_VISIT = General.checkKey("toav");
	public static String LAST_TOAV_DATE = General.checkKey("ltoavd");
	public static String LAST_TOAV_VALUE = General.checkKey("ltoavv");
	/**
	 * All fields here are public and not final, so a reassignment elsewhere changes the key every
	 * later reader uses, without registering the new text.
	 */
	public static String CONT_MONTHS_ON_TREATMENT = General.checkKey("cdayt");
    public static String DAYS_ON_TREATMENT = General.checkKey("dayt");
    public static String MONTHS_ON_TREATMENT = General.checkKey("montht");
	public static String PMTCT_ONLY_DATE = General.checkKey("pmonly");
	public static String IS_PMTCT = General.checkKey("pmt_p");
			
	/**
	 * A key added here is checked against every key already registered by General, this class and
	 * any other class already initialized, and gets null on a clash.
	 */
	public static String ARV_EVENT = General.checkKey("evav");



}
