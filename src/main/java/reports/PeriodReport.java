/*
 * Produces period-based HIV and TB indicator tables and renders them to PDF, and to Excel when
 * enabled. The no-argument constructor builds the shared static constraints and indicators. A
 * subclass's toSpec then calls addTable and toGridTab, which record every indicator, time period
 * and footnote they use in instance lists. toPdf keeps a fixed order: preprocess fixes the report
 * dates and filters rows, toSpec lays out the tables, and the collected notes become a definitions
 * page. postprocess then registers the periods and concepts with the ReportMaker, runs it, and
 * derives the pregnancy and twelve-month ARV flags, after which makeReport names the output file
 * and writes it.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.Report;
import reports.keys.TB;

/**
 * Base class for period reports whose instance lists (indicators, periods, notes, noPatientSets)
 * only grow as tables are built; nothing here clears them, so one instance is meant to carry one
 * report run from preprocess through makeReport.
 */
public class PeriodReport extends PdfOption
{
	/**
	 * When non-null, a day limit checked in computeTimePeriodStuff: a row whose Utils.daysDiff
	 * between its last pregnancy date and the period start reaches this value is skipped and gets
	 * no PREGNANT_DURING entry at all; null disables the check, so any last pregnancy dated up to
	 * the period end is considered.
	 */
	public static Integer PREGNANT_RANGE_DAYS = null; // null if never check

	/**
	 * Values compared with IndicatorStyle.timeType in makeTimePeriods; MONTHLY, MONTHLY_BY3 and
	 * MONTHLY_BY_YEAR all make one period per month and differ only in the extra periods appended,
	 * WHOLE makes a single period, and QUARTERLY has no branch there, so it reaches the
	 * Utils.error path.
	 */
	public static int MONTHLY = 1;
	public static int QUARTERLY = 2;
	public static int WHOLE = 4;
	public static int MONTHLY_BY3 = 3;
	public static int MONTHLY_BY_YEAR = 5;

	/**
	 * These static fields are assigned only inside setVars, which only the no-argument constructor
	 * calls; they stay null until such a construction happens, and every later construction
	 * replaces them with new objects shared by all instances.
	 */
	public static Constraint DIED;;
	public static Constraint ABANDONDED;
	public static Constraint TRANSFERRED_OUT;
	public static Constraint TRANSFERRED_IN;
	public static Constraint TB_COMPLETE;

	/**
	 * Indicators and row constraints whose table rows get no patient-set links; toGridTab adds the
	 * row and wrapper constraints derived from a blocked indicator here and tests membership with
	 * contains when it builds the doGotos flags.
	 */
	private List noPatientSets = new ArrayList();
	public static SimpleIndicator ENROLLED_BEFORE;
	public static SimpleIndicator ENROLLED_DURING;
	public static SimpleIndicator ENROLLED_BY_END;

	public static SimpleIndicator LAST_WEIGHT_DURING;

	public static SimpleIndicator STARTED_ARVS_BEFORE;
	public static SimpleIndicator STARTED_ARVS_DURING;
	public static SimpleIndicator STARTED_ARVS_BY_END;

	public static SimpleIndicator STARTED_PMTCT_ARVS_BEFORE;
	public static SimpleIndicator STARTED_PMTCT_ARVS_DURING;
	public static SimpleIndicator STARTED_PMTCT_ARVS_BY_END;

	public static Constraint EVER_PMTCT;
	public static Constraint ONLY_AZT;

	public static Constraint offARVs;
	public static SimpleIndicator STOPPED_ARVS_BEFORE;
	public static SimpleIndicator STOPPED_ARVS_DURING;
	public static SimpleIndicator STOPPED_ARVS_BY_END;

	public static Constraint offARVsDied;
	public static SimpleIndicator DIED_STOPPED_ARVS_BEFORE;
	public static SimpleIndicator DIED_STOPPED_ARVS_DURING;
	public static SimpleIndicator DIED_STOPPED_ARVS_BY_END;

	public static Constraint offTBDied;
	public static SimpleIndicator DIED_STOPPED_TB_TREATMENT_BEFORE;
	public static SimpleIndicator DIED_STOPPED_TB_TREATMENT_DURING;
	public static SimpleIndicator DIED_STOPPED_TB_TREATMENT_BY_END;

	public static SimpleIndicator DIED_STARTED_TB_TREATMENT_BEFORE;
	public static SimpleIndicator TB_COMPLETE_STARTED_TB_TREATMENT_BEFORE;
	public static SimpleIndicator TRANSFERRED_STARTED_TB_TREATMENT_BEFORE;
	public static SimpleIndicator TB_COMPLETE_STARTED_TB_TREATMENT_BY_END;
	public static SimpleIndicator TRANSFERRED_STARTED_TB_TREATMENT_BY_END;
	public static SimpleIndicator DIED_STARTED_TB_TREATMENT_DURING;
	public static SimpleIndicator DIED_STARTED_TB_TREATMENT_BY_END;


	public static Constraint offARVsTrans;

	public static SimpleIndicator TRANS_STOPPED_ARVS_BEFORE;
	public static SimpleIndicator TRANS_STOPPED_ARVS_DURING;
	public static SimpleIndicator TRANS_STOPPED_ARVS_BY_END;

	private static Constraint isEncounter;
	private static TimePeriodConcept periodEncounter; // are there any encounters in the period
	public static PeriodIndicator ENCOUNTER_DURING;

	/**
	 * Each TimePeriodConcept below is built from a computed treatment key plus a beginning, end
	 * and during key; the PeriodIndicators that follow test the beginning and end keys for any
	 * value and the during key for YES.
	 */
	public static Concept periodARV;
	public static PeriodIndicator ON_ARV_TREATMENT_AT_BEG;
	public static PeriodIndicator ON_ARV_TREATMENT_DURING;
	public static PeriodIndicator WENT_OFF_ARV_TREATMENT_DURING;
	public static PeriodIndicator WENT_ON_ARV_TREATMENT_DURING;
	public static PeriodIndicator ON_ARV_TREATMENT_AT_END;

	public static Concept periodPMTCT_ARV;
	public static PeriodIndicator ON_PMTCT_ARV_TREATMENT_AT_BEG;
	public static PeriodIndicator ON_PMTCT_ARV_TREATMENT_DURING;
	public static PeriodIndicator ON_PMTCT_ARV_TREATMENT_AT_END;

	public static SimpleIndicator STARTED_TB_TREATMENT_BEFORE;
	public static SimpleIndicator STARTED_TB_TREATMENT_DURING;
	public static SimpleIndicator STARTED_TB_TREATMENT_BY_END;

	public static TimePeriodConcept periodTB;
	public static PeriodIndicator ON_TB_TREATMENT_AT_BEG;
	public static PeriodIndicator ON_TB_TREATMENT_DURING;
	public static PeriodIndicator WENT_OFF_TB_TREATMENT_DURING;
	public static PeriodIndicator WENT_ON_TB_TREATMENT_DURING;
	public static PeriodIndicator ON_TB_TREATMENT_AT_END;

	private static Constraint isINH;
	private static TimePeriodConcept periodINH;
	public static PeriodIndicator STARTED_INH_DURING;
	private static Concept START_INH_CONCEPT;
	public static SimpleIndicator FIRST_STARTED_INH_BEFORE;
	public static SimpleIndicator FIRST_STARTED_INH_DURING;
	public static SimpleIndicator FIRST_STARTED_INH_BY_END;

	private static Constraint isCtx;
	private static TimePeriodConcept periodCTX;
	public static PeriodIndicator STARTED_CTX_DURING;
	private static Concept START_CTX_CONCEPT;
	public static SimpleIndicator FIRST_STARTED_CTX_BEFORE;
	public static SimpleIndicator FIRST_STARTED_CTX_DURING;
	public static SimpleIndicator FIRST_STARTED_CTX_BY_END;

	public static Constraint isPreg;
	private static Concept FIRST_PREG_CONCEPT;
	public static SimpleIndicator FIRST_PREG_BEFORE;
	public static SimpleIndicator FIRST_PREG_DURING;
	public static SimpleIndicator FIRST_PREG_BY_END;

	private static Constraint isOI;
	private static TimePeriodConcept periodOI;
	/**
	 * Count-valued indicators that read the before, during and by-end numeric keys which periodOI
	 * fills for each period.
	 */
	public static CountingIndicator NUM_OI_BEFORE;
	public static CountingIndicator NUM_OI_DURING;
	public static CountingIndicator NUM_OI_BY_END;

	private static Concept FIRST_OI_CONCEPT;
	public static SimpleIndicator FIRST_OI_BEFORE;
	public static SimpleIndicator FIRST_OI_DURING;
	public static SimpleIndicator FIRST_OI_BY_END;

	private static Concept FIRST_TB_ACTIVE_CONCEPT;
	public static SimpleIndicator FIRST_TB_ACTIVE_BEFORE;
	public static SimpleIndicator FIRST_TB_ACTIVE_DURING;
	public static SimpleIndicator FIRST_TB_ACTIVE_BY_END;

	private static Constraint isPosRapidTest;
	private static TimePeriodConcept periodPOS_RAP;
	public static CountingIndicator NUM_POS_RAPID_BEFORE;
	public static CountingIndicator NUM_POS_RAPID_DURING;
	public static CountingIndicator NUM_POS_RAPID_BY_END;

	private static Concept FIRST_POS_RAPID_CONCEPT;
	public static SimpleIndicator FIRST_POS_RAPID_DURING;
	public static SimpleIndicator FIRST_POS_RAPID_BEFORE;
	public static SimpleIndicator FIRST_POS_RAPID_BY_END;


	public static Indicator ON_TB_TREATMENT_DURING_HIV_NEG;
	public static Indicator ON_TB_TREATMENT_DURING_NO_ARV_GROUP;
	public static Indicator ON_TB_TREATMENT_DURING_HIV_NO_ARVS;
	public static Indicator ON_TB_TREATMENT_DURING_AND_ARVS;

	public static Constraint ALL;
	public static Constraint INTERNAL_TRANSFER;
	public static Constraint NOT_INTERNAL_TRANSFER;

