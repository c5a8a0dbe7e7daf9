/*
 * Represents a numeric interval whose two ends can each be open or closed, tests values against it
 * and prints it in bracket notation. The static parsers read a whitespace-separated token stream
 * in that same notation and return a list of ranges; when given a label table, they also read a
 * label after each range and store it under the range's printed form.
 */
package reports;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DoubleRange {
  double start;
  double end;
  boolean startInclusive;
  boolean endInclusive;
  
  public DoubleRange(double start,double end) {
    this(start,true,end,true);
  }

  public DoubleRange(double start,
                     boolean startInclusive,
                     double end,
                     boolean endInclusive) {
    this.start = start;
    this.startInclusive = startInclusive;
    this.end = end;
    this.endInclusive = endInclusive;
  }

  public DoubleRange copy() {
    return new DoubleRange(start,startInclusive,end,endInclusive);
  }

  public void set(double start,
                  boolean startInclusive,
                  double end,
                  boolean endInclusive) {
    this.start = start;
    this.startInclusive = startInclusive;
    this.end = end;
    this.endInclusive = endInclusive;
  }

  /**
   * Each end is checked separately: for "(0 10]", 0 fails the open start, 10 passes the closed end
   * and 10.5 fails.
   */
  public boolean inRange(double d) {
    if (startInclusive) {
      if (d < start)
        return false;
    }
    else if (d <= start)
      return false;
    if (endInclusive)
      return d <= end;
    else return d < end;
  }

  public double getStart() {return start;}
  public double getEnd() {return end;}
  public boolean getStartInclusive() {return startInclusive;}
  public boolean getEndInclusive() {return endInclusive;}
  
  /**
   * A single-point range prints just the raw double, such as "5.0"; otherwise the bracket
   * characters show whether each end is inclusive.
   */
  public String toString() {
    if (start == end)
      return "" + start;
    else return ((startInclusive ? "[" : "(") +
                 Utils.doubleToString(start,2) + "-" +
                 Utils.doubleToString(end,2) + 
                 (endInclusive ? "]" : ")"));
  }
  
  public static ArrayList fromString(String string) throws ReportException {
    return fromTokenizer(new StringTokenizer(string));
  }

  public static ArrayList fromTokenizer(StringTokenizer tokenizer) throws ReportException {
    return fromTokenizer(tokenizer,null);
  }
  /**
   * Reads four tokens per range, an opening "[" or "(", the start, the end and a closing "]" or
   * ")", so "[ 0 5 ) ( 5 10 ]" yields two ranges. Brackets must be separated by spaces; fewer than
   * four remaining tokens make nextElement throw NoSuchElementException, and any other bracket
   * token throws ReportException.
   */
  public static ArrayList fromTokenizer(StringTokenizer tokenizer,
                                        Hashtable labelHash) throws ReportException {
    ArrayList ranges = new ArrayList();
    while (tokenizer.hasMoreElements()) {
      String s1 = (String)tokenizer.nextElement();
      String s2 = (String)tokenizer.nextElement();
      String s3 = (String)tokenizer.nextElement();
      String s4 = (String)tokenizer.nextElement();
      boolean startInclusive = false;
      boolean endInclusive = false;
      if ("[".equals(s1))
        startInclusive = true;
      else if (!"(".equals(s1)) {
        throw new ReportException("Bad start for DoubleRange: " + s1);
      }
      if ("]".equals(s4))
        endInclusive = true;
      else if (!")".equals(s4)) {
        throw new ReportException("Bad end for DoubleRange: " + s4);
      }
      DoubleRange d = new DoubleRange(Utils.stringToDouble(s2).doubleValue(),
                                      startInclusive,
                                      Utils.stringToDouble(s3).doubleValue(),
                                      endInclusive);
      // The printed form is the label key, so two ranges that print alike share one entry and the
      // later label replaces the earlier one.
      String base = d.toString();
      if (labelHash != null) {
        // the label for this range follows in the tokenizer
        Label l = PlotMaker.nextLabel(tokenizer,base);
        labelHash.put(base,l);
      }

      ranges.add(d);
    }
    return ranges;
  }

}
