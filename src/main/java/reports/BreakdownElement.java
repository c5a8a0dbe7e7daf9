/*
 * Holds the settings for one breakdown table over one key or a pair of keys: the title, the keys,
 * whether each key uses values, the widths, the tally and percentage options, and the head and
 * tail sort lists. A single key gets 50% table width with default column widths; a second key gets
 * 80% and no preset widths.
 */
package reports;

import java.util.List;

public class BreakdownElement {
    public String title;
    public String key1;
    public String key2;
    public boolean useValues1;
    public boolean useValues2;

    private Integer tableWidthPercentage = null;
    private float[] tableWidths = null;
    private boolean tallyRows = false;
    private boolean tallyCols = true;
    private boolean rowPercent = false;
    private boolean colPercent = true;
    private Integer rowSet = null;

    /**
     * Assigned to each element built without a second key and returned directly by getTableWidths,
     * so changing that array changes the widths of all such elements.
     */
    private static float[] defaultSingleWidths = new float[]{0.2f,0.1f};

    private String[] headerSort, tailSort;

    public BreakdownElement(String title, String key1, boolean useValues1,
                            String key2, boolean useValues2) {
        this.title = title;
        this.key1 = key1;
        this.key2 = key2;
        this.useValues1 = useValues1;
        this.useValues2 = useValues2;
        if (key2==null) {
            tableWidthPercentage = new Integer(50);
            tableWidths = defaultSingleWidths;
        } else {
            tableWidthPercentage = new Integer(80);
        }
    }

    public void setHeaderSort(String[] l) {
        headerSort = l;
    }

    public void setTailSort(String[] l) {
        tailSort = l;
    }

    public void setTallyRows(boolean v) {
        tallyRows = v;
    }

    public void setTallyCols(boolean v) {
        tallyCols = v;
    }

    public void setRowPercent(boolean v) {
        rowPercent = v;
        // Row and column percentages exclude each other: turning one on turns the other off, while
        // turning one off leaves the other as it is.
        if (v) colPercent = false;
    }

    public void setColPercent(boolean v) {
        colPercent = v;
        if (v) rowPercent = false;
    }

    public void setRowSet(Integer v) {
        rowSet = v;
    }

    public void setTableWidthPercentage(Integer v) {
        tableWidthPercentage = v;
    }

    public void setTableWidths(float[] a) {
        tableWidths = a;
    }

    public boolean getTallyRows() {
        return tallyRows;
    }

    public boolean getTallyCols() {
        return tallyCols;
    }

    public boolean getRowPercent() {
        return rowPercent;
    }

    public boolean getColPercent() {
        return colPercent;
    }

    public Integer getTableWidthPercentage() {
        return tableWidthPercentage;
    }

    public Integer getRowSet() {
        return rowSet;
    }

    public float[] getTableWidths() {
        return tableWidths;
    }

    public List simpleSort(List input) {
        // headerSort and tailSort stay null until their setters are called.
        return Utils.headTailSort(input, headerSort, tailSort);
    }
}
