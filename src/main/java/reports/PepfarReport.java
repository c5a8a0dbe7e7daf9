/*
 * Produces a PEPFAR helper PDF for the period between startPeriod and endPeriod. toPdf runs the
 * ReportMaker and derives the pregnant-after-ARVs key through preprocess. It then writes a
 * contents page that numbers each report element per site, followed by one page per site, the
 * first headed "All", where each element renders itself. The remaining methods build the
 * constraints and GridTabulations those elements can draw on. Rows are sex/age bands and columns
 * are date windows over the enrollment or first-ARV date. Patient sets labelled in makeHaitiTable4
 * collect in the static patientSets map, which toPdf writes at the end.
 */
package reports;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

public class PepfarReport extends PdfOption
{
    /**
     * Output key set by the OccursAfterConcept in preprocess. The "Pregnant" row of the Haiti
     * table reads it.
     */
    public static final String PREGNANT_AFTER_ARVS = General.checkKey("pdp");
    public static final String PREGNANT_P = General.checkKey("pregnant_p");
    /**
     * Static, so it is shared by every instance and every run in the same JVM. makeHaitiTable4
     * fills it through setPatientSetLabels, and toPdf hands it to SubsetReport.addPatientSets.
     */
    protected static Map patientSets = new HashMap();
    /**
     * Treatment statuses that exclude a patient from the "current" test in makeHaitiTable4.
     */
    protected static String[] currentValues = {"abandoned","died",
        "transferred", "tx_stop_other"};
    protected static String[] columns = {
        General.SITE,
        General.ID,
        General.LAST_NAME,
        General.FIRST_NAME,
        General.AGE,
        General.SEX,
        Hiv.LAST_ARV_VALUE,
        Hiv.FIRST_ARV_DATE,
        Hiv.TREATMENT_STATUS};
    /**
     * One width per entry of columns, in the same order.
     */
    protected static float[] widths = {
        .1f,
        .1f,
        .16f,
        .11f,
        .05f,
        .08f,
        .22f,
        .10f,
        .13f};

    private Date startPeriod, endPeriod;
    private List sites; // output site names; a leading null stands for all sites
    /**
     * ReportElement objects rendered for every site, in list order.
     */
    private List elements;
    private void doCohort(ReportMaker maker, String name, Date[] months)
    {
    }
    private void setElements()
    {
        // Replaced on each call, so a second toPdf does not repeat elements.
        elements = new ArrayList();
        elements.add(new HaitiTable4());
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(endPeriod);
            cal.add(java.util.Calendar.YEAR,-1);
            onTreatmentConstraint(null,cal.getTime());
    }
    
    public PepfarReport(Date start, Date end)
    {
        startPeriod = start;
        endPeriod = end;
    }
    public String getName(){return "Pepfar Report";}
    /**
     * Adds a concept that combines a pregnant_p = yes observation with the first ARV date and the
     * observation date, and stores the result under PREGNANT_AFTER_ARVS. It must run after
     * makeReport so the concept is applied to the rows that call produced.
     */
    public void preprocess(ReportMaker maker)
    {
        List concepts = new ArrayList();
        Constraint isPreg = new ValueConstraint("pregnant_p",General.YES,"is pregnant");
        Concept c = new OccursAfterConcept(
            isPreg,Hiv.FIRST_ARV_DATE,Hiv.OBS_DATE,PREGNANT_AFTER_ARVS);
        concepts.add(c);
        Utils.applyConcepts(maker,concepts);
    }
    
