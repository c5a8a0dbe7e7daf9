/*
 * Static helpers for the report code. Most work on lists of row Maps keyed by strings: rows are
 * filtered, counted, grouped, sorted, tallied and printed. Other helpers parse, format and shift
 * dates by month; convert and tokenize strings, lists and arrays; read and write text files and
 * serialized objects; shuffle with a seeded random source; and build constraints, collectors,
 * column specs and concepts. State is shared through static fields: the NumberFormat nf
 * (reconfigured on each format call), the two SimpleDateFormats and the Random (replaced by
 * setSeed). applyConcepts runs each concept through a static pass over the static rows and then a
 * dynamic pass over the dynamic rows. Many helpers print a message and return null on failure, and
 * several end the process with System.exit.
 */
package reports;

import com.lowagie.text.Font;

import java.awt.Image;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;

/**
 * Holds only static members except getImageIcon, which getImage reaches by creating a throwaway
 * instance so that getClass() resolves resources relative to this class.
 */
public class  Utils {

  
  
  /**
   * The collector is reset first, so one reused across calls starts empty; every element of rows
   * is cast to Map, so rows must contain only Maps.
   */
  public static double getNumericResult(Collector collector, List rows){
    collector.reset();
    for (Iterator i = rows.iterator(); i.hasNext();){
      collector.add((Map) i.next());
    }
    return collector.getNumericResult();
  }
  
  //print out all the info known about this patient, both static and dynamic rows
  public static Map printPatient(ReportMaker maker, String id){
    System.out.println("number static: "+maker.getRows().size());
    
    // The returned map comes from the static rows; matches among the dynamic rows are printed but
    // their map is dropped.
    Map m = printPatientAux(maker, id, maker.getRows(), "STATIC");
    printPatientAux(maker, id, maker.getDynamicRows(), "DYNAMIC");
    
    return m;
  }
  
  /**
   * The scan continues past a match, so when several rows share the id they are all printed and
   * the last one is returned; null when none match.
   */
  public static Map printPatientAux(ReportMaker maker, String id, List rows, String label){
    Map map = null;
    for (Iterator i = rows.iterator(); i.hasNext();){
      Map m = (Map) i.next();
      if (id.equals(m.get(General.ID))){
        map = m;  
        System.out.println(label+" "+id);
       
        for (Iterator j = m.keySet().iterator(); j.hasNext();){
          String key = (String) j.next();
          System.out.println("   "+key+": "+m.get(key));
        }
      }
    }
    return map;
  }
  
  /**
   * A letter is upper-cased when the character before it is not a letter, and every other
   * character is lower-cased; prevCh starts as '.', so a leading letter is capitalized. Example
   * "jean-PAUL o'neil": j follows '.', giving J; P follows '-', staying P; AUL become aul; o
   * follows a space, giving O; n follows the apostrophe, giving N; result "Jean-Paul O'Neil". An
   * empty string returns "".
   */
  public static String firstCap(String str){
    char prevCh = '.';
    char ch;
    String out = "";

    for(int i=0; i<str.length(); i++) {
      ch = str.charAt(i);
      if(Character.isLetter(ch) && !Character.isLetter(prevCh))
        out += Character.toUpperCase(ch);
      else
        out += Character.toLowerCase(ch);
      prevCh = ch;
    }
    return out;
  }

  /**
   * Each line is written with "\n" whatever its original ending. For a missing file openFile
   * returns null, and readLineIf turns the resulting exception into null, so nothing is copied.
   */
  public static void copyInto(PrintWriter writer, String filename){
    BufferedReader reader = openFile(filename);
    String line;
    while( (line = readLineIf(reader)) != null){
      writer.write(line+"\n");
    }
  }

  /**
   * Exits with status 0 even though the caller is reporting a problem.
   */
  public static void printAndQuit(String string){
    System.out.println(string);
    System.exit(0);
  }
  
  public static void printAndQuit(String string, Exception e){
    e.printStackTrace();
    System.out.println(string);
    System.exit(0);
  }
  
  /** make all of the tokens in the file into a list of strings */
  public static List fileToStrings(String filename){
    BufferedReader reader = openFile(filename);
    // Null means the file could not be opened. A read error part-way returns the tokens gathered
    // so far, because readLineIf maps errors to null. Tokens are split on StringTokenizer's
    // default whitespace delimiters.
    if (reader == null) return null;
    String string="";
    List list = new ArrayList();

    while ( (string = readLineIf(reader)) != null){
      StringTokenizer tokenizer = new StringTokenizer(string);
      while (tokenizer.hasMoreElements()){
        list.add(tokenizer.nextElement());
      }
    }
    return list;
  }
  
  
  /**
   * A string of only whitespace counts as having no value.
   */
  public static boolean hasValue(String s){
    return (s != null && !"".equals(s.trim()));
  }
  
  /**
   * Non-strings count as a value whenever they are non-null, so an Integer 0 or an empty List
   * gives true; a String passed as Object is routed to the trimming check above.
   */
  public static boolean hasValue(Object o){
    if (o == null) return false;
    if (o instanceof String) return hasValue((String) o);
    return true;
  }
  
  


  /**
   * Uses the no-argument constructor; any failure is printed and turned into null, so callers must
   * check the result.
   */
  public static Object newInstance(Class cls){
    try {
      return cls.newInstance();
    } catch (Exception e){
      System.out.println("Error during newInstance for: "+cls+": "+e);
      return null;
    }
  }
  

  
  /**
   * Membership uses equals through contains, so the cost is size times size. Duplicates in
   * subtractFrom are kept unless they appear in subtract: [a,b,a,c] minus [a] gives [b,c]. If
   * either argument is null, subtractFrom itself is returned, not a copy.
   */
  public static List subtract(List subtractFrom, List subtract)
  {
    if (subtractFrom == null || subtract == null) return subtractFrom;
    List values = new ArrayList();
    for (Iterator i = subtractFrom.iterator(); i.hasNext();){
      Object o = i.next();
      if (!subtract.contains(o)) values.add(o);
    }
    return values;
  }
  
  /**
   * Keeps the order and duplicates of one: [a,b,a] and [a,c] give [a,a]. Unlike subtract, a null
   * argument gives null.
   */
  public static List intersection(List one, List two)
  {
    if (one == null || two == null) return null;
    List values = new ArrayList();
    for (Iterator i = one.iterator(); i.hasNext();){
      Object o = i.next();
      if (two.contains(o)) values.add(o);
    }
    return values;
  }

  /** adds if not already present */
  public static void addIf(Object o, List l){
    if (!l.contains(o)) l.add(o);
  }
  
  /**
   * Example {1,2} gives "[1, 2]"; an empty array gives "[]".
   */
  public static String toString(int[] array){
    String s = "[";
    for (int i = 0; i < array.length; i++){
      if (i > 0) s += ", ";
      s += array[i];
    }
    s += "]";
    return s;
  }
  
  public static String toString(double[] array)
  {
  	return toString(array, 3);
  }
  
  /**
   * Each element goes through doubleToString, so it shares and reconfigures the static nf.
   */
  public static String toString(double[] array, int precision){
    String s = "[";
    for (int i = 0; i < array.length; i++){
      if (i > 0) s += ", ";
      s += doubleToString(array[i], precision);
    }
    s += "]";
    return s;
  }
  
  public static String toString(double[][] array){
  	return toString(array, 3);
  }


  /**
   * Output is transposed: each text line holds position i of every inner array, taken across the
   * outer index j. The row count comes from array[0], so the other inner arrays must be at least
   * as long. Example {{1,2},{3,4}} at precision 0 gives "1, 3\n2, 4\n".
   */
  public static String toString(double[][] array, int precision){
  	int x = array.length;
  	if (x == 0) return "";
  	int y = array[0].length;
  	
  	String s = "";
  	for (int i = 0; i < y; i++){
  		for (int j = 0; j < x; j++){
  			if (j > 0) s += ", ";
  			s += doubleToString(array[j][i], precision);
  		}
  			s += "\n";
  	}
  	return s;
  }

  
  
  /**
   * Collects arguments from index up to, but not including, the next one starting with "-".
   * Example {"-p","a","b","-q"} from index 1 gives [a,b]. The caller's index is not advanced, so
   * the caller must add the list size itself.
   */
  public static List getArgsUntilDash(String[] args, int index){
    List paramNames = new ArrayList();
    while (index < args.length && !args[index].startsWith("-")){
      paramNames.add(args[index++]);
    }
    return paramNames;
  }
  
  /**
   * null at the end of the stream or on any read error
   */
  public static String readLineIf(BufferedReader reader){
    try {
      // Catching Exception rather than only IOException also turns a null reader, which openFile
      // returns for a missing file, into null.
      return reader.readLine();
    } catch (Exception e){
      return null;
    }
  }

   /**
    * Null means the file was not found; the caller owns the returned reader and is responsible for
    * closing it, for example with myCloseFile.
    */
   public static BufferedReader openFile(String fileName){
     BufferedReader r = null;
     try {
       r = new BufferedReader(new FileReader(fileName));
       return r;
     } catch (FileNotFoundException e){
       return null;
     }
   }

   
   
   /** the elements in random order */
   public static Vector randomize(Vector v){
     int size = v.size();
     Vector randomized = new Vector(size);
     boolean used [] = new boolean [size];
     for (int i = size; i-->0;){
       int pos = 0;
       int max = i+1;
       int pick = randomInt(max);
       // Each pass skips used slots and then steps over one unused slot, so after pick passes pos
       // is just past the pick-th unused slot counted from zero.
       for (int count = 0; count < pick; count++){
         while (used[pos]) pos++;
         pos++;
      }
       while (used[pos]) pos++;
       randomized.add(v.elementAt(pos));
       used[pos] = true;
     }
     return randomized;
   }
   
