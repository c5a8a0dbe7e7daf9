/*
 * Wraps a Constraint and one EmrExceptionType as a generator. Each generateInto call adds a single
 * exception of that type, holding the row map, when the constraint is satisfied, and adds nothing
 * otherwise.
 */
package reports.exceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import reports.Constraint;

public class ConstraintExceptionGenerator implements EmrExceptionGenerator {

	private Constraint constraint;
	private EmrExceptionType type;
    private List types = new ArrayList();
	
	public ConstraintExceptionGenerator(Constraint constraint, EmrExceptionType type) {
		this.constraint = constraint;
		this.type = type;
        this.types.add(type);
	}

	public void generateInto(List exceptions, Map map) {
		if (constraint.satisfies(map)) {
			exceptions.add(new EmrException(map, type));
		}			
	}

	public EmrExceptionType getType() { return type; }

    public List getTypes() {
        return types;
    }
}
