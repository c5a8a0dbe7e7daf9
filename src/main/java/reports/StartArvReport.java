/*
 * Builds a landscape PDF summarising, per site, the patients who started ARVs in each of three
 * consecutive months from a fixed start date. addToPdf runs the report maker in "short" mode,
 * writes headings and an anchor for the top label, then builds three month-window constraints and
 * tabulates the rows by site against them. The site overview is labelled with the shared
 * patientSets map, and the same map is then handed to SubsetReport, which adds the patient subsets
 * on a new page.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

public class StartArvReport extends PdfOption {
	/**
	 * Static, so one map is shared by every instance; the overview's patient-set labels and
	 * SubsetReport's subset pages both use it.
	 */
	protected static Map patientSets = new HashMap();

	/** start period. Starting months are calculated from this date */
	Date startPeriod = Utils.stringToDate("2006-01-01");

	/**
	 * Each entry ends with a numeric string such as "1" or ".5", and may begin with RepDev.BOLD;
	 * Utils.makeColumns turns this table into column specs.
	 */
	private String[][] mycolumns = {{General.USER_ID, "1"}, 
                                        {General.LAST_NAME, General.FIRST_NAME, "Name", "2"},
                                        {General.AGE, ".5"},
                                        {RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, Hiv.WEIGHT + "\n(date,\nkgs)", "1"},
                                        {"Poids", "1"},
                                        {RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT + "\n(date,\nresult)", "1.5"},
                                        {TB.LAST_TB_REGIMEN_VALUE, TB.LAST_TB_REGIMEN_DATE, "TB \n(current regimen,\nTB start date)", "2"},
                                        {Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV + "\n(current regimen,first start date)", "3"},
                                        {Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "2"},
                                        };


	private ColumnSpec[] myColumnsSpecs = Utils.makeColumns(mycolumns);

	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}

	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		// The "short" report type is set before makeReport so that the rows read next are built in
		// that mode.
		maker.setParameter("report_type", "short");
		maker.makeReport();
		List rows = maker.getRows();
		try {
		addCentered(maker.getProgramName(), font18);
		Chunk dest = new Chunk(" ");
		dest.setLocalDestination(Utils.getTopLabel());
		document.add(dest);
		addCentered("Start ARV report " + Utils.getDateString(), font18);
		addCentered(maker.getSubtitle(), font14);
		addCentered("", font18);

		// four consecutive months, starting at startPeriod
		Calendar[] cals = new GregorianCalendar[4];
		String[] calNames = new String[cals.length];

		// base date
		for (int i=cals.length; i-->0;) {
			cals[i] = new GregorianCalendar();
			cals[i].setTime(startPeriod);
			cals[i].set(Calendar.DAY_OF_MONTH, 1);
		}

		// compute month+year from count
		for (int i=cals.length; i-->0;) {
			// Calendar.add carries into the year, so with a November start, index 3 would become
			// February of the next year.
			cals[i].add(Calendar.MONTH, i);
			calNames[i] = "started ARVs in " + Utils.months[cals[i].get(Calendar.MONTH)] + " " + cals[i].get(Calendar.YEAR);
			System.out.println("## calname:" + calNames[i]);
		}

		// by month
		List constraints = new ArrayList();
		// Only three windows are built because window i ends at cals[i+1]; for the 2006-01-01
		// start these are January, February and March 2006, with April 1 closing March.
		for (int i=0; i<3; i++) {
				Date start = cals[i].getTime();
				Constraint c = new MultiConstraint(
					new NopConstraint(""), 
					PepfarReport.onTreatmentConstraint(start,cals[i+1].getTime()),
					calNames[i]);
				constraints.add(c);
		}


		GridTabulation overview = GridTabulation.makeSiteOverview(rows, constraints);
		overview.setPatientSetLabels(new NopConstraint(""), patientSets, ":");
		overview.setTallyRows(true);
		addLeft("\n\n        Overview by site\n\n", font14);
		// compute runs after the labels and tallying are configured, and before the table is
		// rendered.
		overview.compute(rows);
		document.add(overview.toPdfTable(maker));

		// subsets on a new page
		document.newPage();
		SubsetReport.addPatientSets(maker, document, writer, patientSets);
			}
		catch (Exception e) {
			System.out.println("error writing short report: " + e);
			e.printStackTrace();
		}
	}

	public String getName() {
		return "StartArv Report";
	}
	public String getFilename() {
		return "startarv";
	}
}
