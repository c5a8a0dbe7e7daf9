/*
 * Builds one combined PDF patient record by running several reports into the same document in a
 * fixed sequence. It runs this report's title and overview, then an alerts section from
 * ExceptionReport, then this report's links and tables, the exception lists, a patient summary
 * without page breaks, and an agent report. Each sub-report is given this report's document, so
 * all content lands in one file.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

public class PortableEMR extends ConsultReport
{
    
   public PortableEMR()
   {
      addLinks        = true;      
      addPatientLinks = true;      
      addAgentLinks   = true;
      addToc          = false;
      minimalOverview = false;      
      title           = "Portable EMR";
      pageTitle       = "";
   }
    
   public String getName()
   {
      return "Portable Report";
   }
    
    public String getFilename()
    {
       return "portableEMR";
    }
    
    /**
     * Left empty, so no report constraints are added for this report.
     */
    protected void setConstraints(ReportMaker maker)
    {
    }
    
   public void addToPdf(ReportMaker maker, PdfWriter writer)
   {
      patientAlerts = maker.getPatientAlerts();
      // Exceptions are computed before the ExceptionReport is created, since its overview and
      // lists are drawn from that maker.
      maker.computeExceptions( maker.getRows() );

      super.addTitle(    maker );
      super.addOverview( maker );

      ExceptionReport       e         = new ExceptionReport();
      e.addPatientLinks               = true;
      e.addAgentLinks                 = true;
      // Sharing the document makes the sub-report write into this PDF rather than one of its own.
      e.document                      = document;
      e.init(maker);
      
      addCentered("\nAlerts\n",font18);      
      addLeft("\n",font2);
      e.addOverview( maker );
      
      addPatientLinks = true;
      super.addLinks(    maker );
      super.addTables(   maker );
      e.addLists(        maker );
      
      PatientSummaryReport r  = new PatientSummaryReport();
      r.setPageBreaks(false);
      r.setTopLinks(true);
      r.document              = document;
      r.addToPdf( maker, writer );

            
      AgentReport          a         = new AgentReport();
      a.addPatientLinks               = true;
      a.document                      = document;
      a.addToPdf(        maker, writer);           
   }            
}
