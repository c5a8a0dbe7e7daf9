/*
 * Builds a table counting report rows per date interval and per subgroup. makeGrid runs the
 * ReportMaker, keeps the dynamic rows that meet the main constraint, looks up each row's info map
 * by its ID, and tallies the row under every subgroup whose constraint that info meets, in the
 * interval where its observation date falls. The result is a string grid with interval labels
 * across the top and subgroup labels down the side.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

class careARTGridMaker implements GridMaker {
    private Map id2info;
    private Constraint constraint;
    private List subs;
    private Date[] dates;
    private String title;

    public careARTGridMaker(Map id2info, 
                            Constraint constraint, 
                            List subs, 
                            Date[] dates, 
                            String title) {
        this.id2info = id2info;
        this.constraint = constraint;
        this.subs = subs;
        this.dates = dates;
        this.title = title;
    }

    public String[][] makeGrid(ReportMaker maker) {
        maker.makeReport();
        List dynamic = maker.getDynamicRows();
        int height = subs.size() + 1;
        int width = dates.length - 1;
        // counts is indexed [interval][subgroup]: with 4 dates and 2 subgroups it is 3 by 3, slot
        // 0 being the entry added below.
        int[][] counts = new int[width][height];
        List subsPlus = Utils.copyList(subs);
        // Slot 0 holds a NopConstraint named after the main constraint, placed ahead of the
        // subgroups; its label is later replaced by title.
        subsPlus.add(0, new NopConstraint(constraint.getName()));
        Iterator i = dynamic.iterator();
        while (i.hasNext()) {
            Map m = (Map) i.next();
            if (constraint.satisfies(m)) {
                Date date = Utils.stringToDate((String) m.get(Hiv.OBS_DATE));
                // Rows whose date did not parse are not counted.
                if (date != null) {
                    int pos = 0;
                    Map info = (Map) id2info.get((String) m.get(General.ID));
                    Iterator j = subsPlus.iterator();
                    while (j.hasNext()) {
                        Constraint c = (Constraint) j.next();
                        if (c.satisfies(info)) {
                            for (int k = 0; k < dates.length-1; ++k) {
                                // Intervals are half-open: a date equal to dates[k+1] counts in
                                // the next interval, and dates before dates[0] or on or after the
                                // last date are not counted.
                                if (!date.before(dates[k]) && date.before(dates[k+1])) {
                                    counts[k][pos] += 1;
                                }
                            }
                        }
                        // pos advances for every subgroup, matched or not, so it stays aligned
                        // with the second index of counts.
                        pos += 1;
                    }
                }
            }
        }
        // The grid is [column][row], one larger each way for the label row and column.
        String[][] output = new String[width+1][height+1];
        output[0][0] = "";
        for (int i1 = 0; i1 < width; ++i1) {
            output[i1+1][0] = PepfarTables.getMonths(dates[i1], 
                                                     dates[i1+1], 
                                                     true);
        }
        int ht = 0;
        Iterator j = subsPlus.iterator();
        while (j.hasNext()) {
            Constraint c = (Constraint) j.next();
            if (ht == 0) {
                output[0][ht+1] = title;
            } else {
                output[0][ht+1] = c.getName();
            }
            for (int i1 = 0; i1 < width; ++i1) {
                output[i1+1][ht+1] = "" + counts[i1][ht];
            }
            ht += 1;
        }
        return output;
    }
}
