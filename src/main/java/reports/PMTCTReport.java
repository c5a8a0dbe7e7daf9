/*
 * Lists patients whose treatment group contains PMTCT in a landscape PDF, and reconciles those
 * patients against a spreadsheet master list. For the listing, the constructor installs the
 * columns and setConstraints adds the group filter before the report is made. For reconciliation,
 * makePMTCTReader maps spreadsheet columns to report keys. getMatch pairs rows of two ReportMakers
 * by name, ignoring case and accepting alternative spellings, and getBestMatch falls back to a
 * loose score. getMissing, findErrors and compare(ReportMaker) build on these to list unmatched
 * rows, print field differences or produce a DiffReport.
 */
package reports;

import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.RepDev;
import reports.keys.TB;

public class PMTCTReport extends SubsetReport{
    //special columns: print age, and current dates
    private String[][] mycolumns = { 
        {General.USER_ID,"1.3"},
            {General.LAST_NAME,General.FIRST_NAME,"Name","2"}, 
            {General.AGE,".5"}, 
            {General.DUE_DATE,"1.3"}, 
            {RepDev.BOLD,Hiv.LAST_WEIGHT_VALUE,Hiv.LAST_WEIGHT_DATE,Hiv.WEIGHT,"1.4"},
            {RepDev.BOLD,Hiv.LAST_CD4COUNT_VALUE,Hiv.LAST_CD4COUNT_DATE,Hiv.CD4COUNT,"1.4"}, 
            {Hiv.LAST_ARV_VALUE,Hiv.FIRST_ARV_DATE,Hiv.ARV,"3"},
            {TB.LAST_TB_REGIMEN_VALUE, TB.FIRST_TB_REGIMEN_DATE,"TB","1.5"}, 
            {Hiv.ACCOMP_LAST_NAME,Hiv.ACCOMP_FIRST_NAME,Hiv.ACCOMPANGATEUR,"2.3"}, 
            {General.DELIVERY_DATE,"Infant's name","Delivery date &\nInfant name","1.4"},
            {General.NEXT_APPOINTMENT,"1.4"}, 
            {General.FORMER_GROUP,".9"} 
        } ;
    /**
     * Every cell is left-aligned, whatever its key.
     */
    @Override
    protected void setAlign(PdfPCell cell, String key) {
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
    }

    public PMTCTReport() {
        super("PMTCT Report", "PMTCT: ");
        // mycolumns is an instance field initialized after super() returns, so it is already
        // filled when converted here.
        this.columns = Utils.makeColumns(mycolumns);
        this.minimalOverview = true;
        sepByGroups=true;
    }

    /**
     * Keeps rows whose Hiv.TREATMENT_GROUP contains the substring PMTCT; it is static so
     * compare(ReportMaker) can hand the same filter to DiffReport.
     */
    protected static Constraint getPMTCTConstraint(ReportMaker maker) {
        return new StringConstraint(Hiv.TREATMENT_GROUP,"PMTCT",StringConstraint.CONTAINS,"group name contains PMTCT");
    }

    protected static void setPMTCTConstraints(ReportMaker maker) {
        maker.addStaticConstraint(getPMTCTConstraint(maker));
    }

   
    /**
     * Delegates to the static helper so the listing and compare(ReportMaker) apply an identical
     * filter.
     */
    protected  void setConstraints(ReportMaker maker){
        setPMTCTConstraints(maker);
    }

    public Rectangle getPageSize() {
        return PageSize.A4.rotate();
    }
 
    public String getName() {
        return "PMTCT Report";
    }
    public String getFilename() {return "pmtct";}
    
    /**
     * Each migrator pairs a report key with a spreadsheet column header and reads that cell as a
     * label, an integer or a date; callers then run addRows to load a ReportMaker.
     */
    public static ExcelReader makePMTCTReader(ReportMaker maker,String filename){
         ExcelReader e = new ExcelReader(maker,filename,new Integer(1));
         e.add(new ExcelLabelMigrator(Hiv.ACCOMPANGATEUR,"Name_accompagnateur"));
         e.add(new ExcelLabelMigrator(General.SITE,"Site"));
         e.add(new ExcelLabelMigrator(General.LAST_NAME,"Name"));
         e.add(new ExcelLabelMigrator(General.FIRST_NAME,"First_name"));
         e.add(new  ExcelIntMigrator(Hiv.LAST_CD4COUNT_VALUE,"CD4"));
         e.add(new  ExcelDateMigrator(Hiv.LAST_CD4COUNT_DATE,"CD4_date"));
         e.add(new  ExcelIntMigrator(General.AGE,"Age"));
         e.add(new  ExcelLabelMigrator(Hiv.LAST_ARV_VALUE,"Regimen"));
         e.add(new  ExcelIntMigrator(General.FORMER_GROUP,"Former Grp"));
         e.add(new  ExcelDateMigrator(Hiv.FIRST_ARV_DATE,"Start_date"));
         e.add(new  ExcelDateMigrator(General.DUE_DATE,"Due_date"));
         e.add(new ExcelDateMigrator(General.DELIVERY_DATE,"Delivery_date"));
	 e.add(new  ExcelDateMigrator(General.NEXT_APPOINTMENT,"Date_next_appt"));	  
         return e;
    }

