/*
 * Declares a single callback that builds a two-dimensional string grid from a report maker.
 */
package reports;

public interface GridMaker {
	public String[][] makeGrid(ReportMaker maker);
}
