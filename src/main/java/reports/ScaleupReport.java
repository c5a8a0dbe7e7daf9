/*
 * Builds a PDF page that charts how many people are on treatment, from a start date to an end date
 * in steps of monthInc months. The constructor settles the end date and the step size, then writes
 * the title from them. addToPdf runs the report maker and builds a month-based tabulation sized
 * from the date span. It then switches the maker to the "long" report type, fetches the rows again
 * and draws the tabulation as an 800x350 image in the document. Exceptions raised while writing
 * are printed, not rethrown.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Image;
import java.util.Date;
import java.util.List;

import reports.keys.General;

class ScaleupReport extends PdfOption {
    private Date start;
    private Date end;
    private int monthInc = 1;
    private Tabulation basicMonth;

    public ScaleupReport(Date start, Date end, int monthInc) {
        this.start = start;
        // A null end means the period runs up to today.
        if (end == null) {
            this.end = Utils.getToday();
        } else {
            this.end = end;
        }
        // A step below one becomes one, so 0 or a negative value gives a monthly report rather
        // than a zero step.
        if (monthInc < 1) {monthInc = 1;}
        this.monthInc = monthInc;
        title = "Scaleup report: since " + Utils.toString(start);
        // Only 1, 3, 6 and 12 get a word; any other step, e.g. 2, reads ", every 2 months".
        if (monthInc == 1) {
            title += ", monthly";
        } else if (monthInc == 3) {
            title += ", quarterly";
        } else if (monthInc == 6) {
            title += ", semi-annually";
        } else if (monthInc == 12) {
            title += ", annually";
        } else {
            title += ", every " + monthInc + " months";
        }
    }


    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        maker.makeReport();
        int numRecords = maker.getRows().size();
        maker.makeReport();
        // The span counts from start to the first day of end's month, then adds two more months.
        int numMonthsInPeriod = Utils.numMonthsBetween(start, Utils.getFirstOfMonth(end)) + 2;
        basicMonth = GridTabulation.makeBasicByMonth(maker, end, numMonthsInPeriod, monthInc);
        // The report type is set before the last makeReport, so the rows passed to compute come
        // from the long run.
        maker.setParameter("report_type", "long");
        maker.makeReport();
        List rows = maker.getRows();
        
        try {
            addCentered(title, font18);
            addCentered("generated on "+Utils.getDateString(), font14);
            addCentered("", font12);

            addLeft("\n\n        Number of people on treatment", font14);
            basicMonth.compute(rows);
            int numNotEnrolled = maker.getRows().size() - maker.getNumWithValue(General.ENROLL_DATE); 
            
            java.awt.Image img = basicMonth.toImage(800, 350);
            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(img, null);
            document.add(image);            
        } catch(Exception e) {
            System.out.println("error writing long report: " + e);
            e.printStackTrace();
        }
    }
}
