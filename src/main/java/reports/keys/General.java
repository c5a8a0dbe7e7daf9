/*
 * Holds string keys for the row maps shared across the report code and registers each one in a
 * single static list, which keys from Hiv and RepDev also join through checkKey. A key already in
 * the list makes checkKey print a warning and return null, so whichever constant is initialized
 * second in class-loading order ends up null. Some constants skip registration and are plain
 * strings or arrays. generateKey hands out fresh "g" keys that avoid the registered ones.
 */
package reports.keys;

import java.util.ArrayList;
import java.util.List;

public class General {

	/**
	 * Static fields initialize in textual order, so this list must stay above every checkKey
	 * constant, or the first call would throw a NullPointerException.
	 */
	private static List keys = new ArrayList();
	private static int genKeyNum = 0;

	/**
	 * Comparison uses String.equals, so "M" and "m" count as different keys.
	 */
	public static String checkKey(String key) {
		if (keys.contains(key)) {
			System.out.println("**** WARNING *** Multiple meanings for key: " + key);
			return null;
		}
		keys.add(key);
		return key;
	}

    /**
     * The counter grows across calls, and the key returned is not added to the list. If "g0" is
     * registered, the first call tries g0, skips it and returns "g1", leaving genKeyNum at 2.
     */
    public static String generateKey() {
        String key;
        do {
	        key = "g" + genKeyNum++;
        } while (keys.contains(key));
        return key;
    }
	
	/**
	 * These fields are public and not final, so any code can reassign them after registration.
	 */
	public static String CREATOR = checkKey("crtr");
	public static String MODIFIER = checkKey("modr");
	public static String SIZE = checkKey("size");
	public static String LAST_BMI_VALUE = checkKey("bmi");
	public static String HIV_POSITIVE_P = checkKey("hivp");
	public static String TB_ACTIVE_P = checkKey("tbp");
	public static String UNKNOWN = checkKey("unknown");
	/**
	 * EmrException.toString reads this key from the row map to label each exception.
	 */
	public static String ID = checkKey("ID");    
	public static String USER_ID = checkKey("pih_id");
	
	/**
	 * Plain int flags, outside the key registry.
	 */
	public static int DYNAMIC = 0;
	public static int STATIC = 1;

	public static String YES = checkKey("y");
	public static String NO = checkKey("n");
	public static String OK = checkKey("ok");
	
	public static String REPORT_FORMAT = checkKey("report_format");
	public static String REPORT_TYPE = checkKey("report_type");
	public static String PDF = checkKey("pdf");
	public static String EXCEL = checkKey("excel");
	public static String CSV = checkKey("csv");
	
	/**
	 * Registration inside this class follows textual order, so a duplicate text here would null
	 * the later field, not the earlier one.
	 */
	public static String NAME = checkKey("nm");
	public static String FIRST_NAME = checkKey("fn");
	public static String LAST_NAME = checkKey("ln");
	public static String AGE = checkKey("age");
	public static String PMTCT = checkKey("pmtct_p");
	public static String DUE_DATE = checkKey("dd");
	public static String VCT = checkKey("vct_p");
	public static String BIRTH_YEAR = checkKey("by");
	public static String BIRTHDAY = checkKey("bdy");
    public static String BIRTH_MONTH = checkKey("bmn");
	public static String SEX = checkKey("sx");
	public static String MALE = checkKey("M");
	public static String FEMALE = checkKey("F");
	/**
	 * Arrays of accepted spellings; they are not registered, and "M" and "F" match the values of
	 * MALE and FEMALE.
	 */
	public static String[] MALE_EQUIV = { "Male", "m", "M" };
	public static String[] FEMALE_EQUIV = { "Female", "f", "F" };
		
	public static String PATIENT_ALERTS = checkKey("patal");    	
	public static String DRUG_RESISTANCE = checkKey("drugResistance");    	

	public static String TEST_ID = checkKey("test_name");
    public static String DRUG_NAME = checkKey("drug_name");		
    public static String SITE = checkKey("name");
    public static String SITE_ABBR = checkKey("site_abbr");
	public static String SITE_ID = checkKey("site_id");
	public static String STARTING_SITE = checkKey("starting_site");
	public static String STARTING_SITE_ID = checkKey("starting_site_id");
	public static String DISTRICT = checkKey("district");
	public static String ADDRESS = checkKey("address");
	public static String SECTOR = checkKey("sector");
	public static String PROVINCE = checkKey("province");
	public static String CELL = checkKey("cell");
	public static String UMUDUGUDU = checkKey("Umudugudu");
		
