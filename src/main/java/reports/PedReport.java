/*
 * Builds a landscape PDF report of pediatric patients and compares that data with a spreadsheet
 * list. The static filter comes from getPedConstraint: a birth-year range starting fifteen years
 * before the current year, OR'd with a treatment group containing "Pedi". createGroupings splits
 * each output site into one grouping per "Ped" treatment group, plus a catch-all grouping, and
 * keeps a link list per site. compare loads the spreadsheet into its own ReportMaker, rewrites its
 * group and weight fields into the form the live rows use, and passes both to DiffReport under the
 * same pediatric filter.
 */
package reports;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class
PedReport extends SubsetReport
{
    /**
     * Turned into report columns by Utils.makeColumns. Each row ends with a numeric string. Rows
     * of three or four entries carry a text such as "Name" or "TB" just before that string, after
     * one or two row keys.
     */
    private String[][] mycolumns = 
    {
        {General.SITE_ABBR,Hiv.TREATMENT_GROUP,"","1"},
        {General.USER_ID,"1"},
        {General.LAST_NAME,General.FIRST_NAME,"Name","2"},
        {General.AGE,".6"},
        {Hiv.LAST_CD4COUNT_DATE,Hiv.LAST_CD4COUNT_VALUE,Hiv.CD4COUNT,"1.5"},
        {Hiv.LAST_CD4PERCENT_DATE,Hiv.LAST_CD4PERCENT_VALUE,Hiv.CD4PERCENT,"1.5"},
        {Hiv.LAST_WEIGHT_DATE,Hiv.LAST_WEIGHT_VALUE,Hiv.WEIGHT,"1.5"},
        {Hiv.LAST_HEIGHT_DATE,Hiv.LAST_HEIGHT_VALUE, Hiv.HEIGHT,"1.5"},
        {TB.FIRST_TB_REGIMEN_DATE,TB.LAST_TB_REGIMEN_VALUE,"TB","2"},
        {Hiv.FIRST_ARV_DATE,Hiv.LAST_ARV_VALUE,Hiv.ARV,"3"},
        {Hiv.ACCOMP_LAST_NAME,Hiv.ACCOMP_FIRST_NAME,Hiv.ACCOMPANGATEUR,"3"},        
    };

    /**
     * Rebuilds groupingLinks and groupings from scratch, so a repeated call does not pile up
     * entries. For a site with groups "Ped 1" and "Ped 2" it adds three groupings: "site Ped 1",
     * "site Ped 2" and "site peds in other groups". Those three also form that site's entry in
     * groupingLinks.
     */
    protected void createGroupings(ReportMaker maker)
    {
        groupingLinks = new ArrayList();
        groupings.clear();
        List siteNames = maker.getOutputSiteNames();
        for(Iterator i=siteNames.iterator();i.hasNext();)
        {
            String siteName= (String)i.next();
            List groupNames = new ArrayList();
            for(Iterator j=maker.getRows().iterator();j.hasNext();)
            {
                Map row = (Map) j.next();
                String site = (String) row.get(General.SITE);
                // A null site name matches no row, so that site gets no group entries and only the
                // catch-all grouping.
                if(siteName!=null && siteName.equals(site))
                {
                    String groupName = (String) row.get(Hiv.TREATMENT_GROUP);
                    // The test here looks for the substring "Ped", while getPedConstraint tests
                    // for "Pedi". Rows that pass the static filter by age alone can therefore have
                    // groups that never reach this list.
                    if(groupName!=null && groupName.indexOf("Ped")>-1) 
                        Utils.addIf(groupName,groupNames);
                }
            }
            // Sorted with Utils.numberStringSort so the groupings follow that order within each
            // site.
            groupNames = Utils.numberStringSort(groupNames);
            List inSite = new ArrayList();
            List other = new ArrayList();
            for(Iterator j=groupNames.iterator();j.hasNext();)
            {
                String groupName = (String) j.next();
                Constraint c = new MultiConstraint(
                    new ValueConstraint(General.SITE,siteName,""),
                    new ValueConstraint(Hiv.TREATMENT_GROUP,groupName,""),
                    siteName + " " + groupName);
                groupings.add(c);
                // The negation of each site-and-group constraint is gathered so the catch-all can
                // exclude every listed group at once.
                other.add(new NegConstraint(c,""));
                inSite.add(c);
            }
            // Adding the site test makes the AND below mean: at this site and in none of the
            // groups listed above.
            other.add(new ValueConstraint(General.SITE,siteName,""));
            Constraint oth = new MultiConstraint(other, siteName + " peds in other groups",MultiConstraint.AND);
            groupings.add(oth);
            inSite.add(oth);
            groupingLinks.add(inSite);
        }
    }
    
    /**
     * Every cell is left-aligned whatever its key.
     */
    protected void setAlign(PdfPCell cell, String key)
    {
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
    }
    
    /**
     * Fixed report settings: the title prefix, the columns built from mycolumns, a minimal
     * overview, no separation by groups, and links turned on.
     */
    public PedReport()
    {
        super("Pediatric Report","Peds at ");
        columns = Utils.makeColumns(mycolumns);
        minimalOverview = true;
        sepByGroups = false;
        addLinks = true;
    }
    protected void setConstraints(ReportMaker maker)
    {
        setPedConstraints(maker);
    }

    /**
     * Date.getYear counts from 1900, so in 2024 cut15 is 2009. The age test passes 2009 as the
     * range's lower argument and null as its upper argument. That test is OR'd with a group-name
     * test so that either one admits the row.
     */
    protected static Constraint getPedConstraint(ReportMaker maker)
    {
        Date today = new Date();
        int cut15 = 1900 + today.getYear() - 15;
        Integer childCutoff = new Integer(cut15);
        Constraint age = new IntRangeConstraint(General.BIRTH_YEAR,childCutoff, null,"");
        Constraint pediGroup = new StringConstraint(
            Hiv.TREATMENT_GROUP,"Pedi",StringConstraint.CONTAINS,"is Pedi group");
        return new MultiConstraint(
            age,pediGroup,"< 15 or in Pedi group",MultiConstraint.OR);
    }
    protected static void setPedConstraints(ReportMaker maker)
    {
       maker.addStaticConstraint(getPedConstraint(maker));
    }
    public Rectangle getPageSize()
    {
        // iText's rotate swaps width and height, so the page is 865 wide by 595 high.
        Rectangle pageSize = new Rectangle(595f, 865f);
        return pageSize.rotate();
    }
    public String getName(){return "Ped Report";}
    public String getFilename(){return "peds";}
    
    
    
    public static String PED_GROUP = General.checkKey("pediatric group #");
    /**
     * Each migrator ties one spreadsheet column header to a report key. The group number under "G"
     * is read as an integer into PED_GROUP. compare later turns it into a treatment group name.
     */
    public static ExcelReader makePedReader(ReportMaker maker, String filename)
    {
        ExcelReader e = new ExcelReader(maker,filename,new Integer(1));
        e.add(new ExcelLabelMigrator(General.SITE,"Site"));
        e.add(new ExcelIntMigrator(PED_GROUP,"G"));
        e.add(new ExcelLabelMigrator(General.LAST_NAME,"Nom"));
        e.add(new ExcelLabelMigrator(General.FIRST_NAME,"Prenom"));
        e.add(new ExcelIntMigrator(General.BIRTH_YEAR,"DOB"));
        e.add(new ExcelIntMigrator(Hiv.LAST_CD4COUNT_VALUE,"CD4"));
        e.add(new ExcelDateMigrator(Hiv.LAST_CD4COUNT_DATE,"Date_CD4"));
        e.add(new ExcelIntMigrator(Hiv.LAST_CD4PERCENT_VALUE,"CD4 %"));
        e.add(new ExcelLabelMigrator(Hiv.LAST_WEIGHT_VALUE,"Poids"));
        e.add(new ExcelDateMigrator(Hiv.LAST_WEIGHT_DATE,"Derniere  poids"));
        e.add(new ExcelLabelMigrator(Hiv.LAST_HEIGHT_VALUE,"taille"));
        e.add(new ExcelDateMigrator(Hiv.LAST_HEIGHT_DATE,"Derniere taille"));
        e.add(new ExcelDateMigrator(TB.FIRST_TB_REGIMEN_DATE,"TB Date du d\u00e9but"));
        e.add(new ExcelLabelMigrator(TB.LAST_TB_REGIMEN_VALUE,"TB Regimen"));
        e.add(new ExcelDateMigrator(Hiv.FIRST_ARV_DATE,"Date du d\u00e9but"));
        e.add(new ExcelLabelMigrator(Hiv.LAST_ARV_VALUE,"Regime ARV"));
        e.add(new ExcelLabelMigrator(Hiv.ACCOMPANGATEUR,"Accompagnateur"));
        return e;
    }
    /**
     * Table of four-string rows passed unchanged to DiffReport in compare.
     */
    private static String[][] pedEquivs = 
    {
        {"ALPHA","Paul","ALPHA","Pau"},
        {"BRAVO","Anna","BRAVO","Ana"},
        {"CHARLIE","Marie","CHARLIEE","Marie"},
        {"DELTA","---","DELTA","A"},
        {"ECHO","Susanne","ECHO","Susane"},
        {"FOXTROT","R\u00e9mi","FOXTROT","Remi"},
        {"GOLF","Louis Henri","GOLF","Louis Henri"},
        {"HOTEL","Clara","HOTELA","Clara"},
        {"INDIA","Sophie","INDA","Sophie"},
        {"JULIET","Bettina","JULIET","Betina"},
        {"KILO","Carine","KILO","Caline"},
        {"LIMA","Elyse","LIMA","\u00c9lise"}
    };
    /**
     * Works on a fresh ReportMaker so the spreadsheet rows stay apart from the live rows in maker.
     * The live maker is used only for the pediatric filter and as the target of generateReport.
     */
    public static String compare(ReportMaker maker)
    {
        ReportMaker eMaker = new ReportMaker();
        eMaker.getConcepts().remove(ReportMaker.agentAppendName);
        ExcelReader e = makePedReader(eMaker,"c:\\java\\data\\Ped patients.xls");
        String[] required = {
            General.LAST_NAME,
            General.SITE
        };
        // Spreadsheet rows lacking a last name or site are governed by this required list given to
        // the reader.
        e.setRequired(required);
        e.addRows(eMaker,true,General.STATIC);
        eMaker.makeReport();
        for(Iterator i=eMaker.getRows().iterator();i.hasNext();)
        {
            Map m = (Map) i.next();
            String g = (String) m.get(PED_GROUP);
            if(g!=null) 
            {
                // The number becomes a name such as "Pedi 3". That matches the "Pedi" test in
                // getPedConstraint and the "Ped" filter in createGroupings. PED_GROUP is then set
                // to null in the map.
                m.put(Hiv.TREATMENT_GROUP,"Pedi " + g);
                m.put(PED_GROUP,null);
            }
            String w = (String) m.get(Hiv.LAST_WEIGHT_VALUE);
            // Strips the unit, so "12kg" becomes "12", in line with the bare value kept in the
            // live rows' weight field.
            if(w!=null) m.put(Hiv.LAST_WEIGHT_VALUE,w.replaceAll("kg",""));
        }
        
        // The same pediatric constraint built against the live maker is handed to DiffReport along
        // with both makers' data.
        DiffReport diff = new DiffReport(eMaker,pedEquivs,"peds", getPedConstraint(maker));
        return diff.generateReport(maker, Main.directory);
    }

}
