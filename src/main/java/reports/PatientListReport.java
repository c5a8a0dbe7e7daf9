package reports;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import reports.exceptions.EmrException;
import reports.exceptions.EmrExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;

/** A report that just prints all patients who are in some group or exception.
    Designed for generating lists of patients that can be exported to different formats.
*/
public class PatientListReport extends ReportOption {

    private String type;
    private String name;

    /** The type names the kind of list, e.g. "exception".
    */
    public PatientListReport(String type) {
	this.type = type;
	name = "PatientList report for " + type;
    }

    public boolean canPdf() { return true; }
    public boolean canShow() { return false; }
    public boolean canPrint() { return false; }
    public boolean canExcel() { return true; }

    private EmrExceptionGenerator exceptionGenerator = null;
    private String exceptionType = null; // if set, only exceptions of this type are listed
    private List constraints = new ArrayList();

    public void setExceptionGenerator(EmrExceptionGenerator e) { exceptionGenerator = e; }
    public void addConstraint(Constraint c) { constraints.add(c); }

    /** If this field is true, then we will create a single sheet with ALL data in it. Otherwise,
	we construct a new sheet for each distinct site name, or one sheet if no site names are given.
    */
    public static boolean combineSites = false;

    public String generateReport(ReportMaker maker, String directory) {
	String format = maker.getParameter(General.REPORT_FORMAT);
	// Constraints must reach the maker before makeReport so they limit the rows it builds.
	for (Iterator i = constraints.iterator(); i.hasNext();) maker.addStaticConstraint((Constraint) i.next());
	maker.makeReport();
	List rows = maker.getRows();
	if (exceptionGenerator != null) {
	    List kept = new ArrayList();
	    for (Iterator i = rows.iterator(); i.hasNext();) {
		Map m = (Map) i.next();
		List found = new ArrayList();
		exceptionGenerator.generateInto(found, m);
		// The loop condition tests exceptionType first. When it is null nothing is removed, so any
		// exception at all keeps the row; otherwise only exceptions of that exact type count.
		for (Iterator j = found.iterator(); exceptionType != null && j.hasNext();)
		    if (!exceptionType.equals(((EmrException) j.next()).getType().type)) j.remove();
		if (!found.isEmpty()) kept.add(m);
	    }
	    rows = kept;
	}

	System.out.println("number rows: " + rows.size());

	// An unknown format is only logged and no file is written; the caller gets null.
	if (General.EXCEL.equals(format)) return toExcel(maker, directory, rows);
	else if (General.CSV.equals(format)) return toCSV(maker, directory, rows);
	else System.out.println("Unknown report_format: " + format);

	return null;
    }

    public String toExcel(ReportMaker maker, String directory, List rows) {
	File sheetDir = new File(directory);
	// mkdir makes only the last directory; if it fails, the write below fails and null is
	// returned.
	if (!sheetDir.exists()) sheetDir.mkdir();

	String filename = maker.generateFileName() + ".xls";


	// The workbook is built before any old file is removed, so a failure while building leaves
	// that file in place.
	HSSFWorkbook wb = toWorkbook(maker, rows);

	File file = new File(sheetDir, filename);

	// maybe erase any existing files
	if (file.exists()) {
	    // A failed delete is only logged; opening the stream below truncates the file anyway.
	    file.delete();
	    if (file.exists()) {
		System.out.println("Failed to delete file: " + file.getAbsolutePath());
	    }
	}

	try (BufferedOutputStream fileOut = new BufferedOutputStream(new FileOutputStream(file))) {
	    wb.write(fileOut);
	} catch (Exception e) {
	    System.out.println ("Unable to save Excel file"); 
	    return null;
	}

	// Only the bare file name is returned, without the directory.
	return filename;
    }

