/*
 * During a report's dynamic pass, flags the internal id of every row that satisfies the
 * constraint. At the end of the pass, it writes General.YES under tagKey into each static row
 * whose id was flagged. initDynamicPass must run first, because it allocates the flag array sized
 * by the maker's internal id count.
 */
package reports;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class DynamicTagConcept implements Concept {
  private String tagKey;
  private Constraint constraint;
  private boolean[] tagged;

  public DynamicTagConcept(Constraint constraint,
                           String tagKey) {
    this.tagKey = tagKey;
    this.constraint = constraint;
  }

  public void initStaticPass(ReportMaker maker) {
  }

  public void staticPass(Map m) {
  }

  public void concludeStaticPass(ReportMaker maker) {
  }

  public void initDynamicPass(ReportMaker maker) {
    // A fresh array per pass clears the flags from any earlier pass; every id must lie below
    // getNumInternalIds or indexing throws.
    tagged = new boolean[maker.getNumInternalIds()];
  }

  public void dynamicPass(Map m) {
    // Rows without a parseable internal id are skipped and can never be tagged.
    Integer ID = Utils.stringToInt((String)(m.get(ReportMaker.INTERNAL_ID_KEY)));
    if (ID == null)
      return;
    int id = ID.intValue();
    if (constraint.satisfies(m)) {
      tagged[id] = true;
    }
  }
  
  /**
   * Only flagged rows are written; rows that were not flagged keep whatever value they already
   * hold under tagKey.
   */
  public void concludeDynamicPass(ReportMaker maker) {
    List rows = maker.getStaticRows();
    Iterator i = rows.iterator();
    while (i.hasNext()) {
      Map m = (Map)i.next();
      Integer ID = Utils.stringToInt((String)(m.get(ReportMaker.INTERNAL_ID_KEY)));
      if (ID == null)
        continue;
      int id = ID.intValue();      
      if (tagged[id]) {
        m.put(tagKey,General.YES);
      }
    }
  }

}
