/*
 * Defines a monthly PTME period report on landscape A4: a patient table with counter, site,
 * identifiers, name, age and sex, pregnancy history, last CD4 and ARV history, plus a statistics
 * table of pregnancy and PMTCT ARV indicators. toSpec assembles the ReportSpec on each call, first
 * registering the pregnancy history concept on the maker and setting the shared cell font size.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.util.ArrayList;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class PTMEReport extends PeriodReport {
    //special columns: print age, and current dates

    protected String[][] mycolumns = {
            {SubsetReport.COUNTER_COLUMN, "#",".45"},
            {General.SITE_ABBR,".65"},
            {General.ID,General.USER_ID,"EMR ID\nPatient ID","1.2"},
            {General.LAST_NAME, General.FIRST_NAME,"Name","1.2"},
            {General.AGE,General.SEX,"Age/Sex",".6"},
            {General.PREG_HISTORY, "Pregnancy history","4.5"},
            {Hiv.LAST_CD4COUNT_DATE,Hiv.LAST_CD4COUNT_VALUE,Hiv.CD4COUNT+"\n(date,\nresult)","1.1"},
	    {Hiv.PREG_ARV_HIST, "ARVs","2.5"},
	    {"Location d'accouchement\nDate d'accouchment", "1.9"},
            };    

    /**
     * The default period runs from the first to the last day of October 2006.
     */
    public PTMEReport() {
        defaultStartPeriod=Utils.stringToDate("2006-10-01");
	defaultEndPeriod=Utils.stringToDate("2006-10-31");
    }

    public Rectangle getPageSize() {
        return PageSize.A4.rotate();
    }

    protected void setDates(ReportMaker maker){
	super.setDates(maker);
    }

    public String getName() {
        return "PTME Report";
    }

    protected String getFiletag(){
         return "PTME";
    } 


   /**
    * Supplies six indicators, before, during and by the end of the period, for first pregnancy and
    * for starting PMTCT ARVs; RenameIndicator gives the two during-period ones French labels. It
    * has no constraint, documentation or subcategories.
    */
   class PTMETable implements IndicatorTable {
	 public String getName(){
	      return "Statistics";
	 }
	 public List getDoc(){ return null;}
	 public Constraint getConstraint(){return null;}
	 public List getIndicators(){
	     ArrayList indicators=new ArrayList();
	     indicators.add(PeriodReport.FIRST_PREG_BEFORE);       
	     indicators.add(new RenameIndicator(PeriodReport.FIRST_PREG_DURING,"# de femmes enceintes VIH (+)"));       
	     indicators.add(PeriodReport.FIRST_PREG_BY_END);       
	     indicators.add(PeriodReport.STARTED_PMTCT_ARVS_BEFORE); 
             indicators.add(new RenameIndicator(PeriodReport.STARTED_PMTCT_ARVS_DURING,
	         "# de femmes enceintes VIH (+) enroll\u00e9es dans la PTME"));      
	     indicators.add(PeriodReport.STARTED_PMTCT_ARVS_BY_END);       
	     
	     return indicators;
	 }
    	 public List getSubCategories(){
	     return new ArrayList();
	 }
	 public IndicatorStyle getStyle(){
	    return new IndicatorStyle(PeriodReport.MONTHLY);
	 }
   }

   public ReportSpec toSpec(ReportMaker maker,Constraint constraint){
	 // cellFontSize is static, so 7 stays set for every later report reading it.
	 SubsetReport.cellFontSize=7;       
	 maker.addConcept(new PregnancyHistoryConcept());
	 ReportSpec spec = new ReportSpec();
	 spec.setColumns(Utils.makeColumns(mycolumns));
	 spec.title="RAPPORT MENSUEL PTME";
	 spec.elements.add("");
      	 spec.elements.add(new SiteNamesGrid());
	 spec.elements.add("");
	 addTable(spec,new PTMETable());
    	 return spec;
   }
}
