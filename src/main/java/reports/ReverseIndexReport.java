/*
 * Builds a PDF table that groups report rows by the combined values of the primary keys. addToPdf
 * runs the ReportMaker and passes its rows to Utils.makeComboHash. It sorts the resulting keys
 * through sortAndFilter and writes one table row per key. Each table row shows the primary values
 * taken from the first matching row, every match rendered through the reporter keys on its own
 * line, and an empty comment cell. setConstraints and addSubtitle are empty hooks that addToPdf
 * calls, and createGroupings fills groupings and groupingLinks with one site constraint per output
 * site name.
 */
package reports;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reports.keys.General;

/**
 * pdf report listing, for each primary value, the rows that match it
 */

public class ReverseIndexReport extends PdfOption  {

    /**
     * Static, so every instance shares one counter; toPdf writes it through this, which still sets
     * the shared field and resets it to 1 for all instances before each render.
     */
    public static int pageCount = 0;
    protected String title;
    protected boolean minimalOverview = false;
    List groupings = new ArrayList();
    /**
     * Stays null until createGroupings runs; afterwards it holds one single-element list per entry
     * in groupings, in the same order.
     */
    List groupingLinks = null;

    protected void setConstraints(ReportMaker maker) {
    }
    protected static boolean doFooter = false;

    public ReverseIndexReport(String title,List primaryKeys,List reporters,
			      String primaryLabel,String matchLabel) {
	this.title = title;
	this.reporters = reporters;
	this.primaryKeys = primaryKeys;
	this.primaryLabel = primaryLabel;
	this.matchLabel = matchLabel;
    }
    protected void addSubtitle() {
    }
    protected void createGroupings(ReportMaker maker) {
	// groupingLinks is replaced and groupings cleared, so repeated calls rebuild both lists
	// instead of adding the sites again.
	groupingLinks = new ArrayList();
	groupings.clear();
	List siteNames = maker.getOutputSiteNames();
	for(Iterator i = siteNames.iterator();i.hasNext();) {

	    String siteName = (String ) i.next();

	    Constraint c = new ValueConstraint(General.SITE,siteName,
					       siteName);
	    groupings.add(c);
	    groupingLinks.add(Utils.makeList(c));
	}
    }
    public String toPdf(ReportMaker maker,String directory) {
	this.pageCount = 1;
	return super.toPdf(maker,directory);
    }
    protected String groupToLabel(Constraint group) {
	return group.getName();
    }
    protected String getPrimaryString(Map m) {
	return Utils.concatValues(m,primaryKeys);
    }
    /**
     * Joins the reporter values of each match with newlines and adds none after the last, so two
     * matches give "a\nb" and an empty list gives "".
     */
    protected String getMatchesString(List matches) {
	String s ="";
	for(Iterator i = matches.iterator();i.hasNext();) {
	    s+=Utils.concatValues((Map ) i.next(),reporters);
	    if (i.hasNext()) {s+="\n";}

	}
	return s;
    }
    /**
     * Copies the set into a list and sorts it with Utils.sortList; comboHash is not read here, so
     * no key is dropped.
     */
    protected List sortAndFilter(Set set,Map comboHash) {
	List list = new ArrayList();
	for(Iterator i=set.iterator();i.hasNext();) {
	  list.add(i.next());
	}
	return Utils.sortList(list);
    }

    protected List primaryKeys;
    protected List reporters;
    protected String primaryLabel;
    protected String matchLabel;

    public void addToPdf(ReportMaker maker,PdfWriter writer) {
	maker.setParameter("report_type","foos");
	maker.makeReport();
	try {
	    writer.setPageEvent(new RevEndPage());
		//first page
	    addCentered(maker.getProgramName(), font18);
	    addCentered(title+" "+Utils.getDateString(), font18);
	    addSubtitle();
	    addCentered("\n",font8);

	    // The second makeReport call follows setConstraints so that any constraints the hook sets
	    // apply to the rows read next.
	    setConstraints(maker);
	    maker.makeReport();
	    List rows = maker.getRows();
	    Map comboHash = Utils.makeComboHash(primaryKeys,rows,false);

	    int numCols = 3;
	    PdfPTable table = new PdfPTable(numCols);
	    // The header row of upper-cased labels and COMMENT is repeated at the top of each page the
	    // table spans.
	    table.setHeaderRows(1);
	    table.setWidthPercentage(100f);
	    // Relative widths out of 8.5 units, so the match column gets 4/8.5, about 47% of the page
	    // width.
	    table.setWidths(new float[]{3,4,1.5f});
	    table.addCell(new Paragraph(primaryLabel.toUpperCase(),bold));
	    table.addCell(new Paragraph(matchLabel.toUpperCase(),bold));
	    table.addCell(new Paragraph("COMMENT",bold));

	    List combos = sortAndFilter(comboHash.keySet(),comboHash);

            for(Iterator i = combos.iterator();i.hasNext();) {
                // Keys are cast to String and values to List of row maps; each list needs at least
                // one row, or get(0) throws and the whole table is lost.
                String key = (String ) i.next();


                List matches = (List ) comboHash.get(key);
                table.addCell(getPrimaryString((Map )matches.get(0)));
                table.addCell(getMatchesString(matches));
		table.addCell(" ");
	    }
	    document.add(table);
        }
	catch (Exception e) {
	    // Any failure, including one from document.add, is only printed; the method returns
	    // normally with the table missing.
	    System.out.println("error writing "+getName());
	    e.printStackTrace();
	}
    }

    public String getName() {
        return "ReverseIndex Report";
    }

}
