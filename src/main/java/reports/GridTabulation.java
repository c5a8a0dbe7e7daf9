/*
 * Cross-tabulates a list of row maps into a grid whose rows are Constraints and whose cells are
 * Collectors, one per row and column. Each column's Collectors come from a CollectorFactory, or
 * are supplied ready-made. compute() resets every collector, feeds each row map to all collectors
 * of each grid row whose constraint it satisfies, and copies each cell's numeric and object result
 * into counts and results. toPdfTable(), print() and the chart methods then render those values,
 * so compute() must run first. Optional denominator collectors, patient-set link labels, totals
 * and percentage settings shape the PDF table. The static factories assemble preset tabulations
 * from observed field values, sites, date windows and month ends.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

import reports.func.Mean;
import reports.func.Sum;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/** This creates a counts table! Rows are groupings, columns are category names. */
public class GridTabulation implements Tabulation {

	public static boolean debug = true;

	/**
	 * percent() compares the stored type with == against this exact object, so setSpecialDenom
	 * must receive this instance, not another Integer holding 1.
	 */
	public static Integer BY_1000 = new Integer(1);

	/** One dimension */
	protected Constraint[] constraints;

	/** The other dimension */
	protected CollectorFactory[] factories;

	/** What is actually stored */
	protected double[][] counts;
	/**
	 * Holds the object result of each cell, indexed like counts; when non-null its text replaces
	 * the formatted number in the PDF cell.
	 */
	protected Object[][] results;
	
	/**
	 * Per-cell names of local PDF destinations, filled by setPatientSetLabels; a null entry
	 * renders the cell as plain text.
	 */
	protected String[][] gotoLabels;
	/**
	 * Optional per-row switch; when set, rows whose entry is false get no patient-set links.
	 */
	protected boolean[] doGotos;
	/**
	 * Per-row destination names for the row heading cell, which is then drawn underlined in blue.
	 */
	protected String[] constraintGotoLabels;
	/**
	 * Indexed [constraint][column]; reset, compute and output walk columnNames.length columns, so
	 * each row must be at least that wide.
	 */
	Collector[][] collectors;
	
	/**
	 * The column count used by reset, compute and rendering comes from this array's length, not
	 * from factories.
	 */
	protected String[] columnNames;

	private String title = null;
	private String xAxis = null;
	private String yAxis = null;

	/**
	 * tallyRows appends a total column to each row; tallyCols appends a total row under the grid.
	 */
	private boolean tallyRows = false;
	private boolean tallyCols = false;
	/**
	 * Consulted only when a cell has no denominator collector; rowPercent takes priority over
	 * colPercent.
	 */
	private boolean rowPercent = false;
	private boolean colPercent = false;
	private int percentDecimals = 0;
	/**
	 * An iText Element alignment constant for the table's default cell; null keeps the iText
	 * default.
	 */
	private Integer horizontal = null;

	private String name;

	/**
	 * Applied only when non-null, so the iText defaults stay otherwise.
	 */
	private Integer tableWidthPercentage = null;
	private float[] tableWidths = null;

	/**
	 * When null, the maker's translated "Total" is used instead.
	 */
	private String rowTotalLabel = null;
	private String colTotalLabel = null;

	/**
	 * One optional factory per column; compute makes a fresh denominator collector from each
	 * non-null entry for every row, and its numeric result becomes the base for that cell's
	 * percentage.
	 */
	protected CollectorFactory[] denoms;
	protected Collector[][] denomCollectors;
	
	/**
	 * When true, cells show the maker's yes/no names instead of numbers, and denominator
	 * percentages are skipped.
	 */
	protected boolean doBoolean = false;
	
	/**
	 * Per-row overrides; a null array or null entry falls back to the constraint name or the bold
	 * font.
	 */
	protected String[] rowNames = null;
	protected Font[] rowFonts = null;

	/**
	 * When non-empty, addHeaders adds a first header row where each group cell spans
	 * columnGroupSize columns after a blank corner cell.
	 */
	protected String[] columnGroups = null;
	protected int columnGroupSize = 0;
	
	/**
	 * Only stored and returned by the methods here.
	 */
	private boolean useDynamic = false;
	
	/**
	 * Maps a denominator factory to its type marker; compute also maps each collector made from
	 * that factory, because percent() looks the type up by collector.
	 */
	private Map specialDenoms = new HashMap();

	public GridTabulation() {
	}

	/**
	 * Creates one fresh collector per cell from its column's factory, so rows never share
	 * collector state.
	 */
	public GridTabulation(Constraint[] constraints,
	                      CollectorFactory[] factories) {
		this.constraints = constraints;
		this.factories = factories;
		collectors = new Collector[constraints.length][factories.length];
		for(int i = collectors.length; i-- > 0; ) {
			for(int j = collectors[i].length; j-- > 0; ) {
				collectors[i][j] = factories[j].make();
			}
		}
		// Column names come from the collectors of the first row; with zero constraints they all
		// stay null.
		columnNames = new String[factories.length];
		if(constraints.length > 0) {
			for(int col = factories.length; col-- > 0; ) {
				columnNames[col] = collectors[0][col].getName();
			}
		}
	}

	/**
	 * Takes a prebuilt collector grid, which must be [constraints.length][columnNames.length];
	 * factories stay null, so only collectors drive compute.
	 */
	public GridTabulation(Constraint[] constraints,
	                      String[] columnNames,
	                      Collector[][] collectors) {
		this.collectors = collectors;
		this.constraints = constraints;
		this.columnNames = columnNames;
	}

	/**
	 * The key must be the same factory instance later passed in setDenoms; BY_1000 yields
	 * per-thousand values, and any other type yields a plain percentage.
	 */
	public void setSpecialDenom(CollectorFactory denom, Integer type) {
		specialDenoms.put(denom, type);
	}
	
	public void setColumnGroups(String[] groups, int size) {
		columnGroups = groups;
		columnGroupSize = size;
	}

	public void setTitle(String t) {
		this.title = t;
	}

	public void setColumnNames(String[] names) {
		this.columnNames = names;
	}

	public void setXAxis(String x) {
		this.xAxis = x;
	}

	public void setYAxis(String y) {
		this.yAxis = y;
	}

	public void setUseDynamic(boolean value) {
		this.useDynamic = value;
	}
	
	public void setBoolean(boolean b) {
		this.doBoolean = b;
	}
	
	public boolean getUseDynamic() {
		return this.useDynamic;
	}

	public void setTallyRows(boolean b) {
		this.tallyRows = b;
	}

	public void setTallyCols(boolean b) {
		this.tallyCols = b;
	}

	public void setRowPercent(boolean b) {
		this.rowPercent = b;
	}

