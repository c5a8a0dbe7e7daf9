/*
 * Records that something of a given type happened on a date for one info map, with a count num.
 */
package reports.events;

import java.util.Date;
import java.util.Map;

import reports.Utils;
import reports.keys.General;

public class Event {
    private Map info;
    private EventType type;
    private Date date;
    private int num;

    /**
     * This form sets num to 1.
     */
    public Event(Map info, EventType type, Date date) {
        this(info, type, date, 1);
    }

    public Event(Map info, EventType type, Date date, int num) {
        this.info = info;
        this.type = type;
        this.date = date;
        this.num = num;
    }

    public int getNum() { return num; }

    public Map getInfo() {
        return info;
    }

    public EventType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Reads the ID from the info map, so info must not be null when this runs.
     */
    public String toString() {
        return info.get(General.ID) + " " + Utils.toString(date) + ": " + type;
    }
}
