/*
 * Builds a landscape A4 PDF listing patients with CD4, weight, TB regimen and ARV details,
 * optionally restricted to patients with a first TB regimen date and optionally split by the TB
 * group key. The constructor fixes the column layout and flags, and setConstraints adds the TB
 * filter. addToPdf builds the two header icons and sets a last-name/first-name sort before handing
 * off to SubsetReport; specialAddHeader then needs those icons. The static compare routine loads a
 * spreadsheet through makeTBReader into a second ReportMaker, matches it against the EMR rows,
 * prints missing patients and differences, and renders a report.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

/**
 * Report on Tuberculosis that includes weight, cd count etc. 
 */
 

public class TBReport extends SubsetReport{
	
	/**
	 * When true, setConstraints limits the report to rows having the first TB regimen date, and
	 * getFilename leaves off the ".withHiv" suffix.
	 */
	public boolean onlyTB = false;
	/**
	 * Copied into sepByGroups only inside addToPdf, so grouping depends on drawing through that
	 * method; it also adds ".byGroup" to the filename.
	 */
	public boolean byGroup = false;
	
	// to get the appropriate column width.
	public	String [][]mycolumns = {
		{ ICON_ATTEND, ".5"},
		{ ICON_MED, ".5"},
		{General.LAST_NAME, General.FIRST_NAME, "Name", "3.25"},
		{General.AGE, "A\ng\ne", ".4"},
		{General.SEX, "S\ne\nx", ".3"},
		{General.HIV_POSITIVE_P, "V\ni\nh\n+", ".3"},
		
		{RepDev.BOLD, Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE, Hiv.CD4COUNT + "\n(result & date)", "1.3"}, 
		{RepDev.BOLD, Hiv.LAST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_DATE, Hiv.WEIGHT + "\n(result & date)", "1.3"}, 
		{RepDev.BOLD, TB.FIRST_TB_REGIMEN_DATE,TB.MONTHS_SINCE_FIRST_TB, "Debut a TB\n(#months)", "1.3"},
		
		{RepDev.BOLD, TB.LAST_TB_REGIMEN_VALUE, TB.LAST_TB_REGIMEN_DATE, "TB Treatment\n(regimen & date)", "2.5"},
		
		{Hiv.LAST_ARV_VALUE, Hiv.FIRST_ARV_DATE, Hiv.ARV + "\n(current regimen,\nfirst start date,)", "3.25"},
		
		{Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, "2"},
		{"Comments", "2"},
	};
	
	public TBReport(boolean onlyTB, boolean byGroup){
		super("TB Report", "");
		this.groupKey = TB.TB_GROUP;
		columns = Utils.makeColumns(mycolumns);
		minimalOverview = false;
		addLinks = true;
		addToc = true;
		numBlanksPerRow = 1;
		cellFontSize = 10;
		this.onlyTB = onlyTB;
		this.byGroup = byGroup;
	}
	protected void setConstraints(ReportMaker maker){
		super.setConstraints(maker);
		if (onlyTB){
			// Added on top of whatever constraints the base class sets, with the label "has first
			// tb regimen".
			maker.addStaticConstraint(new HasValueConstraint(TB.FIRST_TB_REGIMEN_DATE, "has first tb regimen"));
		}
	}

/**
 * Every cell is left-aligned whatever its key.
 */
protected void setAlign(PdfPCell cell, String key){
	cell.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
}

	/**
	 * AWT images loaded when the object is created; addToPdf turns them into the iText images
	 * medIcon and attendIcon.
	 */
	private Image awtMed =  Utils.getImage("gif/medbottle.jpg");
  private com.lowagie.text.Image medIcon;

	/**
	 * Marker keys placed in mycolumns; specialAddHeader finds them with includesKey to choose
	 * which icon a column's header gets.
	 */
	public static final String ICON_MED = "@";
	public static final String ICON_ATTEND = "ATT";
  private Image awtAttend = Utils.getImage("gif/attend.jpg");
  private com.lowagie.text.Image attendIcon;
	/**
	 * Returns true after adding the attendance or medication icon as the header cell of an icon
	 * column, and false for any other column so the caller draws a normal header. An exception
	 * while adding is printed and the method returns false.
	 */
	protected boolean specialAddHeader(PdfPTable table, int column){
		boolean special = false;
		try{
			if (columns[column].includesKey(ICON_ATTEND)){
				table.addCell(attendIcon);
				return true;
			}
			if (columns[column].includesKey(ICON_MED)){
				table.addCell(medIcon);
				return true;
			}
		}catch (Exception e){
			System.out.println("error in specialAdd in " + getName());
			e.printStackTrace();
		}
		return special;
	}
	public void addToPdf(ReportMaker maker, PdfWriter writer){
		try{
			// Runs on each call before super.addToPdf; if conversion throws, the icons keep their
			// earlier values, which are null on the first call.
			medIcon = com.lowagie.text.Image.getInstance(awtMed, null);
			attendIcon = com.lowagie.text.Image.getInstance(awtAttend, null);
		}catch (Exception e){
			System.out.println("error in addToPdf in " + getName());
			e.printStackTrace();
		}
		sepByGroups = byGroup;
		maker.setComparator( new RowComparator(General.LAST_NAME, General.FIRST_NAME));
		super.addToPdf(maker, writer);
	}		
	protected String getPageTitle(Constraint group){
			return super.getPageTitle(group) + ", " + Utils.getDateString();
	}	
	public Rectangle getPageSize(){
		return PageSize.A4.rotate();
	}
	public String getName(){
		return "TB Report";
	}
	/**
	 * Examples: onlyTB false and byGroup true give "tb.withHiv.byGroup"; onlyTB true and byGroup
	 * false give "tb".
	 */
	public String getFilename(){
		String s = "tb";
		if (!onlyTB){
			s = s + ".withHiv";
		}
		if (byGroup){
			s = s + ".byGroup";
		}
		return s;
	}
		
