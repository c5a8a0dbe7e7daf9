/*
 * Counts how often each string is tallied, storing Double totals in a map, and returns or prints
 * the strings ordered by Utils.sortByAssigned on those totals.
 */
package reports;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InstanceCounter {
  private boolean decend = true;
  private double incr = 1.0;
  public InstanceCounter (boolean decend) {
     this.decend = decend;
     // When decend is false, each tally subtracts one, so a string seen three times holds -3.0 and
     // the stored totals reverse their relative order.
     if (decend) 
       incr = 1.0;
     else 
       incr = -1.0;
  }
  Map hash = new HashMap();
  public void tally (String s) {
    Double count = (Double)hash.get(s); 
    if (count == null) hash.put(s, new Double(incr));
    else {
      hash.put(s, new Double(count.doubleValue() + incr));
    }  
  }
  public int size () {
    return hash.keySet().size();
  }

  public List getSorted () {
    return Utils.sortByAssigned(Utils.toList(hash.keySet()), hash);
  }

  public void printSorted () {
    List sorted = getSorted();
    Iterator i = sorted.iterator();
    while (i.hasNext()) {
      String s = (String)i.next(); 
      System.out.println(s + ": " + hash.get(s));
    }
  }
}
