/*
 * Pairs a row map with the exception type it triggered; toString prints the map's General.ID
 * entry, then the type.
 */
package reports.exceptions;

import java.util.Map;

import reports.keys.General;

public class EmrException {
	
	private Map info;
	private EmrExceptionType type;
	
	public EmrException(Map info, EmrExceptionType type) {
		this.info = info;
		this.type = type;
	}
	
	public Map getInfo() { return info; }
	public EmrExceptionType getType() { return type; }
	
	public String toString() {
		return info.get(General.ID) + ": " + type;
	}
}
