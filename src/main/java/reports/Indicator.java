/*
 * A named, documented count of a row per time period, used by collectors and constraints.
 */
package reports;

import java.util.List;
import java.util.Map;

public interface Indicator {
    public String getName();
    public void setName(String s);
    public List getDoc();
    public void setDoc(List list);
    public int getCount(TimePeriod period, Map m);
    public List getConcepts();
}