    /** 
	Build an excel workbook with the data in rows, using the organization
	in the parameters.
    */
    private HSSFWorkbook toWorkbook(ReportMaker maker, List rows) {
	HSSFWorkbook wb = new HSSFWorkbook();

	List outputSiteNames = maker.getOutputSiteNames();
	List outputColumns = maker.getColumns();
	boolean spaceBetweenGroups = maker.getSpaceBetweenGroups();

	// maybe create a sheet for each output site name
	int num = outputSiteNames.size();
	// combineSites overrides any site list; with no site names there is also a single sheet named
	// "all".
	boolean anySites = num > 0 && !combineSites;
	if (!anySites) {
	    num = 1;
	}
	HSSFSheet[] sheets = new HSSFSheet[num];
	for (int i=0; i<sheets.length; i++) {
	    // Sheet names come straight from the site names, and POI refuses two sheets with the same
	    // name.
	    String sheetName = anySites ? (String) outputSiteNames.get(i) : "all";
	    sheets[i] = wb.createSheet(sheetName);
	}

	HSSFFont bold = wb.createFont();
	HSSFCellStyle bstyle = wb.createCellStyle();
	bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
	bstyle.setFont(bold);

	// for each sheet, keep track of what the next row number is
	short[] rowNum = new short[sheets.length];
	for (int i=rowNum.length; i-->0;) rowNum[i] = 0;

	// when the treatment group changes, leave an empty line
	short cellNum = 0;
	// One group tracker serves all sheets and starts at "1". A first row in group 1 gets no blank
	// line, and a change is measured against the previous row written on any sheet.
	String groupNum = "1";

	// make header lines
	int i = sheets.length;
	while (i-- > 0) {
	    // header row at the top of the sheet
	    cellNum = 0;
	    HSSFRow row = sheets[i].createRow(rowNum[i]++);
	    // The first cell is made before the loop and later ones only while columns remain, so no
	    // empty cell trails the header; an empty column list leaves one blank cell.
	    HSSFCell cell = row.createCell(cellNum++);
	    String colHeaders = "";
	    Iterator ci = outputColumns.iterator();
	    while (ci.hasNext()) {
		String col = (String) ci.next();
		cell.setCellValue(maker.getAttributeName(col));
		cell.setCellStyle(bstyle);
		if (ci.hasNext()) cell = row.createCell(cellNum++);
	    }
	}

	// now add all rows
	Iterator i2 = rows.iterator();
	while (i2.hasNext()) {
	    Map holder = (Map) i2.next();
	    HSSFSheet sheet;
	    HSSFRow row;

	    String siteName = (String) holder.get(General.SITE);
	    // Only the row's site is trimmed; the lookup below compares it exactly, case included,
	    // with the untrimmed output site names.
	    if (siteName != null) siteName = siteName.trim();

	    // get the index of this sheet
	    int sheetNum = -1;
	    if (anySites) {
		int pos = 0;
		Iterator i3 = outputSiteNames.iterator();
		while (i3.hasNext()) {
		    if (((String) i3.next()).equals(siteName)) {
			sheetNum = pos;
			break;
		    }
		    pos++;
		}
	    } else {
		sheetNum = 0;
	    }

	    if (sheetNum == -1) {
		continue; // rows of sites without a sheet are skipped
	    }

	    if (spaceBetweenGroups) {
		String currGroup = (String) holder.get(Hiv.TREATMENT_GROUP);
		if (currGroup != null && !groupNum.equals(currGroup)) {
		    // Skipping a row number leaves an empty line, only on the sheet this row goes to.
		    rowNum[sheetNum]++;
		    groupNum = currGroup;
		}
	    }

	    sheet = sheets[sheetNum];
	    // Each sheet counts its own rows, data starting after its header at row 0; the counter is
	    // a short, so its range ends at 32767.
	    row = sheet.createRow(rowNum[sheetNum]++);
	    cellNum = 0;

	    Iterator ci = outputColumns.iterator();
	    while (ci.hasNext()) {
		String key = (String) ci.next();
		HSSFCell cell = row.createCell(cellNum++);
		String columnResult = maker.translate(key, Utils.hideNull(holder.get(key)));
		columnResult = columnResult.trim();

		// When a subclass sets specialDateFormat, values that parse as dates are rewritten in it
		// and others stay as they are; every cell is stored as text.
		if (specialDateFormat != null) {
		    Date d = Utils.stringToDate(columnResult);
		    if (d != null) columnResult = Utils.toString(d, specialDateFormat);
		}
		cell.setCellValue(columnResult);
	    }
	}

	return wb;
    }

    public String getName() { return name; }

    protected SimpleDateFormat specialDateFormat = null;
    /** Write the rows as a CSV file with a heading line; returns the file name.
    */
    public static String toCSV(ReportMaker maker, String directory, List rows) {
	String filename = maker.generateFileName() + ".csv";
	// The directory is joined by plain concatenation, so it must end with a path separator;
	// toExcel joins with File instead.
	PrintWriter w = Utils.openPrintWriter(directory + filename);

	// Headings and values are both written by position, so these two lists must line up.
	List headings = maker.getColumnHeadings();
	List tags = maker.getColumns();

	// add headings
	Iterator i = headings.iterator();
	while (i.hasNext()) {
	    w.print(i.next());
	    if (i.hasNext()) w.print(",");
	}
	w.println();

	i = rows.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    Iterator tagi = tags.iterator();
	    while (tagi.hasNext()) {
		String tag = (String) tagi.next();
		String c = maker.translate(tag, Utils.hideNull(m.get(tag)));
		// A field holding a comma, quote or newline is wrapped in quotes with inner quotes
		// doubled, e.g. a"b,c becomes "a""b,c".
		if (c.indexOf(',') >= 0 || c.indexOf('"') >= 0 || c.indexOf('\n') >= 0) c = "\"" + c.replace("\"", "\"\"") + "\"";
		w.print(c);
		if (tagi.hasNext()) w.print(",");
	    }
	    w.println();
	}

	w.close();
	return filename;
    }

    /** Return a lister for the given exception, given site. Return null if we can't
	find an exception. */
    public static PatientListReport makeExceptionLister(ReportMaker maker,
							String site,
							String exceptionType) {

	PatientListReport report = new PatientListReport("exception");
	List exceptionGenerators = maker.getExceptionGenerators();

	// which exception generator has this exception?
	EmrExceptionGenerator match = null;
	Iterator i = exceptionGenerators.iterator();
	while (i.hasNext()) {
	    EmrExceptionGenerator e = (EmrExceptionGenerator) i.next();
	    Iterator i2 = e.getTypes().iterator();
	    // The break leaves only this inner loop, so the search goes on through later generators
	    // and the last one listing the type wins.
	    while (i2.hasNext()) {
		EmrExceptionType type = (EmrExceptionType) i2.next();
		// Objects.equals lets a null exceptionType match a type whose name is also null.
		if (Objects.equals(type.type, exceptionType)) {
		    match = e;
		    break;
		}
	    }
	}
	
	if (match == null) return null;

	report.setExceptionGenerator(match);
	report.exceptionType = exceptionType;
	// Limits the listed rows to the given site.
	report.addConstraint(new ValueConstraint(General.SITE, site, ""));
	return report;
    }
}
