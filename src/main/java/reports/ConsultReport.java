/*
 * Lays out a landscape A4 PDF consultation table, one row per patient, by filling in
 * SubsetReport's hooks. Its columns come from mycolumns. specialAdd draws its own cells for the
 * yes/no, ARV, weight, CD4 and alert columns, and returns false when it adds no cell. addToPdf
 * prepares the state those cells read, the yes/no icon and the ReportMaker's patient alert
 * generators, before handing over to the superclass.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.exceptions.EmrException;
import reports.exceptions.EmrExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/**
 * Patient consultation report, one row per patient.
 */
public class ConsultReport extends SubsetReport {

    protected static String YES_NO = General.checkKey( "yesno" );
    protected static String WEIGHT_STRING = General.checkKey( "wtst" );
    protected static String CD4_STRING = General.checkKey( "4st" );
    protected static String DVT = General.checkKey( "dvt" );

    protected boolean addSignature = true;
    /**
     * Utils.makeColumns turns these entries into the columns array that specialAdd indexes with n.
     * The YES_NO key appears in two columns, and both get the yes/no icon.
     */
    public static String[][] mycolumns = {
        { General.USER_ID,                       ".8"    },
        { General.LAST_NAME,
            General.FIRST_NAME,                   "Name", "1.5" },
        { General.AGE,                             ".4" },
        { YES_NO,                     "Attend?",    ".7"  },
        { WEIGHT_STRING,                  "Weight", "1.4" },
        { "New weight",                            ".8"   },
        { YES_NO,                     "Food support today?",   ".7"  },
        { General.PATIENT_ALERTS,  "Alerts", "1.5" },

        { CD4_STRING,  "CD4", "1.4" },
          
        
        { TB.LAST_TB_REGIMEN_VALUE, TB.LAST_TB_REGIMEN_DATE,
          "TB \n(current regimen,\nTB start date)", "1.4" },
        
          
        { Hiv.LAST_ARV_VALUE, Hiv.LAST_ARV_DATE, Hiv.FIRST_ARV_DATE,
            Hiv.ARV + 
                "\n(current regimen,initiation,\nlast change )", 
                "1.75" },
        { Hiv.ACCOMP_LAST_NAME, Hiv.ACCOMP_FIRST_NAME,
            Hiv.ACCOMPANGATEUR, "1.3"   },

    }; 


    /**
     * Stays null from the constructor until addToPdf fills it from the ReportMaker, so the alerts
     * cell works only after that call.
     */
    protected List patientAlerts;

    /**
     * When addSignature is set, the name column gets an empty line and a "Sig:" line below the
     * default text. The result tells whether anything was added.
     */
    protected boolean specialAddTo( Paragraph p, Map row, int n ){
        if( addSignature && columns[n].includesKey( General.LAST_NAME )){
            p.add( new Chunk( "\n", font2 ));
            p.add( new Chunk( "\nSig:", font9 ));
            return true;
        }
        return false;
    }

    protected boolean specialAddHeader( PdfPTable table, int n ){
        return false;
    }

    /**
     * Left-aligns every cell, whatever its key.
     */
    protected void setAlign( PdfPCell cell, String key ){
      cell.setHorizontalAlignment( Element.ALIGN_LEFT );
    }

    /**
     * The AWT image is loaded once in the constructor. addToPdf converts it to yesnoIcon on each
     * call, and specialAdd places that icon.
     */
    private Image awtYesNo;
    private com.lowagie.text.Image yesnoIcon;