    /**
     * Rows of equivs are read as {last, first, last, first} pairs of alternative spellings. A
     * first name equal to column 1 returns column 3 and vice versa, case-sensitively, and the
     * row's last names are not checked; the first hit wins. Example: for row {A, x, B, y}, "x"
     * gives "y", "y" gives "x", anything else or null gives null.
     */
    private static String getFirstAlt(String name,String [][]equivs){
	if (equivs==null) return null;
        if (name==null)return null;
        for (int i=0;i<equivs.length;i++){
	    if (name.equals(equivs[i][1])) return equivs[i][3];
            if (name.equals(equivs[i][3])) return equivs[i][1];
        }
	return null;
    }
    
    /**
     * Same lookup on columns 0 and 2. First and last alternatives are found independently, so
     * getMatch may combine them from different rows.
     */
    private static String getLastAlt(String name,String [][]equivs){
        if (equivs==null) return null;
        if (name==null)return null;
        for (int i=0;i<equivs.length;i++){
            if (name.equals(equivs[i][0])) return equivs[i][2];
            if (name.equals(equivs[i][2])) return equivs[i][0]; 
        }
        return null;
    }
    
    /**
     * Rows without a match add nothing, so the result may be shorter than list, and it is empty
     * rather than null for an empty list.
     */
    public static List getNearMatches(List list,ReportMaker maker2,String [][] equivs){
        List matches=new ArrayList();
        for (Iterator i=list.iterator();i.hasNext();){
            List l=getNearMatches((Map)i.next(),maker2,equivs);
            if (l!=null) Utils.addTo(matches,l);
        }
        return matches;
    }
    
	 
   /**
    * Fuzzy matching at a fixed threshold of 90 is tried only when the equivalence match fails;
    * returns a one-element list or null.
    */
   public static List getNearMatches(Map map,ReportMaker maker2,String [][] equivs){
      Map match=getMatch(map,maker2,equivs);
      if (match!=null){
	   return Utils.makeList(match);
      }
      match=getBestMatch(map,maker2,90);
      if (match!=null) return Utils.makeList(match);
      return null;
    } 
    
    
    /**
     * Scores each maker2 row with Utils.looseMatch on trimmed "first::last" strings and keeps the
     * best score at or above threshold. Only strictly lower scores are skipped, so a later tie
     * replaces an earlier row: with threshold 90, scores 85, 92, 92 keep the third row. Returns
     * null if none qualifies.
     */
    public static Map getBestMatch(Map map,ReportMaker maker2,int threshold){
	String fn=Utils.trimIf(map.get(General.FIRST_NAME));
        String ln=Utils.trimIf(map.get(General.LAST_NAME));
        String name=fn+"::"+ln;
        Map best=null;
        int bestP=0;
	Iterator j=maker2.getRows().iterator();
        while (j.hasNext()){
            Map match=(Map) j.next();
            String mfn=Utils.trimIf(match.get(General.FIRST_NAME));
            String mln=Utils.trimIf(match.get(General.LAST_NAME));
            String mName=mfn+"::"+mln;
            // Both argument orders are scored and differences are logged, but only p1 decides.
            int p1=Utils.looseMatch(name,mName);
            int p2=Utils.looseMatch(mName,name);
            if (p1!=p2) System.out.println("PMTCTgetbestmatch "+name+" "+mName+" "+p1+" != "+p2);
            int p=p1;
            if (p<threshold) continue;
            if (p<bestP) continue;
            best=match;
            bestP=p;
        }
        return best;
    }