	public static Constraint STARTED_ARVS;
	public static Constraint ON_ARVS_NOW;
	public static Constraint OFF_ARVS_NOW;
	public static Constraint NEVER_STARTED_ARVS;
	public static Constraint MALE;
	public static Constraint FEMALE;

	public static Constraint PREGNANT_DURING;
	public static Constraint PREGNANT_DURING_FEMALE;
	public static Constraint NON_PREG;
	public static Constraint NON_PREG_FEMALE;

	public static Constraint UNKNOWN_AGE;
	public static Constraint MALE_UNKNOWN_AGE;
	public static Constraint FEMALE_UNKNOWN_AGE;
	public static Constraint NON_PREG_FEMALE_UNKNOWN_AGE;

	// should be 15+
	public static Constraint ADULT_AT_ARV;
	/**
	 * OR of the age-at-first-ARV range with UNKNOWN_AGE; the unknown test reads General.AGE, not
	 * Hiv.AGE_AT_FIRST_ARV, so someone with an age but no age at first ARV matches neither side.
	 */
	public static Constraint ADULT_AT_ARV_OR_UNKNOWN;

	// should be 0-14
	public static Constraint CHILD_AT_ARV;

	// should be 15+
	public static Constraint ADULT_AT_TB;
	public static Constraint ADULT_AT_TB_OR_UNKNOWN;

	// should be 0-14
	public static Constraint CHILD_AT_TB;

	// 0-14
	public static Constraint MALE_CHILD_AT_ARV;
	// 15+
	public static Constraint MALE_ADULT_AT_ARV;
	public static Constraint FEMALE_ADULT_AT_ARV;
	public static Constraint FEMALE_CHILD_AT_ARV;
	public static Constraint NON_PREG_FEMALE_ADULT_AT_ARV;
	public static Constraint NON_PREG_FEMALE_CHILD_AT_ARV; // 0-14

	/**
	 * Integer ages split at 6 with inclusive bounds: an age of 5 matches only BELOW6_AT_ARV and an
	 * age of 6 only ATLEAST6_AT_ARV.
	 */
	public static Constraint ATLEAST6_AT_ARV;
	public static Constraint BELOW6_AT_ARV;

	public static Constraint ADULT_AT_END;
	public static Constraint ADULT_AT_END_OR_UNKNOWN;
	public static Constraint ADULT_AT_END_OR_PREGNANT_DURING;
	public static Constraint CHILD_AT_END;
	public static Constraint NON_PREG_CHILD_AT_END;
	/**
	 * Bands on whole-year age at period end, inclusive at both ends: 0, exactly 1 (labelled 12 to
	 * 23 months), 2 to 4 and 5 to 14, so an age of 4 falls only in AGE_2to4_AT_END.
	 */
	public static Constraint AGE_0to1_AT_END;
	public static Constraint AGE_1to2_AT_END;
	public static Constraint AGE_2to4_AT_END;
	public static Constraint AGE_5to14_AT_END;
	public static Constraint MALE_0to1_AT_END;
	public static Constraint MALE_1to2_AT_END;
	public static Constraint MALE_2to4_AT_END;
	public static Constraint MALE_5to14_AT_END;
	public static Constraint NON_PREG_FEMALE_0to1_AT_END;
	public static Constraint NON_PREG_FEMALE_1to2_AT_END;
	public static Constraint NON_PREG_FEMALE_2to4_AT_END;
	public static Constraint NON_PREG_FEMALE_5to14_AT_END;

	// should be 0-14
	public static Constraint MALE_CHILD_AT_END;
	// should be 15+
	public static Constraint MALE_ADULT_AT_END;
	public static Constraint FEMALE_ADULT_AT_END;
	public static Constraint FEMALE_CHILD_AT_END;
	public static Constraint NON_PREG_FEMALE_ADULT_AT_END;
	public static Constraint NON_PREG_FEMALE_CHILD_AT_END;

	/**
	 * Matches rows that computeTimePeriodStuff marked YES under Report.ON_ARV_12MOS_AT_END; before
	 * postprocess has run, no row carries that key.
	 */
	public static Indicator ON_ARV_12MOS_AT_END;

	/**
	 * Marks an indicator so that every row toGridTab builds from it has patient-set links turned
	 * off; it must be called before the table is built, because membership is checked while the
	 * rows are laid out.
	 */
	protected void blockPatientSets(Object o) {
		noPatientSets.add(o);
	}

	/**
	 * Later definitions reuse earlier fields (DIED, TRANSFERRED_OUT, TB_COMPLETE, FEMALE,
	 * NON_PREG, the age ranges, STARTED_ARVS_BY_END), so the statements must keep this order;
	 * moving a use above its assignment would pass the previous value, null on the first run, into
	 * the composite.
	 */
	private static void setVars() {
		DIED = new ValueConstraint(General.DEATH_ANY, General.YES,
								   "Any evidence of death");
		ABANDONDED = new ValueConstraint(Hiv.TREATMENT_STATUS, General.
										 STATUS_ABANDONDED, "abandonded");
		TRANSFERRED_OUT = new ValueConstraint(General.TRANSFER_ANY,
											  General.YES,
											  "Any evidence of transfer");
		TRANSFERRED_IN = new HasValueConstraint("transfer_in_date", "Transferred in");
		// Treatment counts as complete when either the yes/no completion key is YES or the TB
		// group equals the completion text ignoring case, because MultiConstraint.OR is given.
		TB_COMPLETE = new MultiConstraint(new ValueConstraint(TB.TB_COMPLETE,
				General.YES, ""),
										  new StringConstraint(TB.TB_GROUP,
				"Treatment complete", StringConstraint.EQUALS_IGNORE_CASE, ""),
										  "tb complete",
										  MultiConstraint.OR);
		// Matches anyone whose current treatment group or former group contains PMTCT, so people
		// who have left that group still count.
		EVER_PMTCT = new MultiConstraint(new StringConstraint(Hiv.TREATMENT_GROUP, "PMTCT", StringConstraint.CONTAINS,
																"")
										  , new StringConstraint(General.FORMER_GROUP, "PMTCT", StringConstraint.CONTAINS,"")
										  , "pmtct"
										  , MultiConstraint.OR);
		// Pairs a first regimen containing AZT with a regimen count of exactly "1", using
		// MultiConstraint's default way of combining the two.
		ONLY_AZT  = new MultiConstraint(new StringConstraint(Hiv.FIRST_ARV_VALUE, "AZT", StringConstraint.CONTAINS, "")
									    , new ValueConstraint(Hiv.NUM_ARVS, "1", "")
									    , "only on AZT");

		// Each SimpleIndicator places one date key against a period in BEFORE, DURING or BY_END
		// mode; the documentation attached just below describes the enrolment meaning of each
		// mode.
		ENROLLED_BEFORE = new SimpleIndicator("Enrolled before period",
											  General.ENROLL_DATE,
											  SimpleIndicator.BEFORE);
		ENROLLED_DURING = new SimpleIndicator("Enrolled during period",
											  General.ENROLL_DATE,
											  SimpleIndicator.DURING);
		ENROLLED_BY_END = new SimpleIndicator("Enrolled by end of period",
											  General.ENROLL_DATE,
											  SimpleIndicator.BY_END);
		ENROLLED_BEFORE
			.setDoc(Utils
					.makeList(
				"People who have any encounter in the 'hiv_encounters' table with a date prior to the period"));
		ENROLLED_DURING
			.setDoc(Utils
					.makeList(
				"People whose encounter with the earliest date in the 'hiv_encounters' table was during the period"));
		ENROLLED_BY_END
			.setDoc(Utils
					.makeList(
				"People who had any encounter in the 'hiv_encounters' table with a date that is before or on the end of the period"));

		LAST_WEIGHT_DURING = new SimpleIndicator("Most recent weight",
				Hiv.LAST_WEIGHT_DATE, SimpleIndicator.DURING);

		STARTED_ARVS_BEFORE = new SimpleIndicator(
			"Initiated ARVs before period", Hiv.FIRST_ARV_DATE,
			SimpleIndicator.BEFORE);
		STARTED_ARVS_DURING = new SimpleIndicator(
			"Initiated ARVs during period", Hiv.FIRST_ARV_DATE,
			SimpleIndicator.DURING);
		STARTED_ARVS_BY_END = new SimpleIndicator(
			"Initiated ARVs by end of period", Hiv.FIRST_ARV_DATE,
			SimpleIndicator.BY_END);

		STARTED_PMTCT_ARVS_BEFORE = new SimpleIndicator(
			"Initiated PMTCT before period", Hiv.FIRST_PMTCT_ARV_DATE,
			SimpleIndicator.BEFORE);
		STARTED_PMTCT_ARVS_DURING = new SimpleIndicator(
			"Initiated PMTCT during period", Hiv.FIRST_PMTCT_ARV_DATE,
			SimpleIndicator.DURING);
		STARTED_PMTCT_ARVS_BY_END = new SimpleIndicator(
			"Initiated PMTCT by end of period", Hiv.FIRST_PMTCT_ARV_DATE,
			SimpleIndicator.BY_END);

		// The stop indicators date the event by the last ARV date and also require offARVs, a
		// HasValueConstraint on the last ARV value built with false, the same form as
		// OFF_ARVS_NOW.
		offARVs = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "off Arvs", false);
		STOPPED_ARVS_BEFORE = new SimpleIndicator(
			"Stopped ARVs before period", Hiv.LAST_ARV_DATE,
			SimpleIndicator.BEFORE,
			offARVs);
		STOPPED_ARVS_DURING = new SimpleIndicator("Stopped ARVs during period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.DURING,
			offARVs);
		STOPPED_ARVS_BY_END = new SimpleIndicator("Stopped ARVs by end of period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.BY_END,
			offARVs);

