/*
 * Sets up a ChangeReport that measures each weight observation against the baseline weight as a
 * percentage, and supplies the row buckets and summary columns used to tabulate that change. The
 * constructor fills the protected fields that ChangeReport reads: the observation type, the keys
 * for the comparison date and value, the baseline concept and the percentage flag. getRanges and
 * getTabs each build a new list of ConstraintCollector objects keyed on the result value key
 * passed in, so every call returns fresh collectors.
 */
package reports;

import java.util.ArrayList;
import java.util.List;

import reports.func.Mean;
import reports.func.Median;
import reports.keys.Hiv;

/**
 * WeightChangePercentReport
 *
 * percent difference between weight and baseline weight
 *
 */

public class WeightChangePercentReport extends ChangeReport {
    private List rowConstraints, colRanges, colTabs;
    /**
     * compareDateKey is the baseline weight's own date here, while WeightChangeReport compares
     * against the first ARV date.
     */
    public WeightChangePercentReport(Constraint c, String tag) {
        super("Weight Percent", c, tag);
        obsType = Hiv.WEIGHT;
        compareDateKey = Hiv.BASELINE_WEIGHT_DATE;
        compareValueKey = Hiv.BASELINE_WEIGHT_VALUE;
        baselineConcept = LastBeforeConcept.baselineWeight();
        doPercentage = true;

        rowConstraints = new ArrayList();
        colRanges = new ArrayList();
        colTabs = new ArrayList();
    }

    public WeightChangePercentReport() { this(null, ""); }

    public String getName() {
        return "Weight Percent-Change Report";
    }

    public String getFilename() { return "weight"; }

    /**
     * Buckets run from the largest gain down to the largest loss, followed by a 'missing' bucket;
     * min becomes the lower bound on months since first ARV in that last bucket.
     */
    protected List getRanges(String resultValueKey, double min) 
    {
        List ranges = new ArrayList();

        // Each lower bound sits a small step above the next bucket's upper bound, so neighbouring
        // buckets share no endpoint: 20.0 is the top of 'gained 10-20%' while this bucket starts
        // at 20.00001.
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(20.00001), null, "gained >20%")));
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(10.0001), new Double(20.0), "gained 10-20%")));
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(5.0001), new Double(10.0), "gained 5-10%")));
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(0.0001), new Double(5.0), "gained 0-5%")));
        // No change, 0.0, is this bucket's upper bound, because the smallest gain bucket only
        // starts at 0.0001; a 3.5% loss, stored as -3.5, also lands here.
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-5.0), new Double(0.0), "lost 0-5%")));
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-10.0), new Double(-5.0001), "lost 5-10%")));
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-20.0), new Double(-10.0001), "lost 10-20%")));
        // A null bound leaves that side open, so this bucket and the first one catch everything
        // beyond 20% in either direction.
        ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, null, new Double(-20.00001), "lost >20%")));
        // The 'missing' bucket pairs a HasValueConstraint on the result key, built with false as
        // its third argument, with a months-since-first-ARV range that starts at min and is open
        // above.
        ranges.add(new ConstraintCollector(new MultiConstraint(new HasValueConstraint(resultValueKey, "none", false), // missing
                                                         new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, 
                                                                                   new Double(min),
                                                                                   null, 
                                                                                   ""),
                                                               "missing")));
        return ranges;
    }

    /**
     * Columns are an overall count, median and mean of the result value, then count and mean pairs
     * limited to the bands ±50, ±20 and ±10; both members of a pair use the same range, so each
     * mean matches the count beside it.
     */
    protected List getTabs(String resultValueKey) {
        List tabs = new ArrayList();

        tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Number")));
        tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Median abs. change"), new Median(resultValueKey)));
        tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Mean of abs. change"), new Mean(resultValueKey)));
        // Values from -50.0 to 50.0 are kept, so a 35% gain stays in this count and the mean below
        // it, while a 60% gain is left out.
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-50.0), new Double(50.0), "Number, excuding >50%")));
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-50.0), new Double(50.0), "Mean of abs. change, excluding >50% gain/loss"), new Mean(resultValueKey)));
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-20.0), new Double(20.0), "Number, excuding >20% gain/loss")));
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-20.0), new Double(20.0), "Mean of abs. change, excluding >20% gain/loss"), new Mean(resultValueKey)));
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-10.0), new Double(10.0), "Number, excluding >10% gain/loss")));
        tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-10.0), new Double(10.0), "Mean of abs. change, excluding >10% gain/loss"), new Mean(resultValueKey)));

        return tabs;
    }
}
