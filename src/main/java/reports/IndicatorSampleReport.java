/*
 * Samples patient rows for each indicator and prints, for every sampled row, the time periods in
 * which that indicator counts it. generate first clears the maker's constraints and runs
 * makeReport. It then passes maker.getRows() to findSamples once per indicator. findSamples
 * shuffles the rows and keeps one only while some period still lacks five rows where the indicator
 * counts or five where it does not. Nothing is written to the PDF.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class IndicatorSampleReport extends SubsetReport {
  private String[][] mycolumns = { 
     { General.SITE_ABBR, Hiv.TREATMENT_GROUP, "", "1" },
     { General.LAST_NAME, General.FIRST_NAME, "Name", "2" },
     { General.AGE, ".6" },
     { General.SEX, ".6" },
     { TB.TB_GROUP, "TB group", ".6" },
     { Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, Hiv.CD4COUNT + "\n(date,\nresult)", "1.3" },
     { General.FORMER_GROUP, "former group", "1" },
     { TB.LAST_TB_REGIMEN_VALUE, TB.LAST_TB_REGIMEN_DATE, "TB \n(current regimen,\nTB start date)", "2.5" },
     { Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, Hiv.ARV, "2" },
     { Hiv.FIRST_ARV_VALUE, Hiv.FIRST_ARV_DATE, "First arv", "2" },
     { "Comment", "2" }
  };

  private List indicators, periods;

  // try to find 'target' 'yes' and 'target' 'no' rows 
  // in each of the given periods
  private List findSamples (ReportMaker maker, Indicator indicator, int target) {
    List keepers = new ArrayList();
    List randomize = Utils.randomize(maker.getRows());
    // numMatches[p][0] counts kept rows where the indicator counts in period p, and
    // numMatches[p][1] counts kept rows where it does not; with no periods, no row is ever kept.
    int[][] numMatches = new int [periods.size()][2];  // period index0: 0 => yes, 1 => no
    Map rowToExplanation = new HashMap();
    Iterator i = randomize.iterator();
    while (i.hasNext()) {
       Map m = (Map)i.next();
       boolean[] hits = new boolean [periods.size()];
       boolean anyHelp = false;
       int index = 0;
       Iterator j = periods.iterator();
       while (j.hasNext()) {
         if (indicator.getCount((TimePeriod)j.next(), m) > 0) {
            hits[index] = true;
            // A row helps if its bucket in any period is still below target. For example, with
            // target 5, a row whose period 0 yes bucket is full but whose period 1 no bucket holds
            // 3 is still kept.
            if (numMatches[index][0] < target) anyHelp = true;
         }
         else {
            if (numMatches[index][1] < target) anyHelp = true;
         }
         ++index;
       }
       if (anyHelp) {
          keepers.add(m);
          // A kept row is tallied in every period, so a full bucket can go past target; the early
          // return fires once all periods hold target of both kinds, and otherwise every shuffled
          // row is scanned.
          boolean allGood = true;
          int pos = hits.length;
          while (pos-- > 0) {
             if (hits[pos]) ++numMatches[pos][0];
             else ++numMatches[pos][1];
             if (numMatches[pos][0] < target || numMatches[pos][1] < target)
                allGood = false;
          }
          if (allGood) return keepers;
       }
    }
    return keepers;
  }

  /**
   * The indicators list must hold Indicator objects and the periods list TimePeriod objects,
   * because findSamples and generate cast each element.
   */
  public IndicatorSampleReport (List indicators, List periods) {
    columns = Utils.makeColumns(mycolumns);
    minimalOverview = true;
    sepByGroups = false;
    this.indicators = indicators;
    this.periods = periods;
  }

  public void addToPdf (ReportMaker maker, PdfWriter writer) {
  } 

  public void generate (ReportMaker maker) {
    System.out.println("IndicatorSampleReport indicators: " + indicators);
    maker.clearConstraints();
    maker.makeReport();
    Iterator i = indicators.iterator();
    while (i.hasNext()) {
      Indicator indicator = (Indicator)i.next();
      // Each indicator samples from its own fresh shuffle, with a target of five rows per bucket.
      List keepers = findSamples(maker, indicator, 5);
      System.out.println("Indicator: " + indicator.getName());
      Iterator j = keepers.iterator();
      while (j.hasNext()) {
        Map m = (Map)j.next();
        System.out.println("   " + Utils.identify(m));
        Iterator k = periods.iterator();
        while (k.hasNext()) {
          TimePeriod p = (TimePeriod)k.next();
          // The per-period counts are recomputed here to list the labels of the periods in which
          // the sampled row counts.
          if (indicator.getCount(p, m) > 0) {
             System.out.println("        " + p.label);
          }
        }
      }
      System.out.println();
    } 
  }
}
