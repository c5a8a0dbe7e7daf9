/*
 * Supplies Hiv.RESULT as the ARV result key used by ReportMaker.
 */
package reports;

import reports.keys.Hiv;

public class CellLifeReportMaker extends ReportMaker {
    protected String arvResultKey () {
	return Hiv.RESULT;
    }
}