 /** the elements in random order */
   public static List randomize(List v){
     int size = v.size();
     List randomized = new ArrayList(size);
     boolean used [] = new boolean [size];
     for (int i = size; i-->0;){
       int pos = 0;
       int max = i+1;
       int pick = randomInt(max);
       for (int count = 0; count < pick; count++){
         while (used[pos]) pos++;
         pos++;
      }
       while (used[pos]) pos++;
       randomized.add(v.get(pos));
       used[pos] = true;
     }
     return randomized;
   }
   
   /**
    * Fills 0..num-1 in order and shuffles it, giving a random permutation of indices, for example
    * [2,0,1] for num 3.
    */
   public static int [] randomizedOrder(int num){
     int order[] = new int[num];
     for (int i = order.length; i-->0;){
       order[i] = i;
     }
     return randomize(order);
   }
   
   
   /**
    * Same unused-slot selection as the list versions, but the output is filled from the last index
    * downward instead of appended; each choice is uniform among the slots left.
    */
   public static int [] randomize(int [] nums){
     boolean used [] = new boolean [nums.length];
     int [] output = new int [nums.length];
     for (int i = nums.length; i-->0;){
       int pos = 0;
       int max = i+1;
       int pick = randomInt(max);
       for (int count = 0; count < pick; count++){
         while (used[pos]) pos++;
         pos++;
      }
       while (used[pos]) pos++;
       output[i] = nums[pos];
       used[pos] = true;
     }
     return output;
   }
   
   
   /**
    * Matches by equals; a null key gives false, and null entries in strings simply do not match.
    */
   public static boolean contains(String strings[], String key){
     if (key == null) return false;
     for (int i = strings.length; i-->0;){
       if (key.equals(strings[i])) return true;
     }
     return false;
   }
   
   /** null matches anything, otherwise the values must be equal */
   public static boolean matches(Boolean bigB, boolean littleB){
     if (bigB == null) return true;
      
     if (bigB == Boolean.TRUE){
       return (littleB == true);
     } else {
       return (littleB == false);
     }
   }
   
   /** does the list contain a boolean[] that matches the Boolean[] */
   public static boolean containsMatch(List list, Boolean [] array){
     if (list == null || array == null) return false;
     for (Iterator i = list.iterator(); i.hasNext();){
       boolean[] b = (boolean []) i.next();
       if (b.length == array.length){
         boolean good = true;
         for (int j = array.length; j-- > 0;){
           if (!matches(array[j], b[j])){
             good = false;
             break;
           }
         }
         if (good) return true;
       }
     }
     return false;
   }
   
   
   /** looks through pairs to see if one matches and if so
    * return the next one. null otherwise
    */
   public static String getValue(String key, String strings[]){
     if (key == null) return null;
     for (int i = strings.length-1; i-->0;){
       if (key.equals(strings[i])) return strings[i+1];
     }
     return null;
   }
   
   /**
    * A failed close prints the message and exits with status 1.
    */
   public static void myCloseFile(Reader r){
     try {
       r.close();
     } catch (IOException e){
       System.err.println(e.getMessage());
       System.exit(1);
     }
   }
   
  
   
   
   /**
    * Shared by every doubleToString call, which overwrites its digit and grouping settings; it
    * uses the default locale, so the decimal separator follows that locale.
    */
   public static NumberFormat nf = NumberFormat.getInstance();
   
   /**
    * Case-insensitive; any other input, null included, prints a message and exits with status 1,
    * so the final return is not reached in practice.
    */
   public static boolean stringToBoolean(String s){
   	if ("true".equalsIgnoreCase(s)) return true;
   	if ("false".equalsIgnoreCase(s)) return false;
   	System.out.println("Can't convert to boolean: "+s);
   	System.exit(1);
   	return false;
   }
   
   
   /**
    * A Double gets three fraction digits through doubleToString; any other object uses its
    * toString, so null throws NullPointerException.
    */
   public static String objectToNumberToString(Object o, int digits){
     if (o instanceof Double){
       return doubleToString(((Double) o).doubleValue());
     } else {
       return o.toString();
     }
   }
   
   public static String doubleToString(double d){
     return doubleToString(d, 3);
   }
   
   /**
    * Minimum and maximum fraction digits are both set, so the digit count is fixed, and grouping
    * is off: 1234.5 with 2 gives "1234.50" in an English locale. NumberFormat rounds half-even by
    * default, so 0.125 with 2 gives "0.12".
    */
   public static String doubleToString(double d, int digits){
     nf.setMaximumFractionDigits(digits);
     nf.setMinimumFractionDigits(digits);
     nf.setGroupingUsed(false);
     return nf.format(d);
   }

   /**
    * Epoch milliseconds divided by 1000, then cast to int.
    */
   public static int getSeconds(){
     return (int) (Calendar.getInstance().getTime().getTime()/1000);

   }

   /**
    * Left-pads with zeros to len characters; a longer number is returned unchanged. Examples:
    * pad(7,2) gives "07", pad(123,2) gives "123".
    */
   public static String pad(int number, int len){
     String s = ""+number;
     for (int i = len-s.length(); i-->0;){
       s = "0"+s;
     }
     return s;
   }
   
   public static int getMiliSeconds(){
     return (int) Calendar.getInstance().getTime().getTime();
   }
   
   /**
    * Each step is tried separately and its failure is only printed, so later steps still run. If
    * the file cannot be opened, later steps fail on null and those failures are printed too, so
    * the method does not throw.
    */
   public static void writeObject(Serializable o, String name){
     FileOutputStream ostream = null;
     ObjectOutputStream p = null;
     try {
       ostream = new FileOutputStream(name);
     } catch (Exception e){
       System.out.println("Utils:can't open file "+name);
     }
     try {
       p = new ObjectOutputStream(ostream);
     } catch (Exception e){
       System.out.println("Utils: object output");
     }
     try {
       p.writeObject(o);
     } catch (Exception e){
       System.out.println("Utils:can't write object"+e);
     }

     try {
       p.flush();
     } catch (Exception e){
       System.out.println("Utils:can't flush");
     }
       
     try {
       ostream.close();
     } catch (Exception e){
       System.out.println("Utils: can't close");
     }
   }
   