    /**
     * Returns the first maker2 row whose first and last names each equal, ignoring case, the input
     * name or its equivalent. A null input name sets no condition on that part, so a row with both
     * names null matches the first row. Example: first name x with equivalent y accepts X or Y.
     */
    public static Map getMatch(Map map,ReportMaker maker2,String [][] equivs){
        String fn=Utils.trimIf(map.get(General.FIRST_NAME));
        String ln=Utils.trimIf(map.get(General.LAST_NAME));
	boolean debug=false;
	String fnAlt=getFirstAlt(fn,equivs); 
	String lnAlt=getLastAlt(ln,equivs); 
	// Tracing for one last name; it prints only and does not change the result.
	if ("FARNDEL".equals(ln)){
	     System.out.println("Debug "+ln+" "+fn+"  "+fnAlt+" "+lnAlt);
	     debug=true;
	}
        Iterator j=maker2.getRows().iterator();
        while (j.hasNext()){
            Map match=(Map) j.next();
            String mfn=Utils.trimIf(match.get(General.FIRST_NAME));
            String mln=Utils.trimIf(match.get(General.LAST_NAME));
            boolean isMatch=true;
            if ((fn!=null) && (!fn.equalsIgnoreCase(mfn))) {
               if ((fnAlt==null) || (!fnAlt.equalsIgnoreCase(mfn))) isMatch=false;
            }
            if ((ln!=null) && (!ln.equalsIgnoreCase(mln))){
                 if ((lnAlt==null) || (!lnAlt.equalsIgnoreCase(mln))) isMatch=false;
            }   
	    if (debug) System.out.println(" isMatch= "+isMatch+mfn+" "+mln);
            if (isMatch) return match;
         }
	 if (debug) System.out.println("FAILED");
         return null;
    }    

    /**
     * Threshold 100 disables the fuzzy fallback, so only exact or equivalent names count.
     */
    public static List getMissing(ReportMaker maker1,ReportMaker maker2,String [][]equivs){
        return getMissing(maker1,maker2,equivs,100);
    }
 
    /**
     * Returns maker1 rows with no counterpart in maker2, sorted by last then first name;
     * getBestMatch is consulted only below 100.
     */
    public static List getMissing(ReportMaker maker1,ReportMaker maker2,String [][]equivs,int threshold){
        List missing=new ArrayList();
        Iterator i=maker1.getRows().iterator();
        while (i.hasNext()){
            Map map=(Map) i.next();
            Map match=getMatch(map,maker2,equivs);
	    if (match==null) {
		 if (threshold<100) match=getBestMatch(map,maker2,threshold);
	    }
            if (match==null) {
              missing.add(map);
            }
        } 
        missing=Utils.sortMaps(missing,General.LAST_NAME,General.FIRST_NAME);
        return missing;
    }
    
    /**
     * Prints each row as "LAST","FIRST", with a trailing comma.
     */
    public static void listNames(List maps){
	 Iterator i=maps.iterator();
	 while (i.hasNext()){
	      Map map=(Map) i.next();
	      System.out.println("\""+map.get(General.LAST_NAME)+"\",\""+map.get(General.FIRST_NAME)+"\",");
	 }
    }
    /**
     * Alternative spellings in the layout read by getFirstAlt and getLastAlt, passed to DiffReport
     * by compare(ReportMaker).
     */
    private static String[][] pmtctEquivs={
     {"TALBERRO","Rosalinde","TALBERRO","Rosalinda"} ,
     {"HOLVENTA","Ol\u00c3\u0192\u00c2\u00a9anne","HOLNENTA","Oleanne"} ,
     {"PERISANDO","T\u00c3\u0192\u00c2\u0192\u00c3\u201a\u00c2\u00a9resine","PERISANDO","Telesine"} ,    
     {"QUELMORA","M\u00c3\u0192\u00c2\u00a9linde","QUELMORA","Melinde"} ,   
     {"VANTERIDO","Corvina","VANTERIDO","Corvine"} ,     
     {"LORASPETI","Idalise","LORASPETI","Idaliza"},  
     {"BRESKOLA","Oleanne","BRESKOKA","Ol\u00c3\u0192\u00c2\u00a9anne"} ,    
     {"DOMVALE","Perrine","DOMVALE","Perina"} ,
     {"FENTORAL","Noralie","FANTORAL","Noralie"} ,
     {"GARIMOSTE","Sidonie","GARIMOSTA","Sidonie"} ,   

     {"PELTRANO","Ysolde","PELTRANO","Ysol\u00c3\u0192\u00c2\u00a8de"} ,   

     {"WESTRIDGE","---","WESTRIDGE","Lisette"} ,       
     {"CALDORE","Honorine","CALDORA","Honorine"} ,   
     {"OSLVERANTA","Armelle","OLSVERANTA","Armelle"} ,
     {"TREMOVANT","Gisoline","TREMOVANT","G\u00c3\u00a9soline"} , 
     {"DESKAPOLI","Mirabelle","DESKAVOLINI","Mirabelle"} , 
     {"RIVENSTOL","Octavia","RIVENSTOL","Octavie"} ,   
     {"HAMBRETO","Rosemonde","HAMBRETO","Rosemonda"} ,    
     {"ZEPHARINO","Aurelee","ZEPHARINO","Aurel\u00c3\u00a9e"} ,     
     {"MONTAVERI","Fl\u00c3\u00a9virose","MONTAVERE","Fl\u00c3\u00a9virose"} ,      
     {"KESTRALIN","Clarisse","KESTRALIN","Clarissa"},     
     {"ARGENTILO","K.","ARGENTILO","Karoline"},  
     {"BORSELLA","Ol\u00c3\u00a9anne","BORSELLA","Oleanne"},    
     {"TIVANDRO","L\u00c3\u00a9onore","TIVANDRO","Leonore"},     
     {"GLENMARO","G\u00c3\u00a9soline","GLENMARO","Gisoline"},     
     {"PELTRANO","Ysol\u00c3\u00a8de","PELTRANO","Ysolde"},     
     {"FENTORAL","Bernadine","FENTORAL","Bernaddine"},    
     {"FARNDEL","Ev\u00e9line","FARNDEL","Evelyne"},
    };