		// Same last-ARV test as offARVs joined with DIED, so these indicators count only people
		// who both match the stop test and have evidence of death.
		offARVsDied = new MultiConstraint(new HasValueConstraint(Hiv.LAST_ARV_VALUE, "off Arvs", false)
										  , DIED, "");
		DIED_STOPPED_ARVS_BEFORE = new SimpleIndicator(
			"Dead and stopped ARVs before period", Hiv.LAST_ARV_DATE,
			SimpleIndicator.BEFORE,
			offARVsDied);
		DIED_STOPPED_ARVS_DURING = new SimpleIndicator("Dead and stopped ARVs during period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.DURING,
			offARVsDied);
		DIED_STOPPED_ARVS_BY_END = new SimpleIndicator("Dead and stopped ARVs by end of period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.BY_END,
			offARVsDied);

		// The stopped-TB-and-died indicators place TB.FIRST_TB_REGIMEN_DATE in the period while
		// offTBDied tests the last TB regimen value together with DIED.
		offTBDied = new MultiConstraint(new HasValueConstraint(TB.LAST_TB_REGIMEN_VALUE, "off TB treatment", false)
										  , DIED, "");
		DIED_STOPPED_TB_TREATMENT_BEFORE = new SimpleIndicator("Dead and stopped TB treatment before period"
				, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BEFORE, offTBDied);
		DIED_STOPPED_TB_TREATMENT_DURING = new SimpleIndicator("Dead and stopped TB treatment during period"
				, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.DURING, offTBDied);
		DIED_STOPPED_TB_TREATMENT_BY_END = new SimpleIndicator("Dead and stopped TB treatment by end of period"
				, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BY_END, offTBDied);

