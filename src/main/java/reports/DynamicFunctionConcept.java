/*
 * Runs the inherited FunctionConcept computation only during the dynamic pass and does nothing in
 * the static pass; the constructors pass their arguments straight to FunctionConcept.
 */
package reports;

import java.util.List;
import java.util.Map;

public class DynamicFunctionConcept extends FunctionConcept {

  public DynamicFunctionConcept(List   keys,
                                String resultKey,
                                int funcType,
                                int outputType) {
    super(keys,resultKey,funcType,outputType);
  }

  public DynamicFunctionConcept(String key1, 
                                String key2,
                                String resultKey,
                                int funcType,
                                int outputType) {
    super(key1,key2,resultKey,funcType,outputType);
  }

  public void staticPass(Map m) {
  }

  public void dynamicPass(Map m) {
    process(m);
  }
}
