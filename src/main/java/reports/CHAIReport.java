/*
 * Produces a PDF treatment overview over a whole period from mid-2005 to early 2007, with Excel
 * output turned off. Before the inherited PDF output runs, toPdf rewrites each static row's
 * treatment status in place. toSpec lays out a status section for patients who started ARVs by the
 * period end, followed by TB treatment tables for all patients and for HIV+ patients.
 */
package reports;

import java.util.Iterator;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class CHAIReport extends ClintonReport {

  public CHAIReport() {
    defaultStartPeriod = Utils.stringToDate("2005-06-01");
    defaultEndPeriod   = Utils.stringToDate("2007-02-28");
    doExcel = false;
    timeType = PeriodReport.WHOLE;
  }
  
  public String getName() {
    return "CHAI Report";
  }

  protected String getFiletag() {
    return "chai";
  }

  // adjust treatment status of each row: died and transferred override, missing or "following" counts as on ARVs
  public String toPdf(ReportMaker maker, String directory) {
    // makeReport runs first so that getStaticRows has rows to rewrite, and the rewrite finishes
    // before super.toPdf uses them.
    maker.makeReport();

    Iterator i = maker.getStaticRows().iterator();
    while (i.hasNext()) {
      Map m = (Map) i.next();
      String status = (String) m.get(Hiv.TREATMENT_STATUS);

      /*
       * Treatment status "following" is treated the
       * same as treatment status "on ARVs".
       */
      if (!Utils.hasValue(status) || "following".equalsIgnoreCase(status)) {
        m.put(Hiv.TREATMENT_STATUS, "ON ANTIRETROVIRALS");
      }

      if (General.YES.equals(m.get(General.DEATH_ANY))) {
        m.put(Hiv.TREATMENT_STATUS, "PATIENT_DIED");
      }

      // The transfer check runs last, so a row flagged both dead and transferred ends as "PATIENT
      // TRANSFERRED OUT".
      if (General.YES.equals(m.get(General.TRANSFER_ANY))) {
        m.put(Hiv.TREATMENT_STATUS, "PATIENT TRANSFERRED OUT");
      }
    }
    return super.toPdf(maker, directory);
  }

  public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
      ReportSpec spec = new ReportSpec();
      spec.title = "Treatment Overview";

      spec.elements.add("");
      spec.elements.add("Generated on " + Utils.toString(Utils.getToday()));
      spec.elements.add("");
      spec.elements.add(new SiteNamesGrid());
      spec.elements.add("");

      spec.elements.add("\n\n");
      // BEFORE_INCLUSIVE against endPeriod counts patients whose first ARV date falls on or before
      // the period's last day.
      Constraint startBefore = new DateConstraint(Hiv.FIRST_ARV_DATE,
                                                  DateConstraint.BEFORE_INCLUSIVE,
                                                  endPeriod,
                                                  "started ARVS before " +
                                                  Utils.toString(endPeriod));
      spec.elements.add(new StatusReport(startBefore));
      spec.elements.add(PdfOption.NEW_PAGE);

      addTable(spec, new ClintonTBTreatmentTable());
      spec.elements.add(PdfOption.NEW_PAGE);
      // The second TB table repeats the first, restricted to rows whose HIV_POSITIVE_P equals
      // General.YES.
      addTable(spec, new ClintonTBTreatmentTable( new ValueConstraint(General.HIV_POSITIVE_P, 
                                                                      General.YES, 
                                                                      "HIV+ patients")));
      spec.elements.add(PdfOption.NEW_PAGE);

      return spec;
  }


}
