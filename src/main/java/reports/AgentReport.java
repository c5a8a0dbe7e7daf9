/*
 * Lists patients grouped by accompagnateur in a landscape PDF, showing site, group, ID, names,
 * last CD4, ARV, TB regimen and status. createGroupings builds one constraint for each distinct
 * accompagnateur last and first name pair in the maker's rows and stores a display label for it.
 * groupToLabel looks that label up later.
 */
package reports;

import com.lowagie.text.Rectangle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class AgentReport extends SubsetReport {

    /**
     * Pairs of a column key and a number string, which Utils.makeColumns reads.
     */
    private String[] mycolumns =
	new String[] {
	    General.SITE, "1",
	    Hiv.TREATMENT_GROUP, "1",
	    General.USER_ID, "1",
	    General.LAST_NAME, "2",
	    General.FIRST_NAME, "2",
	    Hiv.LAST_CD4COUNT_VALUE, "1",
	    Hiv.LAST_ARV_VALUE, "3",
	    TB.LAST_TB_REGIMEN_VALUE, "2",
	    Hiv.TREATMENT_STATUS, "1",
	};

    private HashMap labels;

    public AgentReport() {
	super("Accompangateur Report","");
	columns=Utils.makeColumns(mycolumns);
	minimalOverview = true;
	sepByGroups = false;
	addToc = false;
	addPageBreaks = false;
	labels = new HashMap();
    }

    protected String groupToLabel(Constraint group) {
	// Returns null for any constraint that createGroupings did not register.
	return (String) labels.get(group);
    }

    protected void createGroupings(ReportMaker maker) {
        groupingLinks=null;
        // Cleared first so that repeated calls do not pile up duplicate groups.
        groupings.clear();

	List rows = maker.getRows();
	List agents = Utils.uniqueCombos(rows, Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME);

	Iterator i = agents.iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    String afn = (String) m.get(Hiv.ACCOMP_FIRST_NAME);
	    String aln = (String) m.get(Hiv.ACCOMP_LAST_NAME);
	    Constraint c = new MultiConstraint(new ValueConstraint(Hiv.ACCOMP_LAST_NAME,aln,""),
					       new ValueConstraint(Hiv.ACCOMP_FIRST_NAME,afn,""),
					       "Accompangataeur: " + aln + " " + afn
					       );
            labels.put(c,Utils.getAgentLabel(m));
            groupings.add(c);
	}

    }

    /**
     * Defines a page size
     */
    public Rectangle getPageSize() {
	// rotate swaps the sides, so the page is 865 wide by 595 high, that is, landscape.
	Rectangle pageSize=new Rectangle(595,865);
	return pageSize.rotate();
    }

    public String getName() { return "Agent Report"; }
    public String getFilename() { return "agent"; }
}
