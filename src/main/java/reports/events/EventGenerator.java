/*
 * Contract for adding events built from one record map to a list and reporting the event types
 * produced.
 */
package reports.events;

import java.util.List;
import java.util.Map;

public interface EventGenerator {
    public void generateInto(List events, Map map);
    public List getTypes();
}
