/*
 * A treatment overview built on TreatmentReport. toPdf first removes rows outside three named
 * sites, then runs the maker and drops rows matching PeriodReport.ONLY_AZT before handing over to
 * the parent. toSpec lays out the document as an ordered list of text lines, a site grid,
 * indicator tables and several weight and CD4 change sections, separated by NEW_PAGE entries. The
 * inner IndicatorTable classes each pair a patient constraint with a fixed list of indicators and,
 * in some cases, adult/child/all subcategories. They read the enclosing report's timeType and
 * offARVsCurrent fields.
 */
package reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class ClintonReport extends TreatmentReport {
  /**
   * Patients in the inherited startedARVsCurrent constraint who also match OFF_ARVS_NOW. It is
   * built in the constructor, so startedARVsCurrent must already be set by then, and it feeds the
   * last row of CohortARVTable.
   */
  private Constraint offARVsCurrent;
  
  public ClintonReport() {
    // Sets a fixed default period, turns on Excel output and groups results monthly by year.
    defaultStartPeriod = Utils.stringToDate("2005-06-01");
    defaultEndPeriod   = Utils.stringToDate("2007-02-28");
    doExcel = true;
    
    timeType = PeriodReport.MONTHLY_BY_YEAR;
    offARVsCurrent = new MultiConstraint(startedARVsCurrent, PeriodReport.OFF_ARVS_NOW, "stopped ARVs");
  }
  
  public String toPdf(ReportMaker maker, String basePath) {
    
    String[] included = new String[] {"Rwinkwavu", "Rukira", "Mulindi"};
    // The negation matches rows whose SITE is not one of the three included names. These rows are
    // removed before makeReport runs, so the removed patients play no part in the computed report.
    Constraint exclude = new NegConstraint(new ValueConstraint(General.SITE, Arrays.asList(included), ""), "excluded site");
    maker.removeRows(exclude);
    
    maker.makeReport();

    // remove patients who only received AZT
    maker.removeRows(PeriodReport.ONLY_AZT);
    
    
    return super.toPdf(maker, basePath);

  }
  
  
  
  /**
   * Counts ARV starts before and during the period, stops during it and starts by its end, for
   * patients matching the given constraint. Results are split into adult-or-unknown, child and
   * all.
   */
  class SimpleARVTable implements IndicatorTable {
    private Constraint constraint;

    public SimpleARVTable(Constraint constraint) {
      this.constraint = constraint;
    }

    public String getName() { return "ARV Treatment: " + constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.STARTED_ARVS_BEFORE);
      indicators.add(PeriodReport.STARTED_ARVS_DURING);
      indicators.add(PeriodReport.STOPPED_ARVS_DURING);
      indicators.add(PeriodReport.STARTED_ARVS_BY_END);

      return indicators;
    }

    public List getSubCategories() {
      List subs = new ArrayList();
      subs.add(PeriodReport.ADULT_AT_ARV_OR_UNKNOWN);
      subs.add(PeriodReport.CHILD_AT_ARV);
      subs.add(PeriodReport.ALL);

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }
    
    
  }

  /**
   * Tracks patients on ARV treatment at the start, during and at the end of the period. The empty
   * subcategory list means there is no adult/child split.
   */
  class SimpleOnARVTable implements IndicatorTable {
    private Constraint constraint;

    public SimpleOnARVTable(Constraint constraint) {
      this.constraint = constraint;
    }

    public String getName() { return "ON ARV Treatment: " + constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.ON_ARV_TREATMENT_AT_BEG);
      indicators.add(PeriodReport.WENT_ON_ARV_TREATMENT_DURING);
      indicators.add(PeriodReport.ON_ARV_TREATMENT_DURING);
      indicators.add(PeriodReport.WENT_OFF_ARV_TREATMENT_DURING);
      indicators.add(PeriodReport.ON_ARV_TREATMENT_AT_END);

      return indicators;
    }

    public List getSubCategories() {
      List subs = new ArrayList();

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }

  }

  /**
   * Shows the same on, went-on, went-off and at-end breakdown as the ARV table, but for TB
   * treatment and with no subcategories.
   */
  class SimpleOnTBTable implements IndicatorTable {
    private Constraint constraint;

    public SimpleOnTBTable(Constraint constraint) {
      this.constraint = constraint;
    }

    public String getName() { return "ON TB Treatment: " + constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.ON_TB_TREATMENT_AT_BEG);
      indicators.add(PeriodReport.WENT_ON_TB_TREATMENT_DURING);
      indicators.add(PeriodReport.ON_TB_TREATMENT_DURING);
      indicators.add(PeriodReport.WENT_OFF_TB_TREATMENT_DURING);
      indicators.add(PeriodReport.ON_TB_TREATMENT_AT_END);

      return indicators;
    }

    public List getSubCategories() {
      List subs = new ArrayList();

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }

  }

  
  /**
   * month is zero-based. pad(month+1, 2) turns month 0 into "01" and month 11 into "12" in the
   * yyyy-MM-dd string.
   */
  private static Date firstOfMonth(int month, int year) {
    return Utils.stringToDate(year + "-" + Utils.pad(month + 1,2) + "-01");
  }
  
  /**
   * The last day is found as the first of the next month minus one day. This leaves month length
   * and leap years to the date arithmetic in Utils.
   */
  private static Date lastOfMonth(int month, int year) {
    return Utils.addDays(Utils.addMonths(firstOfMonth(month, year), 1), -1);
  }

  class CohortARVTable implements IndicatorTable {
    private Constraint constraint;

    /**
     * With both dates, FIRST_ARV_DATE must fall within start..end inclusive. With only end, it
     * must be on or before end; otherwise it must be on or after start. Only the two-date case
     * puts name on an outer MultiConstraint, and its two inner constraints stay unnamed.
     */
    public CohortARVTable(Date start, Date end, String name) { 
      if (start != null && end != null) constraint = new MultiConstraint(new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.AFTER_INCLUSIVE, start, ""), new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, end, ""), name); 
      else
      if (end != null) constraint = new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, end, name);
      else 
        constraint = new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.AFTER_INCLUSIVE, start, name);
    }
    public CohortARVTable(int month, int year) {
      // Covers one calendar month, and the title takes its month word from Utils.engMonths at the
      // same zero-based index.
      this(firstOfMonth(month, year), lastOfMonth(month, year), "Started ARVs in "+Utils.engMonths[month]+" "+year);
    }
    public CohortARVTable(Date start, Date end) {
      // A null start gives a name of the form "Started ARVs by <end>". toSpec builds its cohort
      // table this way with endPeriod.
      this(start, end, (start == null) ? "Started ARVs by "+Utils.toString(end) : "Started ARVs between "+Utils.toString(start) + " and "+Utils.toString(end)); 
    }
    
    public String getName() { return constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    /**
     * After STARTED_ARVS_BY_END, four rows pair a display label with an outcome constraint through
     * NopIndicator. The last of these uses offARVsCurrent.
     */
    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.STARTED_ARVS_BY_END);
      indicators.add(new NopIndicator("Died", PeriodReport.DIED));
      indicators.add(new NopIndicator("Transferred out", PeriodReport.TRANSFERRED_OUT));
      indicators.add(new NopIndicator("Abandonded", PeriodReport.ABANDONDED));
      indicators.add(new NopIndicator("Stopped ARVS (not dead, trans, aband., or restart)", offARVsCurrent));

      return indicators;
    }

    public List getSubCategories() {
      List subs = new ArrayList();
      subs.add(PeriodReport.ADULT_AT_ARV_OR_UNKNOWN);
      subs.add(PeriodReport.CHILD_AT_ARV);
      subs.add(PeriodReport.ALL);

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      // This table uses WHOLE instead of the report's timeType, unlike the other tables here.
      return new IndicatorStyle(PeriodReport.WHOLE);
    }

  }

  class ClintonTBTreatmentTable implements IndicatorTable {
    private Constraint constraint;
    
    public ClintonTBTreatmentTable(Constraint c) {
      this.constraint = c;
    }
    /**
     * With no argument, the table covers every patient under the label "all patients".
     */
    public ClintonTBTreatmentTable() {
      this(new NopConstraint("all patients"));
    }
    

    public String getName() { return "TB Statistics: " + constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    /**
     * Outcomes are counted among patients who started TB treatment by the end of the period,
     * followed by those still on TB treatment at the end.
     */
    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.DIED_STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.TB_COMPLETE_STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.TRANSFERRED_STARTED_TB_TREATMENT_BY_END);

      indicators.add(PeriodReport.ON_TB_TREATMENT_AT_END);

      return indicators;
    }

    public List getSubCategories() {
      List subs = new ArrayList();
      subs.add(PeriodReport.ADULT_AT_TB_OR_UNKNOWN);
      subs.add(PeriodReport.CHILD_AT_TB);
      subs.add(PeriodReport.ALL);

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }

  }

  public String getName() {
    return "Clinton Report";
  }

  protected String getFiletag() { return "Clinton"; }

  /**
   * Elements appear in the output in the order they are added to spec.elements. The four
   * SimpleARVTable sections reuse one layout with different patient constraints: all, died,
   * transferred out and abandoned.
   */
  public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
    ReportSpec spec = new ReportSpec();

    spec.title = "Treatment Overview";

    spec.elements.add("");
    spec.elements.add("Generated on "+Utils.toString(Utils.getToday()));
    spec.elements.add("");
    spec.elements.add(new SiteNamesGrid());
    spec.elements.add("");
    spec.elements.add("\n\n");
    
    // The two on-treatment tables are limited to patients not matching DIED.
    Constraint exclude = new NegConstraint(PeriodReport.DIED, "excluding "+" patients who died");

    addTable(spec, new SimpleOnARVTable(exclude));
    spec.elements.add(NEW_PAGE);
    addTable(spec, new SimpleOnTBTable(exclude));
    spec.elements.add(NEW_PAGE);
    addTable(spec, new SimpleARVTable(new NopConstraint("all patients")));
    spec.elements.add(NEW_PAGE);
    addTable(spec, new SimpleARVTable(PeriodReport.DIED));
    spec.elements.add(NEW_PAGE);
    addTable(spec, new SimpleARVTable(PeriodReport.TRANSFERRED_OUT));
    spec.elements.add(NEW_PAGE);
    addTable(spec, new SimpleARVTable(PeriodReport.ABANDONDED));
    spec.elements.add(NEW_PAGE);
    spec.elements.add(NEW_PAGE);

    addTable(spec, new ClintonTBTreatmentTable());
    spec.elements.add(NEW_PAGE);

    // Repeats the TB statistics for rows whose HIV_POSITIVE_P value equals General.YES.
    addTable(spec, new ClintonTBTreatmentTable(new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "HIV+ patients")));

    spec.elements.add(NEW_PAGE);
    // A null start makes the cohort everyone whose first ARV date is on or before endPeriod.
    addTable(spec, new CohortARVTable(null, endPeriod));
    spec.elements.add(new WeightChangeReport(PeriodReport.ADULT_AT_ARV, "Adult"));
    spec.elements.add(NEW_PAGE);
    spec.elements.add(new WeightChangeReport(PeriodReport.CHILD_AT_ARV, "Child"));
    spec.elements.add(NEW_PAGE);    
    spec.elements.add(new WeightChangePercentReport(PeriodReport.ADULT_AT_ARV, "Adult"));
    spec.elements.add(NEW_PAGE);
    
    spec.elements.add(new WeightChangePercentReport(PeriodReport.CHILD_AT_ARV, "Child"));
    spec.elements.add(NEW_PAGE);    
    spec.elements.add(new CD4ChangeReport(PeriodReport.ATLEAST6_AT_ARV, ">5 year old"));
    spec.elements.add(NEW_PAGE);

    

    spec.elements.add(new ContinuousTreatmentReport());
    spec.elements.add(NEW_PAGE);
    spec.elements.add("ADULT ARVS -- 1st and 2nd line");
    addTable(spec, new ArvIndicatorTable(maker, PeriodReport.ADULT_AT_ARV, null, null));
    spec.elements.add("CHILD ARVS -- 1st and 2nd line");
    addTable(spec, new ArvIndicatorTable(maker, PeriodReport.CHILD_AT_ARV, null, null));

    
    
    return spec;
  }
}
