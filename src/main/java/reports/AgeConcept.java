/*
 * Computes each row's age in whole years during the static pass, measured against a date read from
 * the row under refKey or against a fixed reference date. It uses the full birthday when it parses
 * and otherwise falls back to the birth year.
 */
package reports;

import java.util.Date;
import java.util.Map;

import reports.keys.General;

public class AgeConcept implements Concept {

    public boolean debug = false;
    private String ageKey=null;
    private String refKey = null;
    private Date refDate = null;

    /**
     * With no arguments, age is stored under General.AGE and measured against today.
     */
    public AgeConcept() { this(General.AGE, null, Utils.getToday()); }
    public AgeConcept(String ageKey, String refKey) { this(ageKey, refKey, null); }
    public AgeConcept(String ageKey, Date refDate) { this(ageKey, null, refDate); }
    public AgeConcept(String ageKey, String refKey, Date refDate) {
	this.ageKey=ageKey;
	this.refKey = refKey;
	this.refDate = refDate;
    }

    public void setDebug(boolean debug) { this.debug = debug; }

    public void initStaticPass(ReportMaker maker) {}
    public void staticPass(Map m) {
	Date birthdate = Utils.stringToDate((String) m.get(General.BIRTHDAY));

	Date compareDate = null;
	// A refKey takes precedence over refDate; only the three-argument constructor can set both.
	if (refKey != null)
	    compareDate = Utils.stringToDate((String) m.get(refKey));
	else
	    compareDate = refDate;
	// Without a reference date the row is left unchanged.
	if (compareDate == null)
	    return;

	if (birthdate!=null) {
	    int days=Utils.daysDiff(birthdate,compareDate);
	    // Example: 3652 days / 365.25 = 9.998, floored to 9; the result is then kept between 0 and
	    // 900.
	    int years=(int) Math.floor(days/365.25);
            if (years<0)
                years=0;
            if (years > 900)
                years = 900;
	    m.put(ageKey,""+years);
	}
	else {
	    String birth = (String) m.get(General.BIRTH_YEAR);
	    Integer age = Utils.birthYearToAge(birth,compareDate);
	    if (age!=null)
		m.put(ageKey,age.toString());
	}
    }
    public void concludeStaticPass(ReportMaker maker){}

    public void initDynamicPass(ReportMaker maker) {}
    public void dynamicPass(Map m){}
    public void concludeDynamicPass(ReportMaker maker){}

}
