package reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps the raw values under key to standard values, using exact names, equivalence lists or a
 * default.
 */
public class DiscreteConcept implements Concept {

  protected String key;

  // when complete, unrecognized values are not added
  //  to the list of values
  private boolean complete;

  /**
   * Standardizes during the static pass by default, and not during the dynamic pass.
   */
  private boolean doStatic = true;
  private boolean doDynamic = false;

  private boolean constrainable; 

  private List values = new ArrayList();
  private HashMap equivalences = new HashMap();
  private String defaultValue = null;

  private boolean debug = false;

  public DiscreteConcept(String key) {    
    this.key = key;
  }

  public void setDebug(boolean b) {
    debug = b;
  }

  public void setStatic(boolean b) {
    doStatic = b;
  }

  public void setDynamic(boolean b) {
    doDynamic = b;
  }

  // call this method to set the default value
  public void setDefault(String defaultValue) {
    this.defaultValue = defaultValue;
    if (!values.contains(defaultValue))
      values.add(defaultValue);
  }

  // call this method to set the equivalent values for each
  //  standard value
  public void setEquivalence(String value,
                             String[] array) {    
    values.add(value);
    equivalences.put(value,array);
  }
  
  // by default not complete, can add new values as you go along
  public void setComplete(boolean b) {
    complete = b;
  }

  // return the standard form of a value passed in
  //  this will return the default if not recognized
  public String getStandardValue(String value) {
    if (debug)
      System.out.println(key + "@input: " + value);
    Iterator i = values.iterator();
    while (i.hasNext()) {
      String v = (String)i.next();
      if (v != null && v.equalsIgnoreCase(value))
        return v;
      else if (v == null && value == null) 
        return null;
      else {
        String[] equiv = (String[])equivalences.get(v);
        // equivalents are matched ignoring case
        if (equiv != null && Utils.containsIgnoreCase(equiv,value))
          return v;
      }
    }

    // return the default value, if one exists
    if (defaultValue != null)
      return defaultValue;
    
    // if complete, return the value unchanged
    if (complete)
      return value;
      
    // otherwise, return the value, and add it to the list of values
    values.add(value);
    return value;
  }
  // replace the value under key with its standard form,
  //  but only if that standard form isn't null
  public void update(Map m) {
    String v = (String)m.get(key);
    String sv = getStandardValue(v);
    if (sv != null && !sv.equals(v))
      m.put(key,sv);
  }

  public void initStaticPass(ReportMaker maker) {
    
  }

  public void staticPass(Map m) {
    if (doStatic)
      update(m);
  }

  public void concludeStaticPass(ReportMaker maker) {
  }

  public void initDynamicPass(ReportMaker maker) {
  }

  public void dynamicPass(Map m) {
    if (doDynamic)
      update(m);
  }

  public void concludeDynamicPass(ReportMaker maker) {
  }

}
