/*
 * Defines a period report of TB treatment indicators for one constraint, with a default period of
 * the twelve months ending today. toSpec builds a spec holding a title, a site names grid and a
 * single indicator table. The inner table reads the report's constraint field and its monthly time
 * type, so both are fixed by the constructor.
 */
package reports;

import java.util.ArrayList;
import java.util.List;

class TBTreatmentReport extends PeriodReport{
	private Constraint constraint;

	public TBTreatmentReport(Constraint constraint){
		this.constraint = constraint;
		title = "TB Treatment report: " + constraint.getName();
		defaultEndPeriod = Utils.getToday();
		defaultStartPeriod = Utils.addMonths(defaultEndPeriod, -12);
	}
	
	public TBTreatmentReport(){
		this(new NopConstraint("all patients"));
	}
	/**
	 * Read by getStyle in the inner table; defaults to monthly.
	 */
	protected int timeType = PeriodReport.MONTHLY;

	class TBTreatmentTable implements IndicatorTable {
		public String getName(){
			return "TB Statistics: " + constraint.getName();
		}

		public List getDoc(){
			return null;
		}

		public Constraint getConstraint(){
			return constraint;
		}

		public List getIndicators(){
			List indicators = new ArrayList();
			
			// Eleven indicators in this fixed order; getSubCategories adds none.
			indicators.add(PeriodReport.ON_TB_TREATMENT_AT_BEG);
			indicators.add(PeriodReport.WENT_ON_TB_TREATMENT_DURING);
			indicators.add(PeriodReport.WENT_OFF_TB_TREATMENT_DURING);
			indicators.add(PeriodReport.ON_TB_TREATMENT_DURING);
			indicators.add(PeriodReport.ON_TB_TREATMENT_AT_END);
			indicators.add(PeriodReport.STARTED_TB_TREATMENT_BEFORE);
			indicators.add(PeriodReport.STARTED_TB_TREATMENT_DURING);
			indicators.add(PeriodReport.STARTED_TB_TREATMENT_BY_END);

			indicators.add(PeriodReport.ON_TB_TREATMENT_DURING_HIV_NEG);
			indicators.add(PeriodReport.ON_TB_TREATMENT_DURING_HIV_NO_ARVS);
			indicators.add(PeriodReport.ON_TB_TREATMENT_DURING_AND_ARVS);

			return indicators;
		}
		public List getSubCategories(){
			return new ArrayList();
		}

		public IndicatorStyle getStyle(){
			return new IndicatorStyle(timeType);
		}
	}
	
	/**
	 * Neither parameter is read: the table reports on the constraint given to the constructor, not
	 * the one passed here.
	 */
	public ReportSpec toSpec(ReportMaker maker, Constraint constraint){
		System.out.println("Making TB Spec");
		ReportSpec spec = new ReportSpec();
		spec.title = "TB Treatment Overview";
		spec.elements.add("");
		spec.elements.add(new SiteNamesGrid());
		spec.elements.add("");

		addTable(spec,  new TBTreatmentTable());
		return spec;
	}


}
