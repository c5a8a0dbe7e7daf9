/*
 * Collects patient data as three kinds of string-keyed maps: static rows, dynamic observation rows
 * and TB group rows. It derives extra values on them through an ordered list of Concept objects,
 * adds alert and accompagnateur payout fields, then filters, sorts and expands the rows and hands
 * itself to the ReportOption named by the report_type parameter. A typical run is configureReport
 * or the constructor, then setColumns and the add methods, then makeReport, then generateReport.
 * The postprocessedAll flag makes the costly work in postprocessAll run once, until any add or
 * addConcept clears it. Several static fields, including the payout and alert switches and
 * PASSWORD, are shared by every instance.
 */
package reports;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import reports.events.EventGenerator;
import reports.exceptions.ArvWeightDoseChecker;
import reports.exceptions.ConstraintExceptionGenerator;
import reports.exceptions.EmrExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.exceptions.HasValueExceptionGenerator;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/**
 * Each instance holds the rows, constraints, parameters and outputs of one report run;
 * generateReport passes the instance itself to the chosen ReportOption, which reads it back
 * through the public getters.
 */
public class ReportMaker {

    /**
     * Static, so a value stored by configureReport from the password property is seen by every
     * ReportMaker in the same JVM, including ones built later.
     */
    public static String PASSWORD="";
    static Logger log = Logger.getLogger(ReportMaker.class); //our standard logger
    public static boolean debug = false;   //are we in debug mode?
    /**
     * These switches are static. configureReport turns useGroups, useAccomps and doPayout off for
     * two programs, and nothing here turns them back on, so later makers in the same JVM inherit
     * that. postprocessAll reads addAlerts and doPayout.
     */
    public static boolean useGroups = true;  //should we calculate/display groups?
    public static boolean useAccomps = true;  //should we calculate/display accompagnateur data?
    public static boolean addAlerts = true;   //should we calculate/display alerts?
    public static boolean doPayout = true;    //should we calculate/display payouts
    /**
     * setInternalId stores the patient's internal number under this key as a decimal string, and
     * the payout code reads it back to key IncentiveReport.sameAgent.
     */
    public static String INTERNAL_ID_KEY = General.checkKey("int87"); //key used to store id of patient
    public static int ROWSET_STATIC = 1;      //constant: row is static
    public static int ROWSET_DYNAMIC = 2;     //constant: row is dynamic
    public static int ROWSET_TB_GROUP = 3;    //constant: row is tb group
    public static Date START_HIV_PROGRAM = Utils.stringToDate("2005-06-01"); //start date of the hiv program
    private List dynamicConstraints = new ArrayList(); //dynamic rows matching any of these are dropped
    private String reportTypes[]; //valid reports to generate
    /**
     * For each name listed here, filterRows reads the parameter named name + "_constraint" and
     * drops rows whose value under that name fails violatesDate.
     */
    private String dateConstraintParams[];  //which dates to use for primary key constraints
    public static String[] treatmentGroupExcludes = {"Unknown", "Ungrouped", "Following", "Transferred out",
        "Died"};      //treatment groups to exclude
    /**
     * Null until initReport or setComparator supplies one; the private sortRows returns early
     * while it is null.
     */
    private RowComparator comparator = null; //our static comparator that is applied to all rows
    /* Flag set to true if our input rows are completely processed:
     *  -dynamic concepts have been computed
     *  -payouts have been computed
     */
    private boolean postprocessedAll = false;
    /**
     * When null, translate returns values unchanged.
     */
    private SimpleTranslator translator = null;
    /**
     * Set by setOutputColumns(List). Once it is true, setOutputColumns() returns at once, so later
     * report_type changes no longer reset the chosen columns.
     */
    private boolean keepOutputColumns = false;
    /**
     * addRow(List) pairs element i of each incoming list with element i here, so setColumns must
     * run before any list row is added.
     */
    private List inputColumns; //input columns as they come in from the scrape
    /**
     * Treatment statuses that make a patient not current; makeStatusConstraints builds
     * isNotCurrent and isCurrent from whatever array is set here.
     */
    protected String exitStatus[] = {General.STATUS_DIED,General.STATUS_TRANSFERRED, General.STATUS_TRANSFERRED_OUT,General.STATUS_ABANDONDED};
    public Constraint isCurrent = null;
    public Constraint isNotCurrent = null;
    /**
     * Remembers which of isCurrent or isNotCurrent was last placed into staticConstraints, so
     * setCurrentStatusConstraint can remove it before adding another.
     */
    private Constraint currentStatusConstraint = null;
    /**
     * Grows as addRow meets keys it has not seen; setOutputColumn only accepts keys already listed
     * here.
     */
    private List allColumns = new ArrayList(); //list of all columns seen
    private List defaultAllColumns = null; //default list of all columns
    private List outputColumns = new ArrayList(); //which columns we wish to print out
    private List outputColumnHeadings = new ArrayList(); //headings for output columns
    /**
     * Refilled by makeReport with each distinct site, in the order it first appears among the
     * sorted output rows.
     */
    private List outputSiteNames = new ArrayList(); //site names corresponding to output rows
    private List timePeriods = new ArrayList(); //time periods that we have filtered
    /**
     * Built by makeConstraintStrings from the names of staticConstraints and returned by
     * getSubtitle.
     */
    private String constraintString; //string representation of constraints used
    private boolean cacheAvoidance = false; //should report filenames avoid caching?
    private boolean exactTimeInFilename = false; //should filenames contain precise time
    private List exceptions = new ArrayList(); //exceptions that we generate
    private List events = new ArrayList();  //events that occurred
    private String programName = "Program Alpha";
    /**
     * While true, the add methods only write rows to the dump file through dumpIf and keep nothing
     * in memory; generateReport then closes the file and returns its name.
     */
    private boolean dataDumpMode = false; //should we write out all data elements seen (no processing)
    private String dataDumpDirectory = null; //store data dump here
    private String dataDumpFilename = null; //name of data dump file
    private PrintWriter dataDumpWriter = null; //writer for data dump file
    private ReportOption mainReport;
    private List inputRows; // rows input to the report
    private List dynamicRows; // dynamic row information
    private List tbGroupRows; // tbgroup row information
    private List outputRows; // rows output by the report, after constraints
    /**
     * String keys to string values. report_type chooses the ReportOption in generateReport and
     * switches on the alerts behaviour in initReport and expandRows.
     */
    private HashMap parameters; //report parameters
    public boolean spaceBetweenGroups = false; //should we print a space between groups
    private boolean useAllColumns = true; //should we put all columns to display
    private boolean blank_agent = false; //should we leave the agent name field blank?
    /**
     * alertKeys and missingKeys are cleared and refilled on each generateAlertRows call, holding
     * each alert key once in order of first appearance.
     */
    private List alertKeys = new ArrayList(); //list of alerts that we generated
    private List missingKeys = new ArrayList();/* list of missing values
                             * that we generated */
    private List staticConstraints = new ArrayList();//current constraints printed
    private String dataFilename = null; //filename used for data
    private int numInternalIds = 0;    // number of ids we have given out
    //                       (each external id gets one internal id)
    private HashMap internalIds = new HashMap(); // map: external id -> internal id
    /**
     * generateReport picks the first option whose getName equals the report_type parameter, so
     * list order decides when two names match.
     */
    private List reportOptions =  new ArrayList(); // which combinations of columns can we present?
    private String contactKeys[] = {Hiv.LAST_WEIGHT_DATE, Hiv.LAST_ARV_DATE, General.ENROLL_DATE,
				    TB.LAST_TB_REGIMEN_DATE, Hiv.LAST_CD4COUNT_DATE, General.LAST_ENCOUNTER_DATE};
    private Calendar cal = new GregorianCalendar();
    public static Concept agentAppendName = new FunctionConcept(Hiv.ACCOMP_LAST_NAME,
        Hiv.ACCOMP_FIRST_NAME, Hiv.ACCOMPANGATEUR, FunctionConcept.APPEND,FunctionConcept.STRING);  //name of agent is last,first
    /**
     * Shared as equivalence lists by the yes/no DiscreteConcepts built in the constructor.
     */
    protected String trueList[] = {"t","Yes","true"}; //values interpreted as true
    protected String falseList[] = {"f","No","false"}; //values interpreted as false
    /**
     * The two ARV MedConcepts in the constructor are split by these: isNotPMTCT guards the general
     * ARV concept and isPMTCT the PMTCT one.
     */
    public static Constraint isPMTCT = new ValueConstraint(Hiv.IS_PMTCT, General.YES, "is PMTCT");
    public static Constraint isNotPMTCT = new NegConstraint(isPMTCT, "isn't PMTCT");
    /**
     * Order matters. computeConstructed runs every pass of one concept over all rows before
     * starting the next, so anything a concept writes into the rows is already there for concepts
     * later in this list.
     */
    protected List concepts;  //new-style constructed variables
    protected List exceptionGenerators; //old-style exceptions
    protected List patientAlertGenerators; //alert generators, tripwires on our data
    protected List eventGenerators; //list of event generators
    /**
     * Display headings keyed by column; getAttributeName falls back to the key itself when no
     * entry exists.
     */
    private HashMap attributeNames; //display names of attributes
    private int tempCount;
    /**
     * Construct a new report
     */
    public ReportMaker() {
        // dynamic rows with a bad weight (99, 100 or non-positive) are dropped
        dynamicConstraints.add
            (new MultiConstraint(new ValueConstraint(Hiv.OBS_TYPE,Hiv.WEIGHT,""),
                new MultiConstraint(new ValueConstraint(Hiv.RESULT,"100",""),
                                    new ValueConstraint(Hiv.RESULT,"99",""),
                    new DoubleRangeConstraint(Hiv.RESULT,null,new Double(0),""),
                    "",MultiConstraint.OR),
                "Weight of 99, 100, or non-positive weight"));
        reportTypes = new String[] { "all", "patinfo", "agent_payout", "blank_agent",
            "alerts"};
        dateConstraintParams = new String[] { Hiv.PATIENT_VISIT, Hiv.ACCOMPANGATEUR_VISIT};
        comparator = null;
        postprocessedAll = false;
        translator = null;
        exitStatus = new String[] { General.STATUS_DIED,General.STATUS_TRANSFERRED, General.STATUS_TRANSFERRED_OUT,General.STATUS_ABANDONDED};
        isCurrent = null;
        isNotCurrent = null;
        // Must come after exitStatus is set, because isCurrent and isNotCurrent are built from
        // that array. currentStatusConstraint is then cleared, so no status constraint starts out
        // active.
        makeStatusConstraints();
        currentStatusConstraint = null;
        allColumns = new ArrayList(); //list of all columns seen
        defaultAllColumns = null;
        outputColumns = new ArrayList(); //which columns we wish to print out
        outputColumnHeadings = new ArrayList(); //output headings to print
        outputSiteNames = new ArrayList(); //site names to print
        timePeriods = new ArrayList(); //time periods that we have filtered
        cacheAvoidance = false; //should report filenames avoid caching?
        exactTimeInFilename = false;
        exceptions = new ArrayList(); //exceptions that we generate
        events = new ArrayList();  //events that occurred
        programName = "Program Alpha";
        dataDumpMode = false;
        dataDumpDirectory = null;
        dataDumpFilename = null;
        dataDumpWriter = null;
        inputRows = new ArrayList(); // rows input to the report
        dynamicRows = new ArrayList(); // dynamic row information
        tbGroupRows = new ArrayList(); // tbgroup row information
        outputRows = new ArrayList(); // rows output by the report
        parameters = new HashMap(); // report parameters
        spaceBetweenGroups = false; //should we print a space between groups
        useAllColumns = true; //should we put all columns to display
        blank_agent = false; //should we leave the agent name field blank?
        alertKeys = new ArrayList(); //list of alerts that we generated
        missingKeys = new ArrayList();// list of missing values that we generated
        staticConstraints = new ArrayList();//current user-added constraints printed
        dataFilename = null; //filename used for data
        numInternalIds = 0;    // number of ids we have given out
        //                       (each external id gets one internal id)
        internalIds = new HashMap(); // map: external id -> internal id
        reportOptions =  new ArrayList(); // which combinations of columns can we present?
        // Fills reportOptions with one instance of each report; configureReport calls this again,
        // replacing them with fresh instances.
        setReportOptions();
        contactKeys = new String[] { Hiv.LAST_WEIGHT_DATE, Hiv.LAST_ARV_DATE, General.ENROLL_DATE,
                                     TB.LAST_TB_REGIMEN_DATE, Hiv.LAST_CD4COUNT_DATE, General.LAST_ENCOUNTER_DATE};
        cal = new GregorianCalendar();
        // Pins the instance calendar to the moment of construction.
        cal.setTime(new Date()); //get today
        trueList = new String[]{"t","Yes","true"}; //values interpreted as true
        falseList = new String[]{"f","No","false"}; //values interpreted as false
        concepts = new ArrayList(); //new-style constructed variables
        // construct our concepts:
        concepts.add(agentAppendName);
        concepts.add(new IntakeConcept());
        {
            // Each DiscreteConcept block below registers equivalence lists for one key; the yes/no
            // keys share trueList and falseList and default to General.NO.
            DiscreteConcept concept = new DiscreteConcept(General.SEX);
            concept.setEquivalence(General.MALE,General.MALE_EQUIV);
            concept.setEquivalence(General.FEMALE,General.FEMALE_EQUIV);
            concepts.add(concept);
        }
        {
            DiscreteConcept concept = new DiscreteConcept(General.DOSE_UNIT);
            // Dose unit is flagged dynamic and not static, unlike the other DiscreteConcepts here,
            // which keep their default flags.
            concept.setDynamic(true);
            concept.setStatic(false);
            concept.setEquivalence(General.MILLIGRAM,General.MILLIGRAM_EQUIV);
            concepts.add(concept);
        }

        {
            DiscreteConcept c1 = new DiscreteConcept(General.VCT);
            c1.setDefault(General.NO);
            c1.setEquivalence(General.YES,trueList);
            c1.setEquivalence(General.NO,falseList);
            concepts.add(c1);
        }
        concepts.add(new MDRTypeConcept());
        {
            DiscreteConcept c1 = new DiscreteConcept(General.HIV_POSITIVE_P);
            c1.setDefault(General.NO);
            c1.setEquivalence(General.YES,trueList);
            c1.setEquivalence(General.NO,falseList);
            concepts.add(c1);
        }
                {
            DiscreteConcept c1 = new DiscreteConcept(General.HAS_DIED);
            c1.setDefault(General.NO);
            c1.setEquivalence(General.YES,trueList);
            c1.setEquivalence(General.NO,falseList);
            concepts.add(c1);
        }
                {
            DiscreteConcept c1 = new DiscreteConcept(General.TB_ACTIVE_P);
            c1.setDefault(General.NO);
            c1.setEquivalence(General.YES,trueList);
            c1.setEquivalence(General.NO,falseList);
            concepts.add(c1);
        }
                {
            DiscreteConcept c1 = new DiscreteConcept(General.PMTCT);
            c1.setDefault(General.NO);
            c1.setEquivalence(General.YES,trueList);
            c1.setEquivalence(General.NO,falseList);
            concepts.add(c1);
        }
        concepts.add(new SubstringConcept(General.SITE_ABBR,General.SITE,0,3));
        concepts.add(new AgeConcept());
        concepts.add(new PMTCTOnlyConcept());
        concepts.add(new PMTCTArvsConcept());
        concepts.add(new TimeConcept(Hiv.WEIGHT, Hiv.RESULT, Hiv.FIRST_WEIGHT_DATE, Hiv.FIRST_WEIGHT_VALUE,
                                     Hiv.LAST_WEIGHT_DATE, Hiv.LAST_WEIGHT_VALUE, new String[]{"100"}));
        concepts.add(new TimeConcept(Hiv.HEIGHT, Hiv.RESULT, Hiv.FIRST_HEIGHT_DATE, Hiv.FIRST_HEIGHT_VALUE,
                                     Hiv.LAST_HEIGHT_DATE, Hiv.LAST_HEIGHT_VALUE, null));
        concepts.add(new TimeConcept(General.OUTCOME, Hiv.RESULT, General.FIRST_OUTCOME_DATE, General.FIRST_OUTCOME_VALUE,
                                     General.LAST_OUTCOME_DATE, General.LAST_OUTCOME_VALUE, null));
        concepts.add(new TimeConcept(Hiv.TIME_OF_ACCOMP_VISIT, Hiv.RESULT, null, null,
                       Hiv.LAST_TOAV_DATE, Hiv.LAST_TOAV_VALUE, null));
        concepts.add(new TimeConcept("encounter", Hiv.RESULT, General.FIRST_ENCOUNTER_DATE, General.FIRST_ENCOUNTER_VALUE,
                                     General.LAST_ENCOUNTER_DATE, General.LAST_ENCOUNTER_VALUE, null));
        concepts.add(new DeclineConcept(Hiv.WEIGHT, Hiv.RESULT, Hiv.WEIGHT_DECLINE, Hiv.SEC_LAST_WEIGHT_VALUE,
                                        Hiv.SEC_LAST_WEIGHT_DATE, true));
        concepts.add(new TimeConcept(Hiv.CD4COUNT, Hiv.RESULT, Hiv.FIRST_CD4COUNT_DATE, Hiv.FIRST_CD4COUNT_VALUE,
                                     Hiv.LAST_CD4COUNT_DATE, Hiv.LAST_CD4COUNT_VALUE, null));
        concepts.add(new DeclineConcept(Hiv.CD4COUNT, Hiv.RESULT, Hiv.CD4COUNT_DECLINE, Hiv.SEC_LAST_CD4COUNT_VALUE,
                                        Hiv.SEC_LAST_CD4COUNT_DATE, true));
        // arv med concept
        concepts.add(new MedConcept(isNotPMTCT, Hiv.ARV, "stop_date", General.DOSE_PER_DAY,
                                    arvResultKey(),
                                    Hiv.ARV_COMPUTED, Hiv.FIRST_ARV_DATE, Hiv.FIRST_ARV_VALUE,
                                    Hiv.LAST_ARV_DATE, Hiv.LAST_ARV_VALUE, Hiv.NUM_ARVS, null,
                                    Hiv.CONT_MONTHS_ON_TREATMENT));
        // pmtct arv med concept
        concepts.add(new MedConcept(isPMTCT, Hiv.ARV, "stop_date", General.DOSE_PER_DAY,
                                    arvResultKey(),
                                    Hiv.PMTCT_ARV_COMPUTED, Hiv.FIRST_PMTCT_ARV_DATE, Hiv.FIRST_PMTCT_ARV_VALUE,
                                    Hiv.LAST_PMTCT_ARV_DATE, Hiv.LAST_PMTCT_ARV_VALUE, null, null, null));
        // tb med concept
        MedConcept tb_concept = new MedConcept(null,
                                               TB.TB_REGIMEN, "stop_date", General.DOSE_PER_DAY, TB.TB_REGIMEN,
                                               TB.TB_COMPUTED,
                                               TB.FIRST_TB_REGIMEN_DATE, TB.FIRST_TB_REGIMEN_VALUE,
                                               TB.LAST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_VALUE,
                                               TB.NUM_TB_DRUGS, TB.CURRENT_TB_REGIMEN_START_DATE,
                                               TB.CONT_DAYS_ON_TREATMENT);
        // The TB MedConcept is held in a local only so setPrevent can be applied before it joins
        // the list.
        tb_concept.setPrevent("Isoniazid", "Prophylaxis", "inh_prophylaxis");
        concepts.add(tb_concept);
        {
            TimeConcept c1 = new TimeConcept("",
                                             Hiv.RESULT, General.FIRST_ENCOUNTER_DATE, General.FIRST_ENCOUNTER_VALUE,
                                             General.LAST_ENCOUNTER_DATE, General.LAST_ENCOUNTER_VALUE, null);
            concepts.add(c1);
        }
        // other  med concept
        concepts.add(new MedConcept(null,
                                    General.OTHER_REGIMEN, "stop_date", General.DOSE_PER_DAY,
                                    General.OTHER_REGIMEN,
                                    General.OTHER_COMPUTED, null, null,
                                    null, null, null, null, null));
        concepts.add(new TimeConcept(Hiv.RAPIDTEST, Hiv.RESULT, Hiv.FIRST_RAPIDTEST_DATE, Hiv.FIRST_RAPIDTEST_VALUE,
                                     Hiv.LAST_RAPIDTEST_DATE, Hiv.LAST_RAPIDTEST_VALUE, null));
        concepts.add(new HasValueConcept(TB.TB_REGIMEN_P, TB.LAST_TB_REGIMEN_VALUE));
        // These MonthsSinceConcepts are given first-date keys that the TB and ARV MedConcepts
        // above were also given. They come after those concepts in the list, so those passes have
        // already run when they do.
        concepts.add(new MonthsSinceConcept(TB.FIRST_TB_REGIMEN_DATE,TB.MONTHS_SINCE_FIRST_TB));
        concepts.add(new MonthsSinceConcept(Hiv.FIRST_ARV_DATE,Hiv.MONTHS_SINCE_FIRST_ARV,false));
        concepts.add(new OccursConcept
                     (new ValueConstraint("pregnant_p", General.YES, "is pregnant"),
                      Hiv.OBS_DATE, General.EVER_PREGNANT_P, null, null));
        // Same placement rule: these ages are tied to the first ARV and first TB dates, keys given
        // to earlier concepts.
        concepts.add(new AgeConcept(Hiv.AGE_AT_FIRST_ARV,Hiv.FIRST_ARV_DATE));
        concepts.add(new AgeConcept(TB.AGE_AT_FIRST_TB,TB.FIRST_TB_REGIMEN_DATE));
        // most recent contact concept
        concepts.add(new FirstLastStaticConcept(new NopConstraint("any"),
                                                new String[] {Hiv.LAST_WEIGHT_DATE, Hiv.LAST_ARV_DATE, General.ENROLL_DATE,
                                                              TB.LAST_TB_REGIMEN_DATE, Hiv.LAST_CD4COUNT_DATE, General.LAST_ENCOUNTER_DATE},
                                                General.FIRST_CONTACT_DATE, General.LAST_CONTACT_DATE));
        // LAST_CONTACT_DATE is a key handed to the FirstLastStaticConcept just above, whose key
        // array repeats the contactKeys entries.
        concepts.add(new MonthsSinceConcept(General.LAST_CONTACT_DATE,General.MONTHS_SINCE_LAST_CONTACT));
        concepts.add(new LateCD4Concept());
        concepts.add(LastBeforeConcept.baselineWeight());
        concepts.add(LastBeforeConcept.baselineCD4Count());
        concepts.add(new FirstLastConcept
             (new ValueConstraint("pregnant_p","t",""),
              Hiv.OBS_DATE, null, General.LAST_PREGNANT_P));
        concepts.add(new TimeConcept
                     (new MultiConstraint
                      (new ValueConstraint("pregnant_p","t",""),
                       new HasValueConstraint("expected_delivery_date",""),""),
                      "expected_delivery_date", null, null,
                      General.LAST_EXPECTED_DEL_DATE, General.LAST_EXPECTED_DEL_VALUE));
        concepts.add(new CompletedMedConcept(TB.LAST_TB_REGIMEN_VALUE,
                                             TB.LAST_TB_REGIMEN_DATE, TB.LAST_TB_REGIMEN_STATUS));
        concepts.add(new BMIConcept());
        // ColumnSpec.printAsBlank is static, so registering "Ungrouped" for both group columns
        // affects every report in the JVM, and each new ReportMaker puts the entry again.
        ColumnSpec.printAsBlank.put(TB.TB_GROUP,Utils.makeList("Ungrouped"));
        ColumnSpec.printAsBlank.put(Hiv.TREATMENT_GROUP,Utils.makeList("Ungrouped"));
        // setup the exceptions we search for:
        exceptionGenerators = new ArrayList();
        patientAlertGenerators = new ArrayList();
        eventGenerators = new ArrayList();
        // first, simple built-in exception generators:
        {
            // The false argument is the shouldHaveValue flag, as in addHasValueConstraint, so this
            // constraint targets rows lacking a site.
            Constraint constraint = new HasValueConstraint(General.SITE,"",false);
            EmrExceptionType exception = new EmrExceptionType
               ("missing_site","no site in EMR",
                "No site for patient in EMR");
            exceptionGenerators.add
                (new ConstraintExceptionGenerator (constraint,exception));
        }
        {
            Constraint constraint = new HasValueConstraint(Hiv.TREATMENT_GROUP,"",false);
            EmrExceptionType exception = new EmrExceptionType
                ("missing_arvgroup","no ARV group in EMR",
                 "No ARV group for patient in EMR");
            exceptionGenerators.add
                (new ConstraintExceptionGenerator (constraint,exception));
        }
        {
            // Two generators share one exception type: one for a missing last weight, one for a
            // last weight of exactly "100", the same value the constructor's dynamic constraint
            // drops from weight rows.
            Constraint constraint1 = new HasValueConstraint(Hiv.LAST_WEIGHT_VALUE,"",false);
            Constraint constraint2 = new ValueConstraint(Hiv.LAST_WEIGHT_VALUE,"100","");
            EmrExceptionType exception = new EmrExceptionType
                ("missing_weight","no weight in EMR",
                 "No weight for patient in EMR");
            exceptionGenerators.add
                (new ConstraintExceptionGenerator (constraint1,exception));
            exceptionGenerators.add
                (new ConstraintExceptionGenerator (constraint2,exception));
        }
        {
            // Combines a yes HIV-positive flag with a missing last CD4 value, the key the CD4
            // TimeConcept above was given.
            Constraint constraint = new MultiConstraint
                (new ValueConstraint(General.HIV_POSITIVE_P,General.YES,""),
                 new HasValueConstraint(Hiv.LAST_CD4COUNT_VALUE,"",false),"HIV+ but no cd4");
            EmrExceptionType exception = new EmrExceptionType
                ("missing_cd4","HIV+ but no CD4 in EMR",
                 "No CD4 for patient in EMR");
            exceptionGenerators.add
                (new ConstraintExceptionGenerator (constraint,exception));
        }
        // patient alerts
        {
            EmrExceptionType exception = new EmrExceptionType
                ("decline_weight","wt decline",
                 "Current weight less than previous weight");
            // Reads Hiv.WEIGHT_DECLINE, the key passed to the weight DeclineConcept above; the CD4
            // alert below reads the key given to the CD4 DeclineConcept.
            patientAlertGenerators.add
                (new HasValueExceptionGenerator (Hiv.WEIGHT_DECLINE,exception,"kgs",
                                                 new Double(1)));
        }
                {
            EmrExceptionType exception = new EmrExceptionType
                ("decline_cd4count","CD4 decline",
                 "Current CD4 less than previous CD4");
            patientAlertGenerators.add
                (new HasValueExceptionGenerator (Hiv.CD4COUNT_DECLINE,exception,null,
                                                 new Double(10)));
        }
                {
            EmrExceptionType exception = new EmrExceptionType
                ("late_cd4count","late CD4",
                 "CD4 late");
            // Late and very late are distinct CD4_STATUS values, each with its own generator and
            // exception type.
            Constraint constraint = new ValueConstraint(Hiv.CD4_STATUS,Hiv.LATE,"");
            EmrExceptionType veryLateExc = new EmrExceptionType
                ("very_late_cd4count","very late CD4",
                 "patient very late for cd4 count");
            Constraint veryLateCon = new ValueConstraint(Hiv.CD4_STATUS,Hiv.VERY_LATE,"");
            patientAlertGenerators.add
                (new ConstraintExceptionGenerator (constraint,exception));
            patientAlertGenerators.add
                (new ConstraintExceptionGenerator (veryLateCon,veryLateExc));
        } // end cd4 late id generator

        // Appended after the simple constraint generators, so computeExceptions runs it last.
        exceptionGenerators.add(new ArvWeightDoseChecker());
        // initReport overwrites the headings for three of these keys when the alerts report is
        // chosen, and the change stays on this instance for any later report.
        attributeNames = new HashMap();
        attributeNames.put("patinfo","basic patient information");
        attributeNames.put(General.SITE, "Site");
        attributeNames.put(General.USER_ID, "User ID");
        attributeNames.put(TB.TB_GROUP, " TB Group");
        attributeNames.put(Hiv.TREATMENT_GROUP, "ARV Group");
        attributeNames.put(Hiv.ACCOMPANGATEUR,"accompangateur");
        attributeNames.put(Hiv.ACCOMP_LAST_NAME,"Accomp. Nom");
        attributeNames.put(Hiv.ACCOMP_FIRST_NAME, "Accomp. Prenom");
        attributeNames.put(Hiv.CD4COUNT, "CD4");
        attributeNames.put(Hiv.CD4PERCENT, "CD4%");
        attributeNames.put(General.FORMER_GROUP, "Former group");
        attributeNames.put(Hiv.LAST_CD4COUNT_VALUE, "most recent CD4");
        attributeNames.put(Hiv.LAST_CD4COUNT_DATE, "most recent CD4 date");
        attributeNames.put(Hiv.FIRST_CD4COUNT_VALUE, "first CD4");
        attributeNames.put(Hiv.FIRST_CD4COUNT_DATE, "first CD4 date");
        attributeNames.put(Hiv.LAST_RAPIDTEST_VALUE, "rapid test result");
        attributeNames.put(Hiv.LAST_RAPIDTEST_DATE, "rapid test date");
        attributeNames.put(General.SEX, "Sex");
        attributeNames.put(Hiv.LAST_WEIGHT_VALUE, "Last weight");
        attributeNames.put(Hiv.LAST_WEIGHT_DATE, "Last weighed");
        attributeNames.put(Hiv.LAST_HEIGHT_VALUE, "Last height");
        attributeNames.put(Hiv.LAST_HEIGHT_DATE, "Last height date");
        attributeNames.put(Hiv.WHO_STAGE, "WHO Stage");
        attributeNames.put(Hiv.PATIENT_VISIT, "next patient visit");
        attributeNames.put(Hiv.ACCOMPANGATEUR_VISIT, "next accompangateur visit");
        attributeNames.put(TB.FIRST_TB_REGIMEN_DATE, "TB start date");
        attributeNames.put(TB.FIRST_TB_REGIMEN_VALUE, "TB start regimen");
        attributeNames.put(TB.LAST_TB_REGIMEN_DATE, "Last TB change  date");
        attributeNames.put(TB.LAST_TB_REGIMEN_VALUE, "TB regimen");
        attributeNames.put(Hiv.FIRST_ARV_DATE, "ARV start date");
        attributeNames.put(Hiv.FIRST_ARV_VALUE, "ARV start regimen");
        attributeNames.put(Hiv.LAST_ARV_VALUE, "ARV regimen");
        attributeNames.put(Hiv.LAST_ARV_DATE, "Last ARV change date");
        attributeNames.put(Hiv.ARV_COMPUTED, "ARV");
        attributeNames.put(General.LAST_NAME, "Last name");
        attributeNames.put(General.FIRST_NAME, "First name");
        attributeNames.put(General.BIRTH_YEAR, "Birth year");
        attributeNames.put(General.BIRTH_MONTH, "Birth month");
        attributeNames.put(General.AGE, "Age");
        attributeNames.put(General.ID, "EMR ID");
        attributeNames.put("code_patient_arv_id", "Lab ID");
        attributeNames.put(General.ENROLL_DATE, "Enroll date");
        attributeNames.put(Hiv.TREATMENT_STATUS, "Status");
        attributeNames.put(General.PMTCT, "PMTCT");
        attributeNames.put(General.DUE_DATE, "Due date");
        attributeNames.put(General.HIV_POSITIVE_P, "HIV+");
        attributeNames.put(General.VCT, "VCT");
        attributeNames.put(Hiv.ACCOMPANGATEUR_VISIT, "Accompangateur Visit");
        attributeNames.put(Hiv.ACCOMP_PAYOUT,"Accompangateur payout");
        attributeNames.put("signature","Signature for payout");
        attributeNames.put(Hiv.ACCOMP_GROUP, "All patients by Accompangateur");
        attributeNames.put("atb_yesno","TB?");
        attributeNames.put("alert_offArv","Patients who have a low CD4 but have not started ARVs");
        attributeNames.put("alert_weightdose","Patients whose ARV dose not match their weight");
        attributeNames.put("missing_weight","Patients whose weight has never been entered into the EMR");
        attributeNames.put("missing_cd4","Patients with no CD4 results in the EMR");
        attributeNames.put("site_abbr","Site");
        // Stored straight into parameters instead of through setParameter, so construction does
        // not trigger setOutputColumns.
        parameters.put("report_type","patinfo");
        tempCount = 0;
    }
    // key of the ARV result; subclasses may override
    protected String arvResultKey() {
        // Called from the constructor while the ARV MedConcepts are built. An override in a
        // subclass therefore runs before that subclass's own field initializers and cannot rely on
        // its fields.
        return Hiv.ARV;
    }
    /**
     * Returns the live array, not a copy.
     */
    public String[] getExitStatuses() {
        return exitStatus;
    }
    /**
     * Builds a whole ReportMaker, running the full constructor, just to read the option names. The
     * loop fills the array from the end but keeps the order of setReportOptions.
     */
    public static String[] getReportNames() {
        ReportMaker maker = new ReportMaker();
        String[] names = new String[maker.reportOptions.size()];
        int i = names.length;
        while ( i-- > 0 ) {
            names[i] = ((ReportOption)maker.reportOptions.get(i)).getName();
        }
        return names;
    }
    /**
     * Replaces the list rather than appending, so calling it twice still leaves one set of
     * options.
     */
    private void setReportOptions() {
        reportOptions = new ArrayList();
        reportOptions.add(new ShortReport());
        reportOptions.add(new TempReport());
        reportOptions.add(new ExceptionReport());
        reportOptions.add(new IHEReport());
        reportOptions.add(new CDVReport());
        reportOptions.add(new AccompLeaderReport());
        reportOptions.add(new HistoryReport());
        reportOptions.add(new FlatReport());
        reportOptions.add(new GlobalFundReport());
        reportOptions.add(new DariusReport());
        reportOptions.add(new FoodConsultReport());
        reportOptions.add(new PregnancyListReport());
        reportOptions.add(new TracReport());
        reportOptions.add(new TracRegisterReport());
        reportOptions.add(new LowCD4Report());
        reportOptions.add(new PTMEReport());
        reportOptions.add(new PMTCTListReport());
        reportOptions.add(new PregnancyReport());
        reportOptions.add(new DataDumpReport());
        reportOptions.add(new LastContactReport());
        reportOptions.add(new LostReport());
        reportOptions.add(new WeightChangeReport());
        reportOptions.add(new ClintonReport());
        reportOptions.add(new CHAIReport());
        reportOptions.add(new TreatmentReport());
        reportOptions.add(new SoinCliniqueReport());
        reportOptions.add(new SAPRReport());
        reportOptions.add(new ITECHReport());
        reportOptions.add(new CapeTownReport());
        reportOptions.add(new LongReport());
        reportOptions.add(new CohortReport());
        reportOptions.add(new BreakdownReport());
        reportOptions.add(new IdReport());
        reportOptions.add(new PatientReport());
        reportOptions.add(new PedReport());
        reportOptions.add(new PMTCTReport());
        reportOptions.add(new ConsultReport());
        reportOptions.add(new IncentiveReport());
        reportOptions.add(new ChecksheetReport());
        reportOptions.add(new Feb06Checksheets());
        reportOptions.add(new TBReport(false,true));
        reportOptions.add(new Month6Report());
        reportOptions.add(new CamwraReport());
        reportOptions.add(new PatientSummaryReport());
        reportOptions.add(new EvaluationSheets());
        reportOptions.add(new CD4Report());
        reportOptions.add(new DeclineReport());
        reportOptions.add(new AccompReport());

    }
    /**
     * Returns null and adds nothing when both bounds are null. The name is built from the heading:
     * a key with heading Age, min 15 and max 49 gives "Age is at least 15 and is at most 49"; with
     * only max 49 it is "Age is at most 49".
     */
    public Constraint addRangeConstraint(String key, Integer min, Integer max) {
        if ( min == null && max == null ) {
            return null;
        }
        String name = getAttributeName(key);
        if ( min != null ) {
            name += " is at least " + min;
            if ( max != null ) {
                name += " and";
            }
        }
        if ( max != null ) {
            name += " is at most " + max;
        }
        Constraint c = new IntRangeConstraint(key,min,max,name);
        staticConstraints.add(c);
        return c;
    }
    public Constraint addValueConstraint(String key, String value) {
        return addValueConstraint(key,value,true);
    }
    /**
     * The name is heading, " = " and value, e.g. "Sex = F". With match false, the ValueConstraint
     * is wrapped in a NegConstraint that keeps that same name. Either way the result is added to
     * staticConstraints.
     */
    public Constraint addValueConstraint(String key, String value, boolean match) {
        String name = getAttributeName(key) + " = " + value;
        Constraint c = new ValueConstraint(key,value,name);
        if ( match == false ) {
            c = new NegConstraint(c,name);
        }
        staticConstraints.add(c);
        return c;
    }
    public void addStaticConstraint(Constraint c) {
        staticConstraints.add(c);
    }
    /**
     * Returns the live list, so changes a caller makes to it affect filterRows.
     */
    public List getStaticConstraints() {
        return staticConstraints;
    }
    public Constraint addHasValueConstraint(String key, String name, boolean shouldHaveValue) {
        Constraint c = new HasValueConstraint(key,name,shouldHaveValue);
        staticConstraints.add(c);
        return c;
    }
    /**
     * First removes any status constraint this method added earlier. Null clears it and returns
     * null; Boolean.TRUE installs isCurrent and Boolean.FALSE installs isNotCurrent, appending it
     * to staticConstraints. initReport calls this on each alerts run, and the retraction keeps the
     * list from gaining copies.
     */
    public Constraint setCurrentStatusConstraint(Boolean current) {
        if ( currentStatusConstraint != null ) {
            retractConstraint(currentStatusConstraint);
        }
        if ( current == null ) {
            return currentStatusConstraint = null;
        }
        if ( current == Boolean.TRUE ) {
            currentStatusConstraint = isCurrent;
        } else if ( current == Boolean.FALSE ) {
            currentStatusConstraint = isNotCurrent;
        }
        staticConstraints.add(currentStatusConstraint);
        return currentStatusConstraint;
    }
    /**
     * Rebuilds isCurrent and isNotCurrent from the new array. A status constraint already in
     * staticConstraints keeps the old object until setCurrentStatusConstraint is called again,
     * while getsPayout reads the new isCurrent.
     */
    public void setExitStatus(String array[]) {
        exitStatus = array;
        makeStatusConstraints();
    }
    /**
     * Removes by equality from staticConstraints and prints the remaining list to standard output.
     */
    public void retractConstraint(Constraint c) {
        this.staticConstraints.remove(c);
        System.out.println("CURRENT CONSTRAINTS");
        Utils.listConstraints(staticConstraints);
    }
    public void clearConstraints() {
        staticConstraints.clear();
    }
    /**
     * isNotCurrent matches rows whose treatment status is one of the exitStatus values; isCurrent
     * is its negation.
     */
    private void makeStatusConstraints() {
        isNotCurrent = new ValueConstraint
            (Hiv.TREATMENT_STATUS,Utils.toList(exitStatus),"is not currently in program");
        isCurrent = new NegConstraint(isNotCurrent,"is in the program");
    }
    /**
     * Null is ignored. The concept is handed to Utils.addIf, and postprocessedAll is cleared so
     * the next makeReport recomputes derived values.
     */
    public void addConcept(Concept concept) {
        if ( concept == null ) {
            return;
        }
        Utils.addIf(concept,concepts);
        this.postprocessedAll = false;
    }
    public void addConcepts(List newConcepts) {
        if ( newConcepts == null ) {
            return;
        }
        Iterator i = newConcepts.iterator();
        while ( i.hasNext() ) {
            addConcept((Concept)i.next());
        }
    }
    public List getConcepts() {
        return concepts;
    }
    /**
     * Looks up without assigning, returning null for an external id the add methods have never
     * seen.
     */
    public Integer lookupInternalId(String externalId) {
        return (Integer)this.internalIds.get(externalId);
    }
    /**
     * Assigns ids in order of first sight using the map size, so ids run 0, 1, 2 without gaps:
     * external ids A, B, A get 0, 1, 0.
     */
    private int getInternalId(String externalId) {
        Integer id = (Integer)this.internalIds.get(externalId);
        if ( id == null ) {
            id = new Integer(this.internalIds.size());
            this.internalIds.put(externalId,id);
        }
        return id.intValue(); // returns an int
    }
    public int getNumInternalIds() {
        return internalIds.size();
    }
    /**
     * Rows without a General.ID value get no internal id key at all.
     */
    private void setInternalId(Map map) {
        String externalId = (String)map.get(General.ID);
        if ( externalId != null ) {
            map.put(INTERNAL_ID_KEY,""+getInternalId(externalId));
        }
    }
    public void setAllColumns(List all) {
        defaultAllColumns = copy(all);
    }
    public void setTranslator(SimpleTranslator trans) {
        translator = trans;
    }
    /**
     * Only translated text goes through Utils.fixHTML; with no translator the raw value comes back
     * untouched.
     */
    public String translate(String key, String value) {
        if ( translator == null ) {
            return value;
        }
        return Utils.fixHTML(translator.translate(key,value));
    }
    public void setAttributeName(String key, String name) {
        attributeNames.put(key,name);
    }
    public String getParameter(String key) {
        return (String)parameters.get(key);
    }
    /* Set whether or not a particular column (key) should be printed
     * out in our report, based on argument value
     */
    public void setOutputColumn(String key, boolean value) {
        // Adds a key only if it is a known column and not already listed, so this method never
        // creates duplicates; removal happens only when the key is present.
        if ( value == true && !(outputColumns.contains(key)) &&
             allColumns.contains(key) ) {
            outputColumns.add(key);
        } else if ( value == false && outputColumns.contains(key) ) {
            outputColumns.remove(key);
        }
    }
    /**
     * Resets the output columns to every known column unless setOutputColumns(List) pinned them.
     */
    public void setOutputColumns() {
        if ( keepOutputColumns ) {
            return;
        }
        String type = this.getParameter("report_type");
        // An empty or missing report_type becomes "all". setParameter calls back into this method;
        // that inner call sees "all" and runs straight through, so the recursion stops after one
        // level.
        if ( type == null || "".equals(type) ) {
            type = "all";
            setParameter("report_type","all");
        }
        // The clear empties the old list object before a fresh copy replaces it, so a list
        // obtained earlier from getColumns is left empty.
        outputColumns.clear();
        outputColumns = copy(allColumns);
    }
    /**
     * Keeps the caller's list itself and pins it against later report_type changes.
     */
    public void setOutputColumns(List columns) {
        keepOutputColumns = true;
        this.outputColumns = columns;
    }
    /**
     * Refills the current list in place without pinning it, so a later report_type change through
     * setParameter replaces these columns.
     */
    public void setOutputColumns(String[] columns) {
        outputColumns.clear();
        for (int i = 0; i < columns.length; i++) {
            outputColumns.add(columns[i]);
        }
    }
    /**
     * Only a non-alerts report with no comparator yet gets the default site, group, last name
     * ordering. The alerts report always replaces the comparator, restricts rows to current
     * patients and renames three headings.
     */
    private void initReport() {
        String type = this.getParameter("report_type");
        if ( comparator == null && !"alerts".equals(type) ) {
            comparator = new RowComparator(General.SITE,Hiv.TREATMENT_GROUP,General.LAST_NAME);
        } else if ( "alerts".equals(type) ) {
            setCurrentStatusConstraint(Boolean.TRUE);
            comparator = new RowComparator("alert_priority","alert","alert_type",General.SITE,
                                           "#"+Hiv.TREATMENT_GROUP);
            spaceBetweenGroups = true;
            blank_agent = false;
            attributeNames.put(Hiv.TREATMENT_GROUP,"Gr#");
            attributeNames.put("atb_yesno","TB meds?");
            attributeNames.put(Hiv.LAST_WEIGHT_VALUE,"kgs");
        }
    }
    /**
     * Sorts the output rows with the current comparator and keeps a copy of the sorted list.
     */
    public void sortRows() {
        outputRows = Utils.copyList(Utils.sortList(outputRows,comparator));
    }
    /**
     * Does nothing while no comparator is set; otherwise hands the list to Utils.sortList.
     */
    private void sortRows(List rows) {
        if ( comparator == null ) {
            return;
        }
        rows = Utils.sortList(rows,comparator);
    }
    /**
     * Joins constraint names with " and ", e.g. "Site = X and is in the program"; with no
     * constraints the subtitle is the empty string.
     */
    private void makeConstraintStrings() {
        constraintString = "";
        Iterator j = staticConstraints.iterator();
        while ( j.hasNext() ) {
            constraintString += ((Constraint)j.next()).getName();
            if ( j.hasNext() ) {
                constraintString+= " and ";
            }
        }
    }
    /**
     * Rebuilds outputRows from inputRows. A row survives only if it is non-null, satisfies every
     * static constraint and passes each date check. Constraint checking stops at the first
     * failure.
     */
    private void filterRows() {
        outputRows.clear();
        Iterator i = inputRows.iterator();
        while ( i.hasNext() ) {
            Map row = (Map)i.next();
            boolean keep = true;
            if ( row == null ) {
                keep = false;
            } else {
                Iterator j = staticConstraints.iterator();
                while ( keep == true && j.hasNext() ) {
                    Constraint c = (Constraint)j.next();
                    if ( !c.satisfies(row) ) {
                        keep = false;
                    }
                }
            }
            if ( keep ) {  //do we keep on basis of primary key, ie, dates?
                // Date names are checked from last to first, and the first violation ends the
                // loop; each check passes the row's value through Utils.hideNull.
                int j = dateConstraintParams.length;
                while ( j-- > 0 ) {  // various dates
                    if ( violatesDate(getParameter(dateConstraintParams[j]+"_constraint"),
                                      dateConstraintParams[j],Utils.hideNull(row.get(dateConstraintParams[j])))) {
                        keep = false;
                        break;
                    }
                } // end loop over date fields
            } // end date-based constraint checking
            if ( keep ) {
                outputRows.add(row);
            }
        }
    }
    /**
     * Changing report_type resets the output columns through setOutputColumns, unless they were
     * pinned.
     */
    public void setParameter(String key, String value) {
        parameters.put(key,value);
        if ( "report_type".equals(key) ) {
            setOutputColumns();
        }
    }
    /**
     * Keeps a reference to the list for addRow(List) and rebuilds allColumns from it, dropping
     * keys learned from earlier rows.
     */
    public void setColumns(List columns) {
        this.inputColumns = columns;
        allColumns.clear();
        Iterator i = columns.iterator();
        while ( i.hasNext() ) {
            allColumns.add(i.next());
        }
    }
    /**
     * Maps element i of the list to column i. The list must be at least as long as inputColumns,
     * and extra elements are ignored. Each value goes through Utils.hideNull before the map goes
     * through addRow(Map).
     */
    public void addRow(List row) {
        HashMap h = new HashMap();
        int size = inputColumns.size();
        int i = size;
        while ( i-- > 0 ) {
            h.put(inputColumns.get(i),Utils.hideNull(row.get(i)));
        }
        addRow(h);
    }
    /**
     * Same as addRow(Map) apart from the extra message; addRow itself also clears
     * postprocessedAll.
     */
    public void addStatic(Map map) {
        if ( this.postprocessedAll ) {
            System.out.println("New info: addStatic");
        }
        this.postprocessedAll = false;
        addRow(map);
    }
    /**
     * Returns true when the row went to the dump file, telling the caller to keep nothing else.
     * The file opens on first use as dataDumpDirectory plus a name like dump.YYYY.MM.DD.tab, so
     * the directory string must end with a separator. Each row becomes one line: ROWTYPE, the
     * type, then tab-separated key and value pairs.
     */
    private boolean dumpIf(Map map, String type) {
        if ( !dataDumpMode ) {
            return false;
        }
        if ( dataDumpWriter == null ) {
            dataDumpFilename = generateFileName("dump")+".tab";
            dataDumpWriter = Utils.openPrintWriter(dataDumpDirectory+dataDumpFilename);
        }
        dataDumpWriter.write("ROWTYPE\t"+type);
        Iterator i = map.keySet().iterator();
        while ( i.hasNext() ) {
            String key = (String)i.next();
            dataDumpWriter.write("\t"+key+"\t"+map.get(key));
        }
        dataDumpWriter.write("\n");
        return true;
    }
    /**
     * The dump check comes first, so a dump file includes rows the dynamic constraints would drop.
     * A row that satisfies any dynamic constraint is discarded before it gets an internal id.
     */
    public void addDynamic(Map map) {
        if ( dumpIf(map,"dynamic") ) {
            return;
        }
        Iterator i = dynamicConstraints.iterator();
        while ( i.hasNext() ) {
            Constraint c = (Constraint)i.next();
            if ( c.satisfies(map) ) {
                return;
            }
        }
        if ( this.postprocessedAll ) {
            System.out.println("New info: addDynamic "+map);
        }
        this.postprocessedAll = false;
        // Id assignment and string conversion change the caller's map in place, and that same map
        // object is then stored.
        setInternalId(map);
        Utils.convertToStrings(map);
        dynamicRows.add(map);
    }
    /**
     * TB group rows go through the same dump, id and string steps as dynamic rows but face no
     * filtering.
     */
    public void addTBGroup(Map map) {
        if ( dumpIf(map,"tbgroup") ) {
            return;
        }
        if ( this.postprocessedAll ) {
            System.out.println("New info: addTBGroup");
        }
        this.postprocessedAll = false;
        setInternalId(map);
        Utils.convertToStrings(map);
        tbGroupRows.add(map);
    }
    /**
     * Static rows add any new keys to allColumns after string conversion, have their names
     * normalised by postProcessRow, and are stored by reference in inputRows.
     */
    public void addRow(Map map) {
        if ( dumpIf(map,"static") ) {
            return;
        }
        if ( this.postprocessedAll ) {
            System.out.println("New info: addRow");
        }
        this.postprocessedAll = false;
        setInternalId(map);
        Utils.convertToStrings(map);
        Set keys = map.keySet();
        Iterator i = keys.iterator();
        while ( i.hasNext() ) {
            String key = (String)i.next();
            if ( !allColumns.contains(key) ) {
                allColumns.add(key);
            }
        }
        postProcessRow(map);
        inputRows.add(map);
    }
    /**
     * Static, so other code can normalise rows too: patient and accompagnateur last names go to
     * upper case, and first names go through Utils.firstCap.
     */
    public static void postProcessRow(Map holder) {
        Utils.upperCase(holder,General.LAST_NAME);
        Utils.firstCap(holder, General.FIRST_NAME);
        Utils.upperCase(holder,Hiv.ACCOMP_LAST_NAME);
        Utils.firstCap(holder, Hiv.ACCOMP_FIRST_NAME);
    }
    public static void postProcess(List rows) {
        Iterator i = rows.iterator();
        while (i.hasNext()) {
            postProcessRow((Map)i.next());
        }
    }
    /**
     * Writes alert and missing-value fields into a static row. A weight that Utils.stringToDouble
     * returns as null, or one of exactly 100, gives missing_weight. Otherwise weight 55 with a
     * regimen containing "D4T 40" gives "<57 kgs but on -40 dose", and weight 65 with "mune-30"
     * gives ">63 kgs but on -30 dose". Weights from 57 to 63 raise nothing.
     */
    private void addAlerts(Map holder) {
        String arv_regimen = (String)holder.get(Hiv.LAST_ARV_VALUE);
        String arv_start = (String)holder.get(Hiv.FIRST_ARV_DATE);
        Double weight = Utils.stringToDouble((String)holder.get(Hiv.LAST_WEIGHT_VALUE));
        Double cd4 = Utils.stringToDouble((String)holder.get(Hiv.LAST_CD4COUNT_VALUE));
        String enroll_date = (String)holder.get(General.ENROLL_DATE);
        String atb_regimen = (String)holder.get(TB.LAST_TB_REGIMEN_VALUE);
        String atb_start = (String)holder.get(TB.FIRST_TB_REGIMEN_DATE);
        String hiv_positive_p = (String)holder.get(General.HIV_POSITIVE_P);
        if ( weight != null && weight.doubleValue() != 100 ) {
            if ( arv_regimen != null ) {
                boolean is30 = arv_regimen.indexOf("mune-30") != -1 || arv_regimen.indexOf("D4T 30") != -1;
                boolean is40 = arv_regimen.indexOf("mune-40") != -1 || arv_regimen.indexOf("D4T 40") != -1;
                String problem = null;
                if ( weight < 57 &&  is40 ) {
                    problem = "<57 kgs but on -40 dose";
                } else if ( weight > 63 && is30 ) {
                    problem = ">63 kgs but on -30 dose";
                }
                if ( problem != null ) {
                    holder.put("alert_weightdose",problem);
                }
            }
        } else {
            holder.put("missing_weight","no weight in EMR");
        }
        // CD4 checks run for HIV-positive rows and for any row with a CD4 value. No value gives
        // missing_cd4; a value below 200, e.g. 150, with a blank ARV regimen gives alert_offArv.
        if ( General.YES.equalsIgnoreCase(hiv_positive_p) || cd4 != null ) {
            if ( cd4 == null ) {
                holder.put("missing_cd4","HIV+ but no CD4 in EMR");
            } else if ( cd4.intValue() < 200 && !hasValue(arv_regimen) ){
                holder.put("alert_offArv","low CD4, but no ARV");
            }
        }
    }
    /**
     * Shallow copy: values are shared with the source map.
     */
    private Map copy(Map map) {
        HashMap copy = new HashMap();
        Set keys = map.keySet();
        Iterator i = keys.iterator();
        while ( i.hasNext() ) {
            String key = (String)i.next();
            copy.put(key,map.get(key));
        }
        return copy;
    }
    /**
     * Each alert row is a copy of the patient row plus alert_type (the key), alert (the message
     * stored under that key) and alert_priority.
     */
    private Map generateAlert(String key, Map map, String priority) {
        Map m = copy(map);
        m.put("alert_type",key);
        m.put("alert",map.get(key));
        m.put("alert_priority",priority);
        return m;
    }
    /**
     * Only keys starting with "missing" or "alert" whose value is not blank produce rows. Missing
     * ones get priority "k" and alerts get "a", and each key is recorded once in missingKeys or
     * alertKeys.
     */
    private void addAlertRow(String key, Map holder, List alerts) {
        if ( key == null ) {
            return;
        }
        if ( key.startsWith("missing") && hasValue((String)holder.get(key)) ) {
            alerts.add(generateAlert(key,holder,"k"));
            if ( !missingKeys.contains(key) ) {
                missingKeys.add(key);
            }
        } else if ( key.startsWith("alert") && hasValue((String)holder.get(key)) ){
            alerts.add(generateAlert(key,holder,"a"));
            if ( !alertKeys.contains(key) ) {
                alertKeys.add(key);
            }
        }
    }
    /**
     * Replaces outputRows with one row per alert, so a patient with two alerts appears twice and
     * one with none disappears. A non-blank alert_type parameter limits the scan to that single
     * key.
     */
    private void generateAlertRows() {
        List alerts = new ArrayList();
        missingKeys.clear();
        alertKeys.clear();
        String alertConstraint = this.getParameter("alert_type");
        Iterator i = outputRows.iterator();
        while ( i.hasNext() ) {
            Map holder = (Map)i.next();
            if ( hasValue(alertConstraint) ) {
                addAlertRow(alertConstraint,holder,alerts);
            } else {
                Set keys = holder.keySet();
                Iterator k = keys.iterator();
                while ( k.hasNext() ) {
                    addAlertRow((String)k.next(),holder,alerts);
                }
            }
        }
        outputRows = alerts;
    }
    /**
     * Only the alerts report changes the row set at this stage.
     */
    private void expandRows() {
        if ( "alerts".equals(this.getParameter("report_type")) ) {
            generateAlertRows();
        }
    }
    /**
     * Clears earlier exceptions, then for each generator in order walks every given row, so
     * results are grouped by generator.
     */
    public void computeExceptions(List rows) {
        System.out.println("Start computing exceptions");
        this.exceptions.clear();
        Iterator i = exceptionGenerators.iterator();
        while ( i.hasNext() ) {
            EmrExceptionGenerator e = (EmrExceptionGenerator)i.next();
            Iterator d = rows.iterator();
            while ( d.hasNext() ) {
                e.generateInto(this.exceptions,(Map)d.next());
            }
        }
        System.out.println("Finished computing " + exceptions.size() + " exceptions");
    }
    public void computeEvents() {
        computeEvents(dynamicRows);
    }
    /**
     * With no event generators it returns before clearing, leaving any earlier events in place;
     * the constructor registers none.
     */
    public void computeEvents(List rows) {
        if ( eventGenerators.isEmpty() ) {
            return;
        }
        System.out.println("Start computing events");
        this.events.clear();
        Iterator i = this.eventGenerators.iterator();
        while ( i.hasNext() ) {
            EventGenerator e = (EventGenerator)i.next();
            Iterator d = rows.iterator();
            while ( d.hasNext() ) {
                e.generateInto(this.events, (Map)d.next());
            }
        }
        System.out.println("Finished computing " + events.size() + " events");

    }
    /**
     * For each concept in list order, runs initStaticPass, staticPass over every static row and
     * concludeStaticPass, then the same three steps over the dynamic rows. The maker itself is
     * passed to the init and conclude steps.
     */
    public void computeConstructed() {
        System.out.println("Start computing constructed values with "
                           + concepts.size() + " concepts");
        Iterator i = concepts.iterator();
        while ( i.hasNext() ) {
            Concept concept = (Concept)i.next();
            concept.initStaticPass(this);
            Iterator d = inputRows.iterator();
            while ( d.hasNext() ) {
                concept.staticPass((Map)d.next());
            }
            concept.concludeStaticPass(this);
            concept.initDynamicPass(this);
            Iterator dynamicIter = dynamicRows.iterator();
            while ( dynamicIter.hasNext() ) {
                concept.dynamicPass((Map)dynamicIter.next());
            }
            concept.concludeDynamicPass(this);
        }
        System.out.println("....end computing constructed values");
    }
    /**
     * Runs over every static row, not only those that pass filtering.
     */
    private void addAlertsAll() {
        Iterator i = inputRows.iterator();
        while ( i.hasNext() ) {
            Map m = (Map) i.next();
            addAlerts(m);
        }
    }


