/*
 * Holds one report attribute parsed from a "table.name" definition and maps its raw values to
 * integer indices and back. In text mode, stringToValue records each distinct string in first-seen
 * order. After setRanges, numeric mode floors the number and buckets it by the first DoubleRange
 * that contains it. computeIndices must run after all values are seen and before indexToValue,
 * since it copies the active list into valuesArray in the same order that valueToIndex counts.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseAttribute implements Attribute {
    protected String name;
    protected String table;
    protected ArrayList ranges;
    protected ArrayList values = new ArrayList();
    protected boolean isNumeric = false;
    protected int attributeNum; // a "in-group" index, to differentiate between
    // attributes within a group of the same name
    protected Object[] valuesArray;

    public BaseAttribute(String def) {
        // Splits at the first dot, so "a.b.c" gives table "a" and name "b.c"; a definition without
        // a dot makes substring(0, -1) throw.
        int dot = def.indexOf('.');
        table = def.substring(0, dot);
        name = def.substring(dot + 1, def.length());
    }

    public void setAttributeNum(int num) {
        attributeNum = num;
    }

    public int getAttributeNum() {
        return attributeNum;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public String getVarname() {
        // This is the same alias that getSelect gives the column.
        return name + "_" + attributeNum;
    }

    /** e.g. table = "encounter", name = "loc", would produce:
     encounter.loc as loc_7 if same attribute number was 7.
     */
    public String getSelect(String tableName) {
        return tableName + "." + name + " as " + name + "_" + attributeNum;
    }

    public String getSelectPreprocess() {
        return null;
    }

    public String getSelectPostprocess() {
        return null;
    }

    public Object stringToValue(String string) {
        if (!isNumeric) {
            if (!values.contains(string)) {
                values.add(string);
            }
            return string;
        } else {
            // Floors rather than truncates: "3.7" gives 3, and "-1.2" gives -2.
            int v = (int) Math.floor(Double.valueOf(string).doubleValue());
            return new Integer(v);
        }
    }

    public Object indexToValue(int index) {
        if (index >= 0 && index < valuesArray.length) {
            return valuesArray[index];
        }
        // Out-of-range indices, including the -1 that valueToIndex returns for an unknown value,
        // map to the empty string.
        return "";
    }

    protected void computeValuesArray(List values) {
        valuesArray = new Object[values.size()];
        int pos = 0;
        for (Iterator i = values.iterator(); i.hasNext(); ) {
            valuesArray[pos++] = i.next();
        }
    }

    public void computeIndices() {
        computeValuesArray(isNumeric ? ranges : values);
    }

    public int getMaxIndex() {
        if (!isNumeric) {
            // Returns a count, so valid indices run from 0 to this value minus one.
            return values.size();
        } else {
            return ranges.size();
        }
    }

    public int valueToIndex(Object value) {
        if (!isNumeric) {
            String s = (String) value;
            if (s == null) {
                return -1;
            }
            int pos = 0;
            for (Iterator i = values.iterator(); i.hasNext(); pos++) {
                if (s.equals((String) i.next())) {
                    return pos;
                }
            }
            return -1;
        } else {
            int pos = 0;
            // Numeric mode expects an Integer, as produced by stringToValue; any other type fails
            // the cast.
            double d = ((Integer) value).intValue();
            for (Iterator i = ranges.iterator(); i.hasNext(); pos++) {
                if (((DoubleRange) i.next()).inRange(d)) {
                    return pos;
                }
            }
            return -1;
        }
    }

    public void setRanges(ArrayList ranges) {
        this.ranges = ranges;
        isNumeric = true;
    }
}
