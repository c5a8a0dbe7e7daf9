/*
 * Counts one record toward an indicator for a time period. The result is 1 when the date stored
 * under key falls during, before, or by the end of the period, depending on the type, and 0
 * otherwise. An optional constraint must be satisfied before the date is checked. The concepts
 * list is never null: a null argument becomes an empty list.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SimpleIndicator implements Indicator {
    /**
     * Type codes for the constructors; getCount logs an error and returns 0 for any other value.
     */
    public static int DURING = 1;
    public static int BEFORE = 2;
    public static int BY_END = 3;

    protected String name;
    protected List doc;
    protected String key;
    protected int type;
    protected List concepts;
    protected Constraint constraint;

    public SimpleIndicator(String name, String key, int type, Constraint constraint, List concepts) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.concepts = concepts;
        // A null concepts argument becomes an empty list, so getConcepts never returns null.
        if (concepts == null) {this.concepts = new ArrayList();}
    }

    public SimpleIndicator(String name, String key, int type) {
        this(name, key, type, null, new ArrayList());
    }
    public SimpleIndicator(String name, String key, int type, Constraint c) {
        this(name, key, type, c, new ArrayList());
    }
    public SimpleIndicator(String name, String key, int type, Concept concept) {
        this(name, key, type, null, Utils.makeList(concept));
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDoc(List doc) {
        this.doc = doc;
    }
    public List getDoc() {
        return doc;
    }

    public int getCount(TimePeriod period, Map map) {
        // A null period or map, a failed constraint, or a missing or unparsable date all count as
        // 0.
        if (period == null  || map == null) {return 0;}
        if (constraint != null && !constraint.satisfies(map)) {return 0;}
        Date date = Utils.stringToDate((String)map.get(key));
        if (date == null) {return 0;}
        if (type == DURING) {
            // Both ends are inclusive: a date equal to period.start or period.end counts as 1.
            if (!date.before(period.start) && !period.end.before(date)) {
                return 1;
            }
            return 0;
        } else if (type == BEFORE) {
            // Strictly before start; a date equal to period.start gives 0.
            if (date.before(period.start)) {return 1;}
            return 0;
        } else if (type == BY_END) {
            // On or before period.end counts, so a date equal to the end gives 1.
            if (!date.after(period.end)) {return 1;}
            return 0;
        } else {
            Utils.error("Unknown type in SimpleIndicator.getCount " + type);
            return 0;
        }
    }

    public List getConcepts() {
        return concepts;
    }
    
    public String toString() {return "[Ind: " + name +"]";}

}