    /**
     * Only patients satisfying isCurrent get a payout.
     */
    private boolean getsPayout(Map map) {
        if ( !isCurrent.satisfies(map) ) {
            return false;
        }
        String group = (String)map.get(Hiv.TREATMENT_GROUP);
        return true;
    }
    /**
     * Does the derived work once per batch of input: concepts, then events, then alerts, then
     * payouts, then sets postprocessedAll. Any add or addConcept clears the flag, so the next
     * makeReport repeats the work.
     */
    private void postprocessAll() {
        if ( postprocessedAll == true ) {
            return;
        }
        // compute dynamic attributes
        computeConstructed();
        // Events are computed from the dynamic rows.
        computeEvents();
        // postprocess all rows to compute some fields
        if ( addAlerts ) {
            // Alerts read last weight and last CD4 values, keys handed to the concepts, so they
            // run after computeConstructed.
            addAlertsAll();
        }
        // Payout takes two passes over the static rows. The first groups current patients by
        // accompagnateur and site and finds each group's lowest treatment group. The second writes
        // payout, note and group listing fields onto each current patient.
        if ( doPayout ) {
            Comparator groupComparator = new NumberStringComparator();
            // Sorting by treatment group first puts each agent's patients in group order within
            // the lists built below.
            Utils.sortMaps(inputRows,Hiv.TREATMENT_GROUP);
            Hashtable agent_groups = new Hashtable();
            Hashtable agent_lowest_group = new Hashtable();
            Iterator i = inputRows.iterator();
            while ( i.hasNext() ) {
                Map holder = (Map)i.next();
                if ( getsPayout(holder) ) {
                    // Agent is last name plus first name. A result of "?" or "??" counts as no
                    // agent, and such patients are left out of the grouping.
                    String agent =  Utils.hideNull((String)holder.get(Hiv.ACCOMP_LAST_NAME),true)+  Utils.hideNull((String)holder.get(Hiv.ACCOMP_FIRST_NAME));
                    if ( "?".equals(agent) || "??".equals(agent) ) {
                        agent = null;
                    }
                    if ( hasValue(agent) ) {
                        // have distinct agents per site
                        String key = agent + (String)holder.get(General.SITE);
                        // The key is agent plus site, so one accompagnateur working at two sites
                        // forms two groups.
                        List groups = (List)agent_groups.get(key);
                        if ( groups == null ) {
                            groups = new ArrayList();
                        }
                        groups.add(holder);
                        agent_groups.put(key,groups);
                        String groupNum = (String)holder.get(Hiv.TREATMENT_GROUP);
                        if ( groupNum != null ) {
                            String lowest = (String)agent_lowest_group.get(key);
                            // NumberStringComparator decides the order; the stored lowest is
                            // replaced only when compare returns exactly 1.
                            if ( lowest == null || groupComparator.compare(lowest,groupNum) == 1 ) {
                                agent_lowest_group.put(key,groupNum);
                            }
                        }
                    }
                }
            }
            int tempcount = 0;
            Iterator payoutIter = inputRows.iterator();
            while ( payoutIter.hasNext() ) {
                Map holder = (Map)payoutIter.next();
                if ( getsPayout(holder) ) {
                    String id = (String)holder.get(INTERNAL_ID_KEY);
                    String agent =  Utils.hideNull((String)holder.get(Hiv.ACCOMP_LAST_NAME),true)+  Utils.hideNull((String)holder.get(Hiv.ACCOMP_FIRST_NAME));
                    if ( "?".equals(agent) || "??".equals(agent) ) {
                        agent = null;
                    }
                    List groups = null;
                    String key =  agent + (String)holder.get(General.SITE);
                    // A patient with no agent forms a group of one, and isLowest is true for it.
                    if ( Utils.hasValue(agent) ) {
                        groups = (List)agent_groups.get(key);
                    } else {
                        groups = Utils.makeList(holder);
                    }
                    if ( groups != null ) {
                        // For the one site matched by name here, a whole agent group is paid
                        // through the patient in the lowest group. Elsewhere each patient is paid
                        // for the agent's patients that share that patient's group.
                        boolean payLowestGroup = "Rwinkwavu".equalsIgnoreCase((String)holder.get(General.SITE));
                        String groupNum = (String)holder.get(Hiv.TREATMENT_GROUP);
                        String lowest = (String)agent_lowest_group.get(key);
                        boolean isLowest = (!Utils.hasValue(agent)) || lowest != null && lowest!=null && lowest.equals(groupNum);
                        String others = "";
                        int payout = 0;
                        boolean tbAlready = false;
                        int pos = 0;
                        boolean multiGroups = false;
                        String lastGroup = null;
                        // The group list is re-sorted by treatment group number and stored in
                        // IncentiveReport.sameAgent under this patient's internal id.
                        groups = Utils.numberStringSortMaps(groups,Hiv.TREATMENT_GROUP);
                        IncentiveReport.sameAgent.put((String)holder.get(INTERNAL_ID_KEY),groups);
                        Iterator j = groups.iterator();
                        while ( j.hasNext() ) {
                            Map m = (Map)j.next();
                            String oId = (String)m.get(INTERNAL_ID_KEY);
                            String oGroupNum = (String)m.get(Hiv.TREATMENT_GROUP);
                            if (lastGroup != null && !lastGroup.equals(oGroupNum) ){
                                multiGroups = true;
                            }
                            lastGroup = oGroupNum;
                            boolean tb = hasValue((String)m.get(TB.LAST_TB_REGIMEN_VALUE));
                            boolean arv = hasValue((String)m.get(Hiv.LAST_ARV_VALUE));
                            // Payout counts by list position, not by paid position: a match at
                            // position 0 sets 8000 and each later match adds 3000. Three patients
                            // all in group 5 give 8000 + 3000 + 3000 = 14000, plus 2000 once if
                            // any is on TB, so 16000. If the first match sits at position 1, it
                            // only adds 3000 to zero.
                            if ( (payLowestGroup && isLowest) || (groupNum != null && !payLowestGroup && groupNum.equals(oGroupNum))) {
                                if ( pos == 0 ) {
                                    payout = 8000;
                                } else {
                                    payout += 3000;
                                }
                                if ( tb & !tbAlready ) {
                                    payout += 2000;
                                    tbAlready = true;
                                }
                            } else if ( tb ) {
                                tbAlready = true;
                            }
                            pos++;
                            String group = (String)m.get(Hiv.TREATMENT_GROUP);
                            if ( !Utils.hasValue(group) ) {
                                group = "?";
                            }
                            // Each listed patient becomes one line like "LAST First Grp. 5 TB
                            // ARV", with "?" for a blank group.
                            String n = m.get(General.LAST_NAME)
                                + " " + m.get(General.FIRST_NAME)  + " Grp. " + group;
                            if (tb) {
                                n += " TB";
                            }
                            if (arv) {
                                n += " ARV";
                            }
                            others += n+"\n";
                        }
                        // A note is added only when the agent's list spans more than one group.
                        // For the name-matched site, it points patients outside the lowest group
                        // to that group.
                        String note = null;
                        if ( multiGroups ) {
                            if ( payLowestGroup && !isLowest ) {
                                note = "See group "+lowest+" for payment";
                            } else if ( payLowestGroup && isLowest ) {
                                note = "Payment for all patients";
                            } else if ( !payLowestGroup ) {
                                note = "Payment for patients in group "+groupNum+ " only";
                            }
                        }
                        if ( note != null ) {
                            holder.put(Hiv.ACCOMP_PAYOUT_NOTE,note);
                        }
                        others += " \n \n";
                        holder.put(Hiv.ACCOMP_PAYOUT,""+payout);
                        holder.put(Hiv.ACCOMP_GROUP,others);
                        // A zero payout also gets the " no payout" signature text.
                        if ( payout == 0 ) {
                            holder.put(Hiv.ACCOMP_SIGNATURE," no payout");
                        }
                    }
                    // The lowest group found for this patient's agent and site key, if any, is
                    // copied onto the row.
                    String lowest = (String)agent_lowest_group.get(key);
                    if ( lowest != null ) {
                        holder.put(Hiv.ACCOMP_LOWEST_GROUP,lowest);
                    }
                }
            }
        }
        postprocessedAll = true;
        // Sorts the static rows once the derived work is complete; makeReport also sorts them
        // before calling this.
        sortRows(inputRows);
    }
    public Map getAttributeMap() {
        return attributeNames;
    }
    /**
     * Falls back to the key itself.
     */
    public String getAttributeName(String attribute) {
        String s = (String) attributeNames.get(attribute);
        if ( s == null) {
            return attribute;
        } else {
            return s;
        }
    }
    /**
     * postprocessAll runs before filtering so constraints see derived values. initReport comes
     * before filterRows because the alerts report adds its status constraint there, and
     * makeConstraintStrings follows so the subtitle includes it. expandRows follows filtering, so
     * only kept patients yield alert rows.
     */
    public void makeReport() {
        sortRows(inputRows);
        postprocessAll();
        initReport();
        filterRows();
        makeConstraintStrings();
        expandRows();
        sortRows(this.outputRows);
        outputColumnHeadings.clear();
        Iterator i = outputColumns.iterator();
        while ( i.hasNext() ) {
            // Headings follow outputColumns order one for one.
            outputColumnHeadings.add(getAttributeName((String)i.next()));
        }
        outputSiteNames.clear();
        Iterator siteIter = outputRows.iterator();
        while ( siteIter.hasNext() ) {
            String site = (String)((Map)siteIter.next()).get(General.SITE);
            if ( site != null && !outputSiteNames.contains(site) ) {
                outputSiteNames.add(site);
            }
        }
    }
    public List getColumns() {
        return outputColumns;
    }
    /**
     * Returns a copy, as getTimePeriods does.
     */
    public List getOutputSiteNames() {
      return Utils.copyList(outputSiteNames);
    }
    public void addTimePeriod( TimePeriod p) {
        Utils.addIf(p,timePeriods);
    }
    public void addTimePeriods( List periods) {
        Iterator i = periods.iterator();
        while ( i.hasNext() ) {
            addTimePeriod((TimePeriod)i.next());
        }
    }
    public void clearTimePeriods() {
        timePeriods.clear();
    }
    public List getTimePeriods() {
        return Utils.copyList(timePeriods);
    }
    public List getAllColumns() {
        return this.allColumns;
    }
    public List getColumnHeadings() {
        return this.outputColumnHeadings;
    }
    /**
     * Keeps the rows that fail the constraint and swaps in a new list. postprocessedAll is left as
     * it was, so removal alone does not trigger recomputation.
     */
    public void removeRows(Constraint c) {
        List included = new ArrayList();
        Iterator i = inputRows.iterator();
        while ( i.hasNext() ) {
            Map m = (Map)i.next();
            if (!c.satisfies(m)) {
                included.add(m);
            }
        }
        System.out.println("Removed "+(inputRows.size()-included.size())+" of " + inputRows.size() + " static rows with constraint "+c.getName());
        inputRows = included;
    }
    public void removeDynamicRows(Constraint c ) {
        List included = new ArrayList();
        Iterator i = dynamicRows.iterator();
        while ( i.hasNext() ) {
            Map m = (Map)i.next();
            if (!c.satisfies(m)) {
                included.add(m);
            }
        }
        System.out.println("Removed "+(dynamicRows.size()-included.size())+" of " + dynamicRows.size() + " dynamic rows with constraint "+c.getName());
        this.dynamicRows = included;
    }
    public List getRows() {
        return outputRows;
    }
    public List getStaticRows() {
        return inputRows;
    }
    public List getDynamicRows() {
        return dynamicRows;
    }
    public List getTbGroupRows() {
        return tbGroupRows;
    }
    public List getExceptions() {
        return exceptions;
    }
    public List getExceptionGenerators() {
        return exceptionGenerators;
    }
    public List getPatientAlerts() {
        return patientAlertGenerators;
    }
    public List getEvents() {
        return events;
    }
    public List getEventGenerators() {
        return eventGenerators;
    }
    public List getAlertKeys() {
        return copy(alertKeys);
    }
    public List getMissingAlertKeys() {
        return copy(missingKeys);
    }
    public boolean getSpaceBetweenGroups() {
        return this.spaceBetweenGroups;
    }
    /**
     * Counts over outputRows, so it reflects the last makeReport; blank strings don't count.
     */
    public int getNumWithValue(String key) {
        int count = 0;
        Iterator i = outputRows.iterator();
        while ( i.hasNext() ) {
            if ( hasValue((String)((Map)i.next()).get(key)) ) {
                count++;
            }
        }
        return count;
    }
    /**
     * Returns true when the row should be dropped. No constraint keeps every row, while a set
     * constraint with a blank value drops it. For the accompagnateur visit, the first character is
     * the week of the month and the text from index 2 is a day of week counted from 0. That day is
     * shifted by one to Calendar's Sunday-is-1 numbering, so "2 3" means the Wednesday of week 2.
     */
    public boolean violatesDate(String constraint, String param, String value) {
        if ( constraint == null || "".equals(constraint) ) {
            return false;
        }
        if ( value == null || "".equals(value) ) {
            return true;
        }
        int daysFromNow = -1;
        if ( Hiv.ACCOMPANGATEUR_VISIT.equals(param) ) {
            Integer weekOfMonth = Utils.stringToInt(value.substring(0,1));
            Integer dayOfWeek = Utils.stringToInt(value.substring(2));
            if (weekOfMonth != null && dayOfWeek != null ) {
                daysFromNow = daysFromNow( weekOfMonth.intValue(),dayOfWeek.intValue()+1 );
            }
        }
        // For the patient visit, the value is a day of the month.
        if ( Hiv.PATIENT_VISIT.equals(param) ) {
            Integer dayOfMonth = Utils.stringToInt(value);
            if ( dayOfMonth != null ) {
                daysFromNow = daysFromNow(dayOfMonth.intValue());
            }
        }
        // An unparseable value, a key other than the two visit keys, or no match within the search
        // window leaves -1 and drops the row.
        if ( daysFromNow == -1 ) {
            return true;
        }
        // today needs 0 days, tomorrow exactly 1, and thisweek 0 to 7 inclusive; an unknown
        // constraint word prints an error and keeps the row.
        if ("today".equals(constraint)) {
            return(daysFromNow != 0);
        } else if ("tomorrow".equals(constraint)) {
            return (daysFromNow != 1);
        } else if ( "thisweek".equals(constraint) ) {
            return(daysFromNow < 0 || daysFromNow > 7);
        } else {
            System.out.println("ERROR! unknown date constraint: " + constraint);
            return false;
        }
    }
    /**
     * Shallow copy; null stays null.
     */
    private List copy(List l) {
        if ( l == null ) {
            return null;
        }
        ArrayList copy = new ArrayList();
        Iterator i = l.iterator();
        while ( i.hasNext() ) {
            copy.add(i.next());
        }
        return copy;
    }