    int testcount;
    protected boolean specialAdd( PdfPTable table, Map row, int n ){

        // Any exception while building a cell is printed and turned into false, so one bad row
        // value adds no custom cell instead of stopping the report.
        try{
            if( columns[ n ].includesKey( YES_NO )){

                table.addCell( yesnoIcon );        
                return true;

            }else if( columns[ n ].includesKey( Hiv.LAST_ARV_VALUE ) ){
                // The cell shows the current regimen, then the first start date, then the last
                // change date.
                Paragraph p = new Paragraph();
                String s = (String)row.get( Hiv.LAST_ARV_VALUE );
                // With no current regimen this column adds no custom cell.
                if( !Utils.hasValue( s ))
                    return false;
                p.add( new Chunk( s, font10 ));
                Date first = Utils.stringToDate( (String)row.get( Hiv.FIRST_ARV_DATE ));
                Date last = Utils.stringToDate( (String)row.get( Hiv.LAST_ARV_DATE ));
                if( first != null )
                    p.add( new Chunk( "\n" + Utils.toShortString( first ), font9 ));
                // The last date is skipped when it equals the first, so a regimen that was never
                // changed shows a single date.
                if( last != null && !last.equals( first ))
                    p.add( new Chunk( "\n" + Utils.toShortString( last ), font9 ));
                table.addCell( p );
                return true;
            }else if( columns[ n ].includesKey( WEIGHT_STRING )){
                // Shows up to three weights, baseline, second-to-last and last, each as "value
                // kgs@date". A reading whose date matches an earlier one is skipped, so the same
                // visit never appears twice.
                Paragraph p = new Paragraph();
                Chunk c;
                Date baseDate = Utils.stringToDate( (String)row.get( Hiv.BASELINE_WEIGHT_DATE ));
                if( baseDate != null ){
                    String base = (String)row.get( Hiv.BASELINE_WEIGHT_VALUE );
                    // The baseline is printed only when both its date and its value exist. The
                    // tiny dashed line in font3 sets it apart from the later readings.
                    if( Utils.hasValue( base )){
                        p.add( new Chunk( base + " kgs", bold9 ));
                        p.add( new Chunk( "@" + Utils.toShortString( baseDate ), font9 ));
                        c = new Chunk( "\n--------------------------------------------------------------- ", font3 );
                        p.add( c );
                    }
                }
                Date secLastDate = Utils.stringToDate( (String)row.get( Hiv.SEC_LAST_WEIGHT_DATE ));
                if( secLastDate != null && !secLastDate.equals( baseDate )){
                    String secLast = (String)row.get( Hiv.SEC_LAST_WEIGHT_VALUE );
                    // A newline comes before a later reading only when an earlier date was found,
                    // so the first line printed has no leading break.
                    if( baseDate != null )
                        p.add( new Chunk( "\n", font9 ));
                    p.add( new Chunk( secLast + " kgs", bold9 ));
                    p.add( new Chunk( "@" + Utils.toShortString( secLastDate ), font9 ));
                }
                // For example, a baseline of 50 on date d1, a second-to-last on d1 and a last of
                // 55 on d2 give "50 kgs@d1", the dashes, then "55 kgs@d2".
                Date lastDate = Utils.stringToDate( (String)row.get( Hiv.LAST_WEIGHT_DATE ));
                if( lastDate != null && !lastDate.equals( baseDate )
                      && !lastDate.equals( secLastDate )){
                    String last = (String)row.get( Hiv.LAST_WEIGHT_VALUE );
                    if( baseDate != null || secLastDate != null )
                        p.add( new Chunk( "\n", font9 ));
                    p.add( new Chunk( last + " kgs", bold9 ));
                    p.add( new Chunk( "@" + Utils.toShortString( lastDate ), font9 ));
                }
                // The cell is added even when no reading qualified, so the column always gets a
                // cell here.
                table.addCell( p );
                return true;
            }else if( columns[ n ].includesKey( CD4_STRING )){
                // Built like the weight cell, with CD4 readings and no unit.
                Paragraph p = new Paragraph();
                Chunk c;
                Date baseDate = Utils.stringToDate( (String)row.get( Hiv.BASELINE_CD4COUNT_DATE ));
                Date secLastDate = Utils.stringToDate( (String)row.get( Hiv.SEC_LAST_CD4COUNT_DATE ));
                Date lastDate = Utils.stringToDate( (String)row.get( Hiv.LAST_CD4COUNT_DATE ));
                if( baseDate != null ){
                    // A baseline dated the same as the last count is dropped, so that reading is
                    // shown once as the latest value rather than as the baseline.
                    if( baseDate.equals( lastDate ))
                        baseDate = null;
                }
                if( baseDate != null ){
                    String base = (String)row.get( Hiv.BASELINE_CD4COUNT_VALUE );
                    if( Utils.hasValue( base )){
                        p.add( new Chunk( base + " ", bold9 ));
                        p.add( new Chunk( "@" + Utils.toShortString( baseDate ), font9 ));
                        c = new Chunk( "\n--------------------------------------------------------------- ", font3 );
                        p.add( c );
                    }
                }
                if( secLastDate != null && !secLastDate.equals( baseDate )){
                    String secLast = (String)row.get( Hiv.SEC_LAST_CD4COUNT_VALUE );
                    if( baseDate != null )
                        p.add( new Chunk( "\n", font9 ));
                    p.add( new Chunk( secLast + " ", bold9 ));
                    p.add( new Chunk( "@" + Utils.toShortString( secLastDate ), font9 ));
                }
                if( lastDate != null && !lastDate.equals( baseDate )
                      && !lastDate.equals( secLastDate )){
                    String last = (String)row.get( Hiv.LAST_CD4COUNT_VALUE );
                    if( baseDate != null || secLastDate != null )
                        p.add( new Chunk( "\n", font9 ));
                    p.add( new Chunk( last + " ", bold9 ));
                    p.add( new Chunk( "@" + Utils.toShortString( lastDate ), font9 ));
                }
                table.addCell( p );
                return true;

            }else if( columns[ n ].includesKey( General.PATIENT_ALERTS ) ){

                // Each generator in patientAlerts appends its own EmrException entries for this
                // row to alerts.
                List alerts = new ArrayList();
                for( Iterator i=patientAlerts.iterator(); i.hasNext(); ){
                    EmrExceptionGenerator e = (EmrExceptionGenerator)i.next();
                    e.generateInto( alerts, row );
                }
                // A patient with no alerts adds no custom cell.
                if( alerts.isEmpty() )
                    return false;

                // Joins each alert type's abbr with newlines. Two alerts give "abbr1\nabbr2" in
                // bold on a light gray cell.
                String alertString = null;
                for( Iterator i=alerts.iterator(); i.hasNext(); ){
                    EmrException e = (EmrException)i.next();
                    EmrExceptionType type = e.getType();
                    if( alertString == null ){
                        alertString = type.abbr;
                    }else{
                        alertString += "\n" + type.abbr;
                    }
                }
                PdfPCell cell = new PdfPCell( new Paragraph( alertString, bold10	));
                cell.setBackgroundColor( Color.lightGray );
                table.addCell( cell );
                return true;




            }else{
                return false;
            }
        }catch( Exception e ){
            System.out.println( "error in specialAdd for Consult Report" );
            e.printStackTrace();
            return false;
        }
    }