    /**
     * Returns null when the two values agree, otherwise [label1=v1, label2=v2]. "---" and "none"
     * count as no value. Example: "none" against null gives null; "350" against "---" gives
     * [label1=350, label2=null].
     */
    private static List compare(Map m1,String label1,Map m2,String label2,String key){
        String v1=(String)m1.get(key);
        String v2=(String)m2.get(key);
        if ("---".equals(v1)) v1=null;
        if ("---".equals(v2)) v2=null;
        if ("none".equals(v1)) v1=null;
        if ("none".equals(v2)) v2=null;
	if (!Utils.hasValue(v1) && (!Utils.hasValue(v2))) return null;
        if ((v1!=null) && (v2!=null)){
           if (v1.equals(v2)) return null;
        }
	List err=new ArrayList();
        err.add(label1 +"="+v1);
        err.add(label2+"="+v2);
        return err;
    }  

    /**
     * For each maker1 row that getMatch pairs with a maker2 row, prints its names and the
     * partner's General.ID, then each checked field that compare reports as different. Unmatched
     * rows are skipped silently.
     */
    public static void findErrors(ReportMaker maker1,String label1,ReportMaker maker2,String label2,String [][]equivs){
       List errors=new ArrayList();
       String [] checks={General.LAST_NAME,General.FIRST_NAME,General.AGE,Hiv.LAST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_DATE,Hiv.LAST_ARV_VALUE, General.FORMER_GROUP, Hiv.FIRST_ARV_DATE, General.DUE_DATE, General.DELIVERY_DATE, General.NEXT_APPOINTMENT,Hiv.ACCOMPANGATEUR};
       for (Iterator i=maker1.getRows().iterator();i.hasNext();){
            Map map=(Map) i.next(); 
            Map match=getMatch(map,maker2,equivs);
            if (match!=null){
               System.out.println("\n"+map.get(General.LAST_NAME)+" "+map.get(General.FIRST_NAME)+"  (id="+match.get(General.ID)+")");
               List err=null;
               for (int j=0;j<checks.length;j++){
                    if ((err= compare(map,label1,match,label2,checks[j]))!=null) {
                       System.out.println("   "+maker1.getAttributeName(checks[j])+": "+err);
                    }
               }
            }
       }  
    }

    /**
     * Loads the master list into a fresh ReportMaker, runs the filtered report on maker, then lets
     * DiffReport compare both and write into Main.directory.
     */
    public static String compare(ReportMaker maker){
       ReportMaker eMaker=new ReportMaker();
       eMaker.getConcepts().remove(ReportMaker.agentAppendName);
       ExcelReader e=makePMTCTReader(eMaker,"c:\\java\\data\\PMTCT_master_list.xls");
       e.addRows(eMaker,false,General.STATIC);
       eMaker.makeReport(); 
       // The constraint must be added before makeReport so the run is already limited to PMTCT
       // groups.
       setPMTCTConstraints(maker);
       maker.makeReport();
       String [] cols={General.USER_ID,General.LAST_NAME,General.FIRST_NAME,General.ADDRESS,General.SITE,Hiv.TREATMENT_GROUP,TB.TB_GROUP,Hiv.TREATMENT_STATUS,General.SEX,General.ENROLL_DATE,General.TRANSFERRED,General.BIRTH_YEAR,General.BIRTH_MONTH,General.DUE_DATE,General.FORMER_GROUP,TB.FIRST_TB_REGIMEN_DATE,TB.LAST_TB_REGIMEN_DATE,TB.FIRST_TB_REGIMEN_VALUE,TB.LAST_TB_REGIMEN_VALUE,Hiv.LAST_WEIGHT_DATE,Hiv.LAST_WEIGHT_VALUE,Hiv.LAST_CD4COUNT_DATE,Hiv.LAST_CD4COUNT_VALUE,Hiv.FIRST_ARV_DATE,Hiv.FIRST_ARV_VALUE,Hiv.LAST_ARV_DATE,Hiv.LAST_ARV_VALUE,Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMP_LAST_NAME, Hiv.WHO_STAGE};

       DiffReport diff=new DiffReport(eMaker,pmtctEquivs,"pmtct",getPMTCTConstraint(maker));
       diff.setDetailColumns(cols);
       return diff.generateReport(maker,Main.directory);
    }
}