		// These started-TB indicators reuse the exit constraints DIED, TB_COMPLETE and
		// TRANSFERRED_OUT as a filter on top of the first TB regimen date test.
		DIED_STARTED_TB_TREATMENT_BEFORE = new SimpleIndicator("Dead and started TB treatment before period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BEFORE, DIED);
		TB_COMPLETE_STARTED_TB_TREATMENT_BEFORE = new SimpleIndicator("TB Complete and started TB treatment before period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BEFORE, TB_COMPLETE);
		TRANSFERRED_STARTED_TB_TREATMENT_BEFORE = new SimpleIndicator("Transferred out and started TB treatment before period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BEFORE, TRANSFERRED_OUT);

		TB_COMPLETE_STARTED_TB_TREATMENT_BY_END = new SimpleIndicator("TB Complete and started TB treatment by end of period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BY_END, TB_COMPLETE);
		TRANSFERRED_STARTED_TB_TREATMENT_BY_END = new SimpleIndicator("Transferred out and started TB treatment by end of period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BY_END, TRANSFERRED_OUT);

		DIED_STARTED_TB_TREATMENT_DURING = new SimpleIndicator("Dead and started TB treatment during period"
			, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.DURING, DIED);
		DIED_STARTED_TB_TREATMENT_BY_END = new SimpleIndicator("Dead and started TB treatment by end of period"
				, TB.FIRST_TB_REGIMEN_DATE, SimpleIndicator.BY_END, DIED);


		offARVsTrans = new MultiConstraint(new HasValueConstraint(Hiv.LAST_ARV_VALUE,
			"off Arvs", false),
			TRANSFERRED_OUT,
			"");
		TRANS_STOPPED_ARVS_BEFORE = new SimpleIndicator(
			"Transferred out and stopped ARVs before period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.BEFORE,
			offARVsTrans);
		TRANS_STOPPED_ARVS_DURING = new SimpleIndicator(
			"Transferred out and stopped ARVs during period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.DURING,
			offARVsTrans);
		TRANS_STOPPED_ARVS_BY_END = new SimpleIndicator(
			"Transferred out and stopped ARVs by end of period",
			Hiv.LAST_ARV_DATE, SimpleIndicator.BY_END,
			offARVsTrans);

		STARTED_ARVS_BEFORE
			.setDoc(Utils
					.makeList(
				"Number of people who were ever put on ARVs for any reason prior to the period."));
		STARTED_ARVS_DURING
			.setDoc(Utils
					.makeList(
				"Number of people who were put on ARVs for any reason for the first time during the period."));
		STARTED_ARVS_BY_END
			.setDoc(Utils
					.makeList(
				"Number of people who were ever put on ARVs for any reason by the end of the period."));

		// periodEncounter uses the longer TimePeriodConcept form with only the during key and a
		// filter set; ENCOUNTER_DURING then looks for YES under that during key.
		isEncounter = new HasValueConstraint(Hiv.OBS_DATE, "is encounter");
		periodEncounter = new TimePeriodConcept(null, null, null, null,
											Report.DP_ENCOUNTER_P,
											isEncounter, null, null, null, null);
		ENCOUNTER_DURING = new PeriodIndicator("Any encounter during period",
			new ValueConstraint(Report.DP_ENCOUNTER_P,
								General.YES, ""),
			periodEncounter);

		// ARVs
		periodARV = new TimePeriodConcept(Hiv.ARV_COMPUTED, Report.BP_ARV_REGIMEN,
										  Report.EP_ARV_REGIMEN,
										  Report.DP_ARV_REGIMEN_P);

		// Besides its own tables, this indicator and WENT_OFF_ARV_TREATMENT_DURING are evaluated
		// on the one-year period in computeTimePeriodStuff, which is why postprocess always
		// registers their concepts.
		ON_ARV_TREATMENT_AT_BEG = new PeriodIndicator(
			"On ARVs at beginning of period",
			new HasValueConstraint(Report.BP_ARV_REGIMEN,
								   ""),
			periodARV);
		ON_ARV_TREATMENT_DURING = new PeriodIndicator("On ARVs during period",
			new ValueConstraint(Report.
								DP_ARV_REGIMEN_P,
									   General.YES,
									   ""),
			periodARV);
		ON_ARV_TREATMENT_DURING
			.setDoc(Utils
					.makeList(
				"Number of people who are on ARVs at some point during the period"));
		// Requires the during flag to be YES and pairs it with a HasValueConstraint on the
		// end-of-period regimen built with false, the form this class also uses for OFF_ARVS_NOW.
		WENT_OFF_ARV_TREATMENT_DURING = new PeriodIndicator(
			"Stopped/paused ARVs during period",
			new MultiConstraint(new ValueConstraint(Report.
		DP_ARV_REGIMEN_P, General.YES, ""),
								new HasValueConstraint(Report.EP_ARV_REGIMEN,
			"", false), ""),
			periodARV);
		// Mirror of WENT_OFF_ARV_TREATMENT_DURING that tests the beginning-of-period regimen with
		// the false form instead of the end-of-period one.
		WENT_ON_ARV_TREATMENT_DURING = new PeriodIndicator(
			"Initiated/re-started ARVs during period",
			new MultiConstraint(new ValueConstraint(Report.
		DP_ARV_REGIMEN_P, General.YES, ""),
								new HasValueConstraint(Report.BP_ARV_REGIMEN,
			"", false), ""),
			periodARV);
		ON_ARV_TREATMENT_AT_END = new PeriodIndicator(
			"On ARVs at end of period",
			new HasValueConstraint(Report.EP_ARV_REGIMEN,
								   ""),
			periodARV);
		ON_ARV_TREATMENT_AT_END
			.setDoc(Utils
					.makeList(
				"Number of people who are on ARVs at the end of the period. Excludes anybody who has exited the program (death, transfer) or stopped ARVs before the end of the period."));

		// PMTCT
		periodPMTCT_ARV = new TimePeriodConcept(Hiv.PMTCT_ARV_COMPUTED,
			Report.BP_PMTCT_ARV_REGIMEN,
			Report.EP_PMTCT_ARV_REGIMEN,
			Report.DP_PMTCT_ARV_REGIMEN_P);

		ON_PMTCT_ARV_TREATMENT_AT_BEG = new PeriodIndicator(
			"On PMTCT at beginning of period",
			new HasValueConstraint(Report.BP_PMTCT_ARV_REGIMEN,
								   ""),
			periodPMTCT_ARV);
		ON_PMTCT_ARV_TREATMENT_DURING = new PeriodIndicator("On PMTC during period",
			new ValueConstraint(Report.
								DP_PMTCT_ARV_REGIMEN_P,
									   General.YES,
									   ""),
			periodPMTCT_ARV);
		ON_PMTCT_ARV_TREATMENT_AT_END = new PeriodIndicator("On PMTCT at end of period",
			new HasValueConstraint(Report
								   .EP_PMTCT_ARV_REGIMEN,
										  ""),
			periodPMTCT_ARV);

		// TB
		STARTED_TB_TREATMENT_BEFORE = new SimpleIndicator(
			"Initiated TB treatment before period",
			TB.FIRST_TB_REGIMEN_DATE,
			SimpleIndicator.BEFORE);
		STARTED_TB_TREATMENT_DURING = new SimpleIndicator("Initiated TB treatment during period",
			TB.FIRST_TB_REGIMEN_DATE,
			SimpleIndicator.DURING);
		STARTED_TB_TREATMENT_BY_END = new SimpleIndicator("Initiated TB treatment by end of period",
			TB.FIRST_TB_REGIMEN_DATE,
			SimpleIndicator.BY_END);

		periodTB = new TimePeriodConcept(TB.TB_COMPUTED, Report.BP_TB_REGIMEN,
										  Report.EP_TB_REGIMEN,
										  Report.DP_TB_REGIMEN_P);

		ON_TB_TREATMENT_AT_BEG = new PeriodIndicator(
			"On TB treatment at beginning of period",
			new HasValueConstraint(Report.BP_TB_REGIMEN,
								   ""),
			periodTB);
		ON_TB_TREATMENT_DURING = new PeriodIndicator("On TB treatment during period",
			new ValueConstraint(Report.
								DP_TB_REGIMEN_P,
									   General.YES,
									   ""),
			periodTB);
		WENT_OFF_TB_TREATMENT_DURING = new PeriodIndicator(
			"Stopped/paused TB treatment during period",
			new MultiConstraint(new ValueConstraint(Report.
		DP_TB_REGIMEN_P, General.YES, ""),
								new HasValueConstraint(Report.EP_TB_REGIMEN,
			"", false), ""),
			periodTB);
		WENT_ON_TB_TREATMENT_DURING = new PeriodIndicator(
			"Initiated/re-started TB treatment during period",
			new MultiConstraint(new ValueConstraint(Report.
		DP_TB_REGIMEN_P, General.YES, ""),
								new HasValueConstraint(Report.BP_TB_REGIMEN,
			"", false), ""),
			periodTB);
		ON_TB_TREATMENT_AT_END = new PeriodIndicator(
			"On TB treatment at end of period",
			new HasValueConstraint(Report.EP_TB_REGIMEN,
								   ""),
			periodTB);


		// PROPHYLAXIS-INH
		isINH = new MultiConstraint(new ValueConstraint(Hiv.OBS_TYPE,
				"Prophylaxis", ""),
									new ValueConstraint(Hiv.RESULT,
				"inh_prophylaxis", "is INH"),
									"is INH");
		// Uses the longer TimePeriodConcept form keyed on Prophylaxis observations filtered by
		// isINH and writing only Report.DP_INH, which STARTED_INH_DURING reads.
		periodINH = new TimePeriodConcept("Prophylaxis"
										  , null, null, null
										  , Report.DP_INH
										  , isINH
										  , null, null, null, null);


		// Any INH observation inside the period satisfies this, so restarts count; the
		// FIRST_STARTED_INH indicators instead place the first INH date taken from
		// START_INH_CONCEPT.
		STARTED_INH_DURING = new PeriodIndicator(
			"Started or restarted INH during period",
			new ValueConstraint(Report.DP_INH,
								General.YES, ""),
			periodINH);

		START_INH_CONCEPT = new FirstLastConcept(isINH, Hiv.OBS_DATE,
												   TB.FIRST_INH_DATE, TB.LAST_INH_DATE);

		FIRST_STARTED_INH_BEFORE = new SimpleIndicator("First placed on INH before period",
			TB.FIRST_INH_DATE,
			SimpleIndicator.BEFORE,
			START_INH_CONCEPT);
		FIRST_STARTED_INH_DURING = new SimpleIndicator("First placed on INH during period",
			TB.FIRST_INH_DATE,
			SimpleIndicator.DURING,
			START_INH_CONCEPT);
		FIRST_STARTED_INH_BY_END = new SimpleIndicator("Placed on INH by end of period",
			TB.FIRST_INH_DATE,
			SimpleIndicator.BY_END,
			START_INH_CONCEPT);

		// PROPHYLAXIS-CTX
		isCtx = new StringConstraint("inn", "Cotrimoxazol", StringConstraint.CONTAINS, "ctx");
		// Keyed on OralMed observations whose "inn" text contains the cotrimoxazole name;
		// START_CTX_CONCEPT records the first and last dates of the same matches.
		periodCTX = new TimePeriodConcept("OralMed",
										  null, null, null, Report.DP_CTX, isCtx, null, null, null, null);


		STARTED_CTX_DURING = new PeriodIndicator(
			"Started or restarted CTX during period",
			new ValueConstraint(Report.DP_CTX,
								General.YES, ""),
			periodCTX);

		START_CTX_CONCEPT = new FirstLastConcept(isCtx, Hiv.OBS_DATE,
												   General.FIRST_CTX_DATE, General.LAST_CTX_DATE);

		FIRST_STARTED_CTX_BEFORE = new SimpleIndicator("Placed on CTX before period",
			General.FIRST_CTX_DATE,
			SimpleIndicator.BEFORE,
			START_CTX_CONCEPT);
		FIRST_STARTED_CTX_DURING = new SimpleIndicator("Placed on CTX during period",
			General.FIRST_CTX_DATE,
			SimpleIndicator.DURING,
			START_CTX_CONCEPT);
		FIRST_STARTED_CTX_BY_END = new SimpleIndicator("Placed on CTX by end of period",
			General.FIRST_CTX_DATE,
			SimpleIndicator.BY_END,
			START_CTX_CONCEPT);

		// PREGNANCY
		isPreg = new ValueConstraint("pregnant_p", General.YES,
									 "is pregnant");
		// Records the first and last observation dates matching isPreg; the three indicators below
		// compare only the first date with the period.
		FIRST_PREG_CONCEPT = new FirstLastConcept(isPreg, Hiv.OBS_DATE,
				Hiv.FIRST_PREG_DATE,
				Hiv.LAST_PREG_DATE);
		FIRST_PREG_BEFORE = new SimpleIndicator("First pregnancy before period",
												  Hiv.FIRST_PREG_DATE,
												  SimpleIndicator.BEFORE,
												  FIRST_PREG_CONCEPT);
		FIRST_PREG_DURING = new SimpleIndicator(
			"First pregnancy during period",
			Hiv.FIRST_PREG_DATE,
			SimpleIndicator.DURING,
			FIRST_PREG_CONCEPT);
		FIRST_PREG_BY_END = new SimpleIndicator("First pregnancy by end of period",
												  Hiv.FIRST_PREG_DATE,
												  SimpleIndicator.BY_END,
												  FIRST_PREG_CONCEPT);
		FIRST_PREG_BEFORE
			.setDoc(Utils
					.makeList(
				"Number of people who had at least one pregnancy before the period began"));
		FIRST_PREG_DURING
			.setDoc(Utils
					.makeList(
				"Number of people whose first pregnancy was during the period"));
		FIRST_PREG_BY_END
			.setDoc(Utils
					.makeList(
				"Number of people who had at least one pregnancy by the of the period"));

		// OI
		isOI = new MultiConstraint(new ValueConstraint("oi_now_p", General.YES, ""),
								   new ValueConstraint(Hiv.OBS_TYPE,
				"followup", ""),
								   "is OI");
		// Counts matching followup observations with an OI flag before, during and by the end of
		// each period into the three numeric OI keys.
		periodOI = new TimePeriodCountingConcept(null, isOI,
				Report.BP_OI_NUM, Report.DP_OI_NUM,
				Report.EP_OI_NUM);

		NUM_OI_BEFORE = new CountingIndicator("Number of OI's before period",
											  Report.BP_OI_NUM, periodOI);
		NUM_OI_DURING = new CountingIndicator("Number of OI's during period",
											  Report.DP_OI_NUM, periodOI);
		NUM_OI_BY_END = new CountingIndicator("Number of OI's by the end period",
											  Report.EP_OI_NUM, periodOI);

		// Unlike isOI, this first/last concept checks only the OI flag and not the followup
		// observation type, so its first date can come from any observation type.
		FIRST_OI_CONCEPT = new FirstLastConcept(new ValueConstraint(
			"oi_now_p", General.YES, ""),
				Hiv.OBS_DATE, Hiv.FIRST_OI_DATE,
				Hiv.LAST_OI_DATE);

		FIRST_OI_BEFORE = new SimpleIndicator("First OI before period",
			Hiv.FIRST_OI_DATE,
			SimpleIndicator.BEFORE,
			FIRST_OI_CONCEPT);
		FIRST_OI_DURING = new SimpleIndicator("First OI during period",
			Hiv.FIRST_OI_DATE,
			SimpleIndicator.DURING,
			FIRST_OI_CONCEPT);
		FIRST_OI_BY_END = new SimpleIndicator("First OI by end of period",
			Hiv.FIRST_OI_DATE,
			SimpleIndicator.BY_END,
			FIRST_OI_CONCEPT);

		FIRST_OI_BEFORE.setDoc(Utils.makeList(
			"Number of people who had at least one OI before the period began"));
		FIRST_OI_DURING.setDoc(Utils.makeList(
			"Number of people whose first OI was during the period"));
		FIRST_OI_BY_END.setDoc(Utils.makeList(
			"Number of people who had at least one OI by the of the period"));

		// TB Active
		FIRST_TB_ACTIVE_CONCEPT = new FirstLastConcept(new ValueConstraint("tb_active_p", General.YES, ""),
				Hiv.OBS_DATE, TB.FIRST_TB_ACTIVE_DATE,
				TB.LAST_TB_ACTIVE_DATE);

		FIRST_TB_ACTIVE_BEFORE = new SimpleIndicator("First TB active before period",
			TB.FIRST_TB_ACTIVE_DATE,
			SimpleIndicator.BEFORE,
			FIRST_TB_ACTIVE_CONCEPT);
		FIRST_TB_ACTIVE_DURING = new SimpleIndicator("First TB active during period",
			TB.FIRST_TB_ACTIVE_DATE,
			SimpleIndicator.DURING,
			FIRST_TB_ACTIVE_CONCEPT);
		FIRST_TB_ACTIVE_BY_END = new SimpleIndicator("First TB_ACTIVE by end of period",
			TB.FIRST_TB_ACTIVE_DATE,
			SimpleIndicator.BY_END,
			FIRST_TB_ACTIVE_CONCEPT);

		// Rapid test positive
		isPosRapidTest = new MultiConstraint(
			new ValueConstraint(
			Hiv.OBS_TYPE, "rapid_test", ""),
			new MultiConstraint(
			new ValueConstraint(Hiv.RESULT,
								"positif", "", true),
			new ValueConstraint(Hiv.RESULT,
								"reactif", "", true),
			"", MultiConstraint.OR),
			"positif");

		// Counts rapid_test observations whose result equals either of two values, each compared
		// with the extra true flag on ValueConstraint.
		periodPOS_RAP = new TimePeriodCountingConcept(null, isPosRapidTest,
				Report.BP_POS_RAP_NUM, Report.DP_POS_RAP_NUM,
				Report.EP_POS_RAP_NUM);

		NUM_POS_RAPID_BEFORE = new CountingIndicator(
			"Number of positive rapid tests before period",
			Report.BP_POS_RAP_NUM, periodPOS_RAP);
		NUM_POS_RAPID_DURING = new CountingIndicator(
			"Number of positive rapid tests during period",
			Report.DP_POS_RAP_NUM, periodPOS_RAP);
		NUM_POS_RAPID_BY_END = new CountingIndicator(
			"Number of positive rapid tests by the end period",
			Report.EP_POS_RAP_NUM, periodPOS_RAP);

		FIRST_POS_RAPID_CONCEPT = new FirstLastConcept(isPosRapidTest,
				Hiv.OBS_DATE, Hiv.FIRST_POS_RAPID_DATE,
				Hiv.LAST_POS_RAPID_DATE);
		FIRST_POS_RAPID_BEFORE = new SimpleIndicator(
			"First positive rapid test before period",
			Hiv.FIRST_POS_RAPID_DATE,
			SimpleIndicator.BEFORE,
			FIRST_POS_RAPID_CONCEPT);

		FIRST_POS_RAPID_DURING = new SimpleIndicator(
			"First postive rapid test during period",
			Hiv.FIRST_POS_RAPID_DATE,
			SimpleIndicator.DURING,
			FIRST_POS_RAPID_CONCEPT);
		FIRST_POS_RAPID_BY_END = new SimpleIndicator(
			"First postive rapid test by end of period",
			Hiv.FIRST_POS_RAPID_DATE,
			SimpleIndicator.BY_END,
			FIRST_POS_RAPID_CONCEPT);

		// These MultiIndicators pair ON_TB_TREATMENT_DURING with a NopIndicator carrying a plain
		// row constraint, so the TB period test stays while the constraint narrows who counts.
		ON_TB_TREATMENT_DURING_HIV_NEG = new MultiIndicator(ON_TB_TREATMENT_DURING,
				new NopIndicator("", new ValueConstraint(General.HIV_POSITIVE_P, General.NO, "")),
			"On TB treatment and HIV-"
			);
		ON_TB_TREATMENT_DURING_NO_ARV_GROUP = new MultiIndicator(ON_TB_TREATMENT_DURING,
				new NopIndicator("", new ValueConstraint(Hiv.TREATMENT_GROUP, "Unknown", "")),
			"On TB treatment and not in ARV group"
			);
		// Adds a NegIndicator around STARTED_ARVS_BY_END, so people whose first ARV date falls by
		// the period end are left out.
		ON_TB_TREATMENT_DURING_HIV_NO_ARVS = new MultiIndicator(ON_TB_TREATMENT_DURING,
				new NegIndicator(STARTED_ARVS_BY_END, ""),
				new NopIndicator("", new ValueConstraint(General.HIV_POSITIVE_P, General.YES, "")),
			"On TB treatment and HIV+ but not ARVs during period"
			);
		ON_TB_TREATMENT_DURING_AND_ARVS = new MultiIndicator(ON_TB_TREATMENT_DURING, STARTED_ARVS_BY_END
				,"On TB treatment and ARVs during period"
				);

		// Constraints
		ALL = new NopConstraint("All");

		// Compares the current and starting site ids; NOT_INTERNAL_TRANSFER wraps the same object
		// so the two always split on that comparison.
		INTERNAL_TRANSFER = new CompareConstraint(General.SITE_ID, General.STARTING_SITE_ID, CompareConstraint.NOT_EQUALS, "internal transfer");
		NOT_INTERNAL_TRANSFER = new NegConstraint(INTERNAL_TRANSFER, "not internal transfer");

		STARTED_ARVS = new HasValueConstraint(Hiv.FIRST_ARV_DATE, "started arvs");
		ON_ARVS_NOW = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "on arvs");
		OFF_ARVS_NOW = new HasValueConstraint(Hiv.LAST_ARV_VALUE, "off arvs",
			false);
		NEVER_STARTED_ARVS = new HasValueConstraint(Hiv.FIRST_ARV_DATE,
			"never arvs", false);

		MALE = new ValueConstraint(General.SEX, General.MALE, "Hommes");
		FEMALE = new ValueConstraint(General.SEX, General.FEMALE, "Femmes");

		// Reads Report.PREGNANT_DURING, which only computeTimePeriodStuff writes, so this
		// constraint and the ones built from it match no row until postprocess has run the maker.
		PREGNANT_DURING = new ValueConstraint(Report.PREGNANT_DURING, General.YES, "Pregnant during period");
		PREGNANT_DURING_FEMALE = new MultiConstraint(PREGNANT_DURING, FEMALE, "Pregnant female");
		// NegConstraint over PREGNANT_DURING, so rows computeTimePeriodStuff set to NO and rows it
		// never touched both fall under NON_PREG.
		NON_PREG = new NegConstraint(PREGNANT_DURING,
									 "not pregnant");
		NON_PREG_FEMALE = new MultiConstraint(FEMALE, NON_PREG,
				"Femmes non enceintes");

		// Built with false on General.AGE, the same form used for NEVER_STARTED_ARVS; the OR
		// composites below rely on it to cover rows with no age.
		UNKNOWN_AGE = new HasValueConstraint(General.AGE, "Unknown age", false);
		MALE_UNKNOWN_AGE = new MultiConstraint(MALE, UNKNOWN_AGE, "Males of unknown age");
		FEMALE_UNKNOWN_AGE = new MultiConstraint(FEMALE, UNKNOWN_AGE, "Females of unknown age");
		NON_PREG_FEMALE_UNKNOWN_AGE = new MultiConstraint(NON_PREG_FEMALE, UNKNOWN_AGE, "non-pregnant female of unknown age");

		// ages at start of ARVs period
		// should be 15+
		ADULT_AT_ARV = new IntRangeConstraint(Hiv.AGE_AT_FIRST_ARV,
			new Integer(15),
			null, "Adultes (15+)");
		ADULT_AT_ARV_OR_UNKNOWN = new MultiConstraint(ADULT_AT_ARV, UNKNOWN_AGE, "Adult (15+) or Unknown age", MultiConstraint.OR);

		// should be 0-14
		CHILD_AT_ARV = new IntRangeConstraint(Hiv.AGE_AT_FIRST_ARV, null,
											  new Integer(14), "Enfants (0-14)");
		// ages at start of TB treatment period
		// should be 15+
		ADULT_AT_TB = new IntRangeConstraint(TB.AGE_AT_FIRST_TB,
			new Integer(15),
			null, "Adultes (15+)");
		ADULT_AT_TB_OR_UNKNOWN = new MultiConstraint(ADULT_AT_TB, UNKNOWN_AGE, "Adult (15+) or Unknown age", MultiConstraint.OR);

		// should be 0-14
		CHILD_AT_TB = new IntRangeConstraint(TB.AGE_AT_FIRST_TB, null,
											  new Integer(14), "Enfants (0-14)");


		// 0-14
		MALE_CHILD_AT_ARV = new MultiConstraint(MALE, CHILD_AT_ARV,
												"Garcons (0-14 ans)");
		MALE_ADULT_AT_ARV = new MultiConstraint(MALE, ADULT_AT_ARV,
												"Hommes (>14 ans)");
		FEMALE_ADULT_AT_ARV = new MultiConstraint(FEMALE, ADULT_AT_ARV,
												"Femmes (>14 ans)");
		FEMALE_CHILD_AT_ARV = new MultiConstraint(FEMALE, CHILD_AT_ARV,
												"Filles (0-14 ans)");
		NON_PREG_FEMALE_ADULT_AT_ARV = new MultiConstraint(NON_PREG_FEMALE
				, ADULT_AT_ARV,
				"Non pregnant female adult (>14 ans)");
		NON_PREG_FEMALE_CHILD_AT_ARV = new MultiConstraint(NON_PREG_FEMALE
				, CHILD_AT_ARV,
				"Non pregnant female child (0-14 ans)");

		ATLEAST6_AT_ARV = new IntRangeConstraint(Hiv.AGE_AT_FIRST_ARV,
			   new Integer(6),
			   null, "6 years or older");
		BELOW6_AT_ARV = new IntRangeConstraint(Hiv.AGE_AT_FIRST_ARV,
			   null,
			   new Integer(5),
			   "0-5 years old");


		// ages at end of period
		ADULT_AT_END = new IntRangeConstraint(Report.AGE_AT_END, new Integer(
			15), null, "Adultes (15+)");
		ADULT_AT_END_OR_UNKNOWN = new MultiConstraint(ADULT_AT_END, UNKNOWN_AGE, "Adultes (15+) or unknown age", MultiConstraint.OR);
		// OR of adult at end and pregnant during, so a pregnant 14-year-old joins the adults.
		ADULT_AT_END_OR_PREGNANT_DURING = new MultiConstraint( ADULT_AT_END, PREGNANT_DURING, "Adult or pregnant" , MultiConstraint.OR);
		CHILD_AT_END = new IntRangeConstraint(Report.AGE_AT_END, null,
											  new Integer(14), "Enfants (0-14)");
		NON_PREG_CHILD_AT_END = new MultiConstraint(NON_PREG, CHILD_AT_END,
				"Non-pregnant child");
		// Upper bound 0 with no lower bound, so only a whole-year age of 0 matches;
		// AGE_1to2_AT_END uses 1 for both bounds, so only an age of exactly 1 matches.
		AGE_0to1_AT_END =  new IntRangeConstraint(Report.AGE_AT_END, null,
											  new Integer(0), "Enfants (<1an)");
		AGE_1to2_AT_END = new IntRangeConstraint(Report.AGE_AT_END,
												  new Integer(1),
													new Integer(1),
													"Enfants (12 a 23 mois)");
		AGE_2to4_AT_END = new IntRangeConstraint(Report.AGE_AT_END, new Integer(2),
											  new Integer(4), "Enfants (2-4 ans)");
		AGE_5to14_AT_END = new IntRangeConstraint(Report.AGE_AT_END, new Integer(5),
										  new Integer(14), "Enfants (5-14 ans)");

		MALE_0to1_AT_END = new MultiConstraint(MALE, AGE_0to1_AT_END, "Garcons (<1an)");
		MALE_1to2_AT_END = new MultiConstraint(MALE, AGE_1to2_AT_END,
												"Garcons (12 a 23 mois)");
		MALE_2to4_AT_END = new MultiConstraint(MALE, AGE_2to4_AT_END, "Garcons (2-4 ans)");
		MALE_5to14_AT_END = new MultiConstraint(MALE, AGE_5to14_AT_END, "Garcons (5-14 ans)");
		NON_PREG_FEMALE_0to1_AT_END = new MultiConstraint(NON_PREG_FEMALE,
				AGE_0to1_AT_END, "Filles (<1an)");
		NON_PREG_FEMALE_1to2_AT_END = new MultiConstraint(NON_PREG_FEMALE,
				AGE_1to2_AT_END, "Filles (12 a 23 mois)");
		NON_PREG_FEMALE_2to4_AT_END = new MultiConstraint(NON_PREG_FEMALE,
				AGE_2to4_AT_END, "Filles (2-4 ans)");
		NON_PREG_FEMALE_5to14_AT_END = new MultiConstraint(NON_PREG_FEMALE,
				AGE_5to14_AT_END, "Filles (5-14 ans)");

		MALE_CHILD_AT_END  = new MultiConstraint(MALE, CHILD_AT_END,
												"Garcons (0-14 ans)");
		MALE_ADULT_AT_END = new MultiConstraint(MALE, ADULT_AT_END,
												"Hommes (>14 ans)");
		FEMALE_ADULT_AT_END = new MultiConstraint(FEMALE, ADULT_AT_END,
												"Femmes (>14 ans)");
		FEMALE_CHILD_AT_END  = new MultiConstraint(FEMALE, CHILD_AT_END,
												"Filles (0-14 ans)");
		NON_PREG_FEMALE_ADULT_AT_END = new MultiConstraint(NON_PREG_FEMALE
				, ADULT_AT_END,
				"Non pregnant female adult (>14 ans)");
		NON_PREG_FEMALE_CHILD_AT_END = new MultiConstraint(NON_PREG_FEMALE
				, CHILD_AT_END,
				"Non pregnant female child (0-14 ans)");

		// on ARV for 12 months at end
		ON_ARV_12MOS_AT_END = new NopIndicator("on ARVs 12 months at end", new ValueConstraint(Report.ON_ARV_12MOS_AT_END, General.YES, ""));
	}

	/**
	 * Covers startPeriod to endPeriod and is created in preprocess; postprocess clears it from the
	 * maker along with every other registered time period.
	 */
	protected TimePeriod entirePeriod = null;

	/**
	 * Null until setDates fills it or the two-argument constructor supplies it;
	 * toGridTab(IndicatorTable), the file name and computeTimePeriodStuff all read it.
	 */
	protected Date startPeriod = null; // overall
	protected Date endPeriod = null; // overall
	/**
	 * Fallback quarter used by setDates when neither a constructor value nor a parseable maker
	 * parameter is available.
	 */
	protected Date defaultStartPeriod = Utils.stringToDate("2006-07-01");
	protected Date defaultEndPeriod = Utils.stringToDate("2006-09-30");

	/**
	 * Output switches read by makeReport and toPdf; extractParams can change addPatientSets, the
	 * others keep these values unless a subclass sets them.
	 */
	protected boolean numberIndicators = false;
	protected boolean doExcel = false;
	protected boolean generateSamples = false;
	protected boolean doPdf = true;
	protected boolean addPatientSets = false;
	/**
	 * Every indicator placed in a table, added through Utils.addIf; postprocess registers each
	 * one's concepts with the maker and the sample report reuses the list.
	 */
	protected List indicators = new ArrayList();
	/**
	 * Periods gathered from every toGridTab call; postprocess appends the one-year period and
	 * registers the whole list with the maker.
	 */
	protected List periods = new ArrayList();

	// constructor
	public PeriodReport()
	{
		super();
		// Fills the shared static indicators and constraints that subclasses use when building
		// tables in toSpec.
		setVars();
	}



	/**
	 * Does not call setVars, so the static fields keep whatever an earlier no-argument
	 * construction set; the given dates stop setDates from reading parameters or defaults.
	 */
	public PeriodReport(Date start, Date end)
	{
		startPeriod = start;
		endPeriod = end;
	}

	public void addIndicator(Indicator indicator)
	{
		Utils.addIf(indicator, indicators);
	}

	public void addIndicators(List inds)
	{
		Utils.addToIf(indicators, inds);
	}

	public void addPeriod(TimePeriod period)
	{
		Utils.addIf(period, periods);
	}

	/**
	 * Each element must be a TimePeriod because of the cast; duplicates are handled by addPeriod
	 * through Utils.addIf.
	 */
	public void addPeriods(List newPeriods)
	{
		for (Iterator j = newPeriods.iterator(); j.hasNext(); )
		{
			addPeriod( (TimePeriod) j.next());
		}
	}

	/**
	 * Footnote text lists in the order they were numbered; a note's position plus one is the
	 * bracketed number shown in labels and on the definitions page.
	 */
	private List notes = new ArrayList();

	/**
	 * Returns the 1-based footnote number, which is the list size after adding: the third note
	 * added returns 3 and shows as "[3]".
	 */
	protected int addNote(List note)
	{
		notes.add(note);
		return notes.size();
	}

	/**
	 * Appends the title and then the grid to the spec; a footnote is numbered only when the
	 * table's doc list is non-null and non-empty.
	 */
	protected void addTable(ReportSpec spec, IndicatorTable table)
	{
		String title = table.getName();
		List doc = table.getDoc();
		if (doc != null && !doc.isEmpty())
		{
			int num = addNote(doc);
			title = title + " [" + num + "]";
		}
		spec.elements.add(title);
		spec.elements.add(toGridTab(table));
	}

	/**
	 * Each end of the period is resolved on its own in this order: the value already set, then the
	 * maker parameter, then the default; a missing or unparseable parameter falls through to the
	 * default.
	 */
	protected void setDates(ReportMaker maker)
	{
		if (startPeriod == null)
		{
			String d = maker.getParameter(Report.START_REPORT_PERIOD);
			if (Utils.hasValue(d))
			{
				startPeriod = Utils.stringToDate(d);
			}
			if (startPeriod == null)
			{
				startPeriod = defaultStartPeriod;
			}
		}
		if (endPeriod == null)
		{
			String d = maker.getParameter(Report.END_REPORT_PERIOD);
			if (Utils.hasValue(d))
			{
				endPeriod = Utils.stringToDate(d);
			}
			if (endPeriod == null)
			{
				endPeriod = defaultEndPeriod;
			}
		}
	}

	/**
	 * Turns the overall range into the list of periods that make up a table's columns, based on
	 * style.timeType.
	 */
	protected List makeTimePeriods(Date start, Date end,
								   IndicatorStyle style)
	{
		int timeType = style.timeType;
		List periods = new ArrayList();
		if (timeType == MONTHLY || timeType == MONTHLY_BY3 ||
			timeType == MONTHLY_BY_YEAR)
		{
			// s is used only to count months; the date array itself begins at start.
			Date s = Utils.getFirstOfMonth(start); // start w/ first of month

			// The loop makes one period per gap between dates, so num dates give num - 1 periods;
			// if numMonthsBetween returns 2, num is 4, for example dates of Jul 1, Aug 1, Sep 1
			// and Oct 1 and three monthly periods.
			int num = Utils.numMonthsBetween(s, end) + 2; // round up
			Date[] dates = Utils.makeDateArray(start, num, 1); // add by one month at a time

			// Start of the yearly period currently open for MONTHLY_BY_YEAR; it moves to the next
			// month after each year is closed.
			Date lastYearly = dates[0];
			for (int i = 0; i < dates.length - 1; i++)
			{
				// Each period ends the day before the next date, so Aug 1 to Sep 1 becomes Aug 1
				// to Aug 31.
				periods.add(new TimePeriod(dates[i],
										   Utils.addDays(dates[i + 1], -1)));

				// by 3 months
				if (timeType == MONTHLY_BY3 && i > 0 && ( (i + 1) % 3) == 0)
				{
					// Runs at i = 2, 5, 8 and so on, adding the three months ending with the
					// current one right after its monthly period; with the dates above, i = 2 adds
					// Jul 1 to Sep 30.
					periods.add(new TimePeriod(dates[i - 2],
											   Utils.addDays(dates[i + 1], -1)));
				}

				// last month or end of period
				if (timeType == MONTHLY_BY_YEAR && i > 0 && (Utils.getMonthNum(dates[i]) == Calendar.DECEMBER || i == dates.length - 2))
				{
					// A year closes on a December month or on the last month; i > 0 means the
					// first month never closes a year alone, and the label is the year of the
					// closing month.
					TimePeriod p = new TimePeriod(lastYearly, Utils.addDays(dates[i + 1], -1));
					p.setLabel("" + Utils.getYear(dates[i]));
					periods.add(p);
					if (i < dates.length - 1)
					{
						lastYearly = dates[i + 1]; // set up dates for next year
					}
				}
			}

			// if didn't make any 3 month periods, add whole period
			// unless the single period made already covers it
			if ( (dates.length <= 3 && !(timeType == MONTHLY_BY3 && dates.length == 3)) && periods.size() != 1)
			{
				// Only reached with at most three dates, meaning at most two monthly periods, and
				// skipped when exactly one period exists: three MONTHLY dates give two months plus
				// this "Entire period", while two dates give one month and nothing more.
				TimePeriod total = new TimePeriod(dates[0], Utils.addDays(dates[
					dates.length -
					1], -1));
				total.label = "Entire period";
				periods.add(total);
			}
		}
		else if (timeType == WHOLE)
		{
			TimePeriod total = new TimePeriod(start, end);
			periods.add(total);
		}
		else
		{
			// An unmatched timeType, QUARTERLY included, is reported through Utils.error; if that
			// returns, the empty list comes back and the table gets no period columns.
			Utils.error("Unknown type in SimpleIndicator.makeTimePeriods: " +
						timeType);
		}

		return periods;
	}

	/**
	 * Unlike addTable, a non-null but empty doc still gets a number, and each call appends a new
	 * note, so an indicator labelled several times receives several numbers.
	 */
	protected String getLabel(Indicator indicator)
	{
		List doc = indicator.getDoc();
		String label = indicator.getName();
		if (doc != null)
		{
			int noteNum = addNote(doc);
			label = label + " [" + noteNum + "]";
		}
		return label;
	}

	/**
	 * Builds one grid in one of three layouts chosen by style: subgroup columns within each
	 * period, one column per indicator and period, or by default one row per indicator (optionally
	 * split by subgroup) and one column per period.
	 */
	public GridTabulation toGridTab(Constraint constraint, Date start, Date end
									, List indicators, List subs,
									IndicatorStyle style)
	{
		// Registering indicators and periods here is what lets postprocess compute the concepts
		// and periods this grid needs later.
		addIndicators(indicators);

		List periods = makeTimePeriods(start, end, style);
		addPeriods(periods);

		List rowList = new ArrayList();
		List rowNames = new ArrayList();
		List rowFonts = new ArrayList();
		boolean hasSubs = subs != null && !subs.isEmpty();

		Constraint[] rows = null;
		String[] columnNames = null;
		IndicatorCollector[][] collectors = null;
		String[] columnGroups = null;
		int columnGroupSize = 0;

		// Rows are indicators; each period becomes a column group holding one column per subgroup.
		if (style.columnSubs)
		{
			// divide columns by time period
			// divide again by subgroups
			columnGroups = new String[periods.size()];
			// subs must be non-null here, because its size is read without the hasSubs check.
			columnGroupSize = subs.size();

			// rows
			List rowIndicatorList = new ArrayList();
			for (Iterator i = indicators.iterator(); i.hasNext(); )
			{
				Indicator indicator = (Indicator) i.next();
				String label = getLabel(indicator);
				rowList.add(new NopConstraint(label));
				rowIndicatorList.add(indicator);
			}
			rows = Utils.toConstraintArray(rowList);

			// collectors, colNames
			collectors = new IndicatorCollector[rows.length][periods.size() *
												  subs.size()];
			columnNames = new String[periods.size() * subs.size()];

				// col groups
				for (int j = columnGroups.length; j-- > 0; )
				{
					columnGroups[j] = ((TimePeriod) periods.get(j)).label;
				}

				// indicators, collectors
				for (int i = rows.length; i-- > 0; )
				{
					Indicator indicator = (Indicator) rowIndicatorList.get(i);
					for (int j = periods.size(); j-- > 0; )
					{
						TimePeriod p = (TimePeriod) periods.get(j);
						for (int k = subs.size(); k-- > 0; )
						{
							Constraint c = (Constraint) subs.get(k);
							// Columns run period-major: with 3 subgroups, period 1 and subgroup 0
							// land at index 3.
							int index = j * subs.size() + k;

							// The subgroup constraint goes into the cell's indicator, since the
							// rows carry only the indicator labels as NopConstraints.
							Indicator combo = new MultiIndicator(new NopIndicator("", c), indicator, "");
							collectors[i][index] =
									new IndicatorCollector(combo,
									p);

							columnNames[index] = c.getName();
						}
					}
				}

		}
		else if (style.columnIndicators)
		{
			// one row per population
			// one column for each indicator and period

			boolean multiplePeriods = periods.size() > 1;
			List rowIndicatorList = new ArrayList();

			// rows
			rows = hasSubs ? Utils.toConstraintArray(subs) :
				 Utils.makeConstraintArray(new NopConstraint("All"));

			// columns (one for each label+period combination)
			int num = periods.size() * indicators.size();
			// One column per period and indicator, period-major: 2 periods and 3 indicators give 6
			// columns, and the second period's first indicator sits at index 3.
			columnNames = new String[num];
			collectors = new IndicatorCollector[rows.length][num];
			int index = 0;
			for (Iterator j = periods.iterator(); j.hasNext(); )
			{
				TimePeriod p = (TimePeriod) j.next();
				for (Iterator i = indicators.iterator(); i.hasNext(); )
				{
					Indicator indicator = (Indicator) i.next();

					// Called once per period, so a documented indicator gets a separate footnote
					// for each period in this layout.
					String label = getLabel(indicator);
					if (multiplePeriods)
					{
						label = label + " for " + p.label;
					}
					columnNames[index] = label;

					for (int k = 0; k < rows.length; k++)
					{
						// Each row gets its own collector for the same indicator and period; rows
						// differ only by their subgroup constraint.
						collectors[k][index] = new IndicatorCollector(indicator, p);
					}
					index++;
				}
			}
		}
		else
		{
			// single row for each indicator
			// each column represents a period
			// divide rows into groups based on subgroup

			List rowIndicatorList = new ArrayList();
			// With subgroups, each indicator yields a header row plus one row per subgroup: 2
			// indicators and 3 subgroups make 8 rows.
			for (Iterator i = indicators.iterator(); i.hasNext(); )
			{
				Indicator indicator = (Indicator) i.next();
				String label = getLabel(indicator);
				// A blocked indicator passes its block on to the row constraints made for it, so
				// dosets can find them later.
				boolean block = noPatientSets.contains(indicator);

				// divide by disaggregate
				if (hasSubs)
				{
					// The header row uses a negated NopConstraint named after the indicator, drawn
					// in bold10, while its subgroup rows are indented three spaces in bold7.
					Constraint c = new NegConstraint(new
						NopConstraint(""), label);
					rowList.add(c);
					if (block)
					{
						noPatientSets.add(c);
					}
					// A null indicator keeps rowIndicatorList aligned with rows; this header row's
					// collectors are then built with a null indicator.
					rowIndicatorList.add(null);
					rowNames.add(label);
					rowFonts.add(bold10);

					for (Iterator j = subs.iterator(); j.hasNext(); )
					{
						Constraint sub = (Constraint) j.next();
						rowList.add(sub);
						if (block)
						{
							noPatientSets.add(sub);
						}

						rowIndicatorList.add(indicator);
						rowNames.add("   " + sub.getName());
						rowFonts.add(bold7);
					}
				}
				else
				{
					// one row
					Constraint c = new NopConstraint(label);
					rowList.add(c);
					if (block)
					{
						noPatientSets.add(c);
					}
					rowIndicatorList.add(indicator);
				}
			}
			rows = Utils.toConstraintArray(rowList);

			// collectors: row size is a function of subgroups
			collectors = new IndicatorCollector[rows.length][
					periods.size()];
			// rowIndicatorList and rows share indexes, so row i reads its indicator from position
			// i.
			for (int i = rows.length; i-- > 0; )
			{
				Indicator indicator = (Indicator) rowIndicatorList.get(i);
				for (int j = periods.size(); j-- > 0; )
				{
					collectors[i][j] = new IndicatorCollector(indicator,
						(TimePeriod) periods.get(j));
				}
			}

			// column names; one for each period
			columnNames = new String[periods.size()];
			// Column names are the period labels, for example the year label from MONTHLY_BY_YEAR
			// or "Entire period".
			for (int i = columnNames.length; i-- > 0; )
			{
				columnNames[i] = ( (TimePeriod) periods.get(i)).label;
			}
		}

		// add constraints to rows
		if (constraint != null)
		{
			// Each row is replaced by a MultiConstraint of the table constraint and the row,
			// keeping the row's name.
			for (int i = rows.length; i-- > 0; )
			{
				Constraint c = new MultiConstraint(constraint, rows[i], rows[i].getName());
				// The wrapper is a new object, so blocked status must be copied before the row is
				// replaced, or the dosets check below would miss it.
				if (noPatientSets.contains(rows[i]))
				{
					noPatientSets.add(c);
				}
				rows[i] = c;
			}
		}

		// create tabulation
		GridTabulation tab = new GridTabulation(rows, columnNames, collectors);

		// Only the subgroup-column layout sets columnGroups, so grouped headers appear only there.
		if (columnGroups != null)
		{
			tab.setColumnGroups(columnGroups, columnGroupSize);
		}
		// set blocked rows
		if (!noPatientSets.isEmpty())
		{
			// A row gets patient-set links only when neither it nor its wrapper is in
			// noPatientSets; the flags are set only once something has been blocked.
			boolean[] dosets = new boolean[rows.length];
			for (int i = rows.length; i-- > 0; )
			{
				dosets[i] = !noPatientSets.contains(rows[i]);
			}
			tab.setDoGotos(dosets);
		}

		// set display features
		tab.setTallyRows(false);
		tab.setTallyCols(false);
		// One width per column plus the name column: 3 data columns give 4, 1, 1, 1.5, with the
		// first for row names and the last widened.
		float[] widths = new float[columnNames.length + 1];
		for (int i = widths.length; i-- > 1; )
		{
			widths[i] = 1f;
		}
		widths[0] = 4f;
		widths[widths.length - 1] = 1.5f;
		tab.setTableWidths(widths);

		tab.setTableWidthPercentage(new Integer(95)); // need some room for row names

		if (hasSubs)
		{
			// Custom names and fonts exist only for the default layout with subgroups; the other
			// layouts leave these lists empty.
			if (rowNames != null && !rowNames.isEmpty())
			{
				tab.setRowNames(Utils.toStringArray(rowNames));
			}
			if (rowFonts != null && !rowFonts.isEmpty())
			{
				tab.setRowFonts(Utils.toPdfFontArray(rowFonts));
			}
		}
		return tab;
	}

	/**
	 * Reads startPeriod and endPeriod, so it must run after setDates, which preprocess calls
	 * before toSpec.
	 */
	public GridTabulation toGridTab(IndicatorTable iTable)
	{
		GridTabulation tab = toGridTab(iTable.getConstraint(), startPeriod, endPeriod
									   , iTable.getIndicators(), iTable.getSubCategories(),
									   iTable.getStyle());
		return tab;
	}


	/**
	 * Subclasses return the spec holding their tables; this version returns null, so toPdf would
	 * place a null spec first.
	 */
	public ReportSpec toSpec(ReportMaker maker, Constraint constraint)
	{
		return null;
	}

	/**
	 * First part of output file names; subclasses return their own tag.
	 */
	protected String getFiletag()
	{
		return "generic";
	}

	/**
	 * Builds the file stem as tag, then prefix or site when present, then start "_to_" end, runs
	 * the maker under an optional site constraint, and writes the PDF and/or Excel output.
	 */
	private String makeReport(ReportMaker maker, String directory, List specs, String site, String prefix)
	{
		String sTag = null;
		if (prefix != null)
		{
			sTag = prefix;
		}
		else if (site != null)
		{
			sTag = site;
		}
		else
		{
			sTag = "";
		}

		String filestart = getFiletag();

		// With tag "generic" and prefix "X", the stem becomes generic.X.<start>_to_<end>; with
		// neither prefix nor site, the middle part is dropped.
		if (Utils.hasValue(sTag))
		{
			filestart += "." + sTag;
		}
		filestart += "." + Utils.toString(startPeriod) + "_to_" +
					 Utils.toString(endPeriod);

		String pdfName = null;
		// Clearing first ensures only this call's site constraint applies to the run.
		maker.clearConstraints();
		if (Utils.hasValue(site))
		{
			maker.addValueConstraint(General.SITE, site);
		}
		maker.makeReport();
		filestart = Utils.normalizeString(filestart);


		if (doPdf)
		{
			// Adds the current millisecond count modulo 1000, a value from 0 to 999, to make the
			// name vary between runs.
			if (maker.getCacheAvoidance())
			{
				filestart += "_" +
							 Calendar.getInstance().getTime().getTime() % 1000
							 ;
			}
			String filename = filestart + ".pdf";
			pdfName = filename;
			specsToPdf(maker, specs, directory + filename, addPatientSets);
		}

		// The site constraint is added again and the maker rerun before the Excel export.
		if (doExcel)
		{
			String filename = filestart + ".xls";

			if (Utils.hasValue(site))
			{
				maker.addValueConstraint(General.SITE, site);
			}
			maker.makeReport();
			ExcelReport.specsToExcel(maker, specs, directory, filename);
		}
		// Returns null when doPdf is false, even if an Excel file was written.
		return pdfName;
	}


	/**
	 * Runs after maker.makeReport in postprocess: the first pass writes PREGNANT_DURING into
	 * static rows, and the second writes ON_ARV_12MOS_AT_END using the one-year period.
	 */
	private void computeTimePeriodStuff(ReportMaker maker, TimePeriod lastYear)
	{
		// Derive per-patient values that depend on the report period,
		// such as whether a person was pregnant during the period.
		List rows = maker.getStaticRows();
		int count = 0;

		// static rows are general things, so we can do them all in one pass
		for (Iterator i = rows.iterator(); i.hasNext(); )
		{
			Map m = (Map) i.next();
			// Rows without a parseable internal id are left unmarked.
			Integer ID = Utils.stringToInt( (String) m.get(
				ReportMaker.INTERNAL_ID_KEY));

			if (ID != null)
			{
				int id = ID.intValue();
				// people with no known last pregnancy date aren't pregnant
				Date lastPreg = Utils.stringToDate( (String) m.get(General.
															LAST_PREGNANT_P));
				// A last pregnancy dated after the period end, like a missing date, leaves the row
				// with no PREGNANT_DURING value.
				if (lastPreg != null && !endPeriod.before(lastPreg))
				{
					// With the limit set, such rows are skipped entirely rather than set to NO.
					if (PREGNANT_RANGE_DAYS != null &&
						Utils.daysDiff(lastPreg, startPeriod) >= PREGNANT_RANGE_DAYS.intValue())
					{
						continue;
					}
					Date lastExpectedValue = Utils.stringToDate( (String) m
						.get(General.LAST_EXPECTED_DEL_VALUE));
					Date lastExpectedDate = Utils.stringToDate( (String) m
																.get(General.LAST_EXPECTED_DEL_DATE));

					boolean pregDuring = true;
					// For a period starting Jul 1, a last pregnancy on Mar 1 with an expected
					// delivery of Jun 15 recorded on Apr 1 gives NO, since delivery was due before
					// the start and was recorded after the pregnancy; if it was recorded on Feb 1,
					// the answer is YES.
					if (lastExpectedValue != null &&
						lastExpectedValue.before(startPeriod))
					{
						// Relies on the expected-delivery date key being set whenever the
						// expected-delivery value is.
						if (lastExpectedDate.before(lastPreg))
						{
							pregDuring = true;
						}
						else
						{
							pregDuring = false;
						}
					}

					// we know that this is someone who
					// 1) had been pregnant sometime prior to the end of the report
					// 2) wasn't expected to delivery prior to the start of the period
					//   or there last expected delivery date was expexcted recently than
					//   their date of last pregnancy
					if (pregDuring)
					{
						m.put(Report.PREGNANT_DURING, General.YES);
					}
					else
					{
						m.put(Report.PREGNANT_DURING, General.NO);
					}
					if (pregDuring)
					{
						count++;
					}
				}
			}
		}

		// ON_ARV_12MOS_AT_END
		for (Iterator i = maker.getRows().iterator(); i.hasNext(); )
		{
			Map m = (Map) i.next();
			// On ARVs at the start of the year ending at endPeriod and counted as going off zero
			// times in it; rows that fail are left unmarked rather than set to NO.
			if (ON_ARV_TREATMENT_AT_BEG.getCount(lastYear, m) > 0 &&
				WENT_OFF_ARV_TREATMENT_DURING.getCount(lastYear, m) == 0)
			{
				m.put(Report.ON_ARV_12MOS_AT_END, General.YES);
			}
		}
	}


	// THIS SHOULD NOT BE MODIFIED
	protected void preprocess(ReportMaker maker)
	{
		// Removes rows that do not satisfy the AND of the maker's static constraints, before dates
		// or concepts are added.
		maker.removeRows(new NegConstraint(new MultiConstraint(maker.getStaticConstraints(), "", MultiConstraint.AND), ""));

		// Dates must be fixed before toSpec, since toGridTab(IndicatorTable) and the age concept
		// read them.
		setDates(maker);
		entirePeriod = new TimePeriod(startPeriod, endPeriod);
		// Registered so the maker can use the whole period before postprocess clears all periods.
		maker.addTimePeriod(entirePeriod);
		// Computes Report.AGE_AT_END, read by every AT_END age constraint.
		maker.addConcept(new AgeConcept(Report.AGE_AT_END, endPeriod));
	}

	// derived classes should add any special time periods before postprocessing
	protected void addTimePeriods(ReportMaker maker)
	{

	}

	// THIS SHOULD NOT BE MODIFIED
	protected void postprocess(ReportMaker maker)
	{
		System.out.println("Clearing time periods");
		// Drops entirePeriod and any other earlier periods, so only the gathered table periods,
		// the one-year period and subclass periods stay registered.
		maker.clearTimePeriods();

		// one year ago
		TimePeriod lastYear = new TimePeriod(Utils.addYears(endPeriod, -1), endPeriod);
		// Added to the shared periods list, so it is also passed on to the sample report.
		periods.add(lastYear);
		maker.addTimePeriods(periods);

		// derived classes
		addTimePeriods(maker);

		System.out.println("Num old concepts: " + maker.getConcepts().size());
		// indicators
		for (Iterator i = indicators.iterator(); i.hasNext(); )
		{
			Indicator ind = (Indicator) i.next();
			// Registers the concepts of every indicator placed in a table; without this the maker
			// would not compute their values.
			maker.addConcepts(ind.getConcepts());
		}
		System.out.println("last year: " + lastYear);

		// Registered even if no table uses them, because computeTimePeriodStuff evaluates both
		// indicators.
		maker.addConcepts(ON_ARV_TREATMENT_AT_BEG.getConcepts());
		maker.addConcepts(WENT_OFF_ARV_TREATMENT_DURING.getConcepts());
		System.out.println("Num new concepts: " + maker.getConcepts().size());

		// precompute patient numbers,
		// time periods and special concepts
		maker.makeReport();

		// Must follow maker.makeReport, whose results the getCount calls and static rows depend
		// on.
		computeTimePeriodStuff(maker, lastYear);
	}



	/**
	 * Sets addPatientSets only for an explicit YES or NO parameter; any other value keeps the
	 * current setting.
	 */
	public void extractParams(ReportMaker maker)
	{
		super.extractParams(maker);

		if (General.YES.equals(maker.getParameter(Report.ADD_PATIENT_SETS)))
		{
			addPatientSets = true;
		}
		else if (General.NO.equals(maker.getParameter(Report.ADD_PATIENT_SETS)))
		{
			addPatientSets = false;
		}
	}

	/**
	 * Same sequence as toPdf but writes into the inherited document and builds no definitions
	 * page, so footnote numbers in labels have no matching notes.
	 */
	public void addToPdf(ReportMaker maker, PdfWriter writer)
	{
		preprocess(maker);
		ReportSpec spec = toSpec(maker, null);
		postprocess(maker);
		maker.makeReport();
		addSpecToPdf(maker, spec, document, addPatientSets, null);
	}

	public String toPdf(ReportMaker maker, String directory)
	{
		// preprocess
		preprocess(maker);

		// specs
		List specs = new ArrayList();
		// toSpec must run before the notes are read and before postprocess, because building its
		// tables fills notes, indicators and periods.
		specs.add(toSpec(maker, null));
		if (notes != null && !notes.isEmpty())
		{
			ReportSpec noteSpec = new ReportSpec();
			noteSpec.title = "Definitions and Notes";
			int count = 1;
			for (Iterator i = notes.iterator(); i.hasNext(); )
			{
				List note = (List) i.next();
				// A single-line note prints as its text, while longer notes print as the list
				// itself.
				Object o = note.size() == 1 ? note.get(0) : note;

				noteSpec.elements.add("[" + count++ + "] " + o);
			}
			specs.add(noteSpec);
		}

		// postprocess
		postprocess(maker);

		// post
		if (generateSamples)
		{
			// Runs after postprocess, so the periods list passed in already includes the one-year
			// period.
			IndicatorSampleReport s = new IndicatorSampleReport(
				indicators, periods);
			s.generate(maker);
		}

		List siteNames = Utils.copyList(maker.getOutputSiteNames());
		System.out.println("siteNames= " + siteNames);

		String filename = null;
		// One output site name becomes the file prefix, while site is passed as null, so no site
		// constraint is added.
		String prefix = siteNames.size() == 1 ? (String)siteNames.get(0) : null;
		filename = makeReport(maker, directory, specs, null, prefix);

		return filename;
	}


}