    public ConsultReport(){
        super( "Patient Report", "" );
        columns = Utils.makeColumns( mycolumns );
        minimalOverview = true;
        sepByGroups = true;
        addToc = true;
        numBlanks = 3;
        patientAlerts = null;
        // The image is loaded once per report object and converted in addToPdf.
        awtYesNo = Utils.getImage( "gif/yesno.gif" );
        testcount = 0;
    }

    protected void setConstraints( ReportMaker maker ){
        // Sets ReportMaker's current-status constraint to TRUE for this report's rows.
        maker.setCurrentStatusConstraint( Boolean.TRUE );
    }

    protected String getPageTitle( Constraint group ){
        // Appends " Consultation, " and Utils.getDateString() to the superclass title for the
        // group.
        return super.getPageTitle( group ) + " Consultation, " + Utils.getDateString();
    }

    public Rectangle getPageSize(){
        // Rotates A4 to landscape to fit the wide column set.
        return PageSize.A4.rotate();
    }

    public String getName( ){
        return "Consult Report";
    }

    public String getFilename(){
        return "consult";
    }

    public void addToPdf( ReportMaker maker, PdfWriter writer ){

        // If the conversion fails, the error is printed and yesnoIcon keeps its earlier value.
        try{
            yesnoIcon = com.lowagie.text.Image.getInstance( awtYesNo, null );
        }catch( Exception e ){
            System.out.println( "error in addToPdf in " + getName() );
            e.printStackTrace();
        }

        // Fetched fresh on each call, before super.addToPdf, so the alert generators come from the
        // maker passed in.
        patientAlerts = maker.getPatientAlerts();

        super.addToPdf( maker, writer );
    }


}
