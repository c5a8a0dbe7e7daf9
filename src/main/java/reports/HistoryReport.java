/*
 * Builds a month-by-month patient history grid in PDF form, with one table per site and treatment
 * group, one row per patient and one column per month from the HIV program start through the
 * current month. addToPdf first runs the report, then precompute fills per-patient arrays indexed
 * by internal ID, and each addTable call reads those arrays back. Each cell shows a weight change
 * against baseline, a bracketed raw weight when there is no baseline, "v" for an encounter with no
 * weight, or "." for nothing. A "*" marks the month of the first ARV start.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/**
 * This generates a table with weights and visits across time.
 * It also notes the first ARV start date.
 */

public class HistoryReport extends SubsetReport {
    
    /**
     * Year and zero-based calendar month of the program start; all month indices are counted from
     * here.
     */
    private int startYear;
    private int startMonth;
    /**
     * The weights, visited and values arrays are indexed [internal ID][month index] and are filled
     * by precompute.
     */
    private Double[][] weights;
    private boolean[][] visited;
    private Double[] baseline;
    private String[][] values;
    
    public HistoryReport() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(ReportMaker.START_HIV_PROGRAM);
        startYear = cal.get(GregorianCalendar.YEAR);
        startMonth = cal.get(GregorianCalendar.MONTH);
    }
    public String getName() { return "History Report"; }
    public String getFilename() { return "history"; }
    public Rectangle getPageSize() { return PageSize.A4.rotate(); }
    
    /**
     * Counts months from the program start month to d's month; the day of month is ignored.
     * Example: start in month 9 of year Y and d in month 2 of year Y+1 gives (2-9)+12*1 = 5. Dates
     * before the start give negative values.
     */
    private int timePeriod(Date d) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(d);
        int total = 0;
        total += cal.get(GregorianCalendar.MONTH) - startMonth;
        total += 12 * (cal.get(GregorianCalendar.YEAR) - startYear);
        return total;
    }
    private String timePeriodName(int n) {
        // Index n maps back to a label by adding n months to the program start, so column t is
        // headed by the month that timePeriod maps to t.
        Date d = Utils.addMonths(ReportMaker.START_HIV_PROGRAM, n);
        return Utils.getMonthYearString(d);
    }
    private int numTimePeriods() {
        // The +1 includes the current month, so if today falls in the start month there is one
        // column.
        return timePeriod(Utils.getToday()) + 1;
    }
    
    /**
     * Internal IDs are used directly as array rows, so every ID in the rows must lie in 0 to
     * getNumInternalIds()-1.
     */
    private void precompute(ReportMaker maker) {
        int numPeople = maker.getNumInternalIds();
        int numMonths = numTimePeriods();
        baseline = new Double[numPeople];
        weights = new Double[numPeople][numMonths];
        visited = new boolean[numPeople][numMonths];
        values = new String[numPeople][numMonths];
        
        for (Iterator it = maker.getRows().iterator(); it.hasNext(); ) {
            Map m = (Map)it.next();
            Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                int id = ID.intValue();
                baseline[id] = Utils.stringToDouble((String)m.get(Hiv.BASELINE_WEIGHT_VALUE));
            }
        }
        // Dynamic rows are observations. Those with a missing or unparsable date, or a month
        // outside 0 to numMonths-1, are dropped.
        for (Iterator it = maker.getDynamicRows().iterator(); it.hasNext(); ) {
            Map m = (Map)it.next();
            Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null) {
                int id = ID.intValue();
                String type = (String)m.get(Hiv.OBS_TYPE);
                String dateString = (String)m.get(Hiv.OBS_DATE);
                if (Utils.hasValue(dateString)) {
                    Date date = Utils.stringToDate(dateString);
                    if (date != null) {
                        int index = timePeriod(date);
                        if ((index >= 0) && (index < numMonths)) {
                            if (Hiv.WEIGHT.equals(type)) {
                                // If several weights fall in the same month, the one iterated last
                                // overwrites the earlier ones.
                                weights[id][index] = Utils.stringToDouble((String)m.get(Hiv.RESULT));
                            }
                            if (("encounter".equals(type))) {
                                visited[id][index] = true;
                            }
                        }
                    }
                }
            }
        }
        for (int i = values.length; i-- > 0; ) {
            for (int j = values[i].length; j-- > 0; ) {
                // A weight takes priority over a visit mark. The "+" prefix is added only for a
                // strictly positive difference, so a weight of 65 against a baseline of 60 gives
                // "+5", while 55 against 60 keeps its own minus sign from the number.
                if (weights[i][j] != null) {
                    if (baseline[i] != null) {
                        double diff = weights[i][j].doubleValue() - baseline[i].doubleValue();
                        if (diff > 0) {
                            values[i][j] = "+" + Utils.doubleToString(diff, 0);
                        } else {
                            values[i][j] = Utils.doubleToString(diff, 0);
                        }
                    } else {
                        values[i][j] = "[" + weights[i][j] +"]";
                    }
                } else if (visited[i][j]) {
                    values[i][j] = "v";
                } else {
                    values[i][j] = ".";
                }
            }
        }
    }
    
    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        // The order matters: the report must be built before precompute reads its rows, and
        // addTable relies on the arrays precompute creates.
        maker.makeReport();
        precompute(maker);
        // Groups are the distinct TREATMENT_GROUP values, sorted by numberStringSort; one table is
        // attempted per site and group pair.
        List groups = Utils.numberStringSort(Utils.uniqueValues(maker.getRows(), Hiv.TREATMENT_GROUP));
        Utils.enumerateList(groups);
        List siteNames = maker.getOutputSiteNames();
        
        try {
            // add overall title
            addLeft("History report\n\n", font18);
                        
            // Add contents
            for (Iterator currSite = siteNames.iterator(); currSite.hasNext(); ) {
                String siteName = (String)currSite.next();
                // for each grouping as desired
                for (Iterator groupIter = groups.iterator(); groupIter.hasNext(); ) {
                    String agroup = (String)groupIter.next();
                    addTable(maker, siteName, agroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void addTable(ReportMaker maker, String siteName, String group) {
        try {
            int numTimes = numTimePeriods();
            // The first four columns hold patient identity, baseline weight, ARV and exit status,
            // and they are wider than the month columns, which get width 1 each.
            int numCols = numTimes + 4;
            PdfPTable table = new PdfPTable(numCols);
            float[] widths = new float[numCols];
            for (int i = widths.length; i-- > 0; ) widths[i] = 1;
            widths[0] = 2.5f;
            widths[1] = 2.5f;
            widths[2] = 2.5f;
            widths[3] = 2.0f;
            table.setWidths(widths);
            table.setWidthPercentage(100f);
            
            // construct the header
            table.addCell("");
            table.addCell(new Paragraph("Baseline weight", bold9));
            table.addCell(new Paragraph("ARV", bold9));
            table.addCell(new Paragraph("Exit Status", bold9));
            for (int t = 0; t < numTimes; t++) {
                table.addCell(new Paragraph(timePeriodName(t), bold9));
            }
            
            // Now the data rows
            int count = 0;
            for (Iterator it = maker.getRows().iterator(); it.hasNext(); ) {
                Map m = (Map)it.next();
                // Only rows whose site and treatment group both match are listed, and a row
                // without a parsable internal ID adds no cells.
                if (siteName.equals(m.get(General.SITE)) && 
                    group.equals(m.get(Hiv.TREATMENT_GROUP))) {
                    Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
                    if (ID != null) {
                        int id = ID.intValue();
                        count += 1;
                        table.addCell(new Paragraph(Utils.identify(m) + "\n" + m.get(General.USER_ID), font9));
                        table.addCell(new Paragraph(m.get(Hiv.BASELINE_WEIGHT_VALUE) + "\n@" + m.get(Hiv.BASELINE_WEIGHT_DATE), font9));
                        table.addCell(new Paragraph(m.get(Hiv.LAST_ARV_VALUE) + "\n" + m.get(Hiv.FIRST_ARV_DATE), font9));
                        String s = (String)m.get(Hiv.TREATMENT_STATUS);
                        // The treatment status is shown only when it is one of the maker's exit
                        // statuses, otherwise the cell is blank.
                        String status = Utils.contains(maker.getExitStatuses(), s) ? s : "";
                        table.addCell(new Paragraph(status, font9));
                        Date startArv = Utils.stringToDate((String)m.get(Hiv.FIRST_ARV_DATE));
                        // A missing ARV date gives -1, and an ARV start before the program gives a
                        // negative index; neither matches any column j, so no "*" appears.
                        int startArvNum = startArv == null ? -1 : timePeriod(startArv);
                        for (int j = 0; j < values[id].length; j++) {
                            String extra = startArvNum == j ? "*" : "";
                            table.addCell(new Paragraph(values[id][j] + extra, font9));
                        }
                    }
                }
            }
            // Tables with no matching patients are skipped entirely, so no heading or blank page
            // is produced for empty site and group pairs.
            if (count > 0) {
                addCentered(siteName + " " + group + "\n\n", font14);
                document.add(table);
                document.newPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
