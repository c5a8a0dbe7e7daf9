/*
 * Specializes ChangeReport for CD4 counts. The change is measured against the baseline CD4 value
 * at the first ARV date, with the baseline taken from LastBeforeConcept.baselineCD4Count.
 * getRanges sorts each change into eight gain or decline bands plus a missing band. getTabs gives
 * counts, medians and means of the change, and also those trimmed to ±500 and ±350.
 */
package reports;

import java.util.ArrayList;
import java.util.List;

import reports.func.Mean;
import reports.func.Median;
import reports.keys.Hiv;

public class CD4ChangeReport extends ChangeReport {
	private List rowConstraints;
	private List colRanges;
	private List colTabs;

	public CD4ChangeReport(Constraint c, String tag) {
		super("CD4", c, tag);
		obsType = Hiv.CD4COUNT;
		compareDateKey = Hiv.FIRST_ARV_DATE;
		compareValueKey = Hiv.BASELINE_CD4COUNT_VALUE;
		baselineConcept = LastBeforeConcept.baselineCD4Count();
		rowConstraints = new ArrayList();
		colRanges = new ArrayList();
		colTabs = new ArrayList();
	}

	public CD4ChangeReport() {
		// Uses no constraint and an empty tag.
		this(null, "");
	}

	public String getName() {
		return "CD4 Change Report";
	}

	public String getFilename() {
		return "CD4change";
	}

	protected List getRanges(String resultValueKey, double min) {
		// The small offsets keep neighbouring bands from sharing a limit: a change of exactly 50
		// falls within 0.0001 to 50.0 but below the 50.0001 start of the next band, and a change
		// of 0 lands in declined 0-50.
		List ranges = new ArrayList();
		/* Do standard 8 fine-grained ranges */
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(200.00001), null,"gained >200")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(100.0001), new Double(200.0),"gained 100-200")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(50.0001), new Double(100.0),"gained 50-100")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(0.0001), new Double(50.0),"gained 0-50")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-50.0), new Double(0.0),"declined 0-50")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-100.0), new Double(-50.0001),"declined 50-100")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-200.0), new Double(-100.0001),"declined 100-200")));
		ranges.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, null, new Double(-200.00001),"declined >200")));
		// The missing band joins a HasValueConstraint on the change key, built with false, with a
		// months-since-first-ARV lower bound of min.
		ranges.add(new ConstraintCollector(new MultiConstraint(new HasValueConstraint(resultValueKey, "none", false),
								 new DoubleRangeConstraint(Hiv.MONTHS_SINCE_FIRST_ARV, new Double(min), null, ""),
									       "missing")));
		return ranges;
	}

	protected List getTabs(String resultValueKey) {
		List tabs = new ArrayList();
		tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Number")));
		tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Median abs. change"), new Median(resultValueKey)));
		tabs.add(new ConstraintCollector(new HasValueConstraint(resultValueKey, "Mean of abs. change"), new Mean(resultValueKey)));
		// The trimmed entries repeat the count and mean over changes between -500 and 500, then
		// between -350 and 350.
		tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-500.0), new Double(500.0), "Number, excuding >500 gain/loss")));
		tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-500.0), new Double(500.0), "Mean of abs. change, excluding >500 gain/loss"), new Mean(resultValueKey)));
		tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-350.0), new Double(350.0), "Number, excuding >350 gain/loss")));
		tabs.add(new ConstraintCollector(new DoubleRangeConstraint(resultValueKey, new Double(-350.0), new Double(350.0), "Mean of abs. change, excluding >350 gain/loss"), new Mean(resultValueKey)));
		return tabs;
	}
}
