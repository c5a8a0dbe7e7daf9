package reports;

import java.util.Map;

/**
 * Reads in an input value and migrates it to map.
 */
public class TabMigrator implements AttributeMigrator {
	protected String label;
	protected String key;
	protected String defaultValue = null;

	/**
	 * Keeps the raw input even when the default was written instead.
	 */
	protected Object inputValue = null;

	public String getKey(){
		return key;
	}
	public String getLabel(){
		return label;
	}

	public Object getValue(){
		return inputValue;
	}

	public TabMigrator(String key, String label){
		this.key = key;
		this.label = label;
	}
	// uses the default value when the input is blank
	public void addValue(Object input, Map row){
		inputValue = input;
		// With no default set, blank or null input is stored as it is.
		if (defaultValue != null && !Utils.hasValue(input)){
			row.put(key, defaultValue);
		}
		else{
			row.put(key, input);
		}
	}
	public void setDefault(String defaultValue){
		this.defaultValue = defaultValue;
	}
	/**
	 * Does nothing here. Subclasses that record observations override it.
	 */
	public void addDynamicIf(ReportMaker maker){

	}
}
