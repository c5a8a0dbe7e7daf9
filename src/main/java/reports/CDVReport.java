/*
 * Produces a landscape PDF of CDV indicators over a period, broken down by male, female and all.
 * The constructor defaults the period to October 2006 with monthly output on. setDates turns
 * monthly output off when the chosen period spans fewer than 32 days. The inner CDVTable reads
 * that flag when it builds its style. toSpec lays out the title, site names and the single
 * indicator table.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

   public class CDVReport extends PeriodReport {
    
   /**
    * This flag starts true and is set false by setDates. It is read by CDVTable.getStyle.
    */
   private boolean doMonthly;

   public CDVReport() {
      this.defaultStartPeriod = Utils.stringToDate("2006-10-01");
      this.defaultEndPeriod   = Utils.stringToDate("2006-10-31");
      this.doMonthly          = true;
   }

   /**
    * use landscape paper size
    */
   public Rectangle getPageSize() {
      return PageSize.A4.rotate();
   }


   protected void setDates(ReportMaker maker) {
      super.setDates(maker);
      // The default 2006-10-01 to 2006-10-31 range is well under 32 days apart, so with those
      // dates doMonthly becomes false.
      if (Utils.daysDiff(startPeriod, endPeriod) < 32) {
         doMonthly = false;
      }
   }


   public String getName() {
      return "CDV Report";
   }
   
   protected String getFiletag() {
      return "CDV";
   }
   
   /**
    * This is an inner (non-static) class, so getStyle sees the current doMonthly of the enclosing
    * report.
    */
   class CDVTable implements IndicatorTable {
      public String getName() {
         return "Statistics";
      }
      public List getDoc()              { return null; }
      public Constraint getConstraint() { return null; }
      public List getIndicators() {
          ArrayList indicators = new ArrayList();
          indicators.add(ENROLLED_BY_END);
          Indicator hivDuring  = ENROLLED_DURING;
          indicators.add(hivDuring);
          // tbActive joins the "TB active first" and "started TB treatment" indicators with OR.
          // hivTB then combines it with enrolment during the period.
          Indicator tbActive   = new MultiIndicator(FIRST_TB_ACTIVE_BY_END,
          STARTED_TB_TREATMENT_BY_END,
          "tb active",
          MultiIndicator.OR);          
          Indicator hivTB = new MultiIndicator(hivDuring,
                                               tbActive,
          "12. # de patients TB VIH+: (defined as Enrolled during period and TB+ by end of period)");
          indicators.add(hivTB);
          indicators.add(new RenameIndicator(FIRST_STARTED_INH_DURING,
                                             "15. # de personnes VIH(+) placees sous prophylaxie \u00e0 INH"));
          indicators.add(new RenameIndicator(FIRST_STARTED_CTX_DURING,
                                             "22.# de personnes VIH (+) plac\u00e9s sous cotricomoxazole pour prophylaxie"));
          // setName renames the inherited indicator objects themselves, while the earlier entries
          // wrap theirs in RenameIndicator.
          STARTED_ARVS_BEFORE.setName("24. # de personnes VIH (+) sous ARV au debut de la periode");
          indicators.add(STARTED_ARVS_BEFORE);
          STARTED_ARVS_DURING.setName("25. # de personnes VIH (+) nouvellement place sous ARV");
          indicators.add(STARTED_ARVS_DURING);
          STARTED_ARVS_BY_END.setName("26. # de personnes VIH (+) total place sous ARV");
          indicators.add(STARTED_ARVS_BY_END);
          
         return indicators;
      }
      public List getSubCategories() {
         ArrayList subs = new ArrayList();
         subs.add(MALE);
         subs.add(FEMALE);
         subs.add(ALL);
         return subs;
      }
      public IndicatorStyle getStyle() {
         if ( doMonthly )
            return new IndicatorStyle(MONTHLY);
         // When doMonthly is off, the style is built with MONTHLY plus the flags true and false.
         return new IndicatorStyle(MONTHLY, true, false);
      }
   }

   public ReportSpec toSpec(ReportMaker maker, Constraint constraint) {
      ReportSpec spec = new ReportSpec();
      spec.title = "RAPPORT MENSUEL CDV";
      spec.elements.add("");
      spec.elements.add(new SiteNamesGrid());
      spec.elements.add("");
      addTable(spec, new CDVTable());
      
      return spec;
   }
}
