/*
 * Gathers the results of rows whose observation type equals obsKey, ignoring case, grouped by
 * patient internal id and observation date. After the dynamic pass it adds one new dynamic row per
 * id and date, holding those results joined by spaces under replaceResultKey. The state lives in
 * hashes: one Hashtable per internal id, mapping a date string to a result list. initDynamicPass
 * must run first to size it, dynamicPass fills it, and concludeDynamicPass reads it while walking
 * the static rows. The static-pass methods do nothing.
 */
package reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reports.keys.Hiv;

/**
 * Collects the results of one observation type per patient and date,
 * and adds a dynamic row per patient and date holding the combined results.
 */
public class CombinerConcept implements Concept {

   private String obsKey;
   private String resultKey;
   private String replaceTypeKey;
   private String replaceResultKey;

   private boolean print = true;
   /**
    * Indexed by internal id. An entry stays null until that patient has a matching observation.
    */
   private Hashtable[] hashes;

   public CombinerConcept( String obsKey, String resultKey, String replaceTypeKey, String replaceResultKey ){
      this.obsKey = obsKey;
      this.resultKey = resultKey;
      this.replaceTypeKey = replaceTypeKey;
      this.replaceResultKey = replaceResultKey;
   }

   public void initStaticPass( ReportMaker maker ){
   }

   public void staticPass( Map m ){
   }

   public void concludeStaticPass( ReportMaker maker ){
   }

   public void initDynamicPass( ReportMaker maker ){
      int num = maker.getNumInternalIds();
      // Ids read later index this array directly, so every internal id must lie between 0 and
      // getNumInternalIds() minus one.
      hashes = new Hashtable[ num ];
      maker.getStaticRows();
   }

   public void dynamicPass( Map m ){
      Integer ID = Utils.stringToInt( (String)m.get( ReportMaker.INTERNAL_ID_KEY ));
      if( ID == null )
         return;
      int id = ID.intValue();
      if( obsKey.equalsIgnoreCase( (String)m.get( Hiv.OBS_TYPE ) ) ){
         String dateString = (String)m.get( Hiv.OBS_DATE );
         // Matching rows with no date value are dropped and never reach a combined row.
         if( !Utils.hasValue( dateString ))
            return;
         if( hashes[ id ] == null )
            hashes[ id ] = new Hashtable();
         List values = (List)hashes[ id ].get( dateString );
         if( values == null ){
            values = new ArrayList();
            hashes[ id ].put( dateString, values );
         }
         values.add( m.get( resultKey ));
      }
   }

   public void concludeDynamicPass( ReportMaker maker ){
      List rows = maker.getStaticRows();
      List dynamic = maker.getDynamicRows();
      for( Iterator i=rows.iterator(); i.hasNext(); ){
         Map m = (Map)i.next();
         String idString = (String)m.get( ReportMaker.INTERNAL_ID_KEY );
         Integer ID = Utils.stringToInt( idString );
         if( ID == null )
            continue;
         int id = ID.intValue();
         if( hashes[ id ] == null )
            continue;
         // Dates come back in Hashtable order, not sorted, so the added rows follow no date order.
         // Each static row with an id adds its own set, so two static rows with the same id add
         // the rows twice.
         Set dates = hashes[ id ].keySet();
         for( Iterator j=dates.iterator(); j.hasNext(); ){
            String date = (String)j.next();
            List values = (List)hashes[ id ].get( date );
            // values are joined in the order they were collected
            String combined = "";
            for( Iterator k=values.iterator(); k.hasNext(); ){
               combined += k.next();
               if( k.hasNext() )
                  combined += " ";
            }
            HashMap dMap = new HashMap();
            // For example, results "A" and "B" on one date give a row whose type is replaceTypeKey
            // and whose replaceResultKey is "A B".
            dMap.put( ReportMaker.INTERNAL_ID_KEY, idString );
            dMap.put( Hiv.OBS_TYPE, replaceTypeKey );
            dMap.put( Hiv.OBS_DATE, date );
            dMap.put( replaceResultKey, combined );
            dMap.put( "test", "test" );
            dynamic.add( dMap );
            
         }
      }
      dynamic = maker.getDynamicRows();
   }
}
