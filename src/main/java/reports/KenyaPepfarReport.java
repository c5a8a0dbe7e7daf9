/*
 * Reads a tab-separated patient export into a ReportMaker, derives per-patient flags for ARV, TB,
 * pregnancy and palliative care, and writes tabulated report sections as a PDF and a spreadsheet.
 * makeReport sets the call order. A site filter is added first. makeReader registers the column
 * migrators and rows are loaded. addConcepts registers derived concepts, the maker computes them,
 * computePallative tags static rows, and makeSpecs builds ReportSpec sections split by site and by
 * sex, age and pregnancy groups. The public key fields link the steps: a flag written under one
 * key is counted by a section constraint built on that same key.
 */
package reports;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import reports.func.Sum;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.Report;
import reports.keys.TB;

public class KenyaPepfarReport extends PdfOption
{
    /**
     * Row key summed per site by makePMTCTSection.
     */
    public static String PMTCT_NUM_BY_END = General.checkKey("pmtbe");

    /**
     * Set to General.YES on static rows by computePallative and counted by the two palliative
     * sections in makeSpecs.
     */
    public static String PALLATIVE_BEFORE_PERIOD = General.checkKey("pbpd");
    public static String PALLATIVE_DURING_PERIOD = General.checkKey("papd");

    /**
     * Handed to the TB treatment KenyaMedConcept in addConcepts as its before and during output
     * keys, then counted by the TB treatment sections.
     */
    public static String TB_TREAT_BEFORE_PERIOD = General.checkKey("tbbpd");
    public static String TB_TREAT_DURING_PERIOD = General.checkKey("tbapd");

    /**
     * Handed to the TB prevention KenyaMedConcept as its before and during output keys, then
     * counted by the TB prevention sections.
     */
    public static String TB_PREVENT_BEFORE_PERIOD = General.checkKey("tbpbpd");
    public static String TB_PREVENT_DURING_PERIOD = General.checkKey("tbpapd");

    /**
     * Works in two passes. The dynamic rows mark each internal id that has an observation dated on
     * or before end, split by whether that date is before start. The static rows then receive
     * those marks as YES flags. Ids index arrays sized by getNumInternalIds, so every id must be
     * below that count. Rows with no id, no date or an unparsable date are skipped. Example: a
     * date one day before start sets befores[id], a date equal to start or end sets durings[id],
     * and a date after end sets neither.
     */
    private static void computePallative(ReportMaker maker, Date start, Date end)
    {
        int num = maker.getNumInternalIds();
        boolean durings[] = new boolean[num];
        boolean befores[] = new boolean[num];

        Iterator dynamicIter = maker.getDynamicRows().iterator();
        while(dynamicIter.hasNext())
        {
            Map m = (Map)dynamicIter.next();
            Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null)
            {
                int id = ID.intValue();
                String dateString = (String)m.get(Hiv.OBS_DATE);
                if (Utils.hasValue(dateString))
                {
                    Date date = Utils.stringToDate(dateString);
                    // Because !end.before(date) is used, a date equal to end is kept, so end is
                    // inclusive.
                    if ((date != null) && (!end.before(date)))
                    {
                        // A date equal to start is not before it, so it counts as during.
                        if (date.before(start))
                            befores[id] = true;
                        else
                            durings[id] = true;
                    }
                }
            }
        }

