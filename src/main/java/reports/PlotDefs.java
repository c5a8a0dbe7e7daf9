/*
 * Turns a report's rows into per-attribute columns for a PlotMaker chart. The report is run, and
 * each row is checked attribute by attribute with validData. Rows that pass are split into one
 * list per plotted attribute, and the lists go to PlotMaker.makeImage with English labels. When no
 * row survives, no chart is built and null is returned.
 */
package reports;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;

public class PlotDefs
{
   /**
    * Only the age attribute is checked, and only for whether its value parses as an integer; every
    * other attribute passes unchecked.
    */
   public static boolean validData(String attribute, String x)
   {
      if      ( General.AGE.equalsIgnoreCase(attribute) )
      {
         if ( Utils.stringToInt(x)==null )
         {
            return false;
         }
      }

      return true;
   }

   public static Image makeImage(ReportMaker maker, PlotMaker plot)
   {
      return makeImage( maker, plot, 1000,700 );
   }

   public static Image makeImage(ReportMaker maker, PlotMaker plot, int xSize, int ySize)
   {
      List       names  = plot.getAttributeNames();
      // One list per attribute, in the order getAttributeNames enumerates the plot's attribute
      // table, which is the order PlotMaker later numbers its columns.
      ArrayList[]  data =  new ArrayList[names.size()];
      for(int i=data.length;i-->0;)
      {
         data[i] = new ArrayList();
      }

      maker.makeReport();
      List rows = maker.getRows();

      ArrayList values = new ArrayList();
      for(Iterator i=rows.iterator();i.hasNext();)
      {
         Map map = (Map)i.next();
         int pos = 0;
         boolean okay = true;
         values.clear();
         for(Iterator j=names.iterator();j.hasNext();)
         {
            String attribute = (String)j.next();
            String value  = (String)map.get(attribute);
            // A row is dropped whole at its first bad value, so every column list gets the same
            // number of entries and position n refers to the same row in each.
            if ( !validData(attribute,value) )
            {
               okay = false;
               break;
            }

            values.add( value );
         }

         if ( okay )
         {
            for(Iterator j=values.iterator();j.hasNext();)
            {
               data[pos++].add( j.next() );
            }
         }
      }

      int total=0;
      for(int i=data.length;i-->0;)
      {
         total += data[i].size();
      }
      if ( total==0 )
      {
         return null;
      }

      // The false argument selects English rather than Spanish labels.
      return plot.makeImage( data, false, xSize,ySize );
   }
}
