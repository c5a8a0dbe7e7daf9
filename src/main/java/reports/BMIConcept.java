/*
 * After the static pass, adds each row's body mass index from last weight and last height in
 * centimetres; for example 70 and 175 give 70 / 1.75² ≈ 22.86. Rows missing either value get none.
 */
package reports;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class BMIConcept extends BaseConcept {

    public void concludeStaticPass(ReportMaker maker) {
	List rows=maker.getStaticRows();
        Iterator i = rows.iterator();
        while (i.hasNext()) {
            Map m = (Map) i.next();
	    Double height = Utils.stringToDouble((String) m.get(Hiv.LAST_HEIGHT_VALUE));
	    if (height != null) {
		Double weight = Utils.stringToDouble((String) m.get(Hiv.LAST_WEIGHT_VALUE));
		if (weight != null) {
		    double h = height.doubleValue()/100.0;
		    double bmi = weight.doubleValue() / (h*h);
		    m.put(General.LAST_BMI_VALUE,""+Utils.doubleToString(bmi,2));
		}
	    }
	}
    }
}
