/*
 * A row satisfies the constraint when the indicator's count for that row in the stored period is
 * greater than zero.
 */
package reports;

import java.util.Map;

public class IndicatorConstraint implements Constraint {
    private Indicator indicator;
    private TimePeriod timePeriod;
    private String name;
    
    public IndicatorConstraint(Indicator indicator, TimePeriod period, String name) {
        this.indicator = indicator;
        this.timePeriod = period;
        this.name = name;
    }
    
    public String getName() { return name; }
    public boolean satisfies(Map m) { return indicator.getCount(timePeriod, m) > 0; }
    
}
