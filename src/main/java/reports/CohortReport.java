/*
 * Produces a landscape A4 cohort report limited to patients whose first ARV date falls inside the
 * reporting period. LongReport then renders the elements from getElements: baseline, current
 * regimen, and weight and CD4 change sections split by age group.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.List;

import reports.keys.Hiv;

public class CohortReport extends LongReport {

  public String getName() { return "Cohort Report"; }
  public String getFilename() { return "cohort"; }

  
  public Rectangle getPageSize() { return PageSize.A4.rotate(); }
  
  protected List getElements(ReportMaker maker) {

    List elements = new ArrayList();
    elements.add(new BaselineReport());
      elements.add(new CurrentRegimenReport(null));
    
    elements.add(new WeightChangeReport(PeriodReport.ADULT_AT_ARV, "adult"));
    elements.add(new WeightChangeReport(PeriodReport.CHILD_AT_ARV, "child"));
    elements.add(new CD4ChangeReport(PeriodReport.ATLEAST6_AT_ARV, ">5 year old"));
    elements.add(new CD4PercentChangeReport(PeriodReport.BELOW6_AT_ARV, "< 6 year old"));
    
    return elements;
  }

  public void addToPdf(ReportMaker maker, PdfWriter writer) {

    // setDates is called before startPeriod and endPeriod are read by the constraints below.
    setDates(maker);
    maker.makeReport(); // computes the first ARV dates the constraints below read
    
    Constraint begin = new DateConstraint(Hiv.FIRST_ARV_DATE,DateConstraint.AFTER_INCLUSIVE,startPeriod,
    									  "started ARVs on or after " + Utils.toShortString(startPeriod));


    Constraint end   = new DateConstraint(Hiv.FIRST_ARV_DATE,DateConstraint.BEFORE_INCLUSIVE, endPeriod,
    									  "started ARVs by "  + Utils.toShortString(endPeriod));
    
    // Each negated bound removes the rows outside it: the first drops starts after endPeriod, the
    // second drops starts before startPeriod. What remains is inclusive at both ends.
    maker.removeRows(new NegConstraint(end, "NEG " + end.getName()));
    maker.removeRows(new NegConstraint(begin, "NEG " + begin.getName()));

    super.addToPdf(maker, writer);
  }
  
}
