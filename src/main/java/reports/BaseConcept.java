/*
 * Gives empty bodies for the static and dynamic pass hooks of Concept, so a subclass overrides
 * only the ones it needs.
 */
package reports;

import java.util.Map;

public class BaseConcept implements Concept {
    public void initStaticPass(ReportMaker m) {}

    public void staticPass(Map m) {}

    public void concludeStaticPass(ReportMaker m) {}

    public void initDynamicPass(ReportMaker m) {}

    public void dynamicPass(Map m) {}

    public void concludeDynamicPass(ReportMaker m) {}
}
