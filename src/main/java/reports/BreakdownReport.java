/*
 * Writes a common-values PDF. For each column tag the maker reports, it counts how often each
 * value appears across all rows and lists the values that pass a percentage cutoff. The counts go
 * through Counter.sortAndThreshold and are laid out as numPerRow value/count pairs per table line,
 * followed by a TOTAL pair and blank padding. The threshold passed to addToPdf sets both the
 * cutoff and the subtitle; the two-argument overload uses DEFAULT_THRESHOLD.
 */
package reports;

import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BreakdownReport extends PdfOption {
    public static double DEFAULT_THRESHOLD = 2.0;

    public String getName() {
        return "Breakdown Report";
    }

    public String getFilename() {
        return "breakdown";
    }

    public int numPerRow = 3;    // number of breakdown elements per line
    public int numPerPage = 2;   // lines per page
    private double threshold;

    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        addToPdf(maker, writer, DEFAULT_THRESHOLD);
    }

    public void addToPdf(ReportMaker maker, PdfWriter writer, double threshold) {
        this.threshold = threshold;
        // Each table line holds numPerRow pairs of a wide value cell and a narrow count cell, so 3
        // pairs give 6 columns in 0.2 to 0.05 proportion.
        float[] widths = new float[numPerRow * 2];
        List headings = new ArrayList();
        int index = 0;
        for (int i = 0; i < numPerRow; i++) {
            headings.add("VALUE");
            widths[index++] = 0.2f;  // bigger
            headings.add("total(%)");
            widths[index++] = 0.05f;  // smaller
        }
        maker.makeReport();

        try {
            addCentered("Common values report\n\n", font18);
            if (threshold > 0) {
            addCentered("For each field, all values that occur at least " +
                    threshold + "% of the time are shown", font14);
            }

            List tags = maker.getColumns();  // how attributes are tagged in rows
            List rows = maker.getRows();
            // The cutoff is a row count truncated toward zero: 250 rows at 2.0% give 5. A
            // threshold of zero or less prints no subtitle and gives a cutoff of 0 or below.
            int cutoff = (int) (rows.size() * (threshold / 100.));

            for (Iterator i = tags.iterator(); i.hasNext();) {
                String tag = (String) i.next();
                HashMap map = new HashMap();  // maps from values to Counter objects
                List counterList = new ArrayList();
                for (Iterator j = rows.iterator();j.hasNext();) {
	                Map m = (Map) j.next();
	                Object v = m.get(tag);
	                // Rows without the tag are grouped under a null key. The first occurrence of a
	                // value creates its Counter and later ones increment it, while counterList
	                // keeps first-seen order.
	                Counter c = (Counter) map.get(v);
	                if (c == null) {
	                	c = new Counter((String) v);
	                	map.put(v, c);
	                	counterList.add(c);
	                } else {
	                    c.increment();
	                }
                }

                Counter[] counters = Counter.sortAndThreshold(counterList, cutoff);
                PdfPTable table = new PdfPTable(widths.length);
                // The heading row is repeated at the top of each page the table spans.
                table.setHeaderRows(1);
                table.setWidthPercentage(100);
                table.setWidths(widths);

                for (Iterator j = headings.iterator(); j.hasNext();) {
	                table.addCell(new Paragraph((String) j.next(), bold));
                }

	            for (int j = 0; j < counters.length; j++) {
	                table.addCell(new Paragraph(counters[j].name));
                    String p = "" + counters[j].counter + "(" +
		                    Utils.doubleToString(100.0 * counters[j].counter / rows.size(), 1) + "%)";
                    table.addCell(new Paragraph(p));
	            }
                table.addCell("TOTAL");
                table.addCell("" + rows.size());

                // pad the last line, counting the TOTAL pair
                int j = (numPerRow - (counters.length + 1) % numPerRow) % numPerRow;
                // need to fill out table
                while (j-- > 0) {
                    // With numPerRow 3 and 4 counters, the TOTAL makes 5 pairs, so one blank pair
                    // fills the line; with 5 counters, no padding is added.
                    table.addCell("");
                    table.addCell("");
                }
                addCentered(maker.getAttributeName(tag) + "\n\n", font14);
                document.add(table);
                addCentered("\n\n", font14);
            }
        } catch (Exception e) {
            System.out.println("error writing breakdown report: " + e);
            e.printStackTrace();
        }
    }
}
