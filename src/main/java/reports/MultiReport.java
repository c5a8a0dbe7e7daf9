/*
 * Writes the main reports of several report makers into one PDF document, in list order. Each
 * report draws into the document this object holds. A failing report is logged and skipped, so the
 * rest still print.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**  Combines the main reports of several makers into one document. */
public class MultiReport extends PdfOption {
    private Rectangle pageSize = PageSize.A4;
    private List makers;
    private String name;
    private String filename;
    private boolean insertPageBreaks = true;

    public MultiReport(String name, String filename, List makers) {
        this.name = name;
        this.filename = filename;
        this.makers = makers;
    }

    public MultiReport(String name, String filename,
                       ReportMaker maker1, ReportMaker maker2) {
        // Chains with a null list only to set the name and filename; the list is replaced right
        // after.
        this(name, filename, (List) null);
        makers = new ArrayList();
        makers.add(maker1);
        makers.add(maker2);
    }

    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public void setPageSize(Rectangle pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageBreaks(boolean pageBreaks) {
        insertPageBreaks = pageBreaks;
    }

    public Rectangle getPageSize() {
        return pageSize;
    }

    /**
     * The maker argument is ignored, and each listed maker is paired with its own main report. The
     * cast to PdfOption sits outside the try, so a main report of another type stops the loop with
     * an exception.
     */
    public void addToPdf(ReportMaker m, PdfWriter writer) {
        for (Iterator i = makers.iterator(); i.hasNext(); ) {
            final ReportMaker maker = (ReportMaker) i.next();
            PdfOption report = (PdfOption) maker.getMainReport();
            try {
                // Points the sub-report at this document before it writes, so all content lands in
                // one file.
                report.document = document;
                report.addToPdf(maker, writer);

                // The hasNext check puts breaks only between reports, never after the last one.
                if (insertPageBreaks && i.hasNext()) {
                    document.newPage();
                }
            }
            catch (Exception e) {
                System.out.println("error in MultiReport on "
                                   + report.getName() + " : " + e);
                e.printStackTrace();
            }
        }
    }

}
