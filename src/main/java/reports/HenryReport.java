/*
 * Builds a multi-section PDF report of HIV treatment data from the rows of a ReportMaker. The
 * static preprocess pass writes derived fields (CD4 and weight changes, first ARV date in program,
 * days and months on treatment) back into each row map. addToPdf then repeatedly adds a
 * constraint, regenerates rows with makeReport, tabulates or plots them into the inherited
 * document, and retracts the constraint. The generated rows depend on this order of constraint
 * changes. The static enrollConstraint is built in addToPdf and reused at the end to list the
 * patients it excluded.
 */
package reports;

import com.lowagie.text.Chunk;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.func.Mean;
import reports.func.Median;
import reports.keys.General;
import reports.keys.Hiv;

/**
 * PDF section for the "Henry Report". It relies on inherited document, font and patientSets fields
 * and on the addCentered and addLeft helpers.
 */
public class HenryReport extends PdfOption {
    public HenryReport() {
    }

    public String getName() {
        return "Henry Report";
    }

    public String getFilename() {
          return "henry";
    }

    /**
     * Assigned once per addToPdf run from the row set current at that point.
     */
    private Tabulation basicMonth;
    
    /**
     * Fixed cutoff parsed once at class load; it is shared by makeEnrollConstraint's ARV-date test
     * and preprocess's days-on-treatment count.
     */
    public static Date enrollCutoff = Utils.stringToDate("2006-08-30");
    /**
     * Set by addToPdf before use; the excluded-patients page negates this same instance, so both
     * pages use one rule.
     */
    public static Constraint enrollConstraint;

