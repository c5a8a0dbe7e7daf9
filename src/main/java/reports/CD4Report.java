/*
 * Lists HIV+ patients whose CD4 status is very late, late or pending in a PDF table. Rows are
 * shaded by status, and a blank column is left for a new CD4 value. addToPdf adds the HIV+ and
 * status constraints to the ReportMaker before handing over to SubsetReport. addOverview builds
 * two per-site tables of months since CD4, one for patients on ARVs and one for those not on ARVs,
 * by adding and retracting constraints on the shared maker between makeReport calls.
 */
package reports;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartColor;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;

public class CD4Report extends SubsetReport {
  /**
   * Each row lists the data keys for one column and may start with RepDev.BOLD or carry a header
   * label. Every row ends with a numeric string (.6 to 2.7), all passed to Utils.makeColumns.
   */
  private String[][] mycolumns = { 
    { General.USER_ID, "1.1"},
    { General.LAST_NAME, General.FIRST_NAME, "Name", "1.8"},
    { General.AGE, ".6"},
    { RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, "Weight", "1.4"},
    { RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT, "1.4"},
    { Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, "ARVs", "2.7"},
    { Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Utils.firstCap(Hiv.ACCOMPANGATEUR), "2.1"},
    { Hiv.CD4_MONTHS, "1.2"},
    { Hiv.CD4_STATUS, "1"},
    { CD4_NEW, "1.2"}
  };

  /**
   * This field is static, so it is set at class load, before the instance initializer of mycolumns
   * reads it.
   */
  private static String CD4_NEW = General.checkKey("New\nCD4"); // indicates column for writing in
  
  public CD4Report() {
    super("CD4 Report", "", null);
    this.columns = Utils.makeColumns(mycolumns);
    this.minimalOverview = true;
    this.sepByGroups = true;
    this.cellFontSize = 8;
  }

  /**
   * This implementation adds an empty cell for the column
   * CD4_NEW
   */
  protected boolean specialAdd(PdfPTable table, Map row , int n) {
    try {
      // Returning true tells the caller this column's cell has already been added; false leaves
      // the cell to the normal path, including when the lookup throws.
      if (columns[n].includesKey(CD4_NEW)) {
        table.addCell("");
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      System.out.println("error in specialAdd for CD4 Report");
      e.printStackTrace();
      return false;
    }
  }

  public String getName() {
    return "CD4 Report";
  }

  public String getFilename() {
    return "cd4";
  }


  protected void setCell(ReportMaker maker, PdfPCell cell, Map map, String key) {

    // The two checks are independent, but a status equals at most one constant, so at most one
    // background is applied. Other statuses keep the default background.
    String status = (String) map.get(Hiv.CD4_STATUS);
    if (Hiv.LATE.equals(status)) {
      cell.setBackgroundColor(ChartColor.LIGHT_GRAY);
    }
    if (Hiv.VERY_LATE.equals(status)) {
      cell.setBackgroundColor(ChartColor.GRAY);
    }
  }
  
  protected Color getFontColor(PdfPTable table, Map row, int n) {
    String status = (String) row.get(Hiv.CD4_STATUS);
    // White text is used only for very late rows, which setCell shades with the darker gray.
    if (Hiv.VERY_LATE.equals(status)) {
      return Color.white;
    } else {
      return Color.black;
    }
  }
  
  public void addOverview(ReportMaker maker) {

    try {
      // Later steps reuse the same maker, so the order matters. c is retracted before its negation
      // c2 is added, because both together would match no row. The final retract and makeReport
      // leave the maker without either constraint. An exception stops the sequence where it occurs
      // and is only printed.
      maker.makeReport();

      Constraint c = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on ARVs");
      Constraint c2 = new NegConstraint(c, "not on Arvs");

      maker.addStaticConstraint(c);
      maker.makeReport();
      List rows = maker.getRows();
      Tabulation siteOverview = makeSiteOverview(maker, rows);
      siteOverview.compute(rows);
      addCentered("On ARVs", font14);
      addLeft("\n", font8);
      document.add(siteOverview.toPdfTable(maker));
      
      maker.retractConstraint(c);
      
      maker.addStaticConstraint(c2);
      maker.makeReport();
      addCentered("\nHiv+ but not on ARVs", font14);
      addLeft("\n", font8);
      rows = maker.getRows();
      siteOverview = makeSiteOverview(maker, rows);
      siteOverview.compute(rows);
      document.add(siteOverview.toPdfTable(maker));
      
      maker.retractConstraint(c2);
      maker.makeReport();
    } catch (Exception e) {
      System.out.println("error writing " + getName());
      e.printStackTrace();
    }
  }

  /**
   * One row per SITE value found in the given rows. The columns are four CD4_MONTHS bands plus a
   * "no CD4" bucket, with totals on both axes. Each band starts just above the previous upper
   * bound; for example, 6 falls in "5-6 months" and 6.0001 in "6-8 months". Values below 5 fall in
   * no month band.
   */
  protected Tabulation makeSiteOverview(ReportMaker maker, List rows) {
    Constraint[] sites = GridTabulation.constraintsFromRows(rows, General.SITE);
    
    List ranges = new ArrayList();
    ranges.add(new DoubleRangeConstraint(Hiv.CD4_MONTHS, new Double(5), new Double(6), "5-6 months"));
    ranges.add(new DoubleRangeConstraint(Hiv.CD4_MONTHS, new Double(6.0001), new Double(8), "6-8 months"));
    ranges.add(new DoubleRangeConstraint(Hiv.CD4_MONTHS, new Double(8.0001), new Double(12), "8-12 months"));
    ranges.add(new DoubleRangeConstraint(Hiv.CD4_MONTHS, new Double(12.0001), null, ">12 months")); 
    ranges.add(new HasValueConstraint(Hiv.LAST_CD4COUNT_DATE, "no CD4", false));
        
    GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(ranges));
    tab.setTallyCols(true);
    tab.setTallyRows(true);  
    
    return tab;
  }
    
  public void addToPdf(ReportMaker maker, PdfWriter writer) {
    // Both constraints are added before super.addToPdf runs, so the listed subset holds only HIV+
    // rows whose status matches one of the three ORed values.
    maker.setCurrentStatusConstraint(Boolean.TRUE);
    maker.addStaticConstraint(new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "hiv+"));
    maker.makeReport();

    List constraints = new ArrayList();
    constraints.add(new ValueConstraint(Hiv.CD4_STATUS, Hiv.VERY_LATE, ""));
    constraints.add(new ValueConstraint(Hiv.CD4_STATUS, Hiv.LATE, ""));
    constraints.add(new ValueConstraint(Hiv.CD4_STATUS, Hiv.PENDING, ""));

    Constraint c = new MultiConstraint(constraints, "late or pending cd4", MultiConstraint.OR);
    maker.addStaticConstraint(c);

    super.addToPdf(maker, writer);
  }
}
