/*
 * Accumulates an indicator over rows: each add adds that row's getCount for the fixed period,
 * reset sets the sum back to zero, and getNumericResult returns the running sum.
 */
package reports;

import java.util.Map;

/** Collects the sum of all the times in the time period that an indicator is true */
 
public class IndicatorCollector implements Collector {
    
    private Indicator indicator;
    private TimePeriod period;
    private String name;
    private int sum;
    
    /**
     * A static counter gives each collector a distinct id in creation order, so the third
     * collector created is labeled "IndColl2".
     */
    private static int numIndicatorCollectors = 0;
    private int id;
    
    public IndicatorCollector(Indicator indicator, TimePeriod period) {
        this.indicator = indicator;
        this.period = period;
        name = "";
        id = numIndicatorCollectors++;
    }
    
    public String getName() { return name; }
    public void add(Map m) { sum += indicator.getCount(period, m); }
    
    public TimePeriod getTimePeriod() { return period; }
    public Indicator getIndicator() { return indicator; }
    public String getLabel() { return "IndColl" + id; }

    public void reset() { sum = 0; }
    public double getNumericResult() { return sum; }
    public Object getResult() { return null; }
    
}
