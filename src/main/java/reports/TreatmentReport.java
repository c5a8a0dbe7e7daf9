/*
 * Monthly PeriodReport of ARV and TB treatment. toSpec writes a header block and then three
 * indicator tables, split by NEW_PAGE entries. Each table is an inner IndicatorTable that supplies
 * its name, constraint, indicators, subcategories and style, and addTable turns it into content.
 * All three tables read the enclosing report's timeType for their style. The TB cohort table
 * covers the calendar month of endPeriod.
 */
package reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import reports.keys.TB;

public class TreatmentReport extends PeriodReport {
  /**
   * Read by every table's getStyle, so changing it changes the period layout of all three tables.
   */
  protected int timeType = PeriodReport.MONTHLY;
  // started ARVs and has not died, transferred out or abandoned
  protected Constraint startedARVsCurrent;

  public TreatmentReport() {
    super();
    startedARVsCurrent = new MultiConstraint(PeriodReport.STARTED_ARVS,
        new NegConstraint(PeriodReport.DIED, ""), new NegConstraint(PeriodReport.TRANSFERRED_OUT, ""),
        new NegConstraint(PeriodReport.ABANDONDED, ""), "started ARVs, still in care");
  }

  public String getName() {
    return "Treatment Report";
  }

  protected String getFiletag() { return "treatment"; }

  /**
   * Last weight during the period, counted only over patients who started ARVs and are still in
   * care; it has no subcategories.
   */
  class LOFTable implements IndicatorTable {
    public String getName() { return "Current patients";}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return startedARVsCurrent;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.LAST_WEIGHT_DURING);

      return indicators;
    }

    public List getSubCategories() {
      return null;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }
    
    
  }

  class CohortTBTable implements IndicatorTable {
    private Constraint constraint;

    /**
     * month is zero-based because the date string uses month+1. For example, month 0 gives the
     * first of January, and the end is the first of February minus one day, the last of January.
     */
    public CohortTBTable(int month, int year) {
      Date start = Utils.stringToDate(year+"-"+Utils.pad(month+1, 2) + "-01");
      Date end   = Utils.addDays(Utils.addMonths(start, 1), -1);
      // Both bounds are inclusive, so a first TB regimen on the first or last day of the month
      // counts; the constraint's name also serves as the table's title.
      constraint = new MultiConstraint(new DateConstraint(TB.FIRST_TB_REGIMEN_DATE, DateConstraint.AFTER_INCLUSIVE, start, ""), new DateConstraint(TB.FIRST_TB_REGIMEN_DATE, DateConstraint.BEFORE_INCLUSIVE, end, ""), "Started TBs in "+Utils.engMonths[month]+" "+year); 
      // Writes the cohort range to standard output each time a table is built.
      System.out.println("Cohort "+Utils.toString(start)+" - "+Utils.toString(end) + " "+ constraint.getName());

    }
    
    public String getName() { return constraint.getName();}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return constraint;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.DIED_STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.TB_COMPLETE_STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.TRANSFERRED_STARTED_TB_TREATMENT_BY_END);
      indicators.add(PeriodReport.ON_TB_TREATMENT_AT_END);
      indicators.add(PeriodReport.STARTED_TB_TREATMENT_BY_END);

      return indicators;
    }

    /**
     * Each TB indicator is shown for men, for women and for all.
     */
    public List getSubCategories() {
      List subs = new ArrayList();
      subs.add(PeriodReport.MALE);
      subs.add(PeriodReport.FEMALE);
      subs.add(PeriodReport.ALL);

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }

  }

  class ARVStatusTreatmentTable implements IndicatorTable {
    

    public String getName() { return "Statistics";}

    public List getDoc() { return null;}

    public Constraint getConstraint() { 
      return null;
    }

    public List getIndicators() {
      List indicators = new ArrayList();
      indicators.add(PeriodReport.STARTED_ARVS_DURING);
      indicators.add(PeriodReport.WENT_OFF_ARV_TREATMENT_DURING);
      indicators.add(PeriodReport.STOPPED_ARVS_DURING);

      return indicators;
    }

    /**
     * Each ARV indicator is broken down by died, transferred out and abandoned.
     */
    public List getSubCategories() {
      List subs = new ArrayList();
      subs.add(PeriodReport.DIED);
      subs.add(PeriodReport.TRANSFERRED_OUT);
      subs.add(PeriodReport.ABANDONDED);

      return subs;
    }
    
    public IndicatorStyle getStyle() { 
      return new IndicatorStyle(timeType);
    }

  }

  public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
    ReportSpec spec = new ReportSpec();

    spec.title = "Treatment Report";

    // The header comes before any table: blank spacers, the generation date and the grid of site
    // names.
    spec.elements.add("");
    spec.elements.add("Generated on "+Utils.toString(Utils.getToday()));
    spec.elements.add("");
    spec.elements.add(new SiteNamesGrid());
    spec.elements.add("");
    spec.elements.add("\n\n");

    addTable(spec, new ARVStatusTreatmentTable());
    spec.elements.add(NEW_PAGE);
    addTable(spec, new LOFTable());
    spec.elements.add(NEW_PAGE);
    // The value from getMonthNum is used as CohortTBTable's zero-based month, together with the
    // year of endPeriod.
    addTable(spec, new CohortTBTable(Utils.getMonthNum(endPeriod), Utils.getYear(endPeriod)));

    return spec;
  }
}
