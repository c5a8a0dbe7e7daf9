/*
 * Evaluates a group of indicators as one yes/no indicator, where getCount returns 1 or 0 by
 * joining the member counts with AND or OR. The constructors store the members, set the name and
 * mode, then call reset. reset gathers the members' concepts once into a shared list, which
 * getConcepts hands out.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiIndicator implements Indicator {
    public static int AND = 3;
    public static int OR = 4;

    private List indicators;
    private List concepts = new ArrayList();
    private List doc;
    private String name;
    /**
     * The three- and four-member constructors never assign this, so they always use AND.
     */
    private int type = AND;

    /**
     * Gathers each member's concepts through Utils.addToIf. It runs only in the constructors, so
     * later changes to the member list leave concepts unchanged.
     */
    private void reset() {
        concepts.clear();
        for (Iterator i = indicators.iterator(); i.hasNext(); ) {
            Indicator indicator = (Indicator) i.next();
            Utils.addToIf(concepts, indicator.getConcepts());
        }
    }

    public MultiIndicator(List indicators, String name, int type) {
        this.indicators = indicators;
        this.name = name;
        this.type = type;
        reset();
    }

    public MultiIndicator(Indicator c1, Indicator c2, String name) {
        this(c1, c2, name, AND);
    }

    public MultiIndicator(List indicators, String name) {
        this(indicators, name, AND);
    }

    public MultiIndicator(Indicator c1, Indicator c2, String name, int type) {
        indicators = new ArrayList();
        indicators.add(c1);
        indicators.add(c2);
        this.name = name;
        this.type = type;
        reset();
    }

    public MultiIndicator(Indicator c1, Indicator c2, Indicator c3, String name) {
        indicators = new ArrayList();
        indicators.add(c1);
        indicators.add(c2);
        indicators.add(c3);
        this.name = name;
        reset();
    }

    public MultiIndicator(Indicator c1, Indicator c2, Indicator c3, Indicator c4, String name) {
        indicators = new ArrayList();
        indicators.add(c1);
        indicators.add(c2);
        indicators.add(c3);
        indicators.add(c4);
        this.name = name;
        reset();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDoc(List doc) {
        this.doc = doc;
    }

    public List getDoc() {
        return doc;
    }

    /**
     * Returns at the first deciding member, so later members are not asked: with counts 2 then 0,
     * AND returns 0 and OR returns 1. An empty list gives 1 for AND and 0 for OR. A negative count
     * passes AND but fails OR.
     */
    public int getCount(TimePeriod period, Map m) {
        if (type == AND) {
            for (Iterator i = indicators.iterator(); i.hasNext(); ) {
                Indicator c = (Indicator) i.next();
                if (c.getCount(period, m) == 0)
                    return 0;
            }
            return 1;
        }
        else if (type == OR) {
            for (Iterator i = indicators.iterator(); i.hasNext(); ) {
                Indicator c = (Indicator) i.next();
                if (c.getCount(period, m) >= 1)
                    return 1;
            }
            return 0;
        }
        else {
            Utils.error("Unknown type for MultiIndicator: " + type);
            return 0;
        }
    }

    public List getConcepts() {
        return concepts;
    }
}
