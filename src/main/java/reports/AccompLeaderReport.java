/*
 * Builds a flat report of patient rows that have an accompagnateur leader last name, and flags one
 * row for each site and leader pair. computeKeepers groups the maker's static rows by site plus
 * leader name and scores each row: 10 when the combined accompagnateur name has a value, plus 1
 * each for a village and a last time-of-visit value. It then orders each group by score and marks
 * the last row of the ordered list as the keeper. generateReport sets column labels and the leader
 * constraint before building the report and handing it to the superclass.
 */
package reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class AccompLeaderReport extends FlatReport {

    /**
     * Row-map key under which the chosen row of each group is marked YES.
     */
    private String KEEPER = "KEEPERSMEEPER";
    /**
     * Row-map key holding the score as a decimal string, the form Utils.numberStringSortMaps
     * orders by.
     */
    private String SCORE = "SCORE876";

    public AccompLeaderReport() {
	doCombineSites = false;
	
	historyKeys = new String[0];

	String[] myStaticKeys = {
	    General.SITE,
	    Hiv.ACCOMP_LEADER_LAST_NAME,
	    Hiv.ACCOMP_LEADER_FIRST_NAME,
	    Hiv.ACCOMP_LAST_NAME,
	    Hiv.ACCOMP_FIRST_NAME,
	    General.FIRST_NAME,
	    General.LAST_NAME,
	    General.ID,
	    General.USER_ID,
	    General.UMUDUGUDU,
	    Hiv.LAST_TOAV_VALUE,
	};
	staticKeys = myStaticKeys;
    }

    protected void computeKeepers(ReportMaker maker) {
	// The static rows are only read after the report is built.
	maker.makeReport();

	Map optionHash = new HashMap();
	Iterator i = maker.getStaticRows().iterator();
	while (i.hasNext()) {
	    Map m = (Map) i.next();
	    String site = (String) m.get(General.SITE);
	    String leader = m.get(Hiv.ACCOMP_LEADER_LAST_NAME) + ":" + m.get(Hiv.ACCOMP_LEADER_FIRST_NAME);
	    String accomp = m.get(Hiv.ACCOMP_LAST_NAME) + ":" + m.get(Hiv.ACCOMP_FIRST_NAME);
	    String patient = m.get(General.LAST_NAME) + ":" + m.get(General.FIRST_NAME);

	    String key = site + ": " + leader;
	    if (! Utils.hasValue(key))
		continue;

	    List optionList = (List) optionHash.get(key);
	    if (optionList == null) {
		optionList = new ArrayList();
		optionHash.put(key, optionList);
	    }

	    int score = 0;

	    if (Utils.hasValue(accomp))
		score += 10;

	    String spot = (String) m.get(General.UMUDUGUDU);
	    // A stored literal "null" text counts as no value, like an empty string.
	    if (Utils.hasValue(spot) && ! "null".equals(spot))
		score += 1;

	    String toav = (String) m.get(Hiv.LAST_TOAV_VALUE);
	    if (Utils.hasValue(toav) && ! "null".equals(toav))
		score += 1;

	    // Example: accompagnateur, village and visit all present give 10 + 1 + 1, stored as "12".
	    m.put(SCORE, "" + score);
	    optionList.add(m);
	}

	i = optionHash.keySet().iterator();
	while (i.hasNext()) {
	    String key = (String) i.next();

	    List optionList = (List) optionHash.get(key);
	    optionList = Utils.numberStringSortMaps(optionList, SCORE);

	    // Never empty, because a group's list is only created when a row is about to be added to
	    // it.
	    Map m = (Map) optionList.get(optionList.size() - 1);
	    m.put(KEEPER, General.YES);
	}
    }


    public String getName() { return "Accomp Leader Report"; }
    protected String getFiletag() { return "accleader"; }

    public String generateReport(ReportMaker maker, String directory) {

	maker.setAttributeName(Hiv.LAST_TOAV_VALUE,"Time of visit");
	maker.setAttributeName(Hiv.ACCOMP_LEADER_LAST_NAME,"Accomp. leader. Nom");
	maker.setAttributeName(Hiv.ACCOMP_LEADER_FIRST_NAME,"Accomp. leader. Prenom");
	maker.addStaticConstraint(new HasValueConstraint(Hiv.ACCOMP_LEADER_LAST_NAME, "has accomp leader"));
	maker.makeReport();
	return super.generateReport(maker, directory);
    }
}
