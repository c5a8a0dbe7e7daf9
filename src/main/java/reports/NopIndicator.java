/*
 * Counts a patient as 1 either unconditionally or when an optional constraint accepts the row,
 * ignoring the time period. Subclasses can reach the name, constraint and doc fields.
 */
package reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Indicator that returns 1 for every patient satisfying the constraint,
    or for every patient if there is no constraint. */
public class NopIndicator implements Indicator {
    protected String name;
    protected Constraint constraint;
    protected List doc;

    public NopIndicator(String name, Constraint constraint) {
        this.name = name;
        this.constraint = constraint;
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

    /**
     * With a constraint set, a null map gives 0 without calling the constraint.
     */
    public int getCount(TimePeriod period, Map m) {
        if (constraint == null)
            return 1;
        else if (m != null && constraint.satisfies(m))
            return 1;
        else
            return 0;
    }

    /**
     * Returns a new empty list on every call, so this indicator has no concepts.
     */
    public List getConcepts() {
        return new ArrayList();
    }

    public String toString() {
        return "[Ind: " + name + "]";
    }

}
