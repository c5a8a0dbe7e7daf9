/*
 * Contract for rule objects that append EmrExceptions for one row map.
 */
package reports.exceptions;

import java.util.List;
import java.util.Map;

public interface EmrExceptionGenerator {
	public abstract void generateInto(List exceptions, Map map);
    public List getTypes();
}
