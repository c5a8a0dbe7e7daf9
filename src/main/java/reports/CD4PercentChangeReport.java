/*
 * Configures a ChangeReport for CD4 percent observations: the constructor points the inherited
 * comparison fields at the CD4 percent keys and the baseline concept. The two protected overrides
 * then build lists of ConstraintCollector objects over a caller-supplied result key. getRanges
 * sorts change values into signed bands plus a "missing" bucket, and getTabs builds summary lines
 * that count or average the change, some of them limited to a ±75 or ±50 window.
 */
package reports;

import java.util.ArrayList;
import java.util.List;

import reports.func.Mean;
import reports.func.Median;
import reports.keys.Hiv;

public class CD4PercentChangeReport extends ChangeReport {
  private List rowConstraints;
  private List colRanges;
  private List colTabs;
  
  public CD4PercentChangeReport(Constraint c, String tag) {
    super("CD4 Percent", c, tag);
    // These inherited fields are assigned after super(...) because the super constructor takes
    // only the title, constraint and tag.
    this.obsType = Hiv.CD4PERCENT;
    this.compareDateKey    = Hiv.BASELINE_CD4PERCENT_DATE;
    this.compareValueKey   = Hiv.BASELINE_CD4PERCENT_VALUE; 
    this.baselineConcept = LastBeforeConcept.baselineCD4Percent();

    rowConstraints  = new ArrayList();
      
    colRanges = new ArrayList();
    colTabs   = new ArrayList();
  }

  public CD4PercentChangeReport() {
    // The no-argument form passes a null constraint and an empty tag.
    this(null, "");
  }
  
  public String getName() {
    return "CD4 Percent Change Report";
  }

  public String getFilename() {
    return "CD4PerccentChange";
  }

  /**
   * Eight bands run from "gained >50" down to "declined >50", and each lower bound sits just above
   * the next band's upper bound. For example, 25.0 lies outside 25.0001–50.0 and at the top of
   * 10.0001–25.0. An unchanged value of 0 lies within -10 to 0, the band labelled "declined 0-10".
   * The outermost bands leave one bound null.
   */
  protected List getRanges(String resultValueKey, double min) {
      List ranges = new ArrayList();
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(50.00001), null, "gained >50")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(25.0001), new Double(50.0), "gained 25-50")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(10.0001), new Double(25.0), "gained 10-25")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(0.0001), new Double(10.0), "gained 0-10")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(-10), new Double(0), "declined 0-10")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(-25), new Double(-10.0001), "declined 10-25")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              new Double(-50), new Double(-25.0001), "declined 25-50")));
      ranges.add(new ConstraintCollector(
                    new DoubleRangeConstraint(resultValueKey, 
                                              null,  new Double(-50.00001), "declined >50")));
      // The parameter min is used only here, as the lower bound of a MONTHS_SINCE_FIRST_ARV range
      // with no upper bound. That range is paired in a MultiConstraint with a HasValueConstraint
      // on the result key flagged false, under the label "missing".
      ranges.add(new ConstraintCollector(
                 new MultiConstraint(
                 new HasValueConstraint(resultValueKey, "none", false),
                 new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV,
                                           new Double(min), 
                                           null,
                                           "")
                 , "missing")));


      return ranges;
  }

  /**
   * The first three lines cover every row with a value: a plain count, then Median and Mean
   * applied to the result key. The remaining four form two pairs. Each pair limits rows to a
   * symmetric window (-75..75, then -50..50) and adds a count-only collector and a Mean collector,
   * so extreme changes are dropped from those figures.
   */
  protected List getTabs(String resultValueKey) {
      List tabs = new ArrayList();
      tabs.add(new ConstraintCollector(
                 new HasValueConstraint(resultValueKey, "Number")));
      tabs.add(new ConstraintCollector(
                 new HasValueConstraint(resultValueKey, "Median abs. change"),
                 new Median(resultValueKey)));
      tabs.add(new ConstraintCollector(
                 new HasValueConstraint(resultValueKey, "Mean of abs. change"),
                 new Mean(resultValueKey)));
      tabs.add(new ConstraintCollector(
                 new DoubleRangeConstraint(resultValueKey, new Double(-75.0), new Double(75.0), "Number, excuding >75 gain/loss")));
      tabs.add(new ConstraintCollector(
                 new DoubleRangeConstraint(resultValueKey, new Double(-75.0), new Double(75.0), "Mean of abs. change, excluding >75 gain/loss"), new Mean(resultValueKey)));
      tabs.add(new ConstraintCollector(
                 new DoubleRangeConstraint(resultValueKey, new Double(-50.0), new Double(50.0), "Number, excuding >50 gain/loss")));
      tabs.add(new ConstraintCollector(
                 new DoubleRangeConstraint(resultValueKey, new Double(-50.0), new Double(50.0), "Mean of abs. change, excluding >50 gain/loss"), new Mean(resultValueKey)));      

      return tabs;
  }

}