	public static String ENROLL_DATE = checkKey("tid");
	public static String FIRST_CONTACT_DATE = checkKey("lcdt");
	public static String LAST_CONTACT_DATE = checkKey("fcdt");
	public static String MONTHS_SINCE_LAST_CONTACT = checkKey("mscdt");
	public static String HAS_INTAKE = checkKey("inp");
	public static String ERROR_ILLEGAL_VALUE = checkKey("illegal_value");
	
    /**
     * These three are not passed through checkKey, so a matching registered key raises no warning;
     * STATUS_TRANSFERRED registers the same text "transferred" as TRANSFERRED.
     */
    public static String TRANSFERRED = "transferred";
    public static String TRANSFERRED_IN_FROM = "transfrom";
    public static String TRANSFERRED_IN_DATE = "transdate";

    public static String DEATH_ANY = checkKey("deathAny");
    public static String TRANSFER_ANY = checkKey("transferAny");
	public static String DEATH_DATE = checkKey("ddt");
	public static String DEATH_CAUSE = checkKey("dcs");
	public static String HAS_DIED = checkKey("hdp");
	public static String STATUS_DIED = checkKey("died");
	public static String STATUS_TRANSFERRED= checkKey("transferred");
	public static String STATUS_TRANSFERRED_OUT = checkKey("transferred_out");    
	public static String STATUS_ABANDONDED = checkKey("abandoned");
	public static String STATUS_CHANGE_DATE = checkKey("treatment_status_date");
		
	public static String DELIVERY_DATE = checkKey("delivery date");	
	public static String FORMER_GROUP = checkKey("former_group");
	public static String LAST_PREGNANT_P = checkKey("pregl");
	public static String LAST_EXPECTED_DEL_DATE = checkKey("pregld");
	public static String LAST_EXPECTED_DEL_VALUE = checkKey("predlv");
	public static String PREG_HISTORY = checkKey("preghiststr");
	public static String PREGNANT_P = checkKey("preg?");    
	public static String EVER_PREGNANT_P = checkKey("epreg?");
		
	/**
	 * Keys may contain spaces and punctuation, as here and in DELIVERY_DATE and PREGNANT_P; any
	 * string works as a list entry.
	 */
	public static String NEXT_APPOINTMENT = checkKey("next appt.");

	public static String STATUS_CURRENT = checkKey("current");
	
	public static String OUTCOME = checkKey("outcome");
	public static String FIRST_OUTCOME_DATE = checkKey("foutcomed");
	public static String FIRST_OUTCOME_VALUE = checkKey("foutcomev");
	public static String LAST_OUTCOME_DATE = checkKey("loutcomed");
	public static String LAST_OUTCOME_VALUE = checkKey("loutcomev");	
	
	public static String RECEIVE_FOOD = checkKey("rcfd");

	public static String MORNING_DOSE = checkKey("morning_dose");
	public static String EVENING_DOSE = checkKey("evening_dose");
	public static String NIGHT_DOSE = checkKey("night_dose");
	public static String DOSE_PER_DAY = checkKey("ddd");
	public static String DOSE_PER_USE = checkKey("ddd_quotient");
	public static String DOSE_STRENGTH = checkKey("strength_dose");
	public static String DOSE_UNIT = checkKey("strength_unit");    
	public static String MILLIGRAM = checkKey("mg");
    /**
     * Not registered; a string array like MALE_EQUIV.
     */
    public static String[] MILLIGRAM_EQUIV = { "milligram" };    
	
	public static String CTX = checkKey("ctx");
	public static String FIRST_CTX_DATE = checkKey("fctxd");
	public static String FIRST_CTX_VALUE = checkKey("fctxv");
	public static String LAST_CTX_DATE = checkKey("lctxd");
	public static String LAST_CTX_VALUE = checkKey("lctxv");
    
    /**
     * Each value is registered once, during class initialization; the duplicate check runs only
     * then, not on later reads.
     */
    public static String FIRST_ENCOUNTER_DATE = checkKey("fencrd");
    public static String FIRST_ENCOUNTER_VALUE = checkKey("fencrv");
    public static String LAST_ENCOUNTER_DATE = checkKey("lencrd");
    public static String LAST_ENCOUNTER_VALUE = checkKey("lencorv");
    
	public static String OTHER_REGIMEN = checkKey("other");
	public static String OTHER_COMPUTED = checkKey("othercom");
	
}
