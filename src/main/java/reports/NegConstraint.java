/*
 * Wraps a constraint and reports the opposite of its answer for the same row, under its own name.
 */
package reports;

import java.util.Map;

/** Constraint that returns !constraint.satisfies(). */
public class NegConstraint implements Constraint {
    private Constraint constraint;
    private String name;

    public NegConstraint(Constraint c, String name) {
        constraint = c;
        this.name = name;
    }

    public boolean satisfies(Map m) {
        return !constraint.satisfies(m);
    }

    public String getName() {
        return name;
    }
}
