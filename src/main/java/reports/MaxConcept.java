/*
 * Records, for each internal ID, the largest numeric result and its date among observations of one
 * type that pass an optional constraint, then writes both into that ID's static row.
 * initDynamicPass must run first, because it sizes the per-ID arrays from the maker's internal ID
 * count. dynamicPass then updates the arrays row by row, and concludeDynamicPass copies them into
 * the static rows.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.Hiv;

public class MaxConcept implements Concept
{
  private Constraint constraint;
  private String dateKey, resultKey, obsKey;
  private Date[] dates;
  private double[] values;
  private String maxDateKey, maxValueKey;
  private boolean isInt = false;

  public MaxConcept(Constraint constraint, String obsKey, String resultKey, String dateKey, String maxValueKey, String maxDateKey)
  {
    this.constraint = constraint;
    this.obsKey = obsKey;
    this.resultKey = resultKey;
    this.dateKey = dateKey;
    this.maxDateKey = maxDateKey;
    this.maxValueKey = maxValueKey;
  }

  public void setInt(boolean b)
  {
    isInt = b;
  }

  public void initStaticPass(ReportMaker maker)
  {
  }

  public void staticPass(Map fields)
  {
  }

  public void concludeStaticPass(ReportMaker maker)
  {
  }

  public void initDynamicPass(ReportMaker maker)
  {
    int num = maker.getNumInternalIds();
    dates = new Date[num];
    values = new double[num];
  }

  public void dynamicPass(Map fields)
  {
    // Get the internalID
    Integer internalId = Utils.stringToInt((String) fields.get(ReportMaker.INTERNAL_ID_KEY));
    if (internalId == null)
      return;
    int id = internalId;
    if (obsKey.equalsIgnoreCase((String) fields.get(Hiv.OBS_TYPE)) && (constraint == null || constraint.satisfies(fields)))
    {

      Date date = Utils.stringToDate((String) fields.get(dateKey));
      Double dubValue = Utils.stringToDouble((String) fields.get(resultKey));
      if(dubValue == null || date == null)
        return;

      double v = dubValue;
      // A null date marks an ID as unseen, so the first value is kept even if negative; the strict
      // < keeps the earliest row seen among equal maxima.
      if (dates[id] == null || values[id] < v)
      {
        dates[id] = date;
        values[id] = v;
      }
    }
  }

  public void concludeDynamicPass(ReportMaker maker)
  {
    List rows = maker.getStaticRows();
    Iterator i = rows.iterator();
    Map fields;
    while (i.hasNext())
    {
      fields = (Map) i.next();
      Integer internalId = Utils.stringToInt((String) fields.get(ReportMaker.INTERNAL_ID_KEY));
      if(internalId == null)
        continue;
      int id = internalId;
      if (dates[id] != null)
      {
        // With isInt on, 3.5 is rounded and written as "4"; otherwise it is written as "3.5". IDs
        // with no matching observation get neither key.
        String val = isInt ? "" + (int) Math.round(values[id]) : "" + values[id];
        fields.put(maxValueKey, val);
        fields.put(maxDateKey, Utils.toString(dates[id]));
      }
    }
  }
}
