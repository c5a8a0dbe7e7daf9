/*
 * Holds one change to a record, identified by id, type and site. toString adds the two values as
 * cValue>rValue only for a modification, for example [7:weight 60>62].
 */
package reports;

class Change {
    public String id;
    public String type;
    public String cValue;
    public String rValue;
    public boolean modification;
    public String site;

    public Change (String id, String type, String site, String cValue, String rValue, boolean modification) {
	this.id = id;
	this.type = type;
	this.site = site;
	this.cValue = cValue;
	this.rValue = rValue;
	this.modification = modification;
    }
    public String toString () {
	if (modification) {
	    return "[" + id + ":" + type + " " + cValue + ">" + rValue + "]";
	}
	else {
	    return "[" + id + ":" + type + "]";
	}
    }
}
