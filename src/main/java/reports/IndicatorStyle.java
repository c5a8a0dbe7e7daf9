/*
 * Holds a time type and two layout flags for an indicator table; the one-argument constructor sets
 * both flags false.
 */
package reports;

public class IndicatorStyle {
   public int timeType;
   public boolean columnSubs, columnIndicators;
   public IndicatorStyle (int timeType, boolean columnSubs, boolean columnIndicators) {
     this.timeType = timeType;
     this.columnSubs = columnSubs;
     this.columnIndicators = columnIndicators;
   }
   public IndicatorStyle (int timeType) {
     this(timeType, false, false);
   }
}
