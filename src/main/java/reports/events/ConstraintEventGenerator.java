/*
 * Turns a record map into one Event of a fixed type when the map meets the constraint, dated by
 * parsing the string stored under dateKey.
 */
package reports.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.Constraint;
import reports.Utils;

public class ConstraintEventGenerator implements EventGenerator {
    private Constraint constraint;
    private EventType type;
    /**
     * Holds just the single type added by the constructor, for getTypes.
     */
    private List types = new ArrayList();
    private String dateKey;

    public ConstraintEventGenerator(Constraint constraint, 
                                    EventType type,
                                    String dateKey) {
        this.constraint = constraint;
        this.type = type;
        this.dateKey = dateKey;
        types.add(type);
    }

    /**
     * Maps that fail the constraint add nothing; the event stores the map itself as its info.
     */
    public void generateInto(List events, Map map) {
        if (constraint.satisfies(map)) {
            events.add(new Event(map, 
                                 type, 
                                 Utils.stringToDate((String)map.get(dateKey))));
        }
    }

    public EventType getType() {
        return type;
    }

    public List getTypes() { return types; }
}