    /**
     * Whitespace-only strings count as empty.
     */
    private boolean hasValue(String s) {
        return s != null && !"".equals(s.trim()) ;
    }
    /**
     * Splits on StringTokenizer's default whitespace delimiters.
     */
    private List stringToList(String s) {
        List l = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(s);
        while ( tokenizer.hasMoreElements() ) {
            l.add(tokenizer.nextElement());
        }
        return l;
    }
    public void setComparator(RowComparator c) {
        this.comparator = c;
    }
    public void setMainReport(ReportOption o) {
        mainReport = o;
    }
    public ReportOption getMainReport() {
        return this.mainReport;
    }
    public void setDataFilename(String n) {
        this.dataFilename = n;
    }
    public String getDataFilename() {
        return this.dataFilename;
    }
    public void setProgramName(String n) {
        programName = n;
    }
    public String getProgramName() {
        return programName;
    }
    public void setCacheAvoidance(boolean b) {
        this.cacheAvoidance = b;
    }
     public void setExactTimeInFilename(boolean b) {
       this.exactTimeInFilename = b;
     }
    public boolean getCacheAvoidance() {
        return this.cacheAvoidance;
    }
    /**
     * From now on the add methods write to a dump file in this directory; the writer is reset so a
     * file opens on the next row.
     */
    public void initDataDump(String directory) {
        dataDumpMode = true;
        dataDumpWriter = null;
        dataDumpDirectory = directory;
    }
    public String generateFileName() {
        return generateFileName(this.getParameter("report_type"));
    }
    /**
     * Builds header.YYYY.MM.DD, with month and day passed through Utils.pad to width 2. With
     * exactTimeInFilename, the 12-hour Calendar.HOUR and the minute are appended unpadded, so 3:05
     * PM adds ".3.5". With cacheAvoidance, "_" and the current milliseconds modulo 1000 (0 to 999)
     * are appended.
     */
    public String generateFileName(String header) {
        Calendar cal = new GregorianCalendar();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR);
        int minutes = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        String monthString = Utils.pad(month,2);
        String dayString   = Utils.pad(day,2);
        String fname = header + "." + year + "." + monthString + "." + dayString;
        if (exactTimeInFilename) {
           fname += "." + hour + "." + minutes;
        }
        if (cacheAvoidance) {
           fname += "_" + Calendar.getInstance().getTime().getTime() % 1000;
        }
        return fname;
    }
    public String getSubtitle() {
        return constraintString;
    }
    //for computing days from now we give nice nearest weekdays
    private Calendar nextWeekday(Calendar cal) {
        // Moves a weekend date forward to Monday, changing the given calendar in place.
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayofweek == Calendar.SUNDAY) {
            cal.add(Calendar.DATE,1);
        } else if (dayofweek == Calendar.SATURDAY) {
            cal.add(Calendar.DATE,2);
        }
        return cal;
    }
    /**
     * Rounds the millisecond difference up to whole days. Midnight today against 10:00 now is -10
     * hours, and ceil(-0.42) = 0; midnight tomorrow is +14 hours, and ceil(0.58) = 1.
     */
    private int daysDiff(Calendar c1, Calendar c2) {
        long diff = c1.getTime().getTime() - c2.getTime().getTime();
        return (int)Math.ceil(((double)diff/(1000*3600*24)));
    }
    /**
     * Steps one day at a time from today for up to 40 days and returns the first offset whose week
     * of month and day of week both match, or -1 if none does.
     */
    public int daysFromNow(int weekOfMonth, int dayOfWeek) {
        Calendar day = new GregorianCalendar();
        for ( int i=0; i<40; i++ ) {
            if  ( day.get(Calendar.WEEK_OF_MONTH) == weekOfMonth &&
                  day.get(Calendar.DAY_OF_WEEK) == dayOfWeek ) {
                return i;
            }
            day.add(Calendar.DATE,1);
        }
        return -1;
    }


    public int daysFromNow(int dayOfMonth) {
        //days until the next visit on this day of month, moved to the next weekday
        Calendar today = new GregorianCalendar();
        // The visit is this month's dayOfMonth, moved to Monday if it falls on a weekend. If that
        // has passed, the same day next month is used, wrapping December to January of the next
        // year. GregorianCalendar is lenient by default, so day 31 in a 30-day month rolls to the
        // 1st of the following month.
        int thisYear = today.get(Calendar.YEAR);
        int thisMonth = today.get(Calendar.MONTH);
        //set the visit date, move to the next weekday if necessary
        Calendar thisMonthVisit=nextWeekday(new GregorianCalendar(thisYear,thisMonth,dayOfMonth));
        // A visit earlier today still yields 0 through daysDiff's rounding, so only earlier days
        // count as passed.
        if ( daysDiff(thisMonthVisit,today) < 0 ) { //checking if the date passed
            int nextMonth = thisMonth + 1;
            int year = thisYear;
            if (nextMonth == 12) {
                nextMonth = 0;
                year += 1;
            }
            Calendar nextMonthVisit=
                nextWeekday(new GregorianCalendar(year,nextMonth,dayOfMonth));
            return daysDiff(nextMonthVisit,today);
        } else {
            return this.daysDiff(thisMonthVisit, today);
        }

    }
    /**
     * In dump mode it closes the writer and returns the dump file name, which stays null if no row
     * was written. Otherwise it picks the first option whose name equals the report type and
     * returns that option's result. With no match it returns "ERROR:unknown_report_type." plus the
     * type.
     */
    public String generateReport(String directory) {
        if ( dataDumpMode ) {
            System.out.println("Data dump mode!");
            if ( dataDumpWriter != null ) {
                dataDumpWriter.close();
            }
            return dataDumpFilename;
        }
        ReportOption report = null;
        String type = this.getParameter(General.REPORT_TYPE);
        System.out.println("Generating report:::"+type+":::");
        Iterator i = reportOptions.iterator();
        while ( i.hasNext() ) {
            ReportOption o = (ReportOption)i.next();
            if ( o.getName().equals(type) ) {
                report = o;
                break;
            }
        }
        if ( report != null ) {
            return report.generateReport(this,directory);
        } else {
            System.out.println("ERROR: unknown report type:"+type);
            return "ERROR:unknown_report_type."+type;
        }
    }

    public String getStandardizedName(List medValues) {
        return null;
    }

    /**
     * Picks the maker class from the program property. Two programs turn off the static group,
     * accompagnateur and payout switches and MedConcept.doseDetails for the whole JVM; any other
     * value gives a plain ReportMaker.
     */
    public static ReportMaker configureReport(Map props) {
      ReportMaker maker = null;
      // create correct maker
      if (ReportProperties.checkEquals(props, "program", "rwanda")) {
        maker = new RwandaReportMaker();
      } else if (ReportProperties.checkEquals(props, "program", "celllife")) {
        maker = new CellLifeReportMaker();
        maker.setProgramName("Program Beta");
        ReportMaker.useGroups = false;
        ReportMaker.useAccomps = false;
        ReportMaker.doPayout = false;
        MedConcept.doseDetails = false;
      } else if (ReportProperties.checkEquals(props, "program", "haiti")) {
        log.debug("Creating report for haiti program");
        maker = new HaitiReportMaker();
        maker.setProgramName("Program Gamma");
        ReportMaker.useGroups = false;
        ReportMaker.useAccomps = false;
        ReportMaker.doPayout = false;
        MedConcept.doseDetails = false;
      } else {
        maker = new ReportMaker();
      }

      // set generic report properties from map
      Iterator i = props.keySet().iterator();
      // Every property becomes a parameter, with a null value becoming General.YES; a report_type
      // property also resets the output columns through setParameter.
      while (i.hasNext()) {
        String key = (String)i.next();
        String value = (String)props.get(key);
        if (value == null) {
          value = General.YES;
        }
        maker.setParameter(key, value);
      }

      // extract password from map if it has one
      if (ReportProperties.checkKey(props, "password")) {
        PASSWORD = (String)props.get("password");
      }

      // extraction site constraints from map if the map has them
      if (ReportProperties.checkKey(props, "site")) {
        // Comma-separated site ids, e.g. "3,7" giving ["3","7"], become one constraint on
        // General.SITE_ID; siteName does the same on General.SITE.
        List sites = Arrays.asList(((String)props.get("site")).split(","));
        maker.addStaticConstraint(new ValueConstraint(General.SITE_ID, sites, "site"));
        log.info("Constraint: site=" + sites);
      }
      if (ReportProperties.checkKey(props, "siteName")) {
        List sites = Arrays.asList(((String)props.get("siteName")).split(","));
        maker.addStaticConstraint(new ValueConstraint(General.SITE, sites, "site"));
        log.info("Constraint: siteName=" + sites);
      }

      // configure options for report maker
      maker.setReportOptions();

      // The setReportOptions call just above means the maker is returned with fresh report option
      // instances.
      return maker;
    }
}
