/*
 * Builds landscape PDF evaluation sheets for current patients, one section per group, with the
 * columns listed in mycolumns. addToPdf first runs the report maker and stores a one-line copy of
 * each row's last ARV value under a derived key. SubsetReport then lays out the pages. The
 * overrides make every cell left-aligned in 8 pt and add the current date to each page title.
 */
package reports;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Iterator;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

public class EvaluationSheets extends SubsetReport {
	/**
	 * The derived key holds the preprocessed regimen text, so the row's original LAST_ARV_VALUE
	 * entry is left as it was.
	 */
	private static String LAST_ARV_VALUE_MOD = General.checkKey(Hiv.LAST_ARV_VALUE + "md8");
	/**
	 * Each entry ends with a width string; the strings before it are row keys and a header label,
	 * read by Utils.makeColumns.
	 */
	public static String[][] mycolumns = {
		{General.LAST_NAME, General.FIRST_NAME, General.ID, General.USER_ID, "Name/EMR ID/USER ID", "2"},
		{General.HIV_POSITIVE_P, "Hv", ".3"},
		{General.TB_ACTIVE_P, "tb", ".3"},
		{Hiv.TREATMENT_GROUP, "ARV grp", ".75"},
		{TB.TB_GROUP, "TB grp", ".75"},
		{General.ENROLL_DATE, "enrolled", "1"},
		{RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, Hiv.WEIGHT, "1"},
		{RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT, "1.5"},
		{TB.LAST_TB_REGIMEN_VALUE, TB.FIRST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_DATE, "TB Regimen", "1.8"},
		{LAST_ARV_VALUE_MOD, Hiv.FIRST_ARV_DATE, "ARV Regimen", "3.4"},
		{Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "1.6"},
		{"Score", ".6"},
	};

	protected void setAlign(PdfPCell  cell, String key) {
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	}

	private void preprocess(ReportMaker maker) {
		// makeReport must run before getRows so the rows exist. addToPdf calls this before the
		// superclass so the derived key is filled when columns are drawn.
		maker.makeReport();
		Iterator i = maker.getRows().iterator();
		while(i.hasNext()) {
			Map row = (Map) i.next();
			String v = (String) row.get(Hiv.LAST_ARV_VALUE);
			// Newlines become semicolons so the regimen list reads as one line. A null value is
			// still put under the new key as null.
			if(v != null) v = v.replaceAll("\n", ";");
			row.put(LAST_ARV_VALUE_MOD, v);
		}
	}

	public EvaluationSheets() {
		super("Evaluation Sheets", "");
		columns = Utils.makeColumns(mycolumns);
		minimalOverview = true;
		sepByGroups = true;
		addToc = true;
		numBlanksPerRow = 0;
	}
  protected void setConstraints(ReportMaker maker) {
    // only current patients
    maker.setCurrentStatusConstraint(Boolean.TRUE);
  }
  protected String getPageTitle(Constraint group) {
    return  super.getPageTitle(group) + " Evaluation, " + Utils.getDateString();
  }
	protected int getCellFontSize(PdfPTable table, Map row, int n) {
			return 8;
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		preprocess(maker);
		super.addToPdf(maker, writer);
	}

	public Rectangle getPageSize() {
		// 595 by 865 points, rotated to landscape (865 wide, 595 tall).
		Rectangle pageSize = new Rectangle(595,865);
		return pageSize.rotate();
	}

	public String getName() { return "Evaluation Sheets"; }

	public String getFilename() { return "eval"; }

}
