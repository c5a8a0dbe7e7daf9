/*
 * Builds a PDF from an ordered list of text and breakdown elements and renders them in insertion
 * order under a centered title. Breakdown tables are numbered with a running counter that can
 * continue from a preceding report. Each breakdown is tabulated over either the maker's dynamic
 * rows or its TB group rows, depending on the element's row set.
 */
package reports;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomDynamicReport extends PdfOption {
	private List elements = new ArrayList();
	private String title;
	private String constraintKey;
	private String constraintValue;
	private String totalString = null;
	/**
	 * number given to the next table
	 */
	private int tableCount = 1;
	/**
	 * When set, addToPdf starts numbering from this report's tableCount as it stands at that
	 * moment, so the previous report must be rendered first for numbering to carry on.
	 */
	private CustomDynamicReport prevReport = null;

	public CustomDynamicReport(String title) {
		this(title, null, null);
	}
	public CustomDynamicReport(String title, String constraintKey, String constraintValue) {
		this.title = title;
		this.constraintKey = constraintKey;
		this.constraintValue = constraintValue;
	}

	public int getTableCount() {
		return tableCount;
	}
	public void setTableCount(int count) {
		tableCount = count;
	}
	public void setPrevReport(CustomDynamicReport cdr) {
		this.prevReport = cdr;
	}

	/**
	 * A text element in a dynamic pdf.
	 * @param text
	 * @param align alignment
	 * @param size
	 * @return the added element
	 */
	public TextElement addText(String text, int align, int size) {
		TextElement ret = new TextElement(text, align, size);
		elements.add(ret);
		return ret;
	}

	public BreakdownElement addBreakdown(String title, String k) {
		return addBreakdown(title, k, true);
	}
	public BreakdownElement addBreakdown(String title, String k, boolean useValues) {
		return addBreakdown(title, k, useValues, null, true);
	}
	public BreakdownElement addBreakdown(String title, String k1, String k2) {
		return addBreakdown(title, k1, true, k2, true);
	}

	/**
	 * key2 may be null for a single-key breakdown, as the two-argument overloads pass. The element
	 * is appended, so its position among the elements fixes its place in the output.
	 */
	public BreakdownElement addBreakdown(	String title, 
											String key1, 
											boolean useValues1, 
											String key2, 
											boolean useValues2) {
		BreakdownElement be = new BreakdownElement(title, key1, useValues1, key2, useValues2);
		elements.add(be);
		return be;
	}

	/**
	 * set the label string for the total count.
	 */
	public void setTotalString(String totalString) {
		this.totalString = totalString;
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		// The report is regenerated before rows are read, so elements see rows that match the
		// maker's current constraints.
		maker.makeReport();

		if (prevReport != null) {
			tableCount = prevReport.getTableCount();
		}
		List ls = maker.getDynamicRows();

		// The default total label is built once through the maker's attribute naming and then kept
		// in the field for later renders.
		if (totalString == null) {
			totalString = maker.getAttributeName("Total") + " = ";
		}

		try {
			addCentered(title + "\n", font18);

			Iterator i = elements.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				if (o instanceof TextElement) {
					add((TextElement) o);
					continue;
				}
				if (o instanceof BreakdownElement) {
					BreakdownElement be = (BreakdownElement) o;
					Integer rowSet = be.getRowSet();
					List rows = null;
					// A null row set or the dynamic row set selects the dynamic rows; the TB group
					// row set selects the maker's TB group rows.
					if (rowSet != null && rowSet.intValue()!=ReportMaker.ROWSET_DYNAMIC) {
						if (rowSet.intValue() == ReportMaker.ROWSET_TB_GROUP) {
							rows = maker.getTbGroupRows();
						}
					} else {
						rows = ls;
					}
					// Post-increment prints the current number and then advances it: two
					// breakdowns starting at 1 are headed 1 and 2 and leave tableCount at 3.
					addLeft(tableCount++ + "." + be.title + "\n", font14);
					addLeft("\n", font7);

					Tabulation tab =
						GridTabulation.makeSimpleBreakdown(
							be.key1, 
							be.useValues1, 
							be.key2, 
							be.useValues2,
							rows,
							be,
							maker);
					tab.compute(rows);
					PdfPTable tt = tab.toPdfTable(maker);
					tt.setHorizontalAlignment(Element.ALIGN_LEFT);
					document.add(tt);
				}
			}

		} catch (Exception ex) {
			System.out.println("error writing CustomDynamic report: " + ex);
			ex.printStackTrace();
		}
	}

	public String getName() {
		return "CustomDynamic Report";
	}

	public String getFilename() {
		return "custom";
	}
}
