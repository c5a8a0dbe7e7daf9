/*
 * Hooks a concept into two passes over report rows, each made of an init call, a per-row call and
 * a conclude call.
 */
package reports;

import java.util.Map;

public interface Concept {

   void initStaticPass( ReportMaker maker );
   void staticPass( Map m );
   void concludeStaticPass( ReportMaker maker );
   
   void initDynamicPass( ReportMaker maker );
   void dynamicPass( Map m );
   void concludeDynamicPass( ReportMaker maker );

}
