/*
 * Raises an exception when a row's value under one key parses as a number above an optional
 * threshold, appending the value and unit to the abbreviation.
 */
package reports.exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.Utils;

public class HasValueExceptionGenerator implements EmrExceptionGenerator {

	private String key;
	private String unit;
	private EmrExceptionType type;
    private List types = new ArrayList();
    private Double threshold;
	
	public HasValueExceptionGenerator(String key, EmrExceptionType type, String unit, Double threshold) {
		this.key = key;
		this.type = type;
		this.unit = unit;
        this.threshold = threshold;
        this.types.add(type);
	}

	public void generateInto(List exceptions, Map map) {
		String value = (String)map.get(key);
        if (Utils.hasValue(value)) {
            Double d = Utils.stringToDouble(value);
            // A null threshold fires on any numeric value; otherwise the value must exceed it
            // strictly, so 5 against a threshold of 5 raises nothing.
            if (d != null && (threshold == null || d > threshold)) {
            	String u = Utils.hasValue(unit) ? (" " + unit) : ("");
            	// With abbr "x", value "250" and unit "mg" the new abbreviation is "x(250 mg)".
            	EmrExceptionType newType = new EmrExceptionType(type.type, type.abbr + "(" + value + u + ")", type.description);
        		exceptions.add(new EmrException(map, newType));
            }			
        }
	}

    public EmrExceptionType getType() { return type; }

    public List getTypes() {
        return types;
    }
}