	/**
	 * Binds eighteen spreadsheet header labels to report keys; the Integer argument goes to
	 * ExcelReader unchanged.
	 */
	public static ExcelReader makeTBReader(ReportMaker maker, String filename){
		ExcelReader e = new ExcelReader(maker, filename, new Integer(1));
		e.add(new ExcelLabelMigrator(General.SITE, "Site"));
		e.add(new ExcelLabelMigrator(General.LAST_NAME, "Nom"));
		e.add(new ExcelLabelMigrator(General.FIRST_NAME, "Prenom"));
		e.add(new ExcelLabelMigrator(TB.TB_GROUP, "TBGROUPE"));
		e.add(new ExcelLabelMigrator(Hiv.TREATMENT_GROUP, "Groupe"));
		e.add(new ExcelLabelMigrator(General.BIRTH_YEAR, "Annee de naissance"));
		e.add(new ExcelLabelMigrator(General.SEX, "Sexe"));
		e.add(new ExcelLabelMigrator(General.HIV_POSITIVE_P, "VIH+"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_CD4COUNT_DATE, "Date de CD4"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_CD4COUNT_VALUE, "CD4"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_WEIGHT_VALUE, "Poids"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_WEIGHT_DATE, "Derniere fois pese"));
		e.add(new ExcelLabelMigrator(TB.FIRST_TB_REGIMEN_DATE, "Date du debut a-TB"));
		e.add(new ExcelLabelMigrator(TB.LAST_TB_REGIMEN_VALUE, "Regime Tuberculose"));
		e.add(new ExcelLabelMigrator(Hiv.FIRST_ARV_DATE, "Date du debut ARV"));
		e.add(new ExcelLabelMigrator(Hiv.LAST_ARV_VALUE, "Régime ARV"));
		e.add(new ExcelLabelMigrator(Hiv.ACCOMP_LAST_NAME, "Nom de l'accompagnateur"));
		e.add(new ExcelLabelMigrator(Hiv.ACCOMP_FIRST_NAME, "Prénom de l'accompagnateur"));
		return e;
	}
	/**
	 * Compares the rows in the spreadsheet with the rows imported from the EMR.
	 * Flags any patients in the spreadsheet that are missing in the EMR.
	 * Flags differences in common attributes.
	 */
	public static void compare(ReportMaker maker){
		// Key set to "true" in each EMR row that matches a spreadsheet row, and later used by the
		// match constraint.
		final String matchKey = General.checkKey("MATCH");
		ReportMaker eMaker = new ReportMaker();
		// remove the agent so we can match even if the agent does not match
		eMaker.getConcepts().remove(ReportMaker.agentAppendName);

		// import excel
		ExcelReader e = TBReport.makeTBReader(eMaker, "c:\\java\\data\\tb1.xls");
		e.addRows(eMaker, false, General.STATIC);
		eMaker.makeReport();
		// Four date columns from the sheet go through parseDates before comparing; the weight date
		// is not among them.
		Utils.parseDates(eMaker.getRows(), Hiv.LAST_CD4COUNT_DATE);
		Utils.parseDates(eMaker.getRows(), Hiv.FIRST_ARV_DATE);
		Utils.parseDates(eMaker.getRows(), TB.FIRST_TB_REGIMEN_DATE);
		Utils.parseDates(eMaker.getRows(), TB.LAST_TB_REGIMEN_DATE);		

		// Both row sets are built before the matching loop below, which reads rows from each
		// maker.
		maker.computeConstructed();

		maker.makeReport();

		System.out.println("total num in excel:" + eMaker.getRows().size());
		System.out.println("total num in emr:" + maker.getRows().size());
		
		int pos = 0;
		// flag the EMR rows that match a spreadsheet row
		for(Iterator i = eMaker.getRows().iterator(); i.hasNext(); ){
			Map map = (Map)i.next();
			// A null result leaves this spreadsheet row unmatched, and no EMR row is flagged for
			// it.
			Map match = PMTCTReport.getMatch(map, maker, null);
			if (match != null){
				match.put(matchKey, "true");
			}
		}
		
		System.out.println("Missing from EMR");
		List missingFromEMR = PMTCTReport.getMissing(eMaker, maker, null);
    
		PMTCTReport.listNames(missingFromEMR);

		System.out.println("\n\nDifferences");
		// Prints attribute differences between the two row sets, labelled "excel" and "emr".
		PMTCTReport.findErrors(eMaker, "excel", maker, "emr", null);
		
		
		String directory = "c:\\java\\test\\";
		boolean printFromExcel = true;
		// printFromExcel is fixed to true, so this branch runs: the EMR maker is narrowed to
		// matched rows and rebuilt, its count printed, and a TB-only report is generated from the
		// spreadsheet maker.
		if (printFromExcel){
			maker.addStaticConstraint(new ValueConstraint(matchKey, "true", ""));
			maker.makeReport();
			System.out.println("total num in emr after match constraint:" + maker.getRows().size());
			PdfOption r1 = new TBReport(true, false);
			r1.generateReport(eMaker, directory);
		}else{
			PdfOption r1 = new TBReport(true, false) { protected void setConstraints(ReportMaker maker){} };
			r1.generateReport(eMaker, directory);
		}
	}
}