	public void setColPercent(boolean b) {
		this.colPercent = b;
	}

	public void setPercentDecimals(int i) {
		this.percentDecimals = i;
	}

	/**
	 * Expects an iText Element alignment constant such as ALIGN_CENTER.
	 */
	public void setHorizontal(int i) {
		this.horizontal = new Integer(i);
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		this.name = n;
	}

	public void setTableWidthPercentage(Integer w) {
		this.tableWidthPercentage = w;
	}

	public void setTableWidths(float[] w) {
		this.tableWidths = w;
	}

	public void setRowTotalLabel(String s) {

		this.rowTotalLabel = s;
	}

	public void setColTotalLabel(String s) {

		this.colTotalLabel = s;
	}

	public void setDenoms(CollectorFactory[] denoms) {
		
		this.denoms = denoms;
	}

	public void setRowNames(String[] names) {
		
		this.rowNames = names;
	}

	public void setDoGotos(boolean[] dg) {

		this.doGotos = dg;
	}

	public void setRowFonts(Font[] f) {

		this.rowFonts = f;
	}
	
	/**
	 * Clears every cell so that a repeated compute() does not add onto earlier totals.
	 */
	public void reset() {
		for(int i = constraints.length; i-- > 0; ) {
			for(int j = columnNames.length; j-- > 0; ) {
				collectors[i][j].reset();
			}
		}
	}

	/**
	 * Fills counts and results from the given row maps; each element must be a Map, or the cast
	 * fails.
	 */
	public void compute(List rows) {

		reset();
		// A new denominator grid is built on every call; cells whose column has no denominator
		// factory stay null, so cellValue gets no tally for them.
		denomCollectors = new Collector[constraints.length][columnNames.length];
		if(denoms != null) {
			for(int i = constraints.length; i-- > 0; ) {
				for(int j = columnNames.length; j-- > 0; ) {
					if(denoms[j] != null) { 
						denomCollectors[i][j] = denoms[j].make();

						// Copies the factory's type marker onto the new collector, because
						// percent() only sees the collector.
						specialDenoms.put(denomCollectors[i][j], specialDenoms.get(denoms[j]));

					}
				}
			}
		}
		// A row is offered to every constraint, so a row matching several constraints is counted
		// in each of those grid rows, and a row matching none is ignored.
		for(Iterator rowIter = rows.iterator(); rowIter.hasNext();) {
			Map row = (Map) rowIter.next();
			for(int i = constraints.length; i-- > 0; ) {
				if(constraints[i].satisfies(row)) {
					for(int j = columnNames.length; j-- > 0; ) {
						collectors[i][j].add(row);
					}

					for(int d = columnNames.length; d-- > 0; ) {
						if(denomCollectors[i][d] != null) {
							denomCollectors[i][d].add(row);
						}
					}
				}
			}
		}

		counts = new double[constraints.length][columnNames.length];
		results = new Object[constraints.length][columnNames.length];
		// Allocated only when absent, so labels set by setPatientSetLabels before compute are
		// kept.
		if(gotoLabels == null) {
			gotoLabels = new String[constraints.length][columnNames.length];
		}
		if(constraintGotoLabels == null) {
			constraintGotoLabels = new String[constraints.length];
		}

		// Each cell is read through both accessors: counts drives sums and percentages, and
		// results drives the displayed text.
		for(int i = constraints.length; i-- > 0; ) {
			for(int j = columnNames.length; j-- > 0; ) {
				counts[i][j] = collectors[i][j].getNumericResult();
				results[i][j] = collectors[i][j].getResult();
			}
		}
		
	
	}

	/**
	 * Takes a row index; the array is allocated lazily, so this works before or after compute.
	 */
	public void setConstraintGotoLabel(int x, String label) {

		if(constraintGotoLabels == null) {
			constraintGotoLabels = new String[constraints.length];
		}
		constraintGotoLabels[x] = label;
	}


	/**
	 * Joins the row and column condition names with "and".
	 */
	public void setPatientSetLabels(Constraint base, Map patientSets) {

		setPatientSetLabels(base, patientSets, "and");
	}

	/** 
	  * Labels are hyperlinks to the individual patient list for that cell.
	  * This includes enough info to compute the associated constraint.
	  * Currently only supports value of IndicatorCollector or 
	  * filtered list ConstraintCollector.
	  * @param base: the constraint for all patients, e.g., site
	  * @param patientSets: populator for the map of names->constraints
	  * @param connector: the string separating the two conditions. e.g., "and" or "with"
	  */
	public void setPatientSetLabels(Constraint base, Map patientSets, String connector) {

		// Allocated lazily so labels can be set before compute runs.
		if(gotoLabels == null) {
			gotoLabels = new String[constraints.length][columnNames.length];
		}

		for(int i = constraints.length; i-- > 0; ) {
			// With no doGotos array, every row gets links.
			if(doGotos != null) {
				if(!doGotos[i]) continue;
			}
			for(int j = columnNames.length; j-- > 0; ) {
				Constraint colConstraint = null;
				String label = null;
				String name = null;
				// Only ConstraintCollectors whose aggregator is a Counter, and
				// IndicatorCollectors, get a column constraint; any other cell stays unlinked.
				if(collectors[i][j] instanceof ConstraintCollector) {
					if(((ConstraintCollector) collectors[i][j]).getAgg() instanceof reports.func.Counter) {
						colConstraint = ((ConstraintCollector) collectors[i][j]).getConstraint();
						label = ((ConstraintCollector) collectors[i][j]).getLabel();
						//name is a Title with Constraint names
						name = base.getName();
						// The base name is a prefix only when it has a value; for example, base
						// "Site A", row "Adults" and column "on ARVs" give "Site A: Adults and on
						// ARVs".
						if(Utils.hasValue(name)) { name = name+": ";
						}
						name = name + constraints[i].getName()+" "+connector+" "+colConstraint.getName();
					}
				}
				else if(collectors[i][j] instanceof IndicatorCollector) {
					//constraint on the indicator for the collector's time period
					IndicatorCollector ic = (IndicatorCollector) collectors[i][j];
					Indicator ind = ic.getIndicator();
					// Rebuilds the cell's condition from the indicator and the collector's time
					// period; a null indicator gets an empty name.
					colConstraint = new IndicatorConstraint(ind, ic.getTimePeriod(), ind == null ? "" : ind.getName());
					label = ic.getLabel();
					name = base.getName();
					if(Utils.hasValue(name)) { name = name+": ";
					}
					// For indicator cells, the column name comes before the row name, the reverse
					// of the counter case.
					name = name + colConstraint.getName()+" "+connector+" "+constraints[i].getName();
				}
				// The collector's label serves as both the PDF destination name and the map key,
				// so two cells with the same label leave only the later constraint in patientSets.
				if(colConstraint != null) {

					//finally make the (and'ish) constraint
					Constraint c = new MultiConstraint(base, constraints[i], colConstraint, name);
	
					gotoLabels[i][j] = label;
					patientSets.put(label, c);
				}
			}
		}
	
	}
	
