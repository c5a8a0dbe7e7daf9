package reports;

import java.util.Date;
import java.util.Map;

import reports.keys.Hiv;

/**
 * for report maker.  used for adding a column which shows
 * summary of some other property.
 */
public class SummaryElement {
    private String obsKey;
    private String resultKey;
    private int column;
    private String label;
    private boolean isNumeric;
    private float width;

    public SummaryElement(String label, int column, String obsKey, String resultKey,
                          boolean isNumeric, float width) {
        this.label = label; this.column = column; this.obsKey = obsKey; this.resultKey = resultKey;
        this.isNumeric = isNumeric; this.width = width;
    }

    public boolean isNumeric() { return isNumeric; }
    /**
     * @return key of property being summarized by this element.
     */
    public String getKey() { return obsKey; }
    public float getWidth() { return width; }

    /**
     * if the row associated with the patient describes the key associated with this
     * element, returns a result holding the column, value and date; otherwise null.
     * rows without a value for Hiv.OBS_DATE are skipped.
     */
    public SummaryResult getResult(Map row) {
        // Matched against the observation type ignoring case. A row without that type never
        // matches.
        if (!(obsKey.equalsIgnoreCase((String) row.get(Hiv.OBS_TYPE)))) { return null; }
        String dateString = (String) row.get(Hiv.OBS_DATE);
        if (!Utils.hasValue(dateString)) { return null; }
        // Parsed with Utils.stringToDate. The value is checked only after the date.
        Date date = Utils.stringToDate(dateString);
        String value = (String) row.get(resultKey);
        if (value == null) { return null; }
        // The row field keeps its -1 default.
        SummaryResult result = new SummaryResult();
        result.column = column;
        result.value = value;
        result.date = date;
        return result;
    }

    public String getLabel() { return label; }
}
