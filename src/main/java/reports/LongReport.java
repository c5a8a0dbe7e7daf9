/*
 * Builds one combined PDF out of many sub-reports: a fixed list of summary reports followed by
 * regimen, weight and CD4 reports for each site. addToPdf labels every sub-report T1, T2 and so
 * on, writes a cover page and a linked table of contents, then renders each sub-report on its own
 * page into this report's document with a link back to the top. The report period is read from the
 * maker's parameters and must be set before the list is built, because the scale-up reports take
 * the end date.
 */
package reports;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;
import reports.keys.Report;

public class LongReport extends PdfOption {

	
	/**
	 * Protected so a subclass can preset the period; setDates fills only fields that are still
	 * null.
	 */
	protected Date startPeriod;
	protected Date endPeriod;
	
	public String getName () {
		return "Long Report";
	}
	
	public String getFilename () {
		return "long";
	}

	public Rectangle getPageSize() {
		return PageSize.A4.rotate();
	}
	
	protected void setDates (ReportMaker maker) { 
		if (startPeriod == null) {
			String d = maker.getParameter(Report.START_REPORT_PERIOD);
			// A parameter without a value leaves the field null.
			if (Utils.hasValue(d)) {
				startPeriod = Utils.stringToDate(d);
			}
		}
		if (endPeriod == null) {
			String d = maker.getParameter(Report.END_REPORT_PERIOD);
			if (Utils.hasValue(d)) {
				endPeriod = Utils.stringToDate(d);
			}
		}
	}
	
	protected List getElements (ReportMaker maker) {
		List elements = new ArrayList();
		// These three scale-up reports differ only in their last argument, and all take endPeriod,
		// which stays null unless setDates ran first.
		elements.add(new ScaleupReport(ReportMaker.START_HIV_PROGRAM, endPeriod, 1));
		elements.add(new ScaleupReport(ReportMaker.START_HIV_PROGRAM, endPeriod, 3));
		elements.add(new ScaleupReport(ReportMaker.START_HIV_PROGRAM, endPeriod, 6));
		elements.add(new SexAgeArvReport());
		elements.add(new SexAgeDetailedArvReport());
		elements.add(new SexAgeDetailedArv6MonthReport());
		elements.add(new StatusReport());
		elements.add(new MonthsOnArvReport());
		elements.add(new ContinuousTreatmentReport());
		elements.add(new LastContactReport());
		elements.add(new TBTreatmentReport());
		elements.add(new TBTreatmentReport(new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "HIV+ patients")));
		elements.add(new BaselineReport());
		elements.add(new WeightChangeReport(PeriodReport.ADULT_AT_ARV, "adult"));
		elements.add(new WeightChangeReport(PeriodReport.CHILD_AT_ARV, "child"));
		elements.add(new CD4ChangeReport(PeriodReport.ATLEAST6_AT_ARV, ">5 year old"));
		elements.add(new CD4PercentChangeReport(PeriodReport.BELOW6_AT_ARV, "< 6 year old"));
		maker.makeReport();  //so that we know site names
		// Iterating a copy keeps the loop independent of the list object the maker hands back.
		List siteNames = Utils.copyList(maker.getOutputSiteNames());
		Iterator i = siteNames.iterator();
		while (i.hasNext()) {
			String site = (String) i.next();
			// Each site adds four reports, so the number of elements and T labels grows with the
			// number of sites.
			elements.add(new CurrentRegimenReport(site));
			Constraint siteConstraint = new ValueConstraint(General.SITE, site, site);
			elements.add(new WeightChangeReport(new MultiConstraint(siteConstraint, PeriodReport.ADULT_AT_ARV, ""), "adults at " + site));
			elements.add(new WeightChangeReport(new MultiConstraint(siteConstraint, PeriodReport.CHILD_AT_ARV, ""), "children at " + site));
			elements.add(new CD4ChangeReport(new MultiConstraint(siteConstraint, PeriodReport.ATLEAST6_AT_ARV, ""), ">5 year old at " + site));
		}
		return elements;
	}
	
	public void addToPdf(ReportMaker maker, PdfWriter writer) {
		setDates(maker);
		List elements = getElements(maker);
		// Labels are assigned before anything is written so the table of contents can link to
		// destinations created later in the document.
		int num = 1;
		Iterator labelIter = elements.iterator();
		while (labelIter.hasNext()) {
			PdfOption report = (PdfOption) labelIter.next();
			report.setLabel("T" + (num++));
		}

		try {
			
			addDestLink(Utils.getTopLabel());
			addCentered("Long Report for " + maker.getProgramName(), font18);
			addCentered(maker.getSubtitle(), font14);
			addCentered("For internal PIH use only", font14);
			addCentered("generated on " + Utils.getDateString(), font14);
			addCentered("", font18);
			addLeft("\nNote: We've just started making this report-- we'll be adding more and more graphs and tables to it", font12);
			addLeft("Note: The EMR currently does not have complete information on Pediatric or PMTCT patients, nor on all HIV patients that are not currently in ARV groups.", font12);
			addLeft("\n\n", font12);
			addCentered("Table of contents", font14);
			addLeft("\n\n", font12);
			Iterator tocIter = elements.iterator();
			while (tocIter.hasNext()) {
				PdfOption report = (PdfOption) tocIter.next();
				// Sub-reports write through their own document field, so it is pointed at this
				// report's document before their titles and content are used.
				report.document = document;
				addGotoLink(report.getLabel() + ": " + report.getTitle(), report.getLabel(), Color.blue, font14);
				addLeft("\n\n", font2);
			}
			Iterator pageIter = elements.iterator();
			while (pageIter.hasNext()) {
				PdfOption report = (PdfOption) pageIter.next();
				report.document = document;
				document.newPage();
				// Constraints are cleared before each sub-report so filters one report adds to the
				// shared maker do not carry into the next.
				maker.clearConstraints();
				addDestLink(report.getLabel());
				addLeft(report.getLabel(), font14);
				// Each sub-report runs its own queries on the shared maker and writes straight
				// onto the page opened above.
				report.addToPdf(maker, writer);
				addLeft("\n\n", font12);
				addGotoLink("[Back to top]", Utils.getTopLabel(), Color.red, font12);
			}
		}  catch (Exception e) {
			System.out.println("error writing long report: " + e);
			e.printStackTrace();
		}
	}
	
}
