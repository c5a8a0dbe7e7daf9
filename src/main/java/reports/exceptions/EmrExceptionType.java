/*
 * Exception category; all state and behaviour come from BasicType.
 */
package reports.exceptions;

import reports.BasicType;

public class EmrExceptionType extends BasicType {
	public EmrExceptionType(String type, String abbr, String description) {
		super(type, abbr, description);
	}
}
