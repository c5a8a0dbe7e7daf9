/*
 * Reads a small text plot definition line by line and then draws a bar or pie chart from column
 * data. Commands such as SPLIT, BY and BY_MONTH register attributes in a table keyed by name, with
 * optional ranges or bilingual labels; LABEL, DISPLAY and CONSTRAINT set chart text, chart type
 * and constraint strings. makeImage numbers the attributes in that table's enumeration order, so
 * the data columns passed in must follow the same order, as getAttributeNames gives it. Each valid
 * record is converted to one index per attribute and counted in a grid of series (the BY
 * attribute) by categories (every combination of SPLIT attribute indices). The grid is then handed
 * to JFreeChart.
 */
package reports;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class PlotMaker
{
   /**
    * Every non-empty line given to augmentDef, kept even when the line is not recognised or fails
    * to parse.
    */
   private ArrayList      definition       = new ArrayList();
   private boolean        testMode         = true;
   private boolean        convertToPercent = false;
   /**
    * Attribute whose index picks the chart series; null means a single unnamed series.
    */
   private Attribute      byAttribute      = null;
   private Hashtable      attributes       = new Hashtable();
   /**
    * Maps an attribute to its table of Label objects keyed by the base value text; getLabel uses
    * it to name series and categories.
    */
   private Hashtable      labelHashes      = new Hashtable();  
   private ArrayList      constraints      = new ArrayList();
   private String         codeFilename;
   private Attribute[]    attributeArray;
   /**
    * SPLIT attributes in definition order; this order sets each split's weight in the category
    * number.
    */
   private ArrayList      splits           = new ArrayList();
   private String         graphType;
   /**
    * Labels from LABEL lines, searched in order for chart title and axis text.
    */
   private ArrayList      labels           = new ArrayList();
   private boolean        legend           = true;
   
   public PlotMaker()
   {
   }
   
   public PlotMaker(ArrayList def)
    throws ReportException
   {
      this();
      for(Iterator i=def.iterator();i.hasNext();)
      {
         augmentDef((String)i.next());
      }
   }
   
   public PlotMaker(String[] def)
    throws ReportException
   {
      this();
      for(int i=0;i<def.length;i++)
      {
         augmentDef(def[i]);
      }
   }

   private reports.Attribute getSpecialAttribute(String def)
   {
      return null;
   }
   
   /**
    * Counts the elements, then fills the array in the same enumeration order, and stores each
    * attribute's position as its attribute number. makeImage uses that number as the row into its
    * per-attribute index table, so the numbering is redone at the start of every makeImage call.
    */
   private void makeAttributeArray()
   {
      Enumeration e = attributes.elements();

      int count = 0;
      while( e.hasMoreElements() )
      {
         count++;
         e.nextElement();
      }

      attributeArray = new Attribute[count];
      
      e = attributes.elements();
      int pos = 0;
      while( e.hasMoreElements() )
      {
         attributeArray[pos++] = (Attribute)e.nextElement();
      }
      
      for(int i=attributeArray.length;i-->0;)
      {
         attributeArray[i].setAttributeNum(i);
      }    
   }

   /**
    * A name seen before returns the same object, so using one attribute name in both SPLIT and BY
    * shares one attribute and one data column. A name with no special attribute becomes a
    * BaseAttribute.
    */
   private Attribute addAttributeIf(String def)
   {
      Attribute attribute = (Attribute)attributes.get(def);
      if ( attribute==null )
      {
         attribute = getSpecialAttribute(def);
         if ( attribute==null )
         {
            attribute = new BaseAttribute(def);
         }
         attributes.put( def, attribute );
      }

      return attribute;
   }
   
   
   /**
    * Reads the optional keyword after an attribute name; with no further tokens the attribute is
    * left as it is. Each branch consumes the rest of the line.
    */
   private void addRangesOrLabelsIf( Attribute attribute, StringTokenizer st )
    throws ReportException
   {
      if ( !st.hasMoreElements() )
      {
         return;
      }
      String c = (String)st.nextElement();
      if ( "WITH_RANGES".equalsIgnoreCase(c) )
      {
         ArrayList ranges = DoubleRange.fromTokenizer( st );
         attribute.setRanges( ranges );
      }
      else if ( "WITH_LABELED_RANGES".equalsIgnoreCase(c) )
      {
         // The label table is registered before the ranges are parsed, so it is filled with any
         // range labels that fromTokenizer stores in it.
         Hashtable h = new Hashtable();
         labelHashes.put(attribute,h);
         ArrayList ranges = DoubleRange.fromTokenizer( st, h );
         attribute.setRanges( ranges );
      }
      else if ( "WITH_LABELS".equalsIgnoreCase(c) )
      {
         Hashtable h = new Hashtable();
         labelHashes.put(attribute,h);
         // Each entry has the form base [ spanish ] [ english ] and is keyed by its base, so a
         // later entry for the same base replaces an earlier one.
         while( st.hasMoreElements() )
         {
            Label l = nextLabel(st);
            if ( l==null )
            {
               throw new ReportException("badly formed WITH_LABELS entry");
            }
            h.put( l.getBase(), l );
         }
      }
      else
      {
         throw new ReportException("Unknown command "+c);
      }         
   }


   public void setLegend( boolean b )
   {
      this.legend = b;
   }
   
   public void augmentDef(String line)
    throws ReportException
   {
      // Null and empty lines are ignored and not stored; a line of only spaces is stored but then
      // returns at the token check.
      if (line==null || "".equals(line))
      {
         return;
      }
      
      definition.add(line);

      StringTokenizer st = new StringTokenizer(line);
      if ( !st.hasMoreElements() )
      {
         return;
      }
      String command = (String)st.nextElement();
      // A PLOT line carries no settings and is accepted silently.
      if ( "PLOT".equalsIgnoreCase(command) )
      {
         return;
      }
      if ( "CONVERT_TO_PERCENT".equalsIgnoreCase(command) )
      {
         convertToPercent = true;
      }
      else if ( "LABEL".equalsIgnoreCase(command) )
      {
         Label l = nextLabel(st);
         if ( l==null )
         {
            throw new ReportException("badly formed line:"+line+"\n"+
                                      "Example: LABEL title [ Hola Pedro ] [ Hello Pedro ]");
         }
         labels.add(l);
      }
      else if ( "DISPLAY".equalsIgnoreCase(command) )
      {
         // Only bar_chart and pie_chart produce an image; a missing token makes StringTokenizer
         // throw NoSuchElementException.
         graphType = (String)st.nextElement();
      }
      else if ( "CODE_FILENAME".equalsIgnoreCase(command) )
      {
         codeFilename = (String)st.nextElement();
      }
      else if ( "SPLIT".equalsIgnoreCase(command) )
      {
         if ( !st.hasMoreElements() )
         {
            throw new ReportException( "ERROR: must specify attribute for "+
                                        "SPLIT: "+command );
         }
         String def = (String)st.nextElement();
         Attribute a = addAttributeIf( def );
         addRangesOrLabelsIf(a,st);
         splits.add(a);
      }
      else if ( "BY".equalsIgnoreCase(command) )
      {
         if ( !st.hasMoreElements() )
         {
            throw new ReportException( "ERROR: must specify attribute for "+
                                        "BY: "+command );
         }
         String def = (String)st.nextElement();
         Attribute a = addAttributeIf( def );
         addRangesOrLabelsIf(a,st);
         // A later BY replaces an earlier BY or BY_MONTH without complaint, while BY_MONTH below
         // refuses when a BY attribute is already set.
         byAttribute = a;
      }
      else if ( "BY_MONTH".equalsIgnoreCase(command) )
      {
         if ( !st.hasMoreElements() )
         {
            throw new ReportException( "ERROR: must specify attribute for "+
                                        "BY_MONTH" );
         }
         if ( byAttribute!=null )
         {
            throw new ReportException( "ERROR: can only specify one "+
                                       "'BY' attribute" );
         }
         String def = (String)st.nextElement();
         // If the name was already registered by SPLIT or BY, that existing object becomes the BY
         // attribute instead of a new MonthAttribute.
         byAttribute = (Attribute)attributes.get(def);
         if ( byAttribute==null )
         {
            byAttribute = new MonthAttribute(def);
            attributes.put( def, byAttribute );
         }
      }
      else if ( "CONSTRAINT".equalsIgnoreCase(command) )
      {
         // Remaining tokens are rejoined with a trailing space each, so CONSTRAINT age > 5 stores
         // "age > 5 ".
         String c = "";
         while( st.hasMoreElements() )
         {
            c = c + (String)st.nextElement() + " ";
         }
         constraints.add(c);
      }
      else
      {
         // Unknown commands only print a warning, so one mistyped line does not stop the rest of
         // the definition from loading.
         System.out.println("WARNING: unknown command "+command+
                            " in specification file in line: "+line);
      }
   }   

   public void finishDef()
   {
      makeAttributeArray();
   }
   
   private void readFile(String filename)
    throws ReportException
   {
      // An unopenable file prints a message and leaves the definition unchanged instead of
      // throwing.
      BufferedReader reader = Utils.openFile(filename);
      if ( reader==null )
      {
         System.out.println("Can't open file: "+filename);
         return;
      }

      String line = null;
      while ( (line = Utils.readLineIf(reader)) != null )
      {
         augmentDef(line);
      }
   }

   /**
    * Returns each attribute's table name once, in the order first met while enumerating the
    * attribute table.
    */
   private ArrayList getTables()
    throws ReportException
   {
      ArrayList tables = new ArrayList();
      Enumeration e = attributes.elements();
      while( e.hasMoreElements() )
      {
         String table = ((Attribute)e.nextElement()).getTable();
         if ( !tables.contains(table) )
         {
            tables.add(table);
         }
      }

      return tables;
   }

   /**
    * Turns the value at an index into its text, then swaps in the labelled text when the attribute
    * has a label table with an entry for that text; otherwise the raw text is returned.
    */
   private String getLabel(Attribute attribute, int index, boolean useSpanish)
   {
      String base = attribute.indexToValue(index).toString();
      Hashtable labelHash = (Hashtable)labelHashes.get(attribute);
      if ( labelHash==null )
      {
         return base;
      }
      Label label = (Label)labelHash.get(base);
      if ( label==null )
      {
         return base;
      }

      return label.get(base,useSpanish);
   }
   
   /**
    * Walks every combination of split indices like an odometer: it descends to the last position,
    * names the current combination, then advances the last digit. When a digit is already at its
    * attribute's getMaxIndex()-1, the walk carries left and resets it to 0, and it stops when the
    * carry passes position 0. Each category adds recursion frames. Example: split sizes 2 and 3
    * give factors 1 and 2, and the order [0,0] [0,1] [0,2] [1,0] [1,1] [1,2] fills categories 0,
    * 2, 4, 1, 3, 5.
    */
   private void makeCategoryNames( int[] splitFactors, String[] categoryNames, 
                                   int[] branch, int pos, boolean useSpanish )
   {
      if ( pos==branch.length-1 )
      {
         int category = 0;
         String label = "";
         for(int i=0;i<branch.length;i++)
         {
            // Same mixed-radix encoding that makeImage uses when counting, so each name lands on
            // the slot its counts use.
            category += branch[i]*splitFactors[i];
            Attribute s = (Attribute)splits.get(i);
            if ( i>0 )
            {
               label += ",";
            }
            label += getLabel(s,branch[i],useSpanish);
         }
         categoryNames[category] = label;
         
         while ( branch[pos]>=((Attribute)splits.get(pos)).getMaxIndex()-1 )
         {
            branch[pos] = 0;
            pos--;
            if ( pos<0 )
            {
               return;
            }
         }

         branch[pos] += 1;
         makeCategoryNames( splitFactors, categoryNames, branch, pos, useSpanish );
         return;
      }

      makeCategoryNames( splitFactors, categoryNames, branch, pos+1, useSpanish );
   }
   
   public Image makeImage(ArrayList[] data, boolean useSpanish)
    throws ReportException
   {
      return makeImage(data,useSpanish,1000,700);
   }

   public Image makeImage(ArrayList[] data, boolean useSpanish, int xSize, int ySize)
   {
      // With no columns there is nothing to count or draw.
      if ( data.length==0 )
      {
         return null;
      }

      makeAttributeArray();

      // count exactly how many records we have
      // ---------------------------------------
      int numAttributes = attributeArray.length;
      int numRecords    = 0;
      // Column 0 sets the record count; every column is read in step with it and must be at least
      // as long.
      boolean[] validValue = new boolean[data[0].size()];
      
      Iterator[] iters = new Iterator[numAttributes];

      for(int i=numAttributes;i-->0;)
      {
         iters[i]=data[i].iterator();
      }

      int index=0;
      while( iters[0].hasNext() )
      {         
         validValue[index] = true;
         for(int i=numAttributes;i-->0;)
         {
            String v = (String)iters[i].next();
            // A record counts only if every attribute converts its text; one rejected value
            // excludes the whole record from all columns.
            if ( attributeArray[i].stringToValue(v)==null )
            {
               validValue[index] = false;
               System.out.println("Rejecting "+attributeArray[i].getName()+
                                  " value= "+v );
            }
         }

         if ( validValue[index] )
         {
            numRecords++;
         }
         index++;
      }

      // create arrays of suitable size
      // ------------------------------
      Object[][] values  = new Object[numAttributes][numRecords];

      // read in values for each column and convert each to value object ordered as
      //   values[attribute #][row #]
      for(int col=numAttributes;col-->0;)
      {
         // datacol walks every input row while pos advances only on valid ones, compacting the
         // valid records to rows 0..numRecords-1 in each column.
         int  datacol = 0;
         int  pos    = 0;
         for(Iterator i = data[col].iterator();i.hasNext();)
         {
            String v = (String)i.next();
            if ( validValue[datacol++] )
            {
               values[col][pos++] = attributeArray[col].stringToValue(v);
            }
         }
      }

      for(int i=numAttributes;i-->0;)
      {
         // Called after every value has been converted and before any valueToIndex lookup below.
         attributeArray[i].computeIndices();
      }      

      // contains the index number for each column for each row
      // indexed as [attribute number][row]
      int[][] indices  = new int[numAttributes][numRecords];

      for(int col=numAttributes;col-->0;)
      {
         for(int row=numRecords;row-->0;)
         {
            indices[col][row] = attributeArray[col].valueToIndex(values[col][row]);
         }
      }


      int   numCategories = 1;
      int[] splitFactors  = new int[splits.size()]; 
      if ( !splits.isEmpty() )
      {
         splitFactors[0] = 1;
         int pos = 0;
         for(Iterator i=splits.iterator();i.hasNext();)
         {
            // Each split's factor is the product of the sizes of the splits before it. Example:
            // sizes 3 and 4 give factors 1 and 3 and 12 categories, and indices 2 and 1 map to
            // category 2×1 + 1×3 = 5.
            int max = ((Attribute)i.next()).getMaxIndex();
            splitFactors[pos++] = numCategories;
            numCategories *= max;
         }
      }

      int numSeries = 1;
      if ( byAttribute != null )
      {
         numSeries = byAttribute.getMaxIndex();
      }
      
      double[][] counts  = new double[numSeries][numCategories];

      for (int r = 0; r < numRecords; r++ )
      {
         int category = 0;
         int  pos = 0;
         for(Iterator i=splits.iterator();i.hasNext();)
         {
            Attribute split = (Attribute)i.next();
            category += indices[split.getAttributeNum()][r] * splitFactors[pos++];
         }

         int series = 0;
         if ( byAttribute!=null )
         {
            series = indices[byAttribute.getAttributeNum()][r];
         }
         // Any exception while counting, such as an index outside the grid, is printed and that
         // record is left out of the counts.
         try
         {
            counts[series][category] += 1;
         }
         catch(Exception e)
         {
            System.out.println(e.toString());
         }
      }

      if ( convertToPercent )
      {
         for (int s = numSeries; s-- > 0; )
         {
            for (int c = numCategories; c-- > 0; )
            {
               // Each cell becomes a share of all valid records across the whole grid, not of its
               // own series. Example: 50 of 200 records becomes 25.0.
               counts[s][c] *= 100.0/(double)numRecords;
            }
         }
      }


      String[] seriesNames   = new String[numSeries];
      if ( byAttribute!=null )
      {
         for(int s=seriesNames.length;s-->0;)
         {
            seriesNames[s] = getLabel(byAttribute,s,useSpanish);
         }
      }
      else
      {
         seriesNames[0] = "";
      }

      String[] categoryNames = new String[numCategories];
      if ( !splits.isEmpty() )
      {
         // A fresh all-zero branch starts the walk at the first combination.
         makeCategoryNames(splitFactors,categoryNames,new int[splitFactors.length],0,
                           useSpanish);
      }
      else
      {
         categoryNames[0] = "";
      }

      System.out.println("NAMES: "+Arrays.asList(categoryNames));

   
      // Jfreechart
      // ----------
      JFreeChart chart = null;
      if ( "bar_chart".equalsIgnoreCase(graphType) )
      {
         DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();
         for (int s = 0; s<numSeries; s++ )
         {
            for (int c = 0;c<numCategories; c++)
            {

               // Split combinations become the dataset's row keys and BY values its column keys,
               // so the legend lists split combinations and is shown only when there is more than
               // one.
               categoryDataset.setValue(new Double(counts[s][c]), 
                                     categoryNames[c],
                                     seriesNames[s]);

            }
         }
         // Title and axis text come from LABEL lines with the bases Title, X_axis and Y_axis,
         // falling back to those words themselves.
         chart = ChartFactory.createBarChart(
                getLabel("Title",useSpanish),
                getLabel("X_axis",useSpanish),
                getLabel("Y_axis",useSpanish),
                categoryDataset,
                PlotOrientation.HORIZONTAL,
                (numCategories>1),
                false,      //tooltips
                false);
      }
      else if ( "pie_chart".equalsIgnoreCase(graphType) )
      {
         DefaultPieDataset dataset = new DefaultPieDataset();
         {
            for (int c = 0; c < numCategories; c++)
            {

               // A pie shows only the first series; counts for any further BY values are not
               // drawn.
               dataset.setValue(categoryNames[c], counts[0][c]);
                

            }
         }
         chart = ChartFactory.createPieChart(getLabel("Title",useSpanish) ,  // title
            dataset,
            false,       // legend
            true,        // tooltips
            false );

      }
      else
      {
         // Any other chart type, including none set by DISPLAY, yields no image.
         return null;
      }

      chart.setBackgroundPaint(Color.white);

      return chart.createBufferedImage( xSize, ySize );
   }

   /**
    * The first LABEL that returns a non-null text for this base wins; with no match the base
    * itself is returned.
    */
   private String getLabel(String base, boolean useSpanish)
   {
      String label = null;
      for(Iterator i = labels.iterator();i.hasNext();)
      {
         if ( (label=((Label)i.next()).get(base,useSpanish))!=null )
         {
            return label;
         }
      }
      return base;
   }

   public String getTitle()
   {
      return getLabel("Title",false);
   }

   /**
    * Enumerates the same table in the same way as makeAttributeArray, so position n here matches
    * attribute number n when the table has not changed in between.
    */
   public List getAttributeNames()
   {
      Enumeration e = attributes.elements();
      ArrayList l = new ArrayList();
      while( e.hasMoreElements() )
      {
         l.add(((Attribute)(e.nextElement())).getName());
      }

      return l;
   }
   
   
   public static Label nextLabel(StringTokenizer st)
   {
      return nextLabel( st, null );
   }
    
   /**
    * With no base given, the next token is taken as the base. Spanish comes before English: LABEL
    * title [ Hola Pedro ] [ Hello Pedro ] gives base title, Spanish Hola Pedro, English Hello
    * Pedro. Tokens are consumed even when the result is null.
    */
   public static Label nextLabel(StringTokenizer st, String base)
   {
      if ( base==null )
      {
         base = (String)st.nextElement();
      }
      String spanish = nextLabelElement( st );
      String english = nextLabelElement( st );
      if ( english==null || spanish==null )
      {
         return null;
      }

      return new Label(base,spanish,english);
   }

   /**
    * Brackets must be separate tokens because StringTokenizer splits only on whitespace, so [Hola
    * is not an opening bracket. A missing opening bracket still consumes tokens up to the closing
    * one, and running out of tokens is caught; both give null. An empty group [ ] gives an empty
    * string.
    */
   private static String nextLabelElement(StringTokenizer st)
   {
      boolean error   = false;
      String  element = "";
      try
      {                 
         String token = (String)st.nextElement();
         if ( !token.equals("[") )
         {
            error = true;
         }
         boolean first    = true;
         while( !(token = (String)st.nextElement()).equals("]") )
         {
            if ( !first )
            {
               element += " ";
            }
            first = false;
            element += token;
         }
      }
      catch(Exception e)
      {
         error = true;
      }

      if ( error )
      {
         return null;
      }

      return element;
   }

   
}
