/*
 * Gathers pregnancy observations per patient in a dynamic pass and writes them, with pregnancy
 * treatment and ARV summaries, into the static rows. initDynamicPass must run first: it sizes a
 * list of events per internal id, and dynamicPass appends to the list at that id.
 * concludeDynamicPass then joins each patient's events with newlines and builds a treatment
 * history text for every row that has a usable id.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class PregnancyHistoryConcept extends BaseConcept
{
   private List[] events;

   public void initDynamicPass( ReportMaker maker )
   {
      int num = maker.getNumInternalIds();
      events = new List[num];
      for(int i=events.length;i-->0;)
      {
         events[i] = new ArrayList();
      }
   }
   
   public void dynamicPass( Map m )
   {
      // Rows whose internal id does not parse as an integer are skipped; a parsed id must be below
      // getNumInternalIds or the list lookup fails.
      Integer ID    = Utils.stringToInt( (String)m.get(ReportMaker.INTERNAL_ID_KEY) );
      if ( ID==null )
      {
         return;
      }
      int       id    = ID;
      String encPreg  = (String)m.get("pregnant_p");
      // Only encounters explicitly marked with the YES value are recorded.
      if ( !General.YES.equals(encPreg) )
      {
         return;
      }
      
      Date   date     = Utils.stringToDate( (String)m.get(Hiv.OBS_DATE));
      Date   expected = Utils.stringToDate((String)m.get("expected_delivery_date") );
      Date   period   = Utils.stringToDate((String)m.get("last_period_date") );
        
      // An observation date is required. The expected delivery date and last period date are
      // appended only when present, giving text such as the short date, then ", due dt=" and ",
      // last per=" parts.
      if ( date!=null )
      {
         String s = Utils.toShortString( date );
         if ( Utils.hasValue(expected) )
         {
            s = s + ", due dt="+Utils.toShortString(expected);
         }
         if ( Utils.hasValue(period) )
         {
            s = s + ", last per="+Utils.toShortString(period);
         }


         events[id].add( s );
      }
   }
   
   public void concludeDynamicPass(ReportMaker maker)
   {
      List rows = maker.getStaticRows();
      for(Iterator i=rows.iterator();i.hasNext();)
      {
         Map m  = (Map)i.next();
         Integer ID = Utils.stringToInt( (String)m.get(ReportMaker.INTERNAL_ID_KEY) );
         if ( ID==null )
         {
            continue;   
         }
         int id = ID;
         // Events appear in the order dynamicPass saw them; rows with no events keep whatever
         // pregnancy history value they had.
         if ( !events[id].isEmpty() )
         {
            String s = "";
            for(Iterator j=events[id].iterator();j.hasNext();)
            {
               s = s + j.next();
               if ( j.hasNext() )
               {
                  s = s + "\n";
               }
            }
            m.put( General.PREG_HISTORY, s );
         }

         String hist   = "";
         String pfirst = (String)m.get(Hiv.FIRST_PMTCT_ARV_VALUE);
         String plast  = (String)m.get(Hiv.LAST_PMTCT_ARV_VALUE);
         // A last PMTCT value takes precedence and shows only the start date; with only a first
         // value, both start and finish dates are shown.
         if ( Utils.hasValue( plast ) )
         {
            hist = hist + "PTME\n"+plast+
                          "\nstarted "+m.get(Hiv.FIRST_PMTCT_ARV_DATE);
         }
         else if ( Utils.hasValue( pfirst ) )
         {
            hist = hist + "PTME\n"+pfirst+
                          "\nstarted "+m.get(Hiv.FIRST_PMTCT_ARV_DATE)+
                          "\nfinished "+m.get(Hiv.LAST_PMTCT_ARV_DATE);
         }
         
         
         
         String afirst = (String)m.get(Hiv.FIRST_ARV_VALUE);
         String alast  = (String)m.get(Hiv.LAST_ARV_VALUE);
         String arv = "";
         // Same rule as the PMTCT block: the last ARV value wins, and only the first-value case
         // adds a stop date.
         if ( Utils.hasValue( alast ) )
         {
            arv = arv + "ARV\n"+alast+
                          "\nstarted "+m.get(Hiv.FIRST_ARV_DATE);
         }
         else if ( Utils.hasValue( afirst ) )
         {
            arv = arv + "ARV\n"+afirst+
                          "\nstarted "+m.get(Hiv.FIRST_ARV_DATE)+
                          "\nstopped "+m.get(Hiv.LAST_ARV_DATE);
         }
         
         // The ARV block goes after the PMTCT block on a new line, or stands alone when there is
         // no PMTCT text.
         if ( Utils.hasValue( arv ) )
         {
            if ( Utils.hasValue( hist ) )
            {
               hist = hist + "\n"+arv;
            }
            else
            {
               hist = arv;
            }
         }
         // Written for every row with an id, as an empty string when neither history applies.
         m.put( Hiv.PREG_ARV_HIST, hist );
      }      
   }
}