        Iterator staticIter = maker.getStaticRows().iterator();
        while(staticIter.hasNext())
        {
            Map m = (Map)staticIter.next();
            Integer ID = Utils.stringToInt((String)m.get(ReportMaker.INTERNAL_ID_KEY));
            if (ID != null)
            {
                int id = ID.intValue();
                // A patient with observations on both sides of start gets both flags.
                if (befores[id])
                    m.put(PALLATIVE_BEFORE_PERIOD, General.YES);
                if (durings[id])
                    m.put(PALLATIVE_DURING_PERIOD, General.YES);
            }
        }
    }

    /**
     * Registers num column pairs for one repeated event: the value column eventTag+suffix and its
     * date column eventTag_obsDatetime+suffix. For example, i=0 uses the bare names and i=2
     * appends "_(2)". Each value migrator is linked to the shared id migrator and to its own date
     * migrator, and the date migrator is added to the reader right after it.
     */
    private static void addMigrators(TabReader reader, int num, String eventKey, String eventTag,
                                     TabMigrator idMigrator)
    {
        for (int i = 0; i < num; i++)
        {
            //column name suffix for repeated observations
            String suffix = (i == 0) ? "" : "_(" + i + ")";

            TabDynamicMigrator event =
                new TabDynamicMigrator(eventKey, eventTag + suffix);
            TabDateMigrator eventDate = new TabDateMigrator
                ((String)null, eventTag + "_obsDatetime" + suffix,
                 TabDateMigrator.MDY_SLASHES);
            eventDate.setAddValue(false);
            event.setIDMigrator(idMigrator);
            event.setDateMigrator(eventDate);

            reader.add(event);
            reader.add(eventDate);
        }
    }

    /**
     * Maps column headers to report keys. The per-patient columns come first. idMigrator is kept
     * in a variable because every repeated event migrator is linked to it. The pregnancy columns
     * are built inline with the same pattern that addMigrators uses for the ARV and TB columns,
     * twenty repeats each.
     */
    public static TabReader makeReader(ReportMaker maker, String directory)
    {
        TabReader reader = new TabReader(maker, directory);
        reader.setSkip(new Integer(0));

        TabMigrator m = new TabMigrator(General.SITE, "Location");
        // Rows with an empty location get this default, and makeReport's static constraint filters
        // out exactly this value.
        m.setDefault("Unknown site");
        reader.add(m);

        TabMigrator idMigrator = new TabMigrator(General.ID, "Patient Id");
        reader.add(idMigrator);

        reader.add(new TabDateMigrator(General.BIRTHDAY, "Birthdate", TabDateMigrator.MDY_SLASHES));
        reader.add(new TabMigrator(General.SEX, "Gender"));
        reader.add(new TabMigrator(General.USER_ID, "Identifier"));
        reader.add(new TabMigrator(General.DEATH_DATE, "Death Date"));
        reader.add(new TabMigrator(General.DEATH_CAUSE, "Cause of Death"));

        // Same twenty-repeat pattern as addMigrators, for the pregnancy observation keyed by
        // General.PREGNANT_P.
        for (int i = 0; i < 20; i++)
        {
            //column name suffix for repeated observations
            String suffix = (i == 0) ? "" : "_(" + i + ")";
            TabDynamicMigrator preg =
                new TabDynamicMigrator(General.PREGNANT_P, "Pregnant" + suffix);
            TabDateMigrator pregDate = new TabDateMigrator
                ((String)null, "Pregnant_obsDatetime" + suffix,
                 TabDateMigrator.MDY_SLASHES);
            pregDate.setAddValue(false);
            preg.setIDMigrator(idMigrator);
            preg.setDateMigrator(pregDate);
            reader.add(preg);
            reader.add(pregDate);
        }

        addMigrators(reader, 20, Hiv.ARV_EVENT, "ARV Plan", idMigrator);
        addMigrators(reader, 20, TB.TB_PREVENT_EVENT, "TB Prophylaxis Plan", idMigrator);
        addMigrators(reader, 20, TB.TB_TREAT_EVENT, "TB Treatment Plan", idMigrator);

        return reader;
    }

    /**
     * The groups become the columns of each makeSection table, in list order. Age is measured
     * against endPeriod: adult means a birthday strictly before endPeriod minus 15 years. Child is
     * defined by exclusion, as a row that is neither adult nor matched by unknownAge. Pregnant
     * females form one group whatever their age. Non-pregnant females are split by age like males.
     * Unknown sex is any SEX value other than MALE or FEMALE.
     */
    public static List makeSubCategories(Date endPeriod)
    {
        List subs = new ArrayList();
        DateConstraint adult =
            new DateConstraint(General.BIRTHDAY, DateConstraint.BEFORE_EXCLUSIVE,
                               Utils.addYears(endPeriod, -15), "");
        Constraint unknownAge =
            new HasValueConstraint(General.BIRTHDAY, "Unknown age", false);
        Constraint child =
            new MultiConstraint(new NegConstraint(adult, ""),
                                new NegConstraint(unknownAge, ""), "");
        Constraint male = new ValueConstraint(General.SEX, General.MALE, "");
        Constraint female = new ValueConstraint(General.SEX, General.FEMALE, "");

        // PREGNANT_DURING is written by the DynamicTagConcept in addConcepts, so this only matches
        // after maker.makeReport has run.
        Constraint pregnant = new ValueConstraint(Report.PREGNANT_DURING, General.YES, "");

        Constraint nonpregfemale =
            new MultiConstraint(female,
                                new NegConstraint(pregnant, "not preg"), "");

        Constraint unknownSex =
            new MultiConstraint(new NegConstraint(male, ""),
                                new NegConstraint(female, ""), "Unknown sex");

        // The names given here become part of the column labels in makeSection.
        subs.add(new MultiConstraint(male, child, "Male Child (age <15)"));
        subs.add(new MultiConstraint(male, adult, "Male Adult (age 15 or greater)"));
        subs.add(new MultiConstraint(male, unknownAge, "Male unknown age"));

        subs.add(new MultiConstraint(nonpregfemale, child, "Non-pregnant female Child (age <15)"));
        subs.add(new MultiConstraint(nonpregfemale, adult, "Non-pregnant female Adult (age 15 or greater)"));
        subs.add(new MultiConstraint(female, pregnant, "Female Pregnant"));

        subs.add(new MultiConstraint(nonpregfemale, unknownAge, "non-pregnant female unknown age"));

        subs.add(unknownSex);
        return subs;
    }

    /**
     * Splits by sex only. Unknown sex catches any value other than MALE or FEMALE, so each row
     * with a SEX value fits exactly one of the three columns.
     */
    public static List makePallativeSubCategories(Date endPeriod)
    {
        List subs = new ArrayList();

        Constraint male = new ValueConstraint(General.SEX, General.MALE, "Male");
        Constraint female = new ValueConstraint(General.SEX, General.FEMALE, "Female");
        Constraint unknownSex =
            new MultiConstraint(new NegConstraint(male, ""),
                                new NegConstraint(female, ""), "Unknown sex");

        subs.add(male);
        subs.add(female);

        subs.add(unknownSex);

        return subs;
    }

    /**
     * Rows are the distinct General.SITE values found in rows. The single column sums
     * PMTCT_NUM_BY_END over the rows matching each site. Column tallying is on and row tallying is
     * off, unlike makeSection.
     */
    public static GridTabulation makePMTCTSection(List rows)
    {
        Constraint[] sites =
            GridTabulation.constraintsFromRows(rows, General.SITE);

        List columns = new ArrayList();
        columns.add(new ConstraintCollectorFactory
                    (new NopConstraint("# completed PMTCT"),
                     new Sum(PMTCT_NUM_BY_END)));
        GridTabulation tab = new GridTabulation(sites, Utils.toCollectorFactories(columns));
        tab.setTallyCols(true);
        tab.setTallyRows(false);
        return tab;
    }

    /**
     * Each subgroup becomes a column that ANDs the section constraint with that subgroup. The
     * label joins both names with a space, so an unnamed section constraint leaves a leading
     * space. Example: with the eight groups from makeSubCategories, each site row gets eight
     * columns.
     */
    public static GridTabulation makeSection(List rows, Constraint constraint, List subs)
    {
        List columns = new ArrayList();
        Iterator i = subs.iterator();
        while (i.hasNext())
        {
            Constraint c = (Constraint)i.next();
            columns.add(new MultiConstraint(constraint, c, constraint.getName() + " " + c.getName()));
        }

        Constraint[] sites =
            GridTabulation.constraintsFromRows(rows, General.SITE);
        GridTabulation tab = new GridTabulation(sites, Utils.constraintsToCollectors(columns));
        tab.setTallyCols(true);
        tab.setTallyRows(true);
        return tab;
    }

    /**
     * Selects rows whose flag key equals YES, as written by computePallative or by a
     * KenyaMedConcept.
     */
    public static GridTabulation makePallativeSection(List rows, String key, List subs)
    {
        return makeSection(rows, new ValueConstraint(key, General.YES, ""), subs);
    }

    /**
     * Each ReportSpec holds text lines followed by one GridTabulation, and the specs list order is
     * the output order. The three ARV sections differ only in how they filter on FIRST_ARV_DATE.
     * "New" needs start <= first date <= end. "Cumulative" needs first date <= end. "Current"
     * needs ON_ARV_AT_END set to YES and no death cause or death date.
     */
    public static List makeSpecs(ReportMaker maker, Date start, Date end)
    {
        maker.makeReport();
        List specs = new ArrayList();
        List subs = makeSubCategories(end);
        List pSubs = makePallativeSubCategories(end);
        List rows = maker.getRows();
        String dateText = "Reporting period: " + Utils.toString(start) + " to " + Utils.toString(end);

        Constraint startedArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs");
        DateConstraint byBeg =
            new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.AFTER_INCLUSIVE, start, "");
        DateConstraint byEnd =
            new DateConstraint(Hiv.FIRST_ARV_DATE, DateConstraint.BEFORE_INCLUSIVE, end, "");
        MultiConstraint startedArvsByEnd =
            new MultiConstraint(startedArvs, byEnd, "");
        MultiConstraint startedArvsDuring =
            new MultiConstraint(startedArvs, byBeg, byEnd, "");
        // Uses OR, so either a cause of death or a death date alone counts as died.
        MultiConstraint died =
            new MultiConstraint(new HasValueConstraint(General.DEATH_CAUSE, ""),
                                new HasValueConstraint(General.DEATH_DATE, ""),
                                "died", MultiConstraint.OR);
        // ON_ARV_AT_END is the at-end key of the ARV KenyaMedConcept registered in addConcepts.
        MultiConstraint onArvsAtEnd =
            new MultiConstraint(new NegConstraint(died, ""), startedArvs,
                                new ValueConstraint(Report.ON_ARV_AT_END, General.YES, ""),
                                "current on arvs");

        MultiConstraint onArvsDuring =
            new MultiConstraint(startedArvs,
                                new ValueConstraint(Report.ON_ARV_AT_END, General.YES, ""),
                                "current on arvs");

        //PMTCT
        ReportSpec pmtctARV = new ReportSpec(new ArrayList(), "PMTCT treatment");
        pmtctARV.elements.add(dateText);
        pmtctARV.elements.add("# of women provided with ARV prophylaxis for PMTCT");
        pmtctARV.elements.add("note: not using DATA yet");
        pmtctARV.elements.add(
            "note: in case a woman gets PMTCT multiple times, we count each PMTCT session..");
        // The PMTCT table uses sites only, with no sex or age split.
        pmtctARV.elements.add(makePMTCTSection(rows));
        specs.add(pmtctARV);

        //New on arv
        ReportSpec newArv = new ReportSpec(new ArrayList(), "New on ARVs");
        newArv.elements.add("Number of individuals NEWLY initiating antiretroviral therapy during the reporting period");
        newArv.elements.add(dateText);
        newArv.elements.add(makeSection(rows, startedArvsDuring, subs));
        specs.add(newArv);

        //Cumulative on arv
        ReportSpec cum = new ReportSpec(new ArrayList(), "Cumulative on ARVs");
        cum.elements.add("Total Nummber of CUMULATIVE individuals with advanced HIV infection who ever received ART by the end of the reporting period");
        cum.elements.add(dateText);
        cum.elements.add(makeSection(rows, startedArvsByEnd, subs));
        specs.add(cum);

        //Current on arv
        ReportSpec cur = new ReportSpec(new ArrayList(), "Current on ARVs");
        cur.elements.add("Number of CURRENT individuals with advanced HIV infection receiving ART at the end of the reporting period");
        cur.elements.add(dateText);
        cur.elements.add("note: currently excluding anybody with a date of death or a cause of death");
        cur.elements.add(makeSection(rows, onArvsAtEnd, subs));
        specs.add(cur);

        // Three before/during pairs follow. Palliative flags come from computePallative, and the
        // TB treatment and TB prevention flags come from their KenyaMedConcepts.
        addPallative(rows, specs, pSubs,
                  "Pallative before period",
                  "8.2 Total number of individuals provided with HIV-related palliative care (including - TB)" +
                     " at the beginning of reporting period",
                  PALLATIVE_BEFORE_PERIOD);

        addPallative(rows, specs, pSubs,
                     "Pallative during period",
                     "8.2 Number of new individuals provided with HIV-related palliative care (including - TB)" +
                     " during the reporting period",
                     PALLATIVE_DURING_PERIOD);

        addPallative(rows, specs, pSubs,
                     "TB Treatment before period",
                     "8.2.A Number of HIV-infected clients attending HIV care/treatment services" +
                     " that are receiving treatment for TB disease (a subset of all served with palliative care)" +
                     " at the beginning of reporting period",
                     TB_TREAT_BEFORE_PERIOD);

        addPallative(rows, specs, pSubs,
                     "TB Treatment during period",
                     "8.2.A Number of new HIV-infected clients attending HIV care/treatment services" +
                     " that are receiving treatment for TB disease (a subset of all served with palliative care)" +
                     " during the reporting period",
                     TB_TREAT_DURING_PERIOD);

        addPallative(rows, specs, pSubs,
                     "TB Prevention before period",
                     "8.2.B Number of HIV-infected clients given TB therapy" +
                     " (a subset of all served with palliative care)" +
                     " at the beginning of reporting period",
                     TB_PREVENT_BEFORE_PERIOD);

        addPallative(rows, specs, pSubs,
                     "TB Prevention during Period",
                     "8.2.B Number of new HIV-infected clients given TB therapy" +
                     " (a subset of all served with palliative care)" +
                     " during the reporting period",
                     TB_PREVENT_DURING_PERIOD);

        return specs;
    }

    /**
     * Appends one section: the definition text, then a sex-split table of the rows whose key is
     * YES.
     */
    public static void addPallative(List rows, List specs, List pSubs,
                                    String title, String def, String key)
    {
        ReportSpec spec = new ReportSpec(new ArrayList(), title);
        spec.elements.add(def);
        spec.elements.add(makePallativeSection(rows, key, pSubs));
        specs.add(spec);
    }

    /**
     * Each KenyaMedConcept gets an event key, the result key, first and last date and value keys,
     * optional before and during flag keys, an at-end flag key, and the period. The ARV concept
     * passes null for both flag keys, so the ARV sections use FIRST_ARV_DATE and ON_ARV_AT_END
     * instead. All of these must be registered before maker.makeReport computes them.
     */
    public static void addConcepts(ReportMaker maker, Date start, Date end)
    {
        maker.addConcept
            (new KenyaMedConcept(Hiv.ARV_EVENT, Hiv.RESULT,
                                 Hiv.FIRST_ARV_DATE, Hiv.FIRST_ARV_VALUE,
                                 Hiv.LAST_ARV_DATE, Hiv.LAST_ARV_VALUE,
                                 null, null, //no before/during pallative
                                 Report.ON_ARV_AT_END,
                                 start, end));
        maker.addConcept
            (new KenyaMedConcept(TB.TB_TREAT_EVENT, Hiv.RESULT,
                                 TB.FIRST_TB_REGIMEN_DATE, TB.FIRST_TB_REGIMEN_VALUE,
                                 TB.LAST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_VALUE,
                                 TB_TREAT_BEFORE_PERIOD, TB_TREAT_DURING_PERIOD,
                                 Report.ON_TB_REGIMEN_AT_END,
                                 start, end));
        maker.addConcept
            (new KenyaMedConcept(TB.TB_PREVENT_EVENT, Hiv.RESULT,
                                 TB.FIRST_TB_PREVENTION_DATE, TB.FIRST_TB_PREVENTION_VALUE,
                                 TB.LAST_TB_PREVENTION_DATE, TB.LAST_TB_PREVENTION_VALUE,
                                 TB_PREVENT_BEFORE_PERIOD, TB_PREVENT_DURING_PERIOD,
                                 Report.ON_TB_PREVENTION_AT_END,
                                 start, end));

        // A patient is tagged PREGNANT_DURING when some PREGNANT_P observation has the result
        // "true" and an observation date within start to end. makeSubCategories then reads that
        // tag.
        Constraint pregDuring =
            new MultiConstraint(new ValueConstraint(Hiv.RESULT, "true", ""),
                                new ValueConstraint(Hiv.OBS_TYPE, General.PREGNANT_P, ""),
                                new TimePeriodConstraint(Hiv.OBS_DATE, start, end, ""), "");
        maker.addConcept(new DynamicTagConcept(pregDuring, Report.PREGNANT_DURING));
    }

    /**
     * The order matters. The site filter is added before any rows are read. Concepts are added
     * before maker.makeReport derives their keys. computePallative runs after that, and its flags
     * must exist before makeSpecs builds the palliative sections. The PDF and the spreadsheet come
     * from the same specs and share the file name prefix plus Utils.filenameSuffix(maker).
     */
    public static String makeReport(ReportMaker maker, String directory, Date start, Date end)
    {
        maker.addStaticConstraint
            (new NegConstraint(new ValueConstraint(General.SITE, "Unknown site", ""), ""));

        // Only prints counts read straight from the export; it leaves the maker unchanged.
        quickCheck("c:\\java\\data\\PEPFAR_Output-20060912_2251.xls");

        TabReader reader = makeReader(maker, "c:\\java\\data\\PEPFAR_Output-20060912_2251.xls");
        // Every loaded row is added as static.
        reader.addRows(maker, General.STATIC);

        addConcepts(maker, start, end);

        maker.makeReport();

        computePallative(maker, start, end);

        {
            System.out.println("Num with first ARV " +
                               Utils.countMatches
                                   (maker.getRows(), new HasValueConstraint(Hiv.FIRST_ARV_DATE, "on Arvs")));
        }

        List specs = makeSpecs(maker, start, end);
        String filestart = "pepfarHelper." + Utils.filenameSuffix(maker);
        String filename = filestart + ".pdf";
        // The directory and file name are joined with no separator, so directory must end with
        // one.
        String pdfName = PdfOption.specsToPdf(maker, specs, directory + filename, false);
        filename = filestart + ".xls";
        Utils.openPDF(pdfName);
        ExcelReport.specsToExcel(maker, specs, directory, filename);

        System.out.println("number of rows: " + maker.getRows().size());
        System.out.println("pdfname " + pdfName);

        // clearConstraints also removes the site filter, so the filter is added again before the
        // exception report reads the maker.
        maker.clearConstraints();
        maker.addStaticConstraint
            (new NegConstraint(new ValueConstraint(General.SITE, "Unknown site", ""), ""));
        KenyaExceptionReport r = new KenyaExceptionReport();
        Utils.openPDF(directory + r.generateReport(maker, directory));
        return null;
    }

    /**
     * Overload that calls the full makeReport with a fixed reporting period.
     */
    public static String makeReport(ReportMaker maker, String directory)
    {
        return makeReport(maker, directory, Utils.stringToDate("2005-10-01"),
                          Utils.stringToDate("2006-09-30"));
    }

    /**
     * Makes an independent pass over the raw tab file and prints diagnostics. It gives a histogram
     * of how many ARV value fields are filled per row, and the number of rows holding at least one
     * regimen action. It returns without output if the file cannot be opened.
     */
    private static void quickCheck(String filename)
    {
        BufferedReader r = Utils.openFile(filename);
        if (r == null) return;
        Integer skip = null;
        if (skip != null)
        {
            for (int i = skip.intValue(); i > 0; i--)
                Utils.readLineIf(r);
        }

        String firstRow = Utils.readLineIf(r);
        StringTokenizer tokenizer = new StringTokenizer(firstRow, "\t");
        List tokens = new ArrayList();
        while (tokenizer.hasMoreElements())
            tokens.add(tokenizer.nextElement());

        int numCols = tokens.size();
        boolean[] arvCols = new boolean[numCols];
        for (int i = 0; i < numCols; i++)
        {
            String name = (String)tokens.get(i);
            if (name == null) continue;
            // The match ignores case. "ARV Plan" columns count, while "ARV Plan_obsDatetime" does
            // not, because its lowercase form contains "date".
            name = name.trim().toLowerCase();
            if ((name.indexOf("arv") != -1) && (name.indexOf("date") == -1))
                arvCols[i] = true;
        }

        String line = null;
        int numArvs = 0;
        int numVisits[] = new int[100];
        while ((line = Utils.readLineIf(r)) != null)
        {
            int pos = 0;
            // Delimiters are returned here, so a field is either a value followed by its tab or a
            // lone tab for an empty field, and pos stays aligned with the header columns.
            tokenizer = new StringTokenizer(line, "\t", true);
            boolean isArv = false;
            int num = 0;
            while (tokenizer.hasMoreElements())
            {
                String token = (String)tokenizer.nextElement();
                //a non-empty field is followed by its delimiter, which is skipped
                if (!"\t".equals(token))
                {
                    if (tokenizer.hasMoreElements())
                        tokenizer.nextElement();
                }
                // pos is the field index, matching the header index used to build arvCols.
                if (arvCols[pos])
                {
                    if (Utils.hasValue(token))
                    {
                        num++;
                    }
                    // isArv makes numArvs count each row at most once, even when several ARV
                    // fields hold an action.
                    if (!isArv)
                    {
                        if (("CONTINUE REGIMEN".equalsIgnoreCase(token)) ||
                            ("CHANGE REGIMEN".equalsIgnoreCase(token)) ||
                            ("CHANGE FORMULATION".equalsIgnoreCase(token)) ||
                            ("DOSING CHANGE".equalsIgnoreCase(token)) ||
                            ("START DRUGS".equalsIgnoreCase(token)))
                        {
                            isArv = true;
                            numArvs++;
                        }
                    }
                }
                pos++;
            }
            // num counts the non-empty ARV fields in the row; for example, three filled ARV fields
            // add one to numVisits[3].
            numVisits[num]++;
        }
        Utils.myCloseFile(r);

        System.out.println("Histogram: ");
        // Only non-empty buckets are printed, as count=rows pairs.
        for (int i = 0; i < numVisits.length; i++)
            if (numVisits[i] != 0)
                System.out.print(i + "=" + numVisits[i] + "  ");
        System.out.println();

        System.out.println("Number on arvs " + numArvs);

        System.out.println("End quick check");

    }
}
