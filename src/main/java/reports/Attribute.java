/*
 * Describes one report attribute: how its value is selected given a table alias, parsed from a
 * string, mapped to and from integer indices within ranges, and numbered among attributes.
 */
package reports;

import java.util.ArrayList;

public interface Attribute {
    public String getName();
    public String getTable();
    public String getSelect(String tableAlias);
    public String getSelectPreprocess();
    public String getSelectPostprocess();
    public String getVarname();
    public Object stringToValue(String s);

    public void computeIndices();
    public int valueToIndex(Object value);
    public Object indexToValue(int index);
    public int getMaxIndex();
    public void setRanges(ArrayList ranges);

    public void setAttributeNum(int num);
    public int getAttributeNum();
}
