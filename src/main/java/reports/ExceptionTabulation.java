/*
 * Counts exceptions in a grid with one row per site constraint and one column per exception type,
 * headed by type abbreviation; makeSimple builds the site rows and compute fills the counts.
 */
package reports;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.exceptions.EmrException;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;

/** A tabulation of exception counts by exception type for each site */
public class ExceptionTabulation extends GridTabulation {

    List eTypes;


        public ExceptionTabulation(Constraint[] constraints, List eTypes) {
        this.constraints = constraints;
            this.eTypes = eTypes;


            // Names are filled only when there is at least one constraint; with none, the array
            // keeps its size but holds nulls.
            columnNames = new String[eTypes.size()];
            int pos = 0;
            if (constraints.length > 0)   {
                Iterator j = eTypes.iterator();
                while (j.hasNext()) {
                    EmrExceptionType type = (EmrExceptionType) j.next();
                    columnNames[pos++] = type.abbr;
                }
            }

        results = new Object[constraints.length][eTypes.size()];
        denomCollectors = new Collector[constraints.length][columnNames.length];
        gotoLabels = new String[constraints.length][columnNames.length];
    }




        /** Fills in the counts table */
    public void compute(List exceptions) {

        // counts is rebuilt on each call; cell [i][col] counts exceptions whose info satisfies
        // constraint i and whose type is the same object as column col's type.
        this.counts = new double[constraints.length][eTypes.size()];


        int col = 0;
        Iterator j = this.eTypes.iterator();
        while (j.hasNext()) {
            EmrExceptionType type = (EmrExceptionType) j.next();
            int i = constraints.length;
            // Rows are walked from last to first, which does not change the totals.
            while (i-- > 0) {
                Iterator k = exceptions.iterator();
                while (k.hasNext()) {
                    EmrException e = (EmrException) k.next();
                    Map m = e.getInfo();

                    if (constraints[i].satisfies(m) && (e.getType() ==  type)) {
                        this.counts[i][col]++;
                    }
                }
            }
            col++;
        }
    }




        public static ExceptionTabulation makeSimple(ReportMaker maker, List rows, List eTypes, boolean addLinks) {


        // One row constraint for each SITE value that valuesFromRows gathers from rows.
        List rowValues = valuesFromRows(rows,General.SITE);
        Constraint[] constraints = constraintsFromValues(General.SITE, rowValues);


        ExceptionTabulation tab = new ExceptionTabulation(constraints, eTypes);

        tab.setTallyCols(true);


        return tab;


        }


}
