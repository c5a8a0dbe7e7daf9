/*
 * Builds monthly period indicators, one row per ARV regimen category counted for the constraint's
 * population between the period dates, plus a Total row. Each getIndicators call runs reset, which
 * recomputes the regimen category concept, counts its values and rebuilds the list from the sorted
 * names. When a constraint indicator is set, every indicator is combined with it.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import reports.keys.Hiv;
import reports.keys.Report;

public class ArvIndicatorTable implements IndicatorTable {

    private ReportMaker maker = null;
    private Constraint constraint = null;
    private Indicator constraintIndicator = null;
    private List subs = null;
    private List indicators = new ArrayList();

    private Date startPeriod = null;
    private Date endPeriod = null;

    public ArvIndicatorTable(ReportMaker maker, Constraint constraint,
		Date startPeriod, Date endPeriod) {
	this(maker,constraint,startPeriod,endPeriod,null);
    }

    public ArvIndicatorTable(ReportMaker maker, Constraint constraint,
			     Date startPeriod, Date endPeriod,
			     List subs) {

	this.maker = maker;
	this.constraint = constraint;
	this.endPeriod = endPeriod;
	this.startPeriod = startPeriod;
	this.subs = Utils.copyList(subs);
    }

    public Constraint getConstraint() {
	return constraint;
    }

    public void setConstraintIndicator(Indicator i) {
	constraintIndicator = i;
    }

    // Add additional  constraint indicator
    private Indicator make(Indicator indicator) {
	// With no constraint indicator the indicator is returned as it is; otherwise both are joined
	// in a MultiIndicator that keeps the original name.
	if (constraintIndicator==null)
	    return indicator;
	List inds=new ArrayList();
	inds.add(indicator);
	inds.add(constraintIndicator);
	return new MultiIndicator(inds, indicator.getName());
    }

    private Indicator total = null;

    public void reset() {

	maker.makeReport();

        MedConcept meds = Utils.getArvCatConcept(false);
        meds.countValues(constraint, startPeriod, endPeriod);
        Utils.applyConcept(maker, meds);
	// Cleared so that repeated getIndicators calls do not add duplicate rows.
	indicators.clear();

	List concepts = new ArrayList();
        concepts.add(new TimePeriodConcept(Hiv.ARV_COMPUTED_CAT,
                                           Report.BP_ARV_REGIMEN_CAT,
                                           Report.EP_ARV_REGIMEN_CAT,null));
	List sorted=meds.getValueCounter().getSorted();
	Iterator i = sorted.iterator();
	while (i.hasNext()) {
	    String name = (String) i.next();
	    // Empty category names get no row.
	    if (!Utils.hasValue(name))
	    	continue;

            // Each row matches rows whose end-period regimen category equals this name.
            indicators.add(make(new PeriodIndicator(name, new ValueConstraint(Report.EP_ARV_REGIMEN_CAT, name, ""),
				  concepts)));
	}
	// Total matches any row that has an end-period category at all, and gets no concept list.
	total = make(new PeriodIndicator("Total",new HasValueConstraint(Report.EP_ARV_REGIMEN_CAT,"Total")));
        indicators.add(total);
    }

    public Indicator getTotalIndicator() {
	// total is only set by reset, so getIndicators must have been called first.
	return new MultiIndicator(total, new NopIndicator("",constraint), total.getName());
    }


    public String getName() { return "ARV regimens"; }
    public List getIndicators() {
	reset();
	return indicators;
    }

    public List getSubCategories() { return subs; }
    public IndicatorStyle getStyle() {return new IndicatorStyle(PeriodReport.MONTHLY); }
    public List getDoc() { return null; }
}
