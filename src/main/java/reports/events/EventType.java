/*
 * An event kind described by a type, an abbreviation and a description, all passed to BasicType.
 */
package reports.events;

import reports.BasicType;

public class EventType extends BasicType {
    public EventType(String type, String abbr, String description) {
        super(type, abbr, description);
    }
}