    public String toPdf(ReportMaker maker, String directory)
    {
        // The report type is set before makeReport so the run sees it.
        maker.setParameter("report_type","pepfar");
        maker.makeReport(); 
        preprocess(maker);
        setElements();
        maker.getRows();
        sites = maker.getOutputSiteNames();
        // Inserts null at the front of the site list so the all-sites section comes first, shown
        // as "All".
        sites.add(0,null);
        String filename = maker.generateFileName() + ".pdf";
        document = new Document(PageSize.A4,10,10,10,10);
        try
        {
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(directory + filename));
            document.open();
            addCentered(maker.getProgramName(),font18);
            addDestLink(Utils.getTopLabel());
            addCentered("PEPFAR helper ",font18);
            addCentered("For period from " + Utils.getDateString(startPeriod) + " to  " +
                Utils.getDateString(endPeriod),font14);
            addCentered("generated " + Utils.getDateString(),font7);
            addCentered("\n\n",font14);
            // Both loops number T1, T2, ... in the same site-then-element order, so each contents
            // entry matches its section. With two sites and one element: T1 All, T2 first site, T3
            // second site.
            int eCount=1;
            for(Iterator i=sites.iterator(); i.hasNext();)
            {
                String site = (String) i.next();
                String s = site==null?"All":site;
                addLeft(s + ": ",font14);
                for(Iterator j=elements.iterator();j.hasNext();)
                {
                    ReportElement e = (ReportElement)j.next();
                    String title = e.getTitle();
                    addLeft("     T" + (eCount++) + ": " + title,font10);
                }
            }
            document.newPage();
            eCount=1;
            for(Iterator i=sites.iterator(); i.hasNext();)
            {
                String site = (String) i.next();
                String siteName = site==null ? "All" : site;
                for(Iterator j=elements.iterator();j.hasNext();)
                {
                    ReportElement e = (ReportElement)j.next();
                    addLeft("T" + (eCount++)+":",font14);
                    addLeft(siteName + ": " + e.getTitle() + "\n\n",font12);
                    e.add(this,maker,document,site);
                    if(j.hasNext()) addLeft("\n",font14);
                }
                document.newPage();
            }
            maker.clearConstraints();
            SubsetReport.addPatientSets(maker,document,writer,patientSets);
        }
        catch (Exception e)
        {
            System.out.println("error writing pepfar report: " + e);
            e.printStackTrace();
            // A null return signals failure to the caller. The document is still closed below.
            filename = null;
        }
        document.close();
        System.out.println("finished writing pepfar reprot: " + filename);
        return filename;
    }
    /**
     * Builds the six Haiti table rows for one site, or for all sites when site is null. The ages
     * come from endPeriod's year: for an end date in 2010, children have birth year from 1995 up
     * and adults up to 1994, so no birth year falls in both bands.
     */
    private Constraint[] makeHaitiSexAgeConstraints(String site)
    {
        Constraint siteConstraint = null;
        if(site==null) 
            siteConstraint = new HasValueConstraint(General.SITE,"",true);
        else
            siteConstraint = new ValueConstraint(General.SITE,site,"");
        
        int cut15 = 1900 + endPeriod.getYear() - 15;
        int cut1 = 1900 + endPeriod.getYear() - 1;
        Integer childCutoff = new Integer(cut1);
        childCutoff = new Integer(cut15);
        Integer adultCutoff = new Integer(cut15 - 1);
        List constraintList = new ArrayList();
        constraintList.add(new MultiConstraint(
            siteConstraint,new NopConstraint(""),
            "All people"));
        constraintList.add(new MultiConstraint(
            siteConstraint,new ValueConstraint(General.SEX,General.MALE,""),
            "Males"));
        constraintList.add(new MultiConstraint(
            siteConstraint,new ValueConstraint(General.SEX,General.FEMALE,""),
            "Females"));
        constraintList.add(new MultiConstraint(
            siteConstraint,new ValueConstraint(PREGNANT_AFTER_ARVS,General.YES,"Pregnant"),
            "Pregnant"));
        constraintList.add(new MultiConstraint(
            siteConstraint,new IntRangeConstraint(General.BIRTH_YEAR, null, adultCutoff,""),
            "Adults (15+ years)"));
        constraintList.add(new MultiConstraint(
            siteConstraint,new IntRangeConstraint(General.BIRTH_YEAR, childCutoff,null,""),
            "Children (0-14 years)"));
        return Utils.toConstraintArray(constraintList);
    }

    /**
     * Four rows crossing sex with the same two age bands as the Haiti rows. Cutoffs come from
     * endPeriod, for example 1995 and 1994 for an end date in 2010.
     */
    private Constraint[] makeSexAgeConstraints(String site)
    {
        Constraint siteConstraint = null;
        if(site==null) 
            siteConstraint = new HasValueConstraint(General.SITE,"",true);
        else
            siteConstraint = new ValueConstraint(General.SITE,site,"");
        
        int cut = 1900 + endPeriod.getYear() - 15;
        Integer childCutoff = new Integer(cut);
        Integer adultCutoff = new Integer(cut - 1);
        Constraint[] constraints = new Constraint[4];
        constraints[0] = new MultiConstraint(
            siteConstraint,
            new ValueConstraint(General.SEX,General.MALE,""),
            new IntRangeConstraint(General.BIRTH_YEAR, childCutoff,null,""),
            "Males (0-14 years)");
        constraints[1] = new MultiConstraint(
            siteConstraint,
            new ValueConstraint(General.SEX,General.MALE,""),
            new IntRangeConstraint(General.BIRTH_YEAR, null, adultCutoff,""),
            "Males (15+ years)");
        constraints[2] = new MultiConstraint(
            siteConstraint,
            new ValueConstraint(General.SEX,General.FEMALE,""),
            new IntRangeConstraint(General.BIRTH_YEAR, childCutoff,null,""),
            "Females (0-14 years)");
        constraints[3] = new MultiConstraint(
            siteConstraint,
            new ValueConstraint(General.SEX,General.FEMALE,""),
            new IntRangeConstraint(General.BIRTH_YEAR, null, adultCutoff,""),
            "Females (15+ years)");
        return constraints;
    }
    protected GridTabulation makeFirstOverview(String site)
    {
        return makeSimpleOverview_aux(site,
            General.ENROLL_DATE,
            "Cumulative number enrolled in HIV care by the beginning of quarter",
            "NEW enrollees in HIV care during the quarter",
            "Cumulative number enrolled in HIV care by the end of the quarter");
    }
    protected GridTabulation makeSecondOverview(String site)
    {
        return makeSimpleOverview_aux(site,
            Hiv.FIRST_ARV_DATE,
            "Cumulative number started on ART by the beginning of the quarter",
            "Number started on ART in program during the quarter (includes NEW and TRANSFERS)",
            "Cumulative number started on ART by the end of the quarter",
            "Number NEW on ART during the quarter",
            "Number on ART who TRANSFERRED in during the quarter");
    }
    protected GridTabulation makeSimpleOverview_aux(String site, String key,
        String title1, String title2, String title3)
    {
        return makeSimpleOverview_aux(site,key,title1,title2,title3,null,null);
    }
    /**
     * Columns are key-date windows: before startPeriod (exclusive), within [startPeriod,
     * endPeriod] inclusive, and up to endPeriod inclusive. For a row with a date, column 2
     * therefore equals column 0 plus column 1. Five columns are built only when both title4 and
     * title5 are given. Those two split the in-quarter patients into non-transfers and transfers,
     * so they add up to column 1.
     */
    protected GridTabulation makeSimpleOverview_aux(String site, String key,
        String title1, String title2, String title3,String title4,
        String title5)
    {
        boolean doAllFive = title4 != null && title5 != null;
        Constraint[] sexAgeConstraints = makeSexAgeConstraints(site);
        int num = doAllFive ? 5 : 3;
        CollectorFactory[] collectorFactories = new CollectorFactory[num];
        Constraint baseConstraint = new NopConstraint("foo");
        
        Constraint newThisQuarter = new MultiConstraint(
            baseConstraint,
            new DateConstraint(key,DateConstraint.AFTER_INCLUSIVE,startPeriod,""),
            new DateConstraint(key,DateConstraint.BEFORE_INCLUSIVE,endPeriod,""),
            title2);
        Constraint isTransfer = new ValueConstraint(
            Hiv.TREATMENT_STATUS,General.TRANSFERRED,"is transfer");
        
        collectorFactories[0] = new ConstraintCollectorFactory(
            new MultiConstraint(
                baseConstraint,new DateConstraint(key,
                    DateConstraint.BEFORE_EXCLUSIVE,startPeriod,""), title1));
        collectorFactories[1] = new ConstraintCollectorFactory(newThisQuarter);
        collectorFactories[2] = new ConstraintCollectorFactory(
            new MultiConstraint(
                baseConstraint,new DateConstraint(key, 
                            DateConstraint.BEFORE_INCLUSIVE,
                            endPeriod,""),
                        title3));
        if(doAllFive)
        {
            collectorFactories[3] = new ConstraintCollectorFactory(
                new MultiConstraint(newThisQuarter,
                    new NegConstraint(isTransfer,""),title4));
            collectorFactories[4] = new ConstraintCollectorFactory(
                new MultiConstraint(newThisQuarter,
                    isTransfer,title5));
        }
        // Rows are the sex/age bands, with a total per column and no row totals or percentages.
        GridTabulation tab = new GridTabulation(sexAgeConstraints,collectorFactories);
        tab.setTallyRows(false);
        tab.setTallyCols(true);
        tab.setColPercent(false);        
        return tab;   
    }
    
    // on treatment = started anytime before end date
    public static Constraint onTreatmentConstraint(Date start, Date end)
    {
        Constraint startByEnd = new DateConstraint(Hiv.FIRST_ARV_DATE, 
            DateConstraint.BEFORE_EXCLUSIVE,end, "that started ARVs b/f   " + 
                Utils.toString(end));
        if(start==null) return startByEnd;
        Constraint startAfterStart = new DateConstraint(Hiv.FIRST_ARV_DATE, 
            DateConstraint.AFTER_INCLUSIVE,start, 
            "started ARVs on or after   " + Utils.toString(start));
        return new MultiConstraint(startByEnd, startAfterStart,
            "started ARVs on or after " + Utils.toString(start) + " and before " + 
            Utils.toString(end));
    }
    
    /**
     * Three columns, one per month starting at startPeriod's month, shifted by yearDelta years.
     * Each column counts current patients who started ARVs before the first day of the following
     * month. When duringMonth is set, only those who started on or after the first day of that
     * month are counted. If extra is given, it is ANDed onto every row and extraName is appended
     * to the row label.
     */
    protected GridTabulation makeHaitiTable4(String site, int yearDelta, boolean duringMonth, 
        Constraint extra, String extraName, boolean addSets)
    {
        Constraint[] sexAgeConstraints = makeHaitiSexAgeConstraints(site);
        Calendar[] cals = new GregorianCalendar[4];
        // Each calendar is moved to the first of startPeriod's month before months are added.
        // Adding months to a day like the 31st would otherwise clamp to shorter months. For a
        // start of 15 Mar 2010 and yearDelta 0, the four dates are 1 Mar, 1 Apr, 1 May and 1 Jun
        // 2010.
        for(int i=cals.length; i-->0;)
        {
            cals[i] = new GregorianCalendar();
            cals[i].setTime(startPeriod);
            cals[i].set(java.util.Calendar.DAY_OF_MONTH,1);
        }
        for(int i=cals.length; i-->0;)
        {
            cals[i].add(java.util.Calendar.MONTH,i);
            cals[i].add(java.util.Calendar.YEAR,yearDelta);
        }
        // patients whose treatment status is not one of the stopped ones
        Constraint current = new NegConstraint(
            new ValueConstraint(Hiv.TREATMENT_STATUS,
            Utils.toList(currentValues),"current"),"current");
        CollectorFactory[] collectorFactories = new CollectorFactory[3];
        for(int i=0; i<3; i++)
        {
            Date start = duringMonth ? cals[i].getTime() : null;
            // cals[i + 1] is the exclusive end, so column 0 of the example covers starts before 1
            // Apr, or from 1 Mar when duringMonth is set. Four calendars are needed for three
            // columns.
            Constraint c = onTreatmentConstraint(start,cals[ i + 1].getTime());
            String name = "Current patients " + c.getName();
            collectorFactories[i] = new ConstraintCollectorFactory( 
                new MultiConstraint(
                    c,current,name));
        }
        int pos = 0;
        Constraint[] constraints = new Constraint[sexAgeConstraints.length];
        for(int i=0; i<sexAgeConstraints.length; i++)
        { 
            if(extra==null)
                constraints[pos++] = sexAgeConstraints[i];
            else
                constraints[pos++] = new MultiConstraint(sexAgeConstraints[i],
                    extra,sexAgeConstraints[i].getName() + " " + extraName);
        }
        GridTabulation tab = new GridTabulation(constraints,collectorFactories);
        tab.setTallyRows(false);
        tab.setTallyCols(false);
        tab.setColPercent(false);  
        String sn = site==null?"All":site;
        // Labels this table's patient sets with the site name, or "All", inside the shared static
        // patientSets.
        if(addSets) tab.setPatientSetLabels(
            new NopConstraint(sn),patientSets,"who are");
        return tab;   
    }           
}