    /**
     * A row passes if its site and treatment group match any listed pair, or if its first ARV date
     * is on or before enrollCutoff. For example, a Mulindi patient in group 8 passes, while one in
     * group 9 passes only through the ARV-date test.
     */
    public static Constraint makeEnrollConstraint() {
        List siteCons = new ArrayList();
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Rwinkwavu", "at Rwinkwavu"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(16), ""), 
                             "Rwinkwavu 1-16"));
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Mulindi", "at Mulindi"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(8), ""), 
                             "Mulindi 1-8"));
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Rusumo", "at Rusumo"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(4), ""), 
                             "Rusumo 1-4"));
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Kirehe", "at Kirehe"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(9), ""), 
                             "Kirehe 1-9"));
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Rukira", "at Rukira"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(9), ""), 
                             "Rukira 1-9"));
        siteCons.add(new MultiConstraint(
                             new ValueConstraint(General.SITE, "Nyarubuye", "at Nyarubuye"),
                             new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(2), ""), 
                             "Nyarubuye 1-2"));

        // Joins the six site/group pairs with OR, so matching any single pair is enough.
        Constraint bySite = Utils.makeConstraint(siteCons, MultiConstraint.OR);
        return new MultiConstraint(bySite, 
                                   new DateConstraint(Hiv.FIRST_ARV_DATE, 
                                                      DateConstraint.BEFORE_INCLUSIVE,
                                                      enrollCutoff,
                                                      ""), 
                                   "Started ARVs on or before " + enrollCutoff,
                                   MultiConstraint.OR);
    }

    /**
     * Built when the instance is created and filled later by compute in the HIV-positive CD4
     * section.
     */
    private Tabulation cd4Tab = GridTabulation.makeCD4Overview();

    /**
     * Plot definition shared by both pie charts. It splits rows by sex and by age range, each with
     * two label strings per category, and draws a pie chart.
     */
    private static String[] sexAgeDef = {
        "PLOT", 
        "SPLIT foo." + General.SEX  + " WITH_LABELS "
        + " M [ masculino ] [ male ] "
        + " F [ feminino ] [ female ]",
        
        "SPLIT foo." + General.AGE  + " WITH_LABELED_RANGES"
        + " [ 0 15 ] [ niño ] [ child ]"
        + " ( 15 1000 ] [ adulto ] [ adult ]",
        
        "DISPLAY pie_chart",
        "LABEL title [  ] [ ]"
    };
    

    /**
     * Mutates each row map in place. Callers must have produced rows with makeReport first,
     * because this reads maker.getRows() once and all later tabulations read the added keys.
     */
    public static void preprocess(ReportMaker maker) {
        List rows = maker.getRows();
        int bad = 0;

        List concepts = new ArrayList();
        // Derives absolute and percent CD4 change from the first and last dated CD4 values.
        Concept c1 = new DatedDeltaConcept(Hiv.CD4COUNT_CHANGE,
                                           Hiv.CD4COUNT_PCHANGE,
                                           Hiv.FIRST_CD4COUNT_DATE,
                                           Hiv.FIRST_CD4COUNT_VALUE,
                                           Hiv.LAST_CD4COUNT_DATE,
                                           Hiv.LAST_CD4COUNT_VALUE);
        concepts.add(c1);
        Concept c2 = new DatedDeltaConcept(Hiv.WEIGHT_CHANGE,
                                           Hiv.WEIGHT_PCHANGE,
                                           Hiv.FIRST_WEIGHT_DATE,
                                           Hiv.FIRST_WEIGHT_VALUE,
                                           Hiv.LAST_WEIGHT_DATE,
                                           Hiv.LAST_WEIGHT_VALUE);
        concepts.add(c2);


        // The concept protocol needs three ordered phases: init on the maker, one staticPass per
        // row, then conclude on the maker.
        Iterator conceptIter = concepts.iterator();
        while (conceptIter.hasNext()) {
            Concept c = (Concept)conceptIter.next();
            c.initStaticPass(maker);
        }

        Iterator rowIter = rows.iterator();
        while (rowIter.hasNext()) {
            Map m = (Map)rowIter.next();
            Iterator rowConceptIter = concepts.iterator();
            while (rowConceptIter.hasNext()) {
                Concept c = (Concept)rowConceptIter.next();
                c.staticPass(m);
            }
        }

        Iterator finishIter = concepts.iterator();
        while (finishIter.hasNext()) {
            Concept c = (Concept)finishIter.next();
            c.concludeStaticPass(maker);
        }


        // Second, separate pass over the rows to fill ARV timing fields from the first ARV date.
        Iterator arvRowIter = rows.iterator();
        while (arvRowIter.hasNext()) {
            Map m = (Map)arvRowIter.next();
            String dateString = (String)m.get(Hiv.FIRST_ARV_DATE);
            // Rows without a first ARV date get none of the ARV timing keys.
            if (Utils.hasValue(dateString)) {
                Date date = Utils.stringToDate(dateString);

                Date enroll = Utils.stringToDate((String)m.get(General.ENROLL_DATE));
                // When daysDiff(enroll, date) is negative, the enrollment date replaces the ARV
                // date, so the stored in-program date comes from the two dates together.
                if (enroll != null && Utils.daysDiff(enroll, date) < 0) {
                    date = enroll;
                }

                m.put(Hiv.FIRST_ARV_IN_PROGRAM_DATE, Utils.toString(date));

                // Days from the (possibly replaced) start date to enrollCutoff. This uses the
                // fixed cutoff, not today.
                int days = Utils.daysDiff(date, enrollCutoff);
                // Rows over 250 days are printed to the console with a running counter; bad++
                // prints its old value, so numbering starts at 0.
                if (days > 250) {
                    System.out.println(bad++ + ". " 
                                       + "FIRST ARV: " + dateString 
                                       + " " 
                                       + m.get(General.LAST_NAME) + " "
                                       + m.get(General.FIRST_NAME) + " " 
                                       + m.get(General.SITE) + " " 
                                       + m.get(Hiv.TREATMENT_GROUP));
                }
                // Caps the count, so a row at 300 days stores 250 days and 250/30. = 8.333...
                // months.
                if (days > 250) days = 250;

                // A negative count stores no days or months keys for that row.
                if (days >= 0) {
                    m.put(Hiv.DAYS_ON_TREATMENT, days + "");
                    // The 30. literal forces floating division, so 45 days gives 1.5 months rather
                    // than 1.
                    double months = days/30.;
                    m.put(Hiv.MONTHS_ON_TREATMENT, months + "");
                }

            }
        }
    }

    /**
     * Regenerates rows many times. Every block that adds a constraint retracts it and calls
     * makeReport again, so the next block sees the earlier row set.
     */
    public void addToPdf(ReportMaker maker, PdfWriter writer) {
        Constraint onArvs = 
            new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");

        // First run without the enrollment rule gives the baseline count.
        maker.makeReport();

        int numBeforeCutoff = maker.getRows().size();
        enrollConstraint = makeEnrollConstraint();
        maker.addStaticConstraint(enrollConstraint);
        String excludedLabel = "gotoexlcud";
        maker.makeReport();
        // Number of rows removed by enrollConstraint. For example, 500 rows before and 470 after
        // gives 30, shown on the title page.
        int deltaFromCutoff = numBeforeCutoff - maker.getRows().size();
        

        // Runs after the constrained makeReport, so derived keys are written only into rows that
        // pass enrollConstraint.
        preprocess(maker);


        java.util.Date today = new java.util.Date();
        // getYear() is years since 1900, so adding 1900 gives the full current year; cut15 is the
        // birth year fifteen years earlier.
        int cut15 = 1900 + today.getYear() - 15;
        int cut6 = 1900 + today.getYear() - 6;
        int cut1 = 1900 + today.getYear() - 1;
        Integer ninety9 = new Integer(cut1);
        Integer childCutoff = new Integer(cut15);
        // Adults have birth year up to cut15 - 1 and children from cut15 upward, so the two
        // integer ranges meet without overlap; the 6-year pair is built the same way.
        Integer adultCutoff = new Integer(cut15 - 1);
        Integer child6Cutoff = new Integer(cut6);
        Integer adult6Cutoff = new Integer(cut6 - 1);


        Constraint adultOnArv = 
            new MultiConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, 
                                                       "on ARVs"),
                                new IntRangeConstraint(General.BIRTH_YEAR,
                                                       null,
                                                       adultCutoff, ""),
                                "Adults (15+ years) on ARVs");
        Constraint childOnArv = 
            new MultiConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, 
                                                       "on ARVs"),
                                new IntRangeConstraint(General.BIRTH_YEAR,
                                                       childCutoff,
                                                       null, ""), 
                                "Children (0-14 years) on ARVs");

        Constraint adultOnArv6 = 
            new MultiConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, 
                                                       "on ARVs"),
                                new IntRangeConstraint(General.BIRTH_YEAR,
                                                       null,
                                                       adult6Cutoff, ""),
                                "Adults (6+ years) on ARVs");
        Constraint childOnArv6 = 
            new MultiConstraint(new HasValueConstraint(Hiv.FIRST_ARV_VALUE, 
                                                       "on ARVs"),
                                new IntRangeConstraint(General.BIRTH_YEAR,
                                                       child6Cutoff,
                                                       null, ""), 
                                "Children (0-5 years) on ARVs");

        basicMonth = GridTabulation.makeBasicByMonth(maker);

        // Sets report_type before the next regeneration; the rows captured after this call feed
        // the CD4, weight and treatment sections.
        maker.setParameter("report_type", "henry");
        maker.makeReport();
        List rows = maker.getRows();

        try {

            addCentered(maker.getProgramName(), 
                        font18);
            // Blank chunk that marks the top-of-document destination named by Utils.getTopLabel(),
            // for in-document links.
            Chunk top = new Chunk(" ");
            top.setLocalDestination(Utils.getTopLabel());
            addLeft(top, font2);

            addCentered("Toronto abstract report " + Utils.getDateString(), font18);
            addCentered(maker.getSubtitle(), font14);

            // Green-underlined count linked to excludedLabel; the destination is created by
            // SubsetReport.addPset near the end, so the link resolves only if that page is
            // written.
            Chunk excluded = new Chunk(deltaFromCutoff + " people excluded");
            excluded.setUnderline(Color.green,
                                  3f, 0f, -5f, 0f, PdfContentByte.LINE_CAP_ROUND);
            excluded.setLocalGoto(excludedLabel);
            addCentered(excluded, font14);
            addCentered("", font18);

            {
                addLeft("\n\n        Overview by site of patients on ARVs", font14);
                addLeft("                       (includes some people without enrollment dates)\n\n", font8);

                // Limits the rows to patients with a first ARV date for this table only; the
                // retract and makeReport below restore the wider set.
                maker.addStaticConstraint(onArvs);
                maker.makeReport();

                GridTabulation siteOverview = 
                    GridTabulation.makeSiteOverview(maker.getRows());

                siteOverview.compute(maker.getRows());
                document.add(siteOverview.toPdfTable(maker));

                maker.retractConstraint(onArvs);
                maker.makeReport();
            }

            {
                addLeft("\n\n        Overview by age of patients on ARVs", font14);
                addLeft("                       (includes some people without enrollment dates)\n\n", font8);

                maker.addStaticConstraint(onArvs);
                maker.makeReport();

                GridTabulation henryOverview = 
                    GridTabulation.makeHenryOverview(maker, maker.getRows());

                // Combines all current static constraints, including onArvs and enrollConstraint,
                // into one base used for patient-set labeling.
                Constraint base = Utils.makeConstraint(maker.getStaticConstraints());
                System.out.println("base: " + base);
                henryOverview.setPatientSetLabels(base, patientSets);
                henryOverview.compute(maker.getRows());

                document.add(henryOverview.toPdfTable(maker));

                maker.retractConstraint(onArvs);
                maker.makeReport();
            }

            document.newPage();
            {
                addLeft("\n\n        CD4 info\n\n", font14);
                // Row constraints are fixed by the chosen base (adults or children) and the
                // columns by site; compute fills the cells from the rows captured at the
                // report_type run.
                GridTabulation adultCd4 =
                    makeValueOverview(maker,
                                      "CD4", adultOnArv, rows,
                                      Hiv.FIRST_CD4COUNT_VALUE, Hiv.LAST_CD4COUNT_VALUE,
                                      Hiv.CD4COUNT_CHANGE, Hiv.CD4COUNT_PCHANGE);
                GridTabulation childCd4Percent =
                    makeValueOverview(maker,
                                      "CD4%", childOnArv6, rows,
                                      Hiv.FIRST_CD4PERCENT_VALUE, Hiv.LAST_CD4PERCENT_VALUE,
                                      Hiv.CD4COUNT_CHANGE, Hiv.CD4COUNT_PCHANGE);
                adultCd4.compute(rows);
                document.add(adultCd4.toPdfTable(maker));
            }

            {
                // Adult and child weight grids are both computed on the same captured rows and
                // added one after the other.
                addLeft("\n\n        WEIGHT info\n\n", font14);
                GridTabulation adultWeight =
                    makeValueOverview(maker,
                                      "WEIGHT", adultOnArv, rows,
                                      Hiv.FIRST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_VALUE,
                                      Hiv.WEIGHT_CHANGE, Hiv.WEIGHT_PCHANGE);
                GridTabulation childWeight =
                    makeValueOverview(maker,
                                      "WEIGHT", childOnArv, rows,
                                      Hiv.FIRST_WEIGHT_VALUE, Hiv.LAST_WEIGHT_VALUE,
                                      Hiv.WEIGHT_CHANGE, Hiv.WEIGHT_PCHANGE);

                adultWeight.compute(rows);
                childWeight.compute(rows);
                document.add(adultWeight.toPdfTable(maker));
                document.add(childWeight.toPdfTable(maker));
            }


            document.newPage();
            {
                // Delegates a breakdown page to BreakdownReport, sharing this document, one item
                // per row, with output columns narrowed to the last ARV value.
                BreakdownReport breakdown = new BreakdownReport();

                breakdown.document = document;
                breakdown.numPerRow = 1;

                String[] test = {
                    Hiv.LAST_ARV_VALUE,
                };
                maker.setOutputColumns(test);
                breakdown.addToPdf(maker, writer, 0.0);
            }

            document.newPage();
            addLeft("\n", font14);
            {
                // Computed on the rows captured earlier, before the onArvs constraint below is
                // applied.
                Tabulation treatOverview =  GridTabulation.makeTreatmentOverview(rows);
                treatOverview.compute(rows);
                document.add(treatOverview.toPdfTable(maker));

                maker.addStaticConstraint(onArvs);
                maker.makeReport();

                // Rows are reassigned here and again after the retract, so the two pies cover ARV
                // patients and then all patients.
                rows = maker.getRows();
                PlotMaker p = new PlotMaker(sexAgeDef);
                java.awt.Image pie = PlotDefs.makeImage(maker, p, 400, 200);
                // makeImage can return null; the heading is added only with its image, so an empty
                // plot leaves no orphan title.
                if (pie != null) {
                    addLeft("\n        Overview by sex and age of ARV patients\n", font14);
                    com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(pie, null);
                    document.add(image);
                }
                maker.retractConstraint(onArvs);
                maker.makeReport();


                rows = maker.getRows();
                PlotMaker p1 = new PlotMaker(sexAgeDef);
                java.awt.Image pie1 = PlotDefs.makeImage(maker, p1, 400, 200);
                if (pie1 != null) {
                    addLeft("\n        Overview by sex and age of ALL patients\n", font14);
                    com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(pie1, null);
                    document.add(image);
                }
            }

            {
                addLeft("\n        Overview of most recent CD4 results of HIV+ patients\n", font14);
                // addValueConstraint returns the constraint it adds, which is kept so exactly that
                // constraint can be retracted.
                Constraint hiv = maker.addValueConstraint(General.HIV_POSITIVE_P, General.YES);
                maker.makeReport();
                cd4Tab.compute(rows);
                document.add(cd4Tab.toPdfTable(maker));
                maker.retractConstraint(hiv);
            }


            {
                // Clearing drops every earlier static constraint, including enrollConstraint, so
                // this list is not limited by the enrollment rule.
                maker.clearConstraints();
                maker.addStaticConstraint(new ValueConstraint(General.SITE, "Rwinkwavu", "at Rwinkwavu"));
                // The false flag here, unlike true in the weight block, goes with the heading's
                // patients lacking two CD4 results.
                maker.addStaticConstraint(new HasValueConstraint(Hiv.CD4COUNT_CHANGE, "no followup cd4 in emr", false));
                maker.addStaticConstraint(new IntRangeConstraint(Hiv.TREATMENT_GROUP, new Integer(1), new Integer(3), "groups 1-3"));
                maker.makeReport();
                
                SubsetReport r = new SubsetReport();
                document.newPage();
                addLeft("Patients in Rwinkwavu groups 1-3 without 2 CD4 results", font18);
                addLeft("\n\n", font14);
                r.document = document;
                r.addTable(maker, new NopConstraint("Rwinkwavu patients groups 1-3"), maker.getRows());
            }

            
            {
                maker.clearConstraints();
                maker.addStaticConstraint(new HasValueConstraint(Hiv.WEIGHT_CHANGE, "has 2 weights", true));
                // The two open-ended ranges joined by OR keep rows with a large loss or gain: a
                // change of -9.5 passes through c1, +12 through c2, and +3 through neither.
                Constraint c1 = new DoubleRangeConstraint(Hiv.WEIGHT_CHANGE, null, new Double(-8.0), "");
                Constraint c2 = new DoubleRangeConstraint(Hiv.WEIGHT_CHANGE, new Double(8.0), null, "");
                Constraint multi = new MultiConstraint(c1, c2, "big change in weight", MultiConstraint.OR);

                // Each entry lists one or two row keys, an optional header and a trailing numeric
                // string; two-key entries show two fields in one column, as the "(date, kgs)"
                // headers show.
                String[][] mycolumns = {
                    { General.SITE_ABBR,
                      Hiv.TREATMENT_GROUP,
                      "",
                      "1"
                    },
                    { General.LAST_NAME,
                      General.FIRST_NAME,
                      "Name",
                      "2"
                    },
                    { General.AGE, ".6" },
                    { General.SEX, ".6" },
                    { Hiv.FIRST_WEIGHT_DATE, Hiv.FIRST_WEIGHT_VALUE, 
                      "first " + Hiv.WEIGHT + "\n(date,\nkgs)", "1.5" },
                    { Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE,
                      "last " + Hiv.WEIGHT + "\n(date,\nkgs)", "1.5"
                    },
                    { Hiv.WEIGHT_CHANGE, "Weight change", "1" },
                    { Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, 
                      Hiv.CD4COUNT + "\n(date,\nresult)", "1.5"},
                    {"Comment", 
                     "1" }
                };
                // Added after the "has 2 weights" constraint, so only rows with a weight change
                // are tested against the range.
                maker.addStaticConstraint(multi);
                SubsetReport r = new SubsetReport();
                r.columns = Utils.makeColumns(mycolumns);
                maker.makeReport();
                document.newPage();
                addLeft("Patients with weight changes over 8kgs or more", font18);
                addLeft("\n\n", font14);
                System.out.println("## num " + maker.getRows().size());
                r.document = document;
                r.addTable(maker, new NopConstraint("bar|"), maker.getRows());
            }

            // Regenerates with no constraints before negating enrollConstraint, so the excluded
            // list is drawn from all rows.
            maker.clearConstraints();
            maker.makeReport();
            document.newPage();
            {
                Constraint neg = new NegConstraint(enrollConstraint, "Excluded");
                // Writes the page that the title page's excluded-count link targets through
                // excludedLabel.
                SubsetReport.addPset(maker, document, writer, neg, excludedLabel);
            }

            // Cleared again so the patient-set pages are not filtered by anything added earlier.
            maker.clearConstraints();
            SubsetReport.addPatientSets(maker, document, writer, patientSets);


        } catch (Exception e) {
            System.out.println("error writing henry report: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Builds a grid with seven statistic rows and one column per output site plus "All sites";
     * with three sites that is 4 columns by 7 rows. Each row constraint starts from base and adds
     * a has-value test on firstKey, deltaKey or pChangeKey, so means and medians are taken only
     * over rows that have the value.
     */
    private static GridTabulation makeValueOverview(ReportMaker maker,
                                                    String      value,
                                                    Constraint  base,
                                                    List        rows, 
                                                    String      firstKey, 
                                                    String      lastKey,
                                                    String      deltaKey,
                                                    String      pChangeKey) {
        // hasAny, mean and median share the same filter and differ only in their names, which
        // become the row labels.
        Constraint hasAny = 
            new MultiConstraint(base,
                                new HasValueConstraint(firstKey, ""),
                                base.getName() + ": total with at least one " + value);
        Constraint mean = 
            new MultiConstraint(base,
                                new HasValueConstraint(firstKey, ""),
                                base.getName() + ": mean of first " + value);
        Constraint median = 
            new MultiConstraint(base,
                                new HasValueConstraint(firstKey, ""),
                                base.getName() + ": median of first " + value);
        Constraint hasDelta = 
            new MultiConstraint(base, 
                                new HasValueConstraint(deltaKey, ""),
                                base.getName() + ": total with at least two " + value);
        Constraint meanDelta = 
            new MultiConstraint(base,
                                new HasValueConstraint(deltaKey, ""),
                                base.getName() + ": mean of abs. change " + value);
        Constraint meanPChange = 
            new MultiConstraint(base,
                                new HasValueConstraint(pChangeKey, ""),
                                base.getName() + ": mean in percent change " + value);
        int pos = 0;
        // The array length matches the seven pos++ assignments below; adding a row means enlarging
        // it.
        CollectorFactory[] collectorFactories = new CollectorFactory[7];

        collectorFactories[pos++] = new ConstraintCollectorFactory(base);
        collectorFactories[pos++] = new ConstraintCollectorFactory(hasAny);
        collectorFactories[pos++] = new ConstraintCollectorFactory(mean, new Mean(firstKey));
        collectorFactories[pos++] = new ConstraintCollectorFactory(median, new Median(firstKey));
        collectorFactories[pos++] = new ConstraintCollectorFactory(hasDelta);
        collectorFactories[pos++] = new ConstraintCollectorFactory(meanDelta, new Mean(deltaKey));
        collectorFactories[pos++] = new ConstraintCollectorFactory(meanPChange, new Mean(pChangeKey));


        List sites = maker.getOutputSiteNames();
        // One slot per site plus one final slot for the unfiltered all-sites column.
        Constraint[] constraints = new Constraint[sites.size() + 1];
        pos = 0;

        Iterator siteIter = sites.iterator();
        while (siteIter.hasNext()) {
            String siteName = (String)siteIter.next();
            constraints[pos++] = new ValueConstraint(General.SITE, siteName, siteName);
        }
        constraints[pos] = new NopConstraint("All sites");

        GridTabulation tab = new GridTabulation(constraints, collectorFactories);
        // Tallies and column percentages are turned off because the rows are separate statistics,
        // not a partition of patients, so summing them would be meaningless.
        tab.setTallyRows(false);
        tab.setTallyCols(false);
        tab.setColPercent(false);
        return tab;
    }

}
