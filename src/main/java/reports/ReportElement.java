package reports;

import com.lowagie.text.Document;

import java.util.List;

/** One table of a PepfarReport, drawn for one site at a time. */
public interface ReportElement {
  public String getTitle();
  public void add(PepfarReport pep, ReportMaker maker, Document document, String site);
  public List getNotes();
  public int getNumPages(String site);
}
