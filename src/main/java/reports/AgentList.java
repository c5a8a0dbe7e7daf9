/*
 * Produces a PDF index of accompagnateurs, each listed with their patients' site abbreviation,
 * treatment group, names and TB or ARV markers, optionally limited to one site. When siteName is
 * null, addToPdf renders one section per output site by setting siteName in turn, with page breaks
 * between sections, and then resets it to null. makeAll writes one file per site plus one more for
 * null, which holds every site's section.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class AgentList extends ReverseIndexReport {
    
    public AgentList(String siteName) {
	super("Accompangateurs",Utils.toList(primary),
	      Utils.toList(reps),"Accompangateur", "Malade");

	this.siteName = siteName;
    }

    private static String[] primary =
	new String[] {Hiv.ACCOMP_LAST_NAME,
		      Hiv.ACCOMP_FIRST_NAME};

    private static String[] reps =
	new String[] {General.SITE_ABBR,
		      Hiv.TREATMENT_GROUP,
		      General.LAST_NAME,
		      General.FIRST_NAME};

    protected String siteName;

    protected void addSubtitle() {
	if (siteName != null)
	    addCentered(siteName,font18);
    }

    /**
     * An accompagnateur is kept when at least one of their matched patient rows has a SITE equal
     * to siteName; with no site set, nothing is filtered.
     */
    protected List sortAndFilter(Set set, Map comboHash) {
	List sorted = super.sortAndFilter(set,comboHash);
	if (siteName == null)
	    return sorted;

	List filtered = new ArrayList();
	Iterator i = sorted.iterator();
	while (i.hasNext()) {
	    String pKey = (String) i.next();
	    List matches = (List) comboHash.get(pKey);
	    boolean keep = false;
	    Iterator i2 = matches.iterator();
	    while (i2.hasNext()) {
		Map m = (Map) i2.next();
		if (siteName.equals(m.get(General.SITE))) {
		    keep = true;
		    break;
		}
	    }
	    if (keep)
		filtered.add(pKey);
	}
	return filtered;
    }

    /**
     * Each patient line is the reporter values followed by " TB" when a TB regimen value exists
     * and " ARV" when an ARV value exists; lines are joined by newlines with none after the last.
     */
    protected String getMatchesString(List matches) {
	String s = "";
	Iterator i = matches.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    s += Utils.concatValues(m,reporters);

	    boolean tb = Utils.hasValue((String) m.get(TB.LAST_TB_REGIMEN_VALUE));
	    boolean arv = Utils.hasValue((String) m.get(Hiv.LAST_ARV_VALUE));

	    if (tb)
		s += " TB";
	    if (arv)
		s += " ARV";
	    if (i.hasNext())
		s += "\n";
	}

	return s;
    }

    public String getName() { return "Agent List Report"; }
    /**
     * Example: siteName "X" gives "agentlist.X", and null gives "agentlist".
     */
    public String getFilename() { 
	String s = "agentlist";
	if (siteName != null)
	    s += "." + siteName;
	return s;
    }
    public void addToPdf(ReportMaker maker, PdfWriter writer) {
	if (siteName != null) {
	    super.addToPdf(maker,writer);
	    return;
	}

	maker.makeReport();    
	List siteNames = Utils.copyList(maker.getOutputSiteNames());
	Iterator i = siteNames.iterator();
	while (i.hasNext()) {
	    String site = (String) i.next();
	    // The field is changed so that the superclass rendering, filtering and subtitle all use
	    // this site.
	    siteName = site;
	    super.addToPdf(maker,writer);
	    if (i.hasNext()) {
		try {
		    document.newPage();
		}
		catch (Exception e) {
		    System.out.println("error writing " + getName());
		    e.printStackTrace();
		}
	    }
	}
	// Restores the all-sites mode so that a later call loops over the sites again.
	siteName = null;
    }

    public static void makeAll(ReportMaker maker, String directory) {
	maker.makeReport();    
	List siteNames = Utils.copyList(maker.getOutputSiteNames());
	// The null entry makes the all-sites file; it is added to a copy, not to the maker's list.
	siteNames.add(null);

	Iterator i = siteNames.iterator();
	while (i.hasNext()) {
	    PdfOption r = new AgentList((String) i.next());
	    r.toPdf(maker,directory);
	}
    }
}
