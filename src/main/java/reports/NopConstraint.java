/*
 * A constraint that accepts every row and carries only a name.
 */
package reports;

import java.util.Map;

/** Constraint that always returns true. */
public class NopConstraint implements Constraint {
    private String name;

    public NopConstraint(String name) {
        this.name = name;
    }

    public boolean satisfies(Map m) {
        return true;
    }

    public String getName() {
        return name;
    }
}
