/*
 * A named indicator that counts one patient for one time period: 1 when that period holds a row
 * map for the patient's internal id and the map satisfies the constraint, otherwise 0. The concept
 * list and doc list travel with it for callers to read.
 */
package reports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class
PeriodIndicator implements Indicator
{
    protected String name;
    protected Constraint constraint;
    protected List concepts;
    protected List doc;
    public PeriodIndicator(String name, Constraint constraint, List concepts)
    {
        this.name = name;
        this.constraint = constraint;
        this.concepts = concepts;
    }
    public PeriodIndicator(String name, Constraint constraint)
    {
        this(name, constraint, new ArrayList());
    }
    public PeriodIndicator(String name, Constraint constraint, Concept concept)
    {
        this(name, constraint, Utils.makeList(concept));
    }
    public void setName(String name){this.name = name;}
    public String getName(){return name;}
    public void setDoc(List doc){this.doc = doc;}
    public List getDoc(){return doc;}
    /**
     * Returns 0 when the period or map is null, or when the internal id is missing or unparsable.
     * The id from the row map is used to look up the period's own map, and the constraint is
     * tested against that map, not the argument.
     */
    public int getCount(TimePeriod period,Map map)
    {
        if(period==null || map == null) return 0;
        Integer ID = Utils.stringToInt((String) map.get(ReportMaker.INTERNAL_ID_KEY));
        if(ID==null) return 0;
        int id = ID.intValue();
        Map m = period.getMap(id);
        if(m!=null && constraint.satisfies(m))
        {
            return 1;
        }
        return 0;
    }
    public List getConcepts(){return concepts;}
    public String toString(){return "[Ind: " + name + "]";}
}
