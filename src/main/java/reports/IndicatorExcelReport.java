/*
 * Provides a tally helper that buckets events of one type between consecutive boundary dates, and
 * writes the headerText rows into an "Indicators" sheet.
 */
package reports;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import reports.events.Event;
import reports.events.EventType;

public class IndicatorExcelReport extends ExcelReport {
    
    protected String[][] headerText = {
        {"test", "long long long long long"}, {"", "", "3rd column, 2nd row"}
    };
    protected int rowNum = 0;
    protected HSSFSheet sheet;
    
    /**
     * An event counts only if its date is at or after dates[0] and strictly before dates[last].
     * The search runs backward from the second-to-last boundary and stops at the first boundary
     * the date is not before, which puts e.getNum() into that slot and into the total slot. For
     * example, with boundaries d0, d1 and d2, an event between d1 and d2 adds to tally[1] and
     * tally[2].
     */
    protected int[] tally(ReportMaker maker, EventType type, Date[] dates) {
        int[] tally = new int[dates.length];
        List events = maker.getEvents();
        int last = dates.length - 1; // the last slot holds the total
        for (Iterator it = events.iterator(); it.hasNext(); ) {
            Event e = (Event)it.next();
            if (e.getType() == type) {
                Date d = e.getDate();
                if (d != null) {
                    if (d.before(dates[last]) && !d.before(dates[0])) {
                        for (int j = last; j-- >0; ) {
                            if (!d.before(dates[j])) {
                                tally[j] += e.getNum();
                                tally[last] += e.getNum();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return tally;
    }
    
    public void addToExcel(ReportMaker maker, HSSFWorkbook wb) {
        sheet = makeSheet(wb, "Indicators");
        for (int i = 0; i < headerText.length; i++) {
            // rowNum advances once per header row, so row i of headerText lands on sheet row i
            // when starting from zero.
            addTextRow(sheet, headerText[i], rowNum++);
        }
    }
    
    public String getFilename() { return "basicinds"; }
}
