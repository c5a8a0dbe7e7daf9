/*
 * Contract for a tabulation computed from a list of rows, which can then be printed, drawn as an
 * AWT image or turned into an iText PDF table with titled axes.
 */
package reports;

import com.lowagie.text.pdf.PdfPTable;

import java.awt.Image;
import java.util.List;

/**
 * A tabulation of rows.
 */
public interface Tabulation{

	public void compute(List rows);
	public void print();
	public java.awt.Image toImage(int width, int height);
	public java.awt.Image toImage();
	public com.lowagie.text.pdf.PdfPTable toPdfTable(ReportMaker maker);
	public void setTitle(String title);
	public void setXAxis(String label);	// the columns
	public void setYAxis(String label);	// the rows

}