	public Constraint[] getConstraints() {
		return constraints;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public Object[][] getResults() {
		return results;
	}

	public double[][] getCounts() {
		return counts;
	}

	public Image toImage() {
		return toImage(600,300);
	}

	public Image toImage(int xSize, int ySize) {
		return toImage(xSize, ySize, null);
	}

	/**
	 * Reads collectors directly, so they must have been fed by compute first. Each column becomes
	 * a series and each constraint a category along the axis.
	 */
	public Image toImage(int xSize, int ySize, java.awt.Font xAxisFont) {
		String[] seriesNames = new String[constraints.length];
		for(int i = constraints.length; i-- > 0; ) {
			seriesNames[i] = constraints[i].getName();
		}
		String[] categoryNames = columnNames;
		DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();
		for(int si = 0; si < seriesNames.length; ++si)
			for(int j = 0; j < categoryNames.length; ++j)
				categoryDataset.setValue(new Double(collectors[si][j].getNumericResult()), categoryNames[j], seriesNames[si]);
		
		JFreeChart chart = ChartFactory.createBarChart(title, xAxis, yAxis, 
			categoryDataset, PlotOrientation.VERTICAL, true, false, false);
		CategoryPlot plot = chart.getCategoryPlot();
		// Despite the parameter name, the font goes on the range (value) axis label.
		if(xAxisFont != null) {
			ValueAxis axis = plot.getRangeAxis();
			axis.setLabelFont(xAxisFont);
			plot.setRangeAxis(axis);
		}
		// Only the first three series get fixed colours; any further series keep the renderer's
		// defaults.
		BarRenderer r = (BarRenderer) plot.getRenderer();
		r.setDrawBarOutline(false);
		r.setSeriesPaint(0, Color.green);
		r.setSeriesPaint(1, Color.yellow);
		r.setSeriesPaint(2, Color.blue);
		
		chart.setBackgroundPaint(Color.white);
		// A small margin leaves a narrow gap between bars within one category.
		r.setItemMargin(0.01);
		return chart.createBufferedImage(xSize,ySize);
	}

	/**
	 * Draws one slice per column from the first grid row only, so at least one constraint is
	 * required.
	 */
	public Image toPieImage(int xSize, int ySize) {

		String[] seriesNames = new String[constraints.length];
		for(int i = constraints.length; i-- > 0; ) {
			seriesNames[i] = constraints[i].getName();
		}
		DefaultPieDataset dataset = new DefaultPieDataset( );
		for(int col = 0; col < columnNames.length; col++) {
			dataset.setValue( columnNames[col], new Double( collectors[0][col].getNumericResult() ) );          
		}

		JFreeChart chart = ChartFactory.createPieChart( 
			title, dataset, false, true, false);

		return chart.createBufferedImage(xSize,ySize);
	}

	/**
	 * Chooses the scale by the type recorded for this collector in specialDenoms; collectors
	 * without an entry get a plain percentage.
	 */
	private String percent(double n, Collector denom) {
		Integer type = (Integer) specialDenoms.get(denom);
		if(type == BY_1000) {
			return percentBy1000(n, denom.getNumericResult());
		}
		else {
			return percent(n, denom.getNumericResult());
		}
	}

	/**
	 * Returns a suffix such as " (25%)": for n=3 and d=12, p=100*3/12=25, formatted with
	 * percentDecimals places.
	 */
	private String percent(double n, double d) {
		double p = 100.0*n / d; 
		return " ("+Utils.doubleToString(p, percentDecimals)+"%)";
	}

	/**
	 * Control characters below 0x20 become caret notation (0x01 plus 64 gives "^A"); characters
	 * above 0x7e become numeric entities, and quote, ampersand, angle brackets and space get named
	 * entities.
	 */
	static String asHTML(char c) {
		if (c < 0x20)
			return "^" + (char)(c + 64);
		else if (c > 0x7e)
			return "&#" + Integer.toString(c) + ";";
		else
			switch (c) {
			case 0x22:	return "&quot;";
			case 0x26:	return "&amp;";
			case 0x3c:	return "&lt;";
			case 0x3e:	return "&gt;";
			case 0x20:	return "&nbsp;";
			default:	return String.valueOf(c);
			}
	}
	
	/**
	 * Same as percent but scaled by 1000 and followed by the symbol string; for n=3 and d=1500 the
	 * value is 2.
	 */
	private String percentBy1000(double n, double d) {

		double p = 1000.0*n / d; 
		char c = '\u0089';
		String symbol = "\u2030";
		return " ("+Utils.doubleToString(p, percentDecimals)+symbol+")";
	}


	/**
	  * make a cell value
	  * include a local GoTo if goto_label is not null
	  */
	protected Paragraph cellValue(ReportMaker maker, Object result, 
									double n, double rowSum, double colSum, 
									Collector tally, Font f, String goto_label) {
		// Builds the cell text first; doBoolean wins over a non-null result, which wins over
		// number formatting.
		String s = "";

		if(doBoolean) {
			if(n == 0) {
				s = maker.getAttributeName(General.NO);
			}
			else {
				s = maker.getAttributeName(General.YES);
			}
		}
		else
		
		if(result != null) {
			s = result.toString();
		}
		else {

			// Zero shows as "."; whole numbers show without decimals (4.0 gives "4"), and others
			// show one decimal (2.5 gives "2.5").
			if(n == 0) {
				s += ".";
			}
			else
			if(Math.round(n) == n) { //test if an integer 
				s += Utils.doubleToString(n, 0);
			}
			else {
				s += Utils.doubleToString(n, 1);
			}
		}
		// Zero cells get no percentage. Otherwise exactly one suffix is added: the denominator
		// collector's, else the row-sum share, else the column-sum share.
		if(n != 0) {
			if(!doBoolean && tally != null && n != 0) {
				s += percent(n, tally);
			}
			else 
			if(rowPercent) {
				s += percent(n, rowSum);
			}
			else 
			if(colPercent) {
				s += percent(n, colSum);
			}

			// A non-zero cell without a label returns plain text; everything else goes to the link
			// builder, which still links a zero cell when it has a label.
			if(goto_label == null || n == 0) {
				return new Paragraph(s, f);
			}
		}
		return cellValue(maker, s, goto_label, f);

	}	

	/**
	 * Links default to a black underline.
	 */
	private Paragraph cellValue(ReportMaker maker, String value, 
	String goto_label, Font f) {
		return cellValue(maker, value, goto_label, f, java.awt.Color.black);
	}


	/**
	 * With a label, the text becomes an underlined chunk that jumps to the named local destination
	 * in the same PDF; that destination has to be defined elsewhere in the document to resolve.
	 */
	private Paragraph cellValue(ReportMaker maker, String value, 
	String goto_label, Font f, java.awt.Color color) {
		if(goto_label == null) {
			return new Paragraph(value, f);
		}
		Chunk c = new Chunk(value, f);
		// Draws a 1pt underline 2pt below the baseline with round line caps.
		c.setUnderline(color, 1f, 0f, -2f, 0f, PdfContentByte.LINE_CAP_ROUND);
		c.setLocalGoto(goto_label);
		Paragraph p = new Paragraph();
		p.add(c);
		return p; 
	}



	private String getRowTotalLabel(ReportMaker maker) {
		if(rowTotalLabel == null) {
			return maker.getAttributeName("Total");
		}
		return rowTotalLabel;
	}

	private String getColTotalLabel(ReportMaker maker) {
		if(colTotalLabel == null) {
			return maker.getAttributeName("Total");
		}
		return colTotalLabel;
	}

	/**
	 * Two header rows when column groups are set: the group row, then the column-name row.
	 * setHeaderRows makes iText repeat them on each new page.
	 */
	public void addHeaders(PdfPTable table) {

		if(columnGroups != null && columnGroups.length > 0) {
			table.setHeaderRows(2);
			table.addCell("");
			for(int i = 0; i < columnGroups.length; i++) {
				PdfPCell cell = new PdfPCell(new Paragraph(columnGroups[i], 
						PdfOption.bold7));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(columnGroupSize);
				table.addCell(cell);
			}
		}
		else {
			table.setHeaderRows(1);
		}
		table.addCell("");
		for(int i = 0; i < columnNames.length; i++) {
			// Column headings use the 7pt bold font, smaller than the 9pt body.
			table.addCell(new Paragraph(columnNames[i], bold7));
		}
	}


	/**
	 * Instance fonts shared by the row cells and by subclasses that override addHeaders.
	 */
	Font font = new Font(Font.TIMES_ROMAN, 9f);
	Font bold = FontFactory.getFont("TIMES_ROMAN", 9f, Font.BOLD, Color.BLACK);
	Font bold7 = FontFactory.getFont("TIMES_ROMAN", 7f, Font.BOLD, Color.BLACK);
    /**
     * Needs counts, results and denomCollectors from compute. The layout is a heading column, one
     * column per collector column, then an optional row-total column and an optional column-total
     * row.
     */
    public PdfPTable toPdfTable(ReportMaker maker) {


		if(constraintGotoLabels == null) {
			constraintGotoLabels = new String[constraints.length];
		}
		// One extra column holds row headings, and tallyRows adds one more for totals.
		int numColumns = columnNames.length + 1;
		if(tallyRows) {
			numColumns++;
		}
		// The last slot of colSums gathers the grand total. For counts [[1,2],[3,4]], colSums
		// begins 4,6, rowSums is 3,7, and the last slot is 10.
		double colSums[] = new double[numColumns];
		double rowSums[] = new double[constraints.length+1];
		for(int i = 0; i < constraints.length; i++) {
			for(int j = 0; j < columnNames.length; j++) {
				double count = counts[i][j];
				colSums[j] += count;
				rowSums[i] += count;
			}
			colSums[colSums.length-1] += rowSums[i];
		}

		// The grand total is the base for percentages in the total row and column.
		double corner = colSums[colSums.length-1];

		PdfPTable table = new PdfPTable(numColumns);
		if(horizontal != null) {
			table.getDefaultCell().setHorizontalAlignment(horizontal);
		}

		addHeaders(table);

		// This cell finishes the header row under the total column, since addHeaders only fills
		// the heading and data columns.
		if(tallyRows) {
			table.addCell(new Paragraph(getRowTotalLabel(maker), bold));
		}
		for(int i = 0; i < constraints.length; i++) {
			String rowName = (rowNames != null && rowNames[i] != null) ? 
					rowNames[i] : constraints[i].getName();
			Font rowFont = (rowFonts != null && rowFonts[i] != null) ? 
					rowFonts[i] : bold;
			// Row headings use blue underlines when a row destination label is set.
			table.addCell(cellValue(maker, rowName, 
					constraintGotoLabels[i], rowFont, java.awt.Color.blue));
			for(int j = 0; j < columnNames.length; j++) {
				// Each cell receives its row and column sums for percentages, its denominator
				// collector, and its link label.
				table.addCell(cellValue(maker, results[i][j], 
						counts[i][j], rowSums[i], colSums[j], 
						denomCollectors[i][j],
						font, 
						gotoLabels[i][j]));
			}
			// Row total cell: rowPercent always gives 100%, and colPercent gives its share of the
			// grand total, e.g. 3 of 10 gives " (30%)".
			if(tallyRows) {
				table.addCell(cellValue(maker, null, rowSums[i], 
						rowSums[i], corner, null, font, null));
			}
		}
		if(tallyCols) {
			table.addCell(new Paragraph(getColTotalLabel(maker), bold));
			// In the total row, rowPercent gives each column's share of the grand total, while
			// colPercent gives 100%.
			for(int j = 0; j < columnNames.length; j++) {
				table.addCell(cellValue(maker, null, 
						colSums[j], corner, colSums[j], null, font, null));
			}
			// Corner cell, shown only when both totals are on.
			if(tallyRows) {
				table.addCell(cellValue(maker, null, corner, 
						corner, corner, null, font, null));
			}
		}

		if(tableWidthPercentage != null) {
			table.setWidthPercentage(tableWidthPercentage.intValue());
		}

		// iText rejects a widths array whose length differs from the column count; the error is
		// only printed, and the table keeps its default widths.
		if(tableWidths != null) {
			try {
				table.setWidths(tableWidths);
			}
			catch(Exception ex) {
				System.out.println("ERROR setting widths: "+ex);
			}
		}
		return table;
	}

	/**
	 * Writes a tab-separated dump of counts to standard output; compute must have run.
	 */
	public void print() {
		System.out.print("\t\t\t");
		for(int j = 0; j < columnNames.length; j++) {
			System.out.print(columnNames[j] + "\t\t\t");
		}
		System.out.println();
		for(int i = 0; i < constraints.length; i++) {
			System.out.print(constraints[i].getName() + "\t\t\t");
			for(int j = 0; j < columnNames.length; j++) {
				System.out.print(counts[i][j] + "\t\t\t");
			}
			System.out.println();
		}
	}


	/**
	 * Collects distinct values of key in first-seen order, each value cast to String. Frequencies
	 * are stored negated (first occurrence 0, each repeat minus 1), so rows A,B,A give A:-1 and
	 * B:0 before Utils.sortByAssigned orders them.
	 */
	protected static List valuesFromRows(List rows, String key) {
		List values = new ArrayList();
		Map assignments = new HashMap();
		//collect values and their frequencies
		for(Iterator i = rows.iterator(); i.hasNext(); ) {
			Map m = (Map) i.next();
			String value = (String) m.get(key);
			if(!values.contains(value)) {
				values.add(value);
				assignments.put(value, new Double(0));
			}
			else {
				Double count = (Double) assignments.get(value);
				assignments.put(value, new Double(count.doubleValue()-1));
			}
		}
		return Utils.sortByAssigned(values, assignments);
	}

	public static Constraint[] constraintsFromValues(String key, List values) {
		return constraintsFromValues(key, values, "");
	}

	/**
	 * Each ValueConstraint matches the original value; only its display name is replaced by
	 * nullValue when Utils.hasValue rejects the value.
	 */
	public static Constraint[] constraintsFromValues(String key, List values, String nullValue) {
		Constraint[] constraints = new Constraint[values.size()];
		int pos = 0;
		for(Iterator i = values.iterator(); i.hasNext(); ) {
			String v = (String) i.next();
			String n = Utils.hasValue(v) ? v : nullValue;
			constraints[pos++] = new ValueConstraint(key, v, n);
		}
		return constraints;
	}


	/** Create one constraint per observed value of "key". */ 
	public static Constraint[] constraintsFromRows(List rows, String key) {

		// Row order follows whatever order valuesFromRows returns.
		List rowValues = valuesFromRows(rows, key);
		return constraintsFromValues(key, rowValues);
	}

	/**
	 * Uses the full site overview with its died and group-count columns.
	 */
	public static GridTabulation makeSiteOverview(List rows) {
		return makeSiteOverview(rows, false);
	}

	//Each of columnConstraints is a column
	public static GridTabulation makeSiteOverview(List rows, List columnConstraints) {

		// One grid row per observed site, with one counting column per given constraint, a totals
		// row, and column percentages.
		List rowValues = valuesFromRows(rows, General.SITE);
		Constraint[] constraints = constraintsFromValues(
				General.SITE, rowValues);

		CollectorFactory[] collectorFactories = new CollectorFactory[columnConstraints.size()];
		int pos = 0;
		for(Iterator i = columnConstraints.iterator(); i.hasNext(); ) {
			collectorFactories[pos++] = new
					ConstraintCollectorFactory((Constraint) i.next());
		}

		GridTabulation tab = new GridTabulation(constraints, collectorFactories);
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		tab.setColPercent(true);
		return tab;
	}


	/**
	 * Rows are sites. Minimal mode adds a leading unfiltered "total" column and drops the died and
	 * treatment-group columns.
	 */
	public static GridTabulation makeSiteOverview(List rows, boolean minimal) {

		List rowValues = valuesFromRows(rows, General.SITE);
		Constraint[] constraints = constraintsFromValues(
			General.SITE, rowValues);

		List columns = new ArrayList();

		if(minimal) {
			columns.add(new ConstraintCollectorFactory(new NopConstraint("total")));
		}

		columns.add(new ConstraintCollectorFactory(new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on ARVs")));
		columns.add(new ConstraintCollectorFactory(new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "on TB treatment")));
		
		if(!minimal) {
			
			columns.add(new ConstraintCollectorFactory(new ValueConstraint(Hiv.TREATMENT_STATUS, General.STATUS_DIED, "died")));

			// Counts distinct treatment-group values per site, leaving out those in
			// ReportMaker.treatmentGroupExcludes.
			UniqueValuesCollectorFactory uc = new UniqueValuesCollectorFactory(Hiv.TREATMENT_GROUP, "number groups", false);
			uc.setExcludes(Utils.toList(ReportMaker.treatmentGroupExcludes));
			columns.add(uc);
		}

		GridTabulation tab = new GridTabulation(constraints, Utils.toCollectorFactories(columns));
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		tab.setColPercent(true);
		return tab;
	}


	/**
	 * Two age rows: row 0 is the negated child cutoff shown under the adult cutoff's name, and row
	 * 1 is the child cutoff itself.
	 */
	public static GridTabulation makeHenryOverview(ReportMaker maker, List rows) {
		//each row is a different age group
		Constraint[] constraints = new Constraint[2]; 
		Constraint adultCutoff = Utils.getAdultCutoff(15);
		constraints[0] = new NegConstraint(Utils.getChildCutoff(15), adultCutoff.getName());
		constraints[1] = Utils.getChildCutoff(15);

		int num = ReportMaker.useGroups ? 7 : 6;
		CollectorFactory[] collectorFactories = new CollectorFactory[num];
		int pos = 0;
		List factories = new ArrayList();

		factories.add(new ConstraintCollectorFactory(new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on ARVs")));
		factories.add(new ConstraintCollectorFactory(new HasValueConstraint(TB.FIRST_TB_REGIMEN_DATE, "started TB treatment")));
		factories.add(new ConstraintCollectorFactory(new ValueConstraint(Hiv.TREATMENT_STATUS, "died", "died")));

		String cut1_string = "2005-08-01";
		Date cut1 = Utils.stringToDate(cut1_string);
		String cut2_string = "2002-01-01";
		Date cut2 = Utils.stringToDate(cut2_string);

		// Matches rows whose first ARV date lies within both inclusive bounds, between the two cut
		// dates.
		Constraint sixmonths = new MultiConstraint(
				new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, cut1, ""), 
				new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.AFTER_INCLUSIVE, cut2, "") , "Started ARVS before "+Utils.toString(cut1));


		factories.add(new ConstraintCollectorFactory(sixmonths));

		// Lower bound 180 and no upper bound, so any value of 180 days or more matches.
		Constraint sixmonthsPIH = new IntRangeConstraint(Hiv.DAYS_ON_TREATMENT, new Integer(180), null, "on PIH Treatment for at least 180 days");
		factories.add(new ConstraintCollectorFactory(sixmonthsPIH));


		// The last three columns restrict rows to maker.isCurrent and aggregate days or months on
		// treatment with Mean or Sum instead of counting.
		factories.add(new ConstraintCollectorFactory(new MultiConstraint(maker.isCurrent, new NopConstraint(""),  
				"Means days on PIH treatment for current (alive) patients until Feb 1"), 
				new Mean(Hiv.DAYS_ON_TREATMENT)));

		factories.add(new ConstraintCollectorFactory(new MultiConstraint(maker.isCurrent, new NopConstraint(""),  
				"Means months on PIH treatment for current (alive) patients until Feb 1"), 
				new Mean(Hiv.MONTHS_ON_TREATMENT)));


		factories.add(new ConstraintCollectorFactory(new MultiConstraint(maker.isCurrent, new NopConstraint(""),  
				"Total days on PIH treatment for current (alive) patients until Feb 1"), 
				new Sum(Hiv.DAYS_ON_TREATMENT)));

		GridTabulation tab = new GridTabulation(constraints, Utils.toCollectorArray(factories));
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		// Column percentages are off because some columns hold means and sums rather than counts.
		tab.setColPercent(false);
		return tab;
	}

	/**
	 * Rows are either the observed values of key1, optionally reordered by the breakdown, with
	 * empty values named "[none]" and names passed through Utils.fixHTML, or a has-value/no-value
	 * pair.
	 */
	public static Tabulation makeSimpleBreakdown(String key1,boolean useValues1,
	String key2, boolean useValues2, List rows, BreakdownElement breakdown, 
	ReportMaker maker) {

		Constraint[] constraints = null;
		if(useValues1) {
			List rowValues = valuesFromRows(rows, key1);
			if(breakdown != null) {
				rowValues = breakdown.simpleSort(rowValues);
			}
			constraints = constraintsFromValues(key1, rowValues, "[none]");
			for(int i = constraints.length; i-- > 0; ) {
				((ValueConstraint) constraints[i]).setName(Utils.fixHTML(constraints[i].getName()));
			}
		}
		else {
			//case only two conditions with value vs not
			constraints = new Constraint[2];
			constraints[0] = new HasValueConstraint(key1, key1+" has value");
			constraints[1] = new HasValueConstraint(key1, key1+" has no value", false);
		}

		CollectorFactory[] collectorFactories = null;
		// Without key2, a single unfiltered column counts every row in each grid row.
		if(key2 == null) {
			collectorFactories = new CollectorFactory[1];
			collectorFactories[0] = new ConstraintCollectorFactory(new NopConstraint(maker.getAttributeName("Number (percentage)")));
		}
		else
		if(useValues2) {
			collectorFactories = colFactoriesFromRows(key2, rows);
		}
		else {
			collectorFactories = new CollectorFactory[2];
			collectorFactories[0] = new ConstraintCollectorFactory(new HasValueConstraint(key2, key2+" has value"));
			collectorFactories[1] = new ConstraintCollectorFactory(new HasValueConstraint(key2, key2+" has no value", false));
		}
		GridTabulation tab = new GridTabulation(constraints, collectorFactories);
		if(breakdown != null) {
			// The breakdown's display settings apply only when one is given; otherwise tallies and
			// percentages stay off.
			tab.setTallyRows(breakdown.getTallyRows());
			tab.setTallyCols(breakdown.getTallyCols());
			tab.setColPercent(breakdown.getColPercent());
			tab.setRowPercent(breakdown.getRowPercent());
			tab.setTableWidthPercentage(breakdown.getTableWidthPercentage());
			tab.setTableWidths(breakdown.getTableWidths());
		}
		// One decimal place, so a third shows as 33.3 followed by the percent sign.
		tab.setPercentDecimals(1);
		return tab;
	}


	/**
	 * Site rows crossed with the four on/off combinations of ARV and TB treatment, with a totals
	 * row and column percentages.
	 */
	public static Tabulation makeTreatmentOverview(List rows) {

		List rowValues = valuesFromRows(rows, General.SITE);
		Constraint[] constraints = constraintsFromValues(
			General.SITE, rowValues);

		CollectorFactory[] collectorFactories = new CollectorFactory[4]; 

		collectorFactories[0] = new ConstraintCollectorFactory(
				new MultiConstraint( 
					new HasValueConstraint(Hiv.LAST_ARV_VALUE, "", true), 
					new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "", true), "On ARVs, on TB. ")); 
		collectorFactories[1] = new ConstraintCollectorFactory(
				new MultiConstraint( 
					new HasValueConstraint(Hiv.LAST_ARV_VALUE, "", true), 
					new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "", false),  "On ARVs, off TB ."));
		collectorFactories[2] = new ConstraintCollectorFactory(
				new MultiConstraint( 
					new HasValueConstraint(Hiv.LAST_ARV_VALUE, "", false), 
					new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "", true),  "Off ARVs, on TB. ")); 
		collectorFactories[3] = new ConstraintCollectorFactory(
				new MultiConstraint( 
					new HasValueConstraint(Hiv.LAST_ARV_VALUE, "", false), 
					new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "", false), "Off ARVs, off TB .")); 
	
		// Overrides addHeaders so columns 0-1 sit under "On ARVs" and 2-3 under "Not on ARVs",
		// which matches the factory order above.
		GridTabulation tab = new GridTabulation(constraints, collectorFactories) {
		
			public void addHeaders(PdfPTable table) {
				// The first header row is a blank corner plus two cells spanning two columns each;
				// the second repeats the TB split for each group.
				table.setHeaderRows(2);
				PdfPCell cell = new PdfPCell(new Paragraph(""));
				table.addCell(cell);
				cell = new PdfPCell(new Paragraph("On ARVs", bold));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(2);
				table.addCell(cell);
				cell = new PdfPCell(new Paragraph("Not on ARVs", bold));
				cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setColspan(2);
				table.addCell(cell);

				table.addCell("");
				table.addCell(new Paragraph("on TB meds", bold));
				table.addCell(new Paragraph("not on TB meds", bold));
				table.addCell(new Paragraph("on TB meds", bold));
				table.addCell(new Paragraph("not on TB meds", bold));
			}
		};
			
		
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		tab.setColPercent(true);
		return tab;
	}

	/**
	 * Rows split on whether a first ARV date is present; the columns are CD4 ranges followed by a
	 * no-CD4 column.
	 */
	public static Tabulation makeCD4Overview() {

		int[] breakpoints = {(-10000000), 50, 100, 200, 350, 
																				500, 10000000};
		//rows: ever started ARVs or not
		Constraint[] constraints = new Constraint[2];
		constraints[0] = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "Ever started ARVS");
		constraints[1] = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "Never on ARVs", false);


		// Seven breakpoints give six ranges plus one no-CD4 column, so num is 7.
		final int num = breakpoints.length-1+1; //+1 for no CD4

		//columns: CD4 ranges, then no CD4
		CollectorFactory[] collectorFactories = new CollectorFactory[num];

		// Ranges come out as "<50" (upper 49), "50-99", "100-199", "200-349", "350-499" and ">499"
		// (lower 500). The first and last drop one bound, so the outer breakpoints are never used
		// as limits.
		for(int i = 0; i < num-1; i++) {
			String name = null;
			if(i == 0) {
				name = "<"+breakpoints[1];
			}
			else
			if(i == num-2) {
				name = ">"+(breakpoints[i]-1);
			}
			else {
				name = breakpoints[i]+"-"+(breakpoints[i+1]-1);
			}
			collectorFactories[i] = new ConstraintCollectorFactory(new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE, i == 0 ? null : new Double(breakpoints[i]), i == num-2 ? null : new Double(breakpoints[i+1]-1), name));

		}
		collectorFactories[collectorFactories.length-1] = new
					ConstraintCollectorFactory(
					new HasDoubleValueConstraint(Hiv.LAST_CD4COUNT_VALUE, "No CD4", false));
		

		GridTabulation tab = new GridTabulation(constraints, collectorFactories);
		// Row totals with row percentages show how each CD4 range splits within each ARV group.
		tab.setTallyRows(true);
		tab.setTallyCols(true);
		tab.setRowPercent(true);
		return tab;
	}

	/**
	 * One column per observed value of colKey, each named by the value itself.
	 */
	private static CollectorFactory[] colFactoriesFromRows(String colKey, List rows) {
		List colValues = valuesFromRows(rows, colKey);
		CollectorFactory[] collectorFactories = new CollectorFactory[colValues.size()];
		int pos = 0;
		for(Iterator i = colValues.iterator(); i.hasNext(); ) {
			String v = (String) i.next();
			collectorFactories[pos++] = 
			new ConstraintCollectorFactory(new ValueConstraint(colKey, v, v));
		}
		return collectorFactories;
	}
	
	private static Tabulation makeTabulation(List rows, String rowKey, String colKey) {

		List rowValues = valuesFromRows(rows, rowKey);
		Constraint[] constraints = constraintsFromValues(rowKey, rowValues);

		CollectorFactory[] collectorFactories = colFactoriesFromRows(colKey, rows);

		return new GridTabulation(constraints, collectorFactories);
	}


	/**
	 * Runs the maker's alerts report and tabulates its rows, one row per site.
	 */
	public static Tabulation makeAlertOverview(ReportMaker maker) {

		//get all the alerts
		maker.setParameter("report_type", "alerts");
		maker.makeReport();
		List rows = maker.getRows();
		//rows are sites
		List rowValues = valuesFromRows(rows, General.SITE);
		Constraint[] constraints = constraintsFromValues(
			General.SITE, rowValues);

		//columns are alerts
		List keys = maker.getAlertKeys();
		keys.addAll(maker.getMissingAlertKeys());
		List factories = new ArrayList();
		// Every non-null value of every alert key becomes a column matching the field "alert", not
		// the key itself, so a value seen under two keys gives two identical columns.
		for(Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			List colValues = valuesFromRows(rows, key);
			for(Iterator j = colValues.iterator(); j.hasNext(); ) {
				String v = (String) j.next();
			
				if(v != null) {
					factories.add(
						new ConstraintCollectorFactory(
							new ValueConstraint("alert", v, v)));
				}
			}
		}
		
		CollectorFactory[] collectorFactories = new CollectorFactory[factories.size()];
		int index = 0;
		for(Iterator factoryIter = factories.iterator(); factoryIter.hasNext(); ) {
			collectorFactories[index++] = (CollectorFactory) factoryIter.next();
		}

		GridTabulation tab = new GridTabulation(constraints, collectorFactories);
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		// Computed here, so callers can render the result directly.
		tab.compute(rows);
		tab.setHorizontal(Element.ALIGN_CENTER);
		return tab;
	}

	/**
	 * The row constraints filter nothing, so every row reaches every collector; each row is only
	 * labelled with its month and year.
	 */
	public static Constraint[] getMonthRows(Calendar[] cals) {

		int index = 0;
		String[] rowNames = new String[cals.length];
		for(int i = 0; i < cals.length; i++) {
			rowNames[i] = Utils.getEngMonthYearString(cals[i]);
		}
	
		Constraint[] constraints = new Constraint[rowNames.length];
		for(int i = constraints.length; i-- > 0; ) {
			constraints[i] = new NopConstraint(rowNames[i]);
		}
		return constraints;
	}


	/**
	 * Shows both the during and the by-end columns with verbose labels.
	 */
	public static GridTabulation makeSiteMonthly(ReportMaker maker, int numMonths, String dateKey) {

		return makeSiteMonthly(maker, numMonths, dateKey, true, true, true);
	}

	/**
	  * Note this actually counts patients in rows, one column for each month
	  */
	public static GridTabulation makeSiteMonthly(ReportMaker maker, int numMonths, String dateKey, boolean showDuring, boolean showEnd, boolean verbose) {

		// Fetches numMonths+1 month ends, so column pair i spans from cals[i], exclusive, to
		// cals[i+1], inclusive.
		Calendar[] cals = Utils.getMonthEnds(numMonths+1);

		List columns = new ArrayList();
		String endTag = verbose ? "by\nend\n" : "";
		for(int i = 0; i < numMonths; i++) {
			//before month start
			Constraint begin = new DateConstraint(dateKey, DateConstraint.AFTER_EXCLUSIVE, cals[i].getTime(), "after "+Utils.toString(cals[i].getTime()));
			//by this month end
			Constraint end = new DateConstraint(dateKey, DateConstraint.BEFORE_INCLUSIVE, cals[i+1].getTime(), endTag+Utils.getEngMonthString(cals[i+1]));

			Constraint during = new MultiConstraint(begin, end, "in\n"+Utils.getEngMonthString(cals[i+1]));

			// Columns interleave per month; with numMonths 2 and both flags set, the order is in
			// month 1, by end of month 1, in month 2, by end of month 2.
			if(showDuring) {
				columns.add(during);
			}
			if(showEnd) {
				columns.add(end);
			}
		}

		// Rows come from the sites found in maker.getRows().
		GridTabulation tab = makeSiteOverview(maker.getRows(), columns);
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		tab.setColPercent(false);
		return tab;
	}


	//some constraints done with dates other than end of months
	public static GridTabulation makeSiteMonthlyFromToday(ReportMaker maker, int numMonths, String dateKey) {

		// Date i is today minus (numMonths-1-i)*30 days; for numMonths 3 that gives today-60,
		// today-30 and today, which make two columns.
		Date[] dates = new Date[numMonths];
		for(int i = 0; i < numMonths; i++) {
			dates[i] = Utils.getToday();
			dates[i] = Utils.addDays(dates[i], (-(numMonths-(i+1))*30));
		}

		List columns = new ArrayList();
		for(int i = 0; i < numMonths-1; i++) {
			//before month start
			Constraint begin = new DateConstraint(dateKey, DateConstraint.AFTER_EXCLUSIVE, dates[i], "");
			//by this month end
			Constraint end = new DateConstraint(dateKey, DateConstraint.BEFORE_INCLUSIVE, dates[i+1], "");

			Constraint during = new MultiConstraint(begin, end, "after "+Utils.toString(dates[i])+" & by "+Utils.toString(dates[i+1]));

			columns.add(during);
		}

		GridTabulation tab = makeSiteOverview(maker.getRows(), columns);
		tab.setTallyRows(false);
		tab.setTallyCols(true);
		tab.setColPercent(false);
		return tab;
	}


	public static GridTabulation makeMonthTabulation(ReportMaker maker, int numMonths, Map monthMap, List monthKeys) {
		// Ends today and steps one month at a time.
		return makeMonthTabulation(maker, Utils.getToday(), numMonths, 1, monthMap, monthKeys);
	}

	public static GridTabulation makeMonthTabulation(ReportMaker maker, Date end, int numMonths, Map monthMap, List monthKeys) {
		return makeMonthTabulation(maker, end, numMonths, 1, monthMap, monthKeys);
	}

	public static GridTabulation makeMonthTabulation(ReportMaker maker, int numMonths, int monthInc, Map monthMap, List monthKeys) {
		return makeMonthTabulation(maker, Utils.getToday(), numMonths, monthInc, monthMap, monthKeys);
	}


	/**
	  * @return: a tabulation with numMonths rows, no constraints, and columns equal to values of monthKeys, labels monthMaps[monthKeys[i]]
	  * @param numMonths: the number of months to look back, starting at endMonth
	  * @param monthInc: the number of months to count
	  */
	public static GridTabulation makeMonthTabulation(ReportMaker maker, Date end, int numMonths, int monthInc, Map monthMap, List monthKeys) {
		// Rows are month ends and columns are monthKeys. Every cell is a DateCollector for its key
		// and row Calendar, built directly, so factories stay null.
		Calendar[] cals = Utils.getMonthEnds(end, numMonths, monthInc);

		Constraint[] constraints = getMonthRows(cals);

		//column names and collectors
		int numColumns = monthKeys.size();
		String[] colNames = new String[numColumns];
		Collector[][] collectors = new Collector[constraints.length][colNames.length];
		int index = 0;

		for(Iterator i = monthKeys.iterator(); i.hasNext(); ) {
			String monthKey = (String) i.next();
			// A key missing from monthMap gives a null column name.
			colNames[index] = (String) monthMap.get(monthKey);
			for(int j = constraints.length; j-- > 0; ) {
				collectors[j][index] = 
						new DateCollector(monthKey, maker.getAttributeName(monthKey), cals[j]);
			}
			index++;
		}

		return new GridTabulation(constraints, colNames, 
				collectors);
	}


	protected static Collector[] makeCollectors(Constraint constraint, 
			String dateKey, Integer typeBefore, Integer typeAfter, 
			Date[] dates) {

		// Each pair of adjacent dates forms one interval, so n dates give n-1 collectors and a
		// single date gives an empty array.
		int num = dates.length-1;
		Collector[] collectors = new Collector[num];
		for(int i = 0; i < num; i++) {

			List constraints = new ArrayList();
			constraints.add(constraint);
			// A null type leaves that side of the interval open; otherwise the first bound uses
			// dates[i] and the second dates[i+1].
			if(typeBefore != null) {
				constraints.add(new DateConstraint(dateKey, typeBefore.intValue(), dates[i], ""));
			}
			if(typeAfter != null) {
				constraints.add(new DateConstraint(dateKey, typeAfter.intValue(), dates[i+1], ""));
			}
			collectors[i] = new ConstraintCollector(new MultiConstraint(constraints, ""));
		}
		return collectors;
	}

	public static Constraint[] makeConstraints(Constraint constraint, 
			String dateKey, Integer typeBefore, Integer typeAfter, 
		Date[] dates) {
		return makeConstraints(constraint, dateKey, typeBefore, typeAfter, dates, null);
	}

	/**
	 * Same intervals as makeCollectors but returned as row constraints; names, when given, needs
	 * at least dates.length-1 entries.
	 */
	public static Constraint[] makeConstraints(Constraint constraint, 
			String dateKey, Integer typeBefore, Integer typeAfter, 
			Date[] dates, String[] names) {

		int num = dates.length-1;
		Constraint[] constraints = new Constraint[num];
		for(int i = 0; i < num; i++) {
			List multi = new ArrayList();
			multi.add(constraint);
			if(typeBefore != null) {
				multi.add(new DateConstraint(dateKey, typeBefore.intValue(), dates[i], ""));
			}
			if(typeAfter != null) {
				multi.add(new DateConstraint(dateKey, typeAfter.intValue(), dates[i+1], ""));
			}
			String name = (names == null) ? "" : (names[i]);

			constraints[i] = new MultiConstraint(multi, name);
		}
		return constraints;
	}

	/**
	 * Default number of months for the no-argument overload.
	 */
	public static int basicNumMonths = 6;	
	/**
	  * 2 columns: started TB treatment, started ARVs
	  */
	public static Tabulation makeBasicByMonth(ReportMaker maker) {
		return makeBasicByMonth(maker, Utils.getToday(), basicNumMonths);
	}

	public static Tabulation makeBasicByMonth(ReportMaker maker, Date end, int numMonths) {
		return makeBasicByMonth(maker, end, numMonths, 1);
	}

	/**
	 * The list order fixes the column order: TB start first, then ARV start. The map supplies the
	 * headings.
	 */
	public static Tabulation makeBasicByMonth(ReportMaker maker, Date end, int numMonths, int monthInc) {

		List list = new ArrayList();

		HashMap map = new HashMap();
		map.put(TB.FIRST_TB_REGIMEN_DATE, "Total started on TB treatment");
		map.put(Hiv.FIRST_ARV_DATE, "Total started on ARVs");

		list.add(TB.FIRST_TB_REGIMEN_DATE);
		list.add(Hiv.FIRST_ARV_DATE);

		Tabulation tab = makeMonthTabulation(maker, end, numMonths, monthInc, map, list);

		// Blank chart labels so any chart drawn from this table has no title or axis captions.
		tab.setTitle("");
		tab.setXAxis("");
		tab.setYAxis("");
		return tab;
	} 


	/**
	 * Single-column variant counting one date key per month end, labelled by label.
	 */
	public static GridTabulation makeBasicByMonth(ReportMaker maker, Date end, int numMonths, String key, String label) {

		List list = new ArrayList();

		HashMap map = new HashMap();
		map.put(key, label);

		list.add(key);

		GridTabulation tab = makeMonthTabulation(maker, end, numMonths, map, list);

		tab.setTitle("");
		tab.setXAxis("");
		tab.setYAxis("");
		return tab;
	}




}
