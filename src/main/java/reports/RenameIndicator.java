/*
 * Wraps an indicator: counts and concepts come from it, while the name, and the doc once set, are
 * held here.
 */
package reports;

import java.util.List;
import java.util.Map;

/** An indicator under another name. */
public class RenameIndicator implements Indicator {
    private Indicator indicator;
    private String name;
    private List doc = null;
    /**
     * Records that setDoc was called, so that setting the doc to null still hides the wrapped
     * indicator's doc.
     */
    private boolean docSet = false;

    public RenameIndicator(Indicator indicator, String name) {
        this.indicator = indicator;
        this.name = name;
    }

    public int getCount(TimePeriod period, Map m) {
        return indicator.getCount(period, m);
    }

    public List getConcepts() {
        return indicator.getConcepts();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDoc(List doc) {
        this.doc = doc;
        docSet = true;
    }

    public List getDoc() {
        return docSet ? doc : indicator.getDoc();
    }
}
