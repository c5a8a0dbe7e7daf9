/*
 * Flags a patient row whose last recorded weight and last ARV regimen text disagree on dose
 * strength. It reads both values from the row map and classifies the regimen by substring as a 30
 * or a 40 dose. It then adds at most one EmrException per call to the caller's list. Both
 * exception types are registered in the constructor so getTypes can list them.
 */
package reports.exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.Utils;
import reports.keys.Hiv;

public class ArvWeightDoseChecker implements EmrExceptionGenerator {

	/**
	 * Both bounds are strict: a weight of exactly 58 or 62 raises nothing, while 55 on a regimen
	 * containing "D4T 40" raises lowDoseForWeight.
	 */
	public static final int lowCut = 58;
	public static final int highCut = 62;

	public ArvWeightDoseChecker() {
		types.add(lowDoseForWeight);
		types.add(highDoseForWeight);
	}

	public static final EmrExceptionType lowDoseForWeight =
	    new EmrExceptionType("alert_weightdose", "<58kgs but on 40 dose", "<58kgs but on 40 dose");
	public static final EmrExceptionType highDoseForWeight =
	    new EmrExceptionType("alert_weightdose", ">62kgs but on 30 dose", ">62kgs but on 30 dose");
	private List types = new ArrayList();

	public void generateInto(List exceptions, Map map) {
		String arv_regimen = (String)map.get(Hiv.LAST_ARV_VALUE);
		Double weight = Utils.stringToDouble((String)map.get(Hiv.LAST_WEIGHT_VALUE));
		if (arv_regimen == null)
			return;
		String problem = null;
		boolean is30 = (arv_regimen.indexOf("mune-30") != -1 || arv_regimen.indexOf("D4T 30") != -1);
		boolean is40 = (arv_regimen.indexOf("mune-40") != -1 || arv_regimen.indexOf("D4T 40") != -1);
		if (weight == null)
			return;
		if (weight < (double)lowCut && is40) {
			exceptions.add(new EmrException(map, lowDoseForWeight));
		} else if (weight > (double)highCut && is30) {
			exceptions.add(new EmrException(map, highDoseForWeight));
		}
	}

	public List getTypes() {
		return types;
	}
}
