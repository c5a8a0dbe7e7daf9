/*
 * Contract for producing a text string from a ReportMaker.
 */
package reports;

public interface TextMaker{
    public String makeText(ReportMaker maker);
}