   /**
    * Writes each element's toString followed by a newline. If the writer cannot be opened,
    * openPrintWriter has already printed why and the method returns without writing.
    */
   public static void makeFile(String fileName, List list){
   	PrintWriter w = openPrintWriter(fileName);
   	if (w == null) return;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		w.write(i.next()+"\n");
   	}
   	w.close();
   
   }
   

   /**
    * A newline is appended after content.
    */
   public static void makeFile(String fileName, String content){
   	PrintWriter w = openPrintWriter(fileName);
   	if (w == null) return;
   	w.write(content+"\n");
   	w.close();
   }

   
   /**
    * FileWriter creates or truncates the file. The autoflush flag only flushes on println, printf
    * and format, so text sent through write is flushed when the writer is closed, which both
    * makeFile methods do.
    */
   public static PrintWriter openPrintWriter(String name){
   	PrintWriter writer;
   	try {
   		writer= new PrintWriter(new FileWriter(new File(name)), true);
   	} catch (Exception e){
   		System.out.println("Can't open printwriter for "+name+": "+e);
   		writer = null;
   	}
   	return writer;
   }
   
   

   
   /**
    * Like writeObject, each step is tried and reported separately; any failure leaves the result
    * null, and the caller must cast it.
    */
   public static Object readObject(String name){
     FileInputStream istream = null;
     ObjectInputStream p = null;
     Object object = null;
     try {
       istream = new FileInputStream(name);
     } catch (Exception e){
       System.out.println("Utils:can't open file "+name);
     }
     try {
       p = new ObjectInputStream(istream);
     } catch (Exception e){
       System.out.println("Utils: object input");
     }
     try {
       object = p.readObject();
     } catch (Exception e){
       System.out.println("Utils:can't read object:"+e);
     }

     try {
       istream.close();
     } catch (Exception e){
       System.out.println("Utils: can't close");
     }
     return object;
   }
   
   public static void enumerateList(String s, List list){
     System.out.println(s+":");
     enumerateList(list);
   }
  	
   /**
    * Items are numbered from 0.
    */
   public static void enumerateList(List list){
   	int count = 0;
     for (Iterator i = list.iterator(); i.hasNext(); ){
   		System.out.println(count++ +":"+i.next());
   	}
   }
   
   /**
    * Prints the two lists side by side for the longer length; a missing item in the shorter list
    * shows as dashes. Example sizes 3 and 1: rows 1 and 2 show "-------" in the second column.
    */
   public static void enumerateLists(List list1, List list2){
     int size1 = list1.size();
     int size2 = list2.size();
     int size = Math.max(size1, size2);
     
     for (int i =0; i< size; i++){
       System.out.print(i+": ");
       if (i < size1){
         System.out.print(list1.get(i));
       } else {
         System.out.print("-------");
       }
      System.out.print("  ");
      if (i < size2){
        System.out.print(list2.get(i));
      } else {
        System.out.print("-------");
      }
      System.out.println();
     }
   }
   
   

   
   /**
    * Returns a modifiable ArrayList holding just o.
    */
   public static List makeList(Object o){
   	return makeList(o, 1);
   }
   
   
   
   public static String[] makeStringArray(String s){
   	String array[] = new String[1];
   	array[0] = s;
   	return array;
   }
   
   public static String[] makeStringArray(String s1, String s2){
   	String array[] = new String[2];
   	array[0] = s1;
   	array[1] = s2;
   	return array;
   }
   
   


   public static List makeList(Object o1, Object o2){
   	List l = makeList(o1, 2);
   	l.add(o2);
   	return l;
   }
   
   /**
    * size only sets the initial capacity; the list holds o alone.
    */
   public static List makeList(Object o, int size){
   	List l = new ArrayList(size);
   	l.add(o);
   	return l;
   }
   
   
   
   /**
    * Copies through the iterator, so it works for any List, in iteration order.
    */
   public static Object[] makeArray(List list){
   	Object[] array = new Object[list.size()];
   	int pos = 0;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		array[pos++] = i.next();
   	}
   	return array;
   }
   
   /**
    * Elements of a1 come first, then those of a2.
    */
   public static String[] toStringArray(String a1[], String a2[]){
	   String array[] = new String[a1.length+a2.length];
	   int pos = 0;
	   for (int i =0; i<a1.length; i++){
		   array[pos++] = a1[i];
	   }
	   for (int i =0; i<a2.length; i++){
		   array[pos++] = a2[i];
	   }
	   return array;
   }

   /**
    * Each element is cast, so a non-String element throws ClassCastException.
    */
   public static String[] toStringArray(List list){
	   String array[] = new String[list.size()];
	   int pos = 0;
	   for (Iterator i = list.iterator(); i.hasNext();){
		   array[pos++] = (String) i.next();
	   }
	   return array;
   }

   /**
    * Elements must be the PDF library's Font, not java.awt.Font, or the cast throws.
    */
   public static Font[] toPdfFontArray(List list){
   	Font array[] = new Font[list.size()];
   	int pos = 0;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		array[pos++] = (Font) i.next();
   	}
   	return array;
   }
  
   

   /**
    * TODAY
    *
    */
   public static String overrideTodayDate = null;
   
   /** set to today, but with no time of day value */
   public static Date getToday(){
     // The current moment is formatted with df and parsed back, so fields the pattern does not
     // print are reset; if parsing fails, stringToDate returns null here.
     return stringToDate(toString(new Date()));
     
   }
   
   public static Date getLastOfMonth(Date date){
   	// Moves one month ahead, takes the first of that month and steps back one day. From day 15 of
   	// month M this gives day 1 of M+1 and then the last day of M, whatever M's length. The time of
   	// day of date is kept.
   	return addDays(getFirstOfMonth(addMonths(date, 1)), -1);   	
   }

   
   ///////////////////  DATES
   public static Date getFirstOfMonth(Date date){
   
      // Only the day field changes, so the time of day from date is kept; the default time zone is
      // used.
      GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(date);
    
     cal.set(Calendar.DAY_OF_MONTH, 1);
   
     return cal.getTime();
   
   }
   
   //////////////////  DATES
   public static Date getFirstOfMonth(){
   
      // Starts from getToday, so it carries whatever time fields getToday keeps.
      GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(getToday());
     
     cal.set(Calendar.DAY_OF_MONTH, 1);
   
     return cal.getTime();
   
   }
   
   /**
    * Each value becomes "t " or "f ", so the result ends with a space; {true,false} gives "t f ".
    */
   public static String toString(boolean a[]){
     String s = "";
     for (int i =0; i< a.length; i++){
       if (a[i])
           s += "t ";
       else
         s+= "f ";
     }
     return s;
   }
     
   public static boolean[] copy(boolean[] array){
     boolean[] output = new boolean[array.length];
     for (int i = array.length; i-->0;){
       output[i] = array[i];
     }
     return output;
   }
  
   public static Date[] toDateArray(List list){
   	Date array[] = new Date[list.size()];
   	int pos = 0;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		array[pos++] = (Date) i.next();
   	}
   	return array;
   }
  

   /**
    * The first width is namePercentage and the next num are columnPercentage. Only the total table
    * percentage is capped at 100; the widths array is passed unscaled. Example num 4, name 20,
    * column 25: total min(100,120) is 100 and widths are [20,25,25,25,25].
    */
   public static void setWidths(GridTabulation tab, int num, int namePercentage, int columnPercentage) {
     int totalPercentage=Math.min(100, namePercentage+columnPercentage*num);
     tab.setTableWidthPercentage(new Integer(totalPercentage));
     float[] widths = new float[num+1];
     widths[0] = namePercentage;
     for(int j=0; j<num; j++)
       widths[j+1] = columnPercentage;
     tab.setTableWidths(widths);
   }
   
   /**
    * Each entry is the first of start's month moved by i*monthIncr months; the day is set to 1
    * before adding, so no end-of-month clamping occurs. Example monthIncr 3, num 4 gives months M,
    * M+3, M+6, M+9. start's time of day is kept.
    */
   public static Date[] makeDateArray(Date start, int num, int monthIncr){
     Date dates[] = new Date[num];
     for (int i = dates.length; i-->0;){
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(start);
       cal.set(Calendar.DAY_OF_MONTH, 1);
       cal.add(Calendar.MONTH, i*monthIncr);
       dates[i] = cal.getTime();
     }
     return dates;
   }
   
   /**
    * Natural ordering, so the elements must be mutually Comparable.
    */
   public static List sortList(List list){
   	return sortList(list, null);
   }
   
   /**
    * The input list is not changed. Arrays.sort on objects is stable, so equal elements keep their
    * input order. The result is an Arrays.asList view of fixed size, so add and remove on it throw
    * UnsupportedOperationException.
    */
   public static List sortList(List list, Comparator comparator){
   	Object array[] = makeArray(list);
   	if (comparator == null){
	   	Arrays.sort(array);
   	} else {
   		Arrays.sort(array, comparator);
   	}
   	return Arrays.asList(array);
   }

   public static List sortMaps(List maps, String key){
   	return sortList(maps, new RowComparator(key));
   }

   public static List sortMaps(List maps, String key1, String key2){
   	return sortList(maps, new RowComparator(key1, key2));
   }
   
   public static void sleep(int seconds){
     sleep((double) seconds);
   }
   
   /**
    * Fractions are kept to the millisecond: 1.5 sleeps 1500 ms. An interruption is printed and the
    * method returns early; Thread.sleep clears the thread's interrupt status when it throws.
    */
   public static void sleep(double seconds){
     try {
       Thread.currentThread().sleep((int) (seconds *1000));
     } catch (InterruptedException e) {
        System.err.println("Sleep Interrupted");
     }
   }
   
   /**
    * Element-wise and in place; the length comes from addTo, so addFrom must be at least as long.
    */
   public static void addTo(int[] addTo, int[] addFrom){
     for (int i = addTo.length; i-->0;){
       addTo[i] += addFrom[i];
     }
   }

   public static void addTo(double[] addTo, double[] addFrom){
     for (int i = addTo.length; i-->0;){
       addTo[i] += addFrom[i];
     }
   }

   /**
    * A null addFrom is ignored; addTo must not be null.
    */
   public static void addTo(List addTo, List addFrom){
     if (addFrom == null) return;
     for (Iterator i = addFrom.iterator(); i.hasNext();){
       addTo.add(i.next());
     }
   }

   /**
    * Skips elements already present, including ones added earlier in the same call: addTo [a] with
    * addFrom [a,b,b] becomes [a,b].
    */
   public static void addToIf(List addTo, List addFrom){
     if (addFrom == null) return;
     for (Iterator i = addFrom.iterator(); i.hasNext();){
       addIf(i.next(), addTo);
     }
   }

   
   /**
    * Keys are cast to String, so addFrom must have string keys; existing keys in addTo are
    * overwritten.
    */
   public static void addTo(Map addTo, Map addFrom){
     Set keys = addFrom.keySet();
     for (Iterator j = keys.iterator(); j.hasNext();){
       String key = (String) j.next();
       addTo.put(key, addFrom.get(key));
     }
   }
   
   /**
    * Fixed seed 1, so shuffles and random picks repeat from run to run unless setSeed is called.
    */
   private static Random random = new Random(1);
   
   
   /** set the random seed */
   public static void setSeed(int seed){
     random = new Random(seed);
   }
   
   
   /** random int between 0 and num-1 */
   public static int randomInt(int num){
     return random.nextInt(num);
   }
   
   
   /** random double between 0 and 1 */

   public static double randomDouble(){
     return random.nextDouble();
   }

   /**
    * Removes from the end down to size. Example size 5, truncate to 3: removes indices 4 and 3.
    * Lists from sortList are fixed size, so removing from them throws.
    */
   public static void truncate(List list, int size){
     if (list.size() <= size) return;
     for (int i = list.size(); i-->size;){
       list.remove(i);
     }
   }
   
  
   /**
    * A null s matches a null entry; otherwise matching is case-insensitive.
    */
   public static boolean containsIgnoreCase(String [] array, String s){
     if (s == null){
       for (int i = array.length; i-->0;){
         if (array[i] == null) return true;
       }
       return false;
     }
     for (int i = array.length; i-->0;){
       if (s.equalsIgnoreCase(array[i])) return true;
     }
     return false;  
   }
   
   /**
    * Elements are cast to String, so a non-String element throws ClassCastException; a null s uses
    * contains(null).
    */
   public static boolean containsString(List list, String s){
     if (s == null) return list.contains(null);
     for (Iterator i = list.iterator(); i.hasNext();){
       if (s.equals((String) i.next())) return true;
     }
     return false;
   }

   public static String secondsToTime(double seconds){
     // The fraction is truncated, so 59.9 seconds prints as 59.
     return secondsToTime((int) seconds);
   }
   
   /**
    * Zero or negative input returns "<n> seconds". Example 3725: 1 hour leaves 125 seconds, which
    * is 2 minutes and 5 seconds, giving "1 hour and 2 minutes and 5 seconds". Plurals add "s" when
    * a count exceeds 1, and zero parts are omitted.
    */
   public static String secondsToTime(int seconds){
     
     if (seconds <= 0) return seconds+" seconds";
     
     String text = "";
     int hour = seconds / 3600;
     // The compound assignment narrows the double result back to int.
     seconds -= (hour*3600.);
     
     int min = seconds / 60;
     int sec = seconds - min * 60;
     
     if (hour > 0){
       text += hour +" hour";
       if (hour > 1){
         text +="s";
       }
       if (min > 0 || sec > 0){
         text += " and ";
       }
     }
     if (min > 0){
       text += min +" minute";
       if (min > 1){
         text +="s";
       }
       if (sec > 0){
         text += " and ";
       }
     }
     
     if (sec > 0){
       text += sec +" second";
       if (sec > 1){
         text +="s";
       }
     }
     return text;
   }
   
   
   /**
    * Euclidean distance, computed in double so the integer coordinates do not overflow when
    * squared.
    */
   public static double distance(Point one, Point two){
     double dx = one.x - two.x;
     double dy = one.y - two.y;
     return Math.sqrt(dx*dx + dy*dy);
   }
   
   /**
    * Shallow copy: the new model holds the same element objects.
    */
   public static DefaultListModel copyListModel(DefaultListModel list){
     DefaultListModel copy = new DefaultListModel();
     int size = list.size();
     for (int i = 0; i<size; i++){
       copy.addElement(list.get(i));
     }
     return copy;
   }
   
   
   /**
    * Shallow copy; the element objects are shared.
    */
   public static Object [] copyObjectArray(Object [] objects){
     Object [] copy = new Object[objects.length];
     for (int i = objects.length; i-->0;){
       copy[i] = objects[i];
     }
     return copy;
   }
   
    

   /**
    * Shallow copy; null gives null.
    */
   public static List copyList(List list){
     if (list == null) return null;
     List copy = new ArrayList(list.size());
     for (Iterator i = list.iterator(); i.hasNext();){
       copy.add(i.next());
     }
     return copy;
   }
   
   /**
    * Right-pads with spaces and does not shorten: fill("ab",4) gives "ab  ", and "abcdef" stays
    * whole.
    */
   public static String fill(String s, int size){
     int l = s.length();
     if (l >= size) return s;
     for (int i = size - l; i-->0;){
       s += " ";
     }
     return s;
   }
   
   /**
    * Consumes the tokenizer; every token is followed by a space, so the result ends with one.
    */
   public static String toString(StringTokenizer tokenizer){
     String s = "";
     while (tokenizer.hasMoreElements()){
       s+= (String) tokenizer.nextElement()+" ";
     }
     return s;
   }
   
   public static List stringToList(String string){
     List list = new ArrayList();
     StringTokenizer tokenizer = new StringTokenizer(string);
     while (tokenizer.hasMoreElements()){
       list.add(tokenizer.nextElement());
     }
     return list;
   }
   
   /**
    * Counts in one pass and fills in a second with a fresh tokenizer, because a StringTokenizer
    * cannot be rewound.
    */
   public static String[] stringToArray(String string){
     StringTokenizer tokenizer = new StringTokenizer(string);
     int count = 0;
     while (tokenizer.hasMoreElements()){
       count++;
       tokenizer.nextElement();
     }
     String[] array = new String[count];
     count = 0;
     tokenizer = new StringTokenizer(string);
     while (tokenizer.hasMoreElements()){
       array[count++] = (String) tokenizer.nextElement();
     }
     return array;
   }
   
   /**
    * Consumes the tokenizer.
    */
   public static String[] toArray(StringTokenizer tokenizer){
     List list = new ArrayList();
     while (tokenizer.hasMoreElements()){
       list.add(tokenizer.nextElement());
     }
     String[] array = new String[list.size()];
     int count = 0;
     for (Iterator i = list.iterator(); i.hasNext();){
       array[count++] = (String) i.next();
     }
     return array;
   }
   
   public static int daysSince(Date d1){
     // Positive for dates in the past, negative for dates in the future.
     return daysDiff(d1, new Date());
   }
   
   public static String trimIf(String s){
     if (s == null) return null;
     return s.trim();
   }
   
   public static String trimIf(Object o){
     if (o == null) return null;
     if (o instanceof String) return ((String) o).trim();
     return o.toString().trim();
   }
  
   /** whole days from d1 to d2 */
   public static int daysDiff(Date d1, Date d2){
     // Long division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1; a
     // 23-hour span gives 0.
     long diffMillis = d2.getTime() - d1.getTime();
     long diffDays = diffMillis/(24*60*60*1000L);
     return (int) Math.round(diffDays);
   }
   
   /**
    * About 30.4375 days, the average month length over a four-year cycle.
    */
   private final static double DAYS_IN_MONTH = 365.25 / 12;
   
   public static double monthsDiff(Date one, Date two){
    // Example 61 days gives about 2.004 months.
    return daysDiff(one, two) / DAYS_IN_MONTH;
  }
   
  
   public static void increment(Map map, String key){
     // Counts are Integers; a missing key starts at 1.
     Integer count = (Integer) map.get(key);
     if (count == null){
       map.put(key, new Integer(1));
     } else {
       map.put(key, new Integer(count.intValue() +1));
     }
   }
   
   /**
    * Each row is labelled by the tags it holds a non-null value for, joined by " and ". One tag
    * becomes "<tag> only" and none becomes "none". Example tags [A,B]: a row with A alone counts
    * under "A only", a row with both under "A and B". Labels are then printed with their counts,
    * ordered through sortByAssigned.
    */
   public static void tallyTags(List rows, List tags){
     Map tally = new HashMap();
     
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       String combo = "";
       int count = 0;
       for (Iterator j = tags.iterator(); j.hasNext();){
         String tag = (String) j.next();
         if (m.get(tag) != null){
           if (count > 0) combo += " and ";
           combo +=tag;
           count++;
         }
       }
       if (count == 0) combo = "none";
       else if (count == 1) combo += " only";  
       increment(tally, combo);
     }
     List combos = toList(tally.keySet());
     HashMap assigned = new HashMap();
     for (Iterator i = combos.iterator(); i.hasNext();){
       String key = (String) i.next();
       // The sort key for each label is its string length.
       assigned.put(key, new Double(key.length()));
     }
     combos = sortByAssigned(combos, assigned);
     
     for (Iterator i = combos.iterator(); i.hasNext();){
       String key = (String) i.next();
       System.out.println(key +": "+tally.get(key));
     }
   }
   
   
   /**
    * Static and shared by every caller, and these SimpleDateFormats keep state between calls; the
    * patterns come from Hiv.
    */
   private static SimpleDateFormat df = new SimpleDateFormat(Hiv.DATE_FORMAT);
   private static SimpleDateFormat dfShort = new SimpleDateFormat(Hiv.SHORT_DATE_FORMAT);
  
   
   public static Date stringToDate(String date){
     return stringToDate(date, df);
   }
   
   public static Date stringToDate(String date, SimpleDateFormat format){
     
     try {
       // DateFormat.parse(String) may stop before the end of the text, and the format is lenient
       // by default, so out-of-range fields roll over. Parse errors, and a null date, become null.
       return format.parse(date);
     } catch (Exception e){
       return null;
     }
   }
 
  
   public static String toString(Date d){
     return toString(d, df);
    }

   public static String toString(Date d, SimpleDateFormat format){
    // Null gives an empty string; the FieldPosition is required by the format call and its result
    // is not used.
    if (d == null) return "";
    StringBuffer b = new StringBuffer();
    format.format(d, b, new FieldPosition(0));
    return b.toString();
   }
   
   
   
   
   public static String toShortString(Date d){
   if (d == null) return "";
   GregorianCalendar cal = new GregorianCalendar();
   cal.setTime(d);
   // Day without padding, month name from months, and a two-digit year with no separators: day 5
   // of the third month of a year ending in 07 gives "5Mars07".
   return cal.get(Calendar.DAY_OF_MONTH)+
   months[cal.get(Calendar.MONTH)]+
   pad(cal.get(Calendar.YEAR) % 100, 2);
   }
 
        
   /**
    * Keeps the matching rows in input order; elements must be Maps.
    */
   public static List filter(List rows, Constraint c){
     List filtered = new ArrayList();
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       if (c.satisfies(m)) filtered.add(m);
     }
     return filtered;
   }
  
   public static boolean anyMatches(List rows, Constraint c){
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       // Stops at the first matching row.
       if (c.satisfies(m)) return true;
     }
     return false;
   }

   /** ordering according to input rows */
   public static List uniqueCombos(List rows, String key1, String key2){
     
     HashMap hash = new HashMap();
     List maps = new ArrayList();
     
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       String v1 = (String) m.get(key1);
       String v2 = (String) m.get(key2);
       // The two values are joined into one lookup key; the first row seen for each pair is kept
       // and later duplicates are skipped.
       String v = v1 + "::"+v2;
       if (hash.get(v) == null){
         maps.add(m);
         hash.put(v, "1");
       }
     }
     return maps;
   }
   
  public static Image getImage(String name){
    Utils utils = new Utils();
    // An instance is needed because getImageIcon calls getClass().getResource, which resolves
    // names relative to this class's package unless they start with "/".
    ImageIcon icon = utils.getImageIcon(name);
    if (icon == null) return null;
    return icon.getImage();
  }
 
  public static Integer birthYearToAge(String birth){
    return birthYearToAge(birth, getToday());
  }

  /** return null for invalid values, but might be really old */
  public static Integer birthYearToAge(String birth, Date reference){
    Calendar cal = new GregorianCalendar();
    cal.setTime(reference);
    Integer birthyear = stringToInt(birth);
    if (birthyear != null){
      int year = cal.get(Calendar.YEAR);
      return new Integer(Math.max(0, year - birthyear.intValue())); 
    } else {
      return null;
    }
  }
  
  
  private ImageIcon getImageIcon(String name){
	  // A missing resource prints an error and returns null, which getImage passes on.
	  if (getClass().getResource(name) == null){
		  System.out.println("ERROR: can't find resource "+name);
		  return null;
	  }
	  return new ImageIcon(getClass().getResource(name));
  }
  
   
   public static Constraint[] toConstraintArray(List constraints){
     Constraint[] array = new Constraint [constraints.size()];
     int pos = 0;
     for (Iterator i = constraints.iterator(); i.hasNext();){
       array[pos++] = (Constraint) i.next();
     }
     return array;
   }
   
   /**
    * Each Constraint is wrapped in a new ConstraintCollectorFactory, in list order; elements must
    * be Constraints.
    */
   public static CollectorFactory[] constraintsToCollectors(List constraints){
   	CollectorFactory[] array = new CollectorFactory [constraints.size()];
   	int pos = 0;
   	for (Iterator i = constraints.iterator(); i.hasNext();){
   		array[pos++] = new ConstraintCollectorFactory((Constraint) i.next()); 
   	}
   	return array;
   }

   
   /**
    * Array version of the wrapping above; order is kept.
    */
   public static CollectorFactory[] toCollectors(Constraint[] constraints){
     CollectorFactory[] array = new CollectorFactory[constraints.length];
     for (int i = constraints.length; i-->0;){
       array[i] = new ConstraintCollectorFactory(constraints[i]);
     }
     return array;
   }
   
   /**
    * Casts each element; the list must already contain CollectorFactory objects.
    */
   public static CollectorFactory[] toCollectorFactories(List list){
   	CollectorFactory[] array = new CollectorFactory[list.size()];
   	int pos = 0;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		array[pos++] = (CollectorFactory) i.next();
   	}
   	return array;
   }
   
   /**
    * Each tag gets a collector over a ValueConstraint on the tag with General.YES, named "has "
    * plus the tag.
    */
   public static Collector[] tagsToCollectors(String[] tags)
   {
   	Collector[] collectors = new Collector[tags.length];
   	for (int i = collectors.length; i-->0;){
   		collectors[i] = new ConstraintCollector(new ValueConstraint(tags[i], General.YES, "has "+tags[i]));
   	}
   	return collectors;
   }
   
   
   
   public static Collector[][] toCollectorGrid(List collectorArrays){
   	// An empty list gives a 0 by 0 grid.
   	if (collectorArrays.size() == 0) return new Collector[0][0];
   	int width = ((Collector[]) collectorArrays.get(0)).length;
   	Collector[][] array = new Collector [collectorArrays.size()][width]; 
   	
   	int pos = 0;
   	for (Iterator i = collectorArrays.iterator(); i.hasNext();){
   		// Each row is the list's own array rather than a copy, so rows share storage with the
   		// caller, and their lengths need not match the width taken from the first one.
   		array[pos++] = (Collector[]) i.next();
   	}
   	return array;
   }
   
   
   
   public static CollectorFactory[] toCollectorArray(List collectors){
   	CollectorFactory array[] = new CollectorFactory[collectors.size()];
   	int pos = 0;
   	for (Iterator i = collectors.iterator(); i.hasNext();){
   		array[pos++] = (CollectorFactory) i.next();
   	}
   	return array;
   }
   
   
   
   
   /**
    * Groups rows by concatValues of keys with ":::" as separator; rows for which concatValues
    * returns null are left out. Example keys [site,sex] with site A: sex F gives "A:::F"; a
    * missing sex gives "A:::" when includeNull is false and "A:::null" when it is true.
    */
   public static HashMap makeComboHash(List keys, List rows, boolean includeNull){
     HashMap hash = new HashMap();
     List matches = new ArrayList();
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       String v = concatValues(m, keys, ":::", includeNull);
       if (v != null){
         matches = (List) hash.get(v);
         if (matches == null){
           matches = new ArrayList();
           hash.put(v, matches);
         }
         matches.add(m);
       }   
     }
     return hash;
   }

   
   /**
    * Sample standard deviation with N-1 in the divisor. Elements must be Doubles. Example
    * [2,4,4,4,5,5,7,9]: the mean is 5, squared deviations sum to 32, 32/7 is about 4.571, so the
    * result is about 2.138. An empty list gives 0; a single value gives 0/0, which is NaN.
    */
   public static double getStandardDeviation(List doubles){
     if (doubles.isEmpty()) return 0;
     
     double N = (double) doubles.size();
     double sum = 0;
     for (Iterator i = doubles.iterator(); i.hasNext();){
       Double d = (Double) i.next();
       sum +=d.doubleValue();
     }
     double ave = sum/N;
     double sumsquared = 0;
     for (Iterator i = doubles.iterator(); i.hasNext();){
       Double d = (Double) i.next();
       double v = (d.doubleValue()-ave);
       sumsquared += (v*v);
     }
     double var = sumsquared / (N-1);
     return Math.sqrt(var);
   }
   
   public static List uniqueValues(List rows, String key){
     return uniqueValues(rows, key, false);
   }
   
   /**
    * Distinct non-null values in order of first appearance; values are cast to String. Nulls are
    * counted but not returned. When print is true, each value is listed numbered from 1 with its
    * count, followed by the null count if any.
    */
   public static List uniqueValues(List rows, String key, boolean print){
     List values = new ArrayList();
     Hashtable counts = new Hashtable();
     int nullCount = 0;
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       String v = (String) m.get(key);
       if (v == null) nullCount++;
       else if (!values.contains(v)){
         Integer count = new Integer(1);
         counts.put(v, count);
         values.add(v);
       } else {
         Integer count = (Integer) counts.get(v);
         counts.put(v, new Integer(count.intValue() +1));
       }
     }
     int pos = 1;
     if (print) {
       for (Iterator i = values.iterator(); i.hasNext();){
         Object o = i.next();
         Integer count = (Integer) counts.get(o);
         System.out.println((pos++)+". "+o+" ("+count.intValue()+")");
       }
       if (nullCount > 0){
         System.out.println((pos++)+". null ("+ (nullCount)+")");
       }
     }
     return values;
   }

   public static String hideNull(Object o){
     return hideNull(o, false);
   }
   
   /**
    * With checkString set, the literal text "null" in any case also becomes empty.
    */
   public static String hideNull(Object o, boolean checkString){
     if (o == null) return "";
     String s = o.toString();
     if (checkString && "null".equalsIgnoreCase(s)) return "";
     else return s;
   }
   
   public static int numMonthsBetween(Date one, Date two){
     Calendar cal1 = new GregorianCalendar();
     Calendar cal2 = new GregorianCalendar();
     cal1.setTime(one);
     cal2.setTime(two);
     int month1 = cal1.get(Calendar.MONTH);
     int month2 = cal2.get(Calendar.MONTH);
     int year1 = cal1.get(Calendar.YEAR);
     int year2 = cal2.get(Calendar.YEAR);
     
     // Compares calendar months only, so the last day of one month and the first day of the next
     // differ by 1.
     return 12 * (year2 - year1) + (month2-month1);
     
   }
   
   /**
    * Uses the live clock, not getToday, and builds "year.MM.DD" with zero-padded month and day.
    * With cache avoidance on, it appends "_" and the current milliseconds modulo 1000, a value
    * from 0 to 999.
    */
   public static String filenameSuffix(ReportMaker maker){
     Calendar cal = new GregorianCalendar(); 
     int year = cal.get(Calendar.YEAR);
     int month =  cal.get(Calendar.MONTH) +1;
     int day = cal.get(Calendar.DAY_OF_MONTH);
     
     String monthString = Utils.pad(month, 2);
     String dayString = Utils.pad(day, 2);
     String fname = year +"." + monthString +"."+dayString;
     
     if (maker.getCacheAvoidance()){
       fname += "_"+ Calendar.getInstance().getTime().getTime()%1000;
     }
     return fname;
   }
   
   public static void showDialog(JFrame frame, List msgs){
     // Messages are joined with newlines, none after the last one.
     String s = "";
     for (Iterator i = msgs.iterator(); i.hasNext();){
       s+=i.next();
       if (i.hasNext()) s += "\n";
     }
     showDialog(frame, s);
   }

   public static void showDialog(JFrame frame, String msg){
     // showMessageDialog is modal and blocks the caller until the dialog is dismissed.
     JOptionPane.showMessageDialog(frame, msg);
   }

   
   public static List toList(String[] array){
     List l = new ArrayList();
     
     for (int i = 0; i < array.length; i++){
       l.add(array[i]);
     }
     return l;
   }
   public static List toList(Set set){
     List l = new ArrayList();
     
     for (Iterator i = set.iterator(); i.hasNext();){
       l.add(i.next());
     }
     return l;
   }


   /**
    * convert all values in the row to strings to be sure they can be exported/imported
    * and then given to tabulation
    * @param map
    */
   public static void convertToStrings(Map map){
     Set keys = map.keySet();
     for (Iterator i = keys.iterator(); i.hasNext();){
       String key = (String) i.next();
       Object o = map.get(key);
       if (o != null && !(o instanceof String)){
         map.put(key, Utils.hideNull(o));
       } 
     }
   }
   
   /** remove junk like break tags */
   public static String fixHTML(String s){
     if (s == null) return null;
     // Matching is case-sensitive and exact, so variants such as "<BR>" or "<br/>" stay; the
     // non-breaking-space entity is removed rather than replaced by a space.
     s = s.replaceAll("<br>", "");
     s = s.replaceAll("&nbsp;", "");
     return s;
   }
   
   
   
   /**
    * Strict less-than keeps the earliest index on ties: {3,1,1} gives 1. An empty array throws
    * ArrayIndexOutOfBoundsException.
    */
   public static int minIndex(int[] array){
     int pick = 0;
     int min = array[0];
     int size = array.length;
     for (int i = 1; i < size; i++){
       if (array[i] < min){
         pick = i; min = array[i];
        }
      }
     return pick;
    }

   public static void showImage(Image image){
     // Opens a new window packed to the image size.
     JFrame frame = new JFrame();
     JPanel panel = new JPanel();
     JLabel lblChart = new JLabel();
     lblChart.setIcon(new ImageIcon(image));
     panel.add(lblChart);
     frame.getContentPane().add(panel);
     frame.pack();
     frame.show();
   }

   
   public static Integer stringToInt(String input){
      // The empty check runs before trimming, but whitespace-only input still fails to parse and
      // gives null. " 42 " gives 42; "4.5" gives null.
      if (input == null || "null".equals(input) || "".equals(input)){
        return null;
      }
      try {
        int num =  Integer.parseInt(input.trim());
        return new Integer(num);
      } catch (Exception e){
        return null;
      }
    } 

   /** first n of the string. null becomes empty string, no exeption if shorter than n 
    * @param s
    * @param len
    */
   public static String firstN(String s, int len){
    if (s == null) return "";
    // Example firstN("abcdef",3) gives "abc", and firstN("ab",3) gives "ab".
    return s.substring(0, Math.min(len, s.length()));
   }
   
   
   /** copy of the first n of the list; the list itself if it is shorter than n */
   public static List firstN(List l, int len){
     // Strict less-than means a list of exactly len elements is copied, while a shorter one is
     // returned itself.
     if (l.size() < len) return l;
     ArrayList out = new ArrayList();
     int p = 0;
     for (Iterator i = l.iterator(); i.hasNext() && p++ < len;){
       out.add(i.next());
     }
     return out;
   }
   
   /**
    * A null site returns c unchanged; otherwise c is combined with a site ValueConstraint in a
    * MultiConstraint named "<site>:<c's name>".
    */
   public static Constraint addSite(String site, Constraint c ){
     if (site == null) return c;
     return new MultiConstraint(new ValueConstraint(General.SITE, site, ""), c, site+":"+c.getName());
     }
   
   
   public static void applyConcept(ReportMaker maker, Concept concept){
     applyConcepts(maker, makeList(concept));
   }
   
   /**
    * Concepts run one after another, each completing its static pass over the static rows before
    * its dynamic pass over the dynamic rows, so a concept can see row changes made by earlier
    * ones. The init and conclude calls bracket each pass.
    */
   public static void applyConcepts(ReportMaker maker, List concepts){
     for (Iterator i = concepts.iterator(); i.hasNext();){
       Concept concept = (Concept) i.next();
       concept.initStaticPass(maker);
       for (Iterator d = maker.getStaticRows().iterator(); d.hasNext();){
         concept.staticPass((Map) d.next());
       }
       concept.concludeStaticPass(maker);
       
       concept.initDynamicPass(maker);
       for (Iterator d = maker.getDynamicRows().iterator(); d.hasNext();){
         concept.dynamicPass((Map) d.next());
       }
       concept.concludeDynamicPass(maker);
     }
   }
   /**
    * The concept is marked dynamic and not static; yesList is registered as equivalent to
    * General.YES and noList to General.NO.
    */
   public static Concept makeDynamicYesNoConcept(String key, String[] yesList, String[] noList){
    DiscreteConcept concept = new DiscreteConcept(key);
    concept.setDynamic(true);
    concept.setStatic(false);
    concept.setEquivalence(General.YES, yesList);
    concept.setEquivalence(General.NO, noList);
    return concept;
  }

   
   /**
    * Double.valueOf ignores leading and trailing whitespace, so " 2.5 " gives 2.5; unparsable text
    * gives null.
    */
   public static Double stringToDouble(String input){
     if (input == null || "null".equals(input) || "".equals(input))
       return null;
     try {
       return Double.valueOf(input);
     } catch (Exception e){
       return null;
     }
   }
   
   /**
    * Same rules as stringToDouble, with Float.
    */
   public static Float stringToFloat(String input){
     if (input == null || "null".equals(input) || "".equals(input))
       return null;
     try {
       return Float.valueOf(input);
     } catch (Exception e){
       return null;
     }
   }

  
   /**
    * The value is stored as its toString under newKey, overwriting any existing value there. An
    * absent or null value leaves the map unchanged, and equal keys return at once.
    */
   public static void changeKey(Map map, String oldKey, String newKey){
    if (newKey.equals(oldKey)) return;
    Object value = map.get(oldKey);
    if (value !=null){
      map.put(newKey, value.toString());
      map.remove(oldKey);
    }
  }
         
    
              
   /**
    * Both arrays are indexed by Calendar.MONTH, which runs from 0 to 11.
    */
   public static String [] engMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", 
                                         "Aug", "Sep", "Oct", "Nov", "Dec"};
   public static String [] months = {"Janv", "Fevr", "Mars", "Avril", "Mai", "Juin", "Juil", 
                                      "Aug", "Sep", "Oct", "Nov", "Dec"};
   
   public static String getMonthString(Calendar cal){
         return months[cal.get(Calendar.MONTH)];
   }

   public static String getEngMonthString(Calendar cal){
     return engMonths[cal.get(Calendar.MONTH)];
}

   public static String getMonthYearString(Calendar cal){
      // Month name, an apostrophe and a two-digit year: the third month of a year ending in 07
      // gives "Mars'07".
      return months[cal.get(Calendar.MONTH)]+
                "'"+
                pad(cal.get(Calendar.YEAR) % 100, 2);
   }

   public static String getEngMonthYearString(Calendar cal){
     return engMonths[cal.get(Calendar.MONTH)]+
               "'"+
               pad(cal.get(Calendar.YEAR) % 100, 2);
  }

   public static void openPDF(String filepath){
     Runtime runtime = Runtime.getRuntime();
     String cmd = "";
     // Runtime.exec(String) splits the command on whitespace, so a path containing spaces becomes
     // several arguments; the launched process is not waited for.
     cmd += "cmd /C "+filepath;
 
    try {
      runtime.exec(cmd);
    } catch (Exception e){
      System.out.println("Error in execution: "+e);
    }
   }
 
  public static void openExcel(String filepath){
    Runtime runtime = Runtime.getRuntime();
    String cmd = "";
    cmd = "C:\\Program Files\\Microsoft Office\\OFFICE11\\Excel" ;
   try {
     // Passing the program and file as separate array elements keeps a path with spaces as one
     // argument.
     runtime.exec(new String[] {cmd, filepath});
   } catch (Exception e){
     System.out.println("Error in execution: "+e);
   }
  }
  
   public static int countMatches(List rows, Constraint c  ){
   	return countMatches(rows, c, false);
   }
  
   /**
    * When print is true, each matching row's name, site and group are printed through identify.
    */
   public static int countMatches(List rows, Constraint c, boolean print){
     int count = 0;
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       if (c.satisfies(m)){
         if (print) System.out.println(identify(m, true, true));
         count++;
       }
     }
     return count;
   }
   
   /**
    * Returns the matching rows in input order, printing each like countMatches when print is true.
    */
   public static List getMatches(List rows, Constraint c, boolean print){
     List matches = new ArrayList();
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       if (c.satisfies(m)){
         if (print) System.out.println(identify(m, true, true));
         matches.add(m);
       }
     }
     return matches;
   }

   public static String getMonthString(Date d){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     return getMonthString(cal);
   }
  
   public static int getMonthNum(Date d){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     // Zero-based, as Calendar.MONTH.
     return cal.get(Calendar.MONTH);
   }
  
   public static int getYear(Date d){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     return cal.get(Calendar.YEAR);
   }
     
     public static String getMonthYearString(Date d){
       GregorianCalendar cal = new GregorianCalendar();
       cal.setTime(d);
       return getMonthYearString(cal);
     }
    
    
    
   public static Date addDays(Date d, int days){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     // Overflow rolls into neighbouring months and years; negative days go back.
     cal.add(Calendar.DAY_OF_MONTH, days);
     return cal.getTime();
   }
    
         

      public static Date addMonths(Date d, int months){
          GregorianCalendar cal = new GregorianCalendar();
          cal.setTime(d);
          // Day overflow is clamped: day 31 plus one month into a 30-day month gives day 30.
          cal.add(Calendar.MONTH, months);
          return cal.getTime();
   }
   
   public static GregorianCalendar toCal(Date d){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     return cal;
   }
   
   public static Date addYears(Date d, int years){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     // A leap day moved into a non-leap year becomes the 28th.
     cal.add(Calendar.YEAR, years);
     return cal.getTime();
   }
  
   
    
   public static String getDateString(){
        return getDateString(new GregorianCalendar());
   }
    
  
   public static String getDateString(Date date){
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        return getDateString(cal);
   }
  
   /**
    * Zero-padded day, month name from months, and the full year: day 5 of month index 2 gives "05
    * Mars" followed by the year.
    */
   public static String getDateString(Calendar cal){
          int year = cal.get(Calendar.YEAR);
          int month = cal.get(Calendar.MONTH);
          int day = cal.get(Calendar.DAY_OF_MONTH);
          String s = "";
          if (day < 10) s += "0";
         s += day;
          s+= " "+months[month]+" "+year;
         return s;
   }
    
   /**
    * Prints and exits with status 0.
    */
   public static void error(String s){
     System.out.println("ERROR: "+s);
     System.exit(0);   
   }
   
   public static void warning(String s){
     System.out.println("WARNING: "+s);
      
   }
    
   public static void listConstraints(List constraints){
     int pos = 0;
     for (Iterator i = constraints.iterator(); i.hasNext();){
       Constraint c = (Constraint) i.next();
      // Numbered from 1.
      System.out.println("  "+(++pos)+". "+c.getName());
     }
   }

   
   
   /**
    * Header entries found in input (exact match) come first in header order, then the remaining
    * input items, then tail entries found in input. Example input [b,X,a,c], header [a], tail [b]
    * gives [a,X,c,b]. When both arrays are null, input itself is returned.
    */
   public static List headTailSort(List input, String [] headerSort, String [] tailSort){
     if (input == null) return null;
     List output = new ArrayList();
     if (headerSort == null && tailSort == null) return input;
     if (headerSort == null) headerSort = new String[0];
     if (tailSort == null) tailSort = new String[0];
     for (int i = 0; i < headerSort.length; i++){
       if (input.contains(headerSort[i])) output.add(headerSort[i]);
     }
     for (Iterator i = input.iterator(); i.hasNext();){
       String s = (String) i.next();
       if (!containsIgnoreCase(headerSort, s) && !containsIgnoreCase(tailSort, s)){
         output.add(s);
       }
     }
     for (int i = 0; i < tailSort.length; i++){
       if (input.contains(tailSort[i])) output.add(tailSort[i]);
     }
     return output;
   }
   
   public static String getDynamicValueIf(Map m, String obsKey, String resultKey){
     // Only rows whose observation type equals obsKey, ignoring case, and that have a non-blank
     // observation date yield the resultKey value; any other row gives null.
     if (!obsKey.equalsIgnoreCase((String) m.get(Hiv.OBS_TYPE))) return null;
     String dateString = (String) m.get(Hiv.OBS_DATE);
     if (!hasValue(dateString)) return null;
     Utils.stringToDate(dateString);
     return (String) m.get(resultKey);
     
   } 

   public static List numberStringSortMaps(List maps, String key){
   	RowComparator r = new RowComparator(key);
   	r.setNumberString(true);
   	return sortList(maps, r);
   }
   
   /**
    * Returns a modifiable ArrayList, unlike the fixed-size result of sortList.
    */
   public static List numberStringSort(List strings){
   	String[] array = toStringArray(strings);
   	Arrays.sort(array, new NumberStringComparator());
   	return toList(array);
   }
   
   public static ColumnSpec[] makeColumns(String array[]){
   	return makeColumns(array, false);
   }

   /**
    * A two-entry row is [label, width] and uses the label as its key. In a longer row the last two
    * entries are label and width, and the entries before them are keys. A RepDev.BOLD entry is
    * passed along with the key after it, and both are consumed. Example
    * {"k1",BOLD,"k2","Label","20"}: n is 3, k1 is added plain, k2 with BOLD. An unparsable width
    * becomes null.
    */
   public static ColumnSpec[] makeColumns(String array[][]){
   	ColumnSpec[] columns = new ColumnSpec[array.length];
   	for (int i = 0; i< array.length; i++){
   		if (array[i].length == 2){
   			columns[i] = new ColumnSpec(array[i][0], stringToFloat(array[i][1]));
   			columns[i].addKey(array[i][0]);
   		} else {
   			int n = array[i].length-2;
   			columns[i] = new ColumnSpec(array[i][n], stringToFloat(array[i][n+1]));
   			for (int j = 0; j < n; j++){
   				if (array[i][j].equals(RepDev.BOLD)){
   					columns[i].addKey(array[i][j+1], array[i][j]);
   					j++;
   				} else {
   					columns[i].addKey(array[i][j]);
   				}
   			}
   		}
   	}
   	return columns;
   }


   /**
    * With sameWidth, each string becomes a column of width 1 keyed by itself. Otherwise the
    * strings are read as label and width pairs: {"Name","30","Age","10"} gives two columns, and an
    * odd trailing entry is ignored.
    */
   public static ColumnSpec[] makeColumns(String array[], boolean sameWidth){
     if (sameWidth) {
       
       ColumnSpec[] columns = new ColumnSpec[array.length];

       for (int i = 0; i< array.length; i++){
         columns[i] = new ColumnSpec(array[i], 1f);
         columns[i].addKey(array[i]);
       }
       return columns;
     }
   	   	int num = array.length / 2;
   	ColumnSpec[] columns = new ColumnSpec[num];
   	for (int i = 0; i< num; i++){
   		columns[i] = new ColumnSpec(array[i*2], stringToFloat(array[i*2+1]));
   		columns[i].addKey(array[i*2]);
   	}
   	return columns;
   }

   public static String[] getEvens(String[] input){
   	// Indices 0, 2, 4 and so on; ceil covers odd lengths, so length 5 gives 3 items.
   	int num = (int) Math.ceil(input.length/2.0);
   	String[] output = new String[num];
   	for (int i = 0; i< num; i++){
   		output[i] = input[i*2];
   	}
   	return output;
   }
   
   public static List subset(List list, int start, int num){
   	int pos = 0;
   	List subset = new ArrayList();
   	
   	// Collects positions start through start+num-1 and returns as soon as end is reached: start 2,
   	// num 3 gives positions 2, 3 and 4. A shorter list gives whatever positions exist.
   	int end = start+num -1;
   	for (Iterator i = list.iterator(); i.hasNext();){
   		Object o = i.next();
   		if (pos >=start) subset.add(o);
   		if (pos == end) return subset;
   		pos++;
   	}
   	return subset;
   }
   
   public static String[] getOdds(String[] input){
   	// Indices 1, 3 and so on; integer division already floors, so length 5 gives 2 items.
   	int num = (int) Math.floor(input.length/2);
   	String[] output = new String[num];
   	for (int i = 0; i< num; i++){
   		output[i] = input[i*2+1];
   	}
   	return output;
   }
   
   
   /**
    * One unparsable or null entry makes the whole result null.
    */
   public static float[] toFloats(String[] input){
   	try {
   	float[] output = new float[input.length];
   	for (int i = input.length; i-->0;){
   		Float f = Float.valueOf(input[i]);
   		output[i] = f.floatValue();
   	}
   	return output;
   	} catch (Exception e){
   		return null;
   	}
   }
   
   public static void upperCase(Map m, String key){
     String v = (String) m.get(key);
     // Upper-cases in the default locale and then trims; a missing key is left alone.
     if (v != null) m.put(key, v.toUpperCase().trim());
   }
   
   public static void firstCap(Map m, String key){
     String v = (String) m.get(key);
     // Trims and then applies the word-capitalization rule of firstCap(String).
     if (v != null) m.put(key, firstCap(v.trim()));
   }
   
   public static String getPatientLabel(Map m){
   	// String concatenation turns a missing id into "patnull".
   	return "pat"+m.get(ReportMaker.INTERNAL_ID_KEY);
   }
   
   public static String getAgentLabel(Map m){
   	// Last and first names are joined with no separator.
   	return "agent"+m.get(Hiv.ACCOMP_LAST_NAME)+m.get(Hiv.ACCOMP_FIRST_NAME);
   }
   
   public static String getTopLabel(){
   	return "backtotop";
   }
   
   public static String concatValues(Map m, List keys){
   	return concatValues(m, keys, " ", true);
   }
   
   /**
    * The separator is added after every key except the last, even when a value is skipped. Null
    * means no key contributed: empty keys, or includeNull false with every value null. With
    * includeNull true, a null value is appended as "null".
    */
   public static String concatValues(Map m, List keys, String sep, boolean includeNull){
   	String s = "";
   	boolean any = false;
   	for (Iterator i = keys.iterator(); i.hasNext();){
   		String v = (String) m.get((String) i.next());
   		if (includeNull || v != null){
   			any = true;
   			s += v;
   		}
   		if (i.hasNext()) s += sep;
   	}
   	if (!any) return null;
   	return s;
   }

   public static Constraint getAdultCutoff(int ageCutoff){
     // Lower bound ageCutoff and no upper bound on age; 15 gives the label "Adults (15+ years
     // old)".
     return  getAdultCutoff(ageCutoff, "Adults ("+ageCutoff+"+ years old)");
   }
   
   public static Constraint getAdultCutoff(int ageCutoff, String label){
     return new DoubleRangeConstraint(General.AGE, new Double(ageCutoff), null, label);
  }
   
   public static Constraint getChildCutoff(int ageCutoff){
     // Upper bound ageCutoff and no lower bound; 15 gives the label "Children (0-14 years old)".
     return  getChildCutoff(ageCutoff, "Children (0-"+(ageCutoff-1)+" years old)");
   }
   
   public static Constraint getChildCutoff(int ageCutoff, String label){
     return new DoubleRangeConstraint(General.AGE, null, new Double(ageCutoff), label);
  }
   
   public static Constraint makeConstraint(List constraints){
   	return makeConstraint(constraints, MultiConstraint.AND);
   }
   
   public static Constraint []makeConstraintArray(Constraint constraint){
   	Constraint[] array = new Constraint[1];
   	array[0] = constraint;
   	return array;
   }

   
   /**
    * The name joins the constraint names with " or " for MultiConstraint.OR and " and " for any
    * other type. The list is copied, so later changes to the caller's list do not reach the
    * constraint.
    */
   public static Constraint makeConstraint(List constraints, int type){
   	String name = "";
   	for (Iterator i = constraints.iterator(); i.hasNext();){
   		Constraint c = (Constraint) i.next();
   		name += c.getName();
   		if (i.hasNext()){
   			if (type == MultiConstraint.OR){
   				name += " or ";
   			} else {
   				name += " and ";
   			}
   		}
   	}
   	return new MultiConstraint(copyList(constraints), name, type);
   }
  
   /**
    * Rewrites each parseable date string in place as df formats it; missing or unparsable values
    * are left as they are.
    */
   public static void parseDates(List rows, String key){
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       String s = (String) m.get(key);
       if (s == null) continue;
       Date d = Utils.stringToDate(s);
       if (d == null) continue;
       m.put(key, Utils.toString(d));
     }
   }
   
   public static boolean isFirstOfMonth(Date d){
     GregorianCalendar cal = new GregorianCalendar();
     cal.setTime(d);
     return (cal.get(Calendar.DAY_OF_MONTH)==1);
   }
   
   /** the last days of the last num months, ending with the current month */
   public static Calendar[] getMonthEnds(int num){
     return getMonthEnds(num, 1);
   }
   
   /** month ends every inc months, num/inc of them, ending with the current month */
   public static Calendar[] getMonthEnds(int num, int inc){
     return getMonthEnds(getToday(), num, inc);
   }
   
   /**
    * n is num/inc by integer division and must be at least 1, or cals[n-1] is out of bounds. The
    * last entry is the end of end's month, and each earlier one steps inc months back and takes
    * that month's last day; clamping keeps the step inside the target month. Example num 6, inc 2:
    * the ends of months M-4, M-2 and M.
    */
   public static Calendar[] getMonthEnds(Date end, int num, int inc){
     int n = (int) Math.floor(num / inc);
     Calendar[] cals = new GregorianCalendar[n];
     
     cals[n-1] = new GregorianCalendar();
     cals[n-1].setTime(getLastOfMonth(end));
     int delta = -inc;
     for (int i =cals.length-1; i-->0;){
       cals[i] = new GregorianCalendar();
       cals[i].setTime(getLastOfMonth(addMonths(cals[i+1].getTime(), delta)));
     }
     
     return cals;
   }
   
   
   public static String identify(Map m){
      return identify(m, true, false);
    }

   /** name, site, group */
   public static String identify(Map m, boolean name, boolean siteNgroup){
      String s ="";
      if (name){
        String ln = (String) m.get(General.LAST_NAME);
        if (ln != null) s +=ln + " ";
        String fn  = (String) m.get(General.FIRST_NAME);
        if (fn != null) s += fn + " ";
        }
 
      if (siteNgroup){
        String site = (String) m.get(General.SITE);
        if (site !=null) s += site +" ";
        String group = (String) m.get(Hiv.TREATMENT_GROUP);
        if (group != null) s += group +" ";
      }
      return s;
    }
   
   
   public static void removeAccents(Map m, String key){
     Utils.error("remove accents not really supported");
     String v = (String) m.get(key);
     if (v == null) return;
     System.out.println("@@@ "+v);
     m.put(key, v);
   }
    
   public static void removeAccents(List rows ){
     for (Iterator i = rows.iterator(); i.hasNext();){
       Map m = (Map) i.next();
       removeAccents(m, General.FIRST_NAME);
       removeAccents(m, General.LAST_NAME);
     }
   }
   
   
   /**
    * Returns a 0 to 100 similarity score, using integer division. Both strings are lower-cased and
    * swapped so that s1 is the longer; positions beyond s2 count as mismatches. After the first
    * mismatch, when s1 is longer, a position counts only if s1 differs from s2 both there and one
    * place later, which allows one inserted character. Example "johnny" and "jonny": the h
    * mismatches, the later letters match shifted, and the extra tail position mismatches, giving
    * (6-2)*100/6 = 66. Null gives 0.
    */
   public static int looseMatch(String s1, String s2){
   	
   	if (s1 == null || s2 == null) return 0;
   	
   	int mismatch = 0;
   	
   	if (s1.length()<s2.length()){
   		String s3 = s1.toLowerCase();
   		s1 = s2.toLowerCase();
   		s2 = s3;
   	} else {
   		s1 = s1.toLowerCase();
   		s2 = s2.toLowerCase();   		
   	}
   	boolean isOneLonger= (s1.length() > s2.length());
   	boolean isOneMistake = false;
   	for (int i = 0; i<s1.length(); i++){
   		if (i < s2.length()){
   			if (isOneMistake && isOneLonger && i+1 < s1.length()){
   				if (s1.charAt(i) != s2.charAt(i) && s1.charAt(i+1) != s2.charAt(i)){
   					mismatch++;
   				}
   			} else if (s1.charAt(i) != s2.charAt(i)){
   				mismatch++;
   				isOneMistake = true;
   			}
   		} else { 
   			mismatch++;
   		}
   	}
   	if (s1.length() > 0){
     	return ((s1.length()-mismatch)*100/s1.length());
   	} else {
   		return 0;
   	}
   	
   }
   
   
   /**
    * Ordering is decided by AssignedComparator from the values in assignments.
    */
   public static List sortByAssigned(List list, Map assignments){
     return Utils.sortList(list, new AssignedComparator( assignments));
   }
   
   
   

   /**
    * Builds the MedConcept from the fixed arguments; combinedOnly chooses setCategorizeCombined
    * over setCategorize.
    */
   public static MedConcept getArvCatConcept(boolean combinedOnly){
   //not PMTCT meds.  Either ARV or mixed ARV and general.
     MedConcept med = new MedConcept(ReportMaker.isNotPMTCT,
                                     Hiv.ARV, 
                                      "stop_date",
                                      General.DOSE_PER_DAY,
                                      Hiv.ARV, 
                                      Hiv.ARV_COMPUTED_CAT,  null, 
                                      Hiv.FIRST_ARV_CAT, null, 
                                      Hiv.LAST_ARV_CAT, null, null, null);
   if (combinedOnly) med.setCategorizeCombined(true);
   else med.setCategorize(true);
   return med;
   }
 
 /**
  * Builds the concept and runs its static and dynamic passes through applyConcepts.
  */
 public static void computeArvCategories(ReportMaker maker, boolean combinedOnly){
   List concepts = new ArrayList();
   //not PMTCT meds.  Either ARV or mixed ARV and general.
   MedConcept med = getArvCatConcept(combinedOnly);
   concepts.add(med);
   Utils.applyConcepts(maker, concepts);
 }
 
 /**
  * Upper-cases in the default locale and keeps letters A to Z, digits, hyphen, space, period,
  * apostrophe and the one extra listed character. Other characters go to fixChar and are left as
  * they are when it throws. Example "o'brien, jr" gives "O'BRIEN, JR", since the comma has no
  * mapping. Null gives "".
  */
 public static String normalizeString(String s){
   if (s == null) return "";
   StringBuffer sb = new StringBuffer(s.toUpperCase());
   for(int i=0; i<sb.length(); i++) {
     char c=sb.charAt(i);
     if(!((c >= 'A' && c <= 'Z') ||
         (c >= '0' && c <= '9') ||
         (c == '-' || c ==' ' || c == '.' || c =='\'' || c == '\u00d1')))
       try {
         sb.setCharAt(i, fixChar(c) );
       } catch (IllegalArgumentException ex){}
   }
   return sb.toString();
 }

 /**
  * Maps each listed character to the letter its case returns; any other character throws
  * IllegalArgumentException, which normalizeString catches.
  */
 private static char fixChar(char c){
   switch (c){
   case '\u00c0':
   case '\u00c1':
   case '\u00c2':
   case '\u00c4':
       return 'A';
   case '\u00c7':
       return 'C';
   case '\u00c8':
   case '\u00c9':
   case '\u00ca':
   case '\u00cb':
     return 'E';
   case '\u00cc':
   case '\u00cd':
   case '\u00ce':
   case '\u00cf':
      return 'I';
   case '\u00d2': 
   case '\u00d3': 
   case '\u00d4': 
   case '\u00d6':
       return 'O';
   case '\u00d9':
   case '\u00da': 
   case '\u00db': 
   case '\u00dc': 
       return 'U';
     
   default:
     throw new IllegalArgumentException(""+c);
   }
   
 }
 
 
 /**
  * Returns a grid indexed by internal id and history-key position. Each cell holds the dynamic
  * rows whose observation type equals that key, sorted by observation date, or null when there are
  * none. Internal ids must lie between 0 and getNumInternalIds()-1; rows whose id does not parse
  * are skipped. A key listed twice collects the same rows in both cells, and the sorted cells are
  * fixed-size lists.
  */
 public static List[][] precomputeHistories(ReportMaker maker, String[] historyKeys){
   int num = maker.getNumInternalIds();
   List[][] histories = new List[num][historyKeys.length];
   for (Iterator i = maker.getDynamicRows().iterator(); i.hasNext();){
     Map m = (Map) i.next();
     Integer ID = Utils.stringToInt((String) m.get(ReportMaker.INTERNAL_ID_KEY));
     if (ID == null) continue;
     int id = ID.intValue();
     for (int j = historyKeys.length; j-->0;){
       if (historyKeys[j].equals(m.get(Hiv.OBS_TYPE))){
         if (histories[id][j] == null){
           histories[id][j] = new ArrayList();
         }
         histories[id][j].add(m);
       }
     }  
   }
   //sort
   for (int i = histories.length; i-->0;){
     for (int j = historyKeys.length; j-->0;){
       if (histories[i][j] != null){
         histories[i][j] = Utils.sortMaps(histories[i][j], Hiv.OBS_DATE);
       }
     }
   }
   
   return histories;
 }
 
}
