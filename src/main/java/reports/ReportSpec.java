package reports;

import java.util.ArrayList;
import java.util.List;

/** The parts of a report (titles, text, tables, other reports) in the order they are drawn,
    read by PdfOption.specsToPdf and ExcelReport. */
public class ReportSpec {
  public String title = "";
  public List elements = new ArrayList();
  private ColumnSpec[] columns = null;
  private RowComparator sorter = null;

  public ReportSpec() {
  }

  public ReportSpec(List elements, String title) {
    this.elements = elements;
    this.title = title;
  }

  public ColumnSpec[] getColumns() {return columns;}
  public void setColumns(ColumnSpec[] columns) {this.columns = columns;}

  public RowComparator getSorter() {return sorter;}
  public void setSorter(RowComparator sorter) {this.sorter = sorter;}
}
