/*
 * Sets up a ReportMaker entirely in its constructor. It fixes the three exit-status strings, adds
 * concepts that derive or rewrite row values, and registers a series of
 * ConstraintExceptionGenerators that flag rows with inconsistent or suspicious data. Each check is
 * a tree of constraints built from MultiConstraint, NegConstraint and value, string, date and
 * range constraints. Each tree is paired with an EmrExceptionType that names and describes the
 * finding. The chained assignments also overwrite the static status strings in General, so any
 * later reader of those fields sees these values once this class has been constructed.
 */
package reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import reports.exceptions.ConstraintExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class RwandaReportMaker extends ReportMaker {

	public RwandaReportMaker() {
		//set value of DIED for use elsewhere
		System.out.println("Setting value of DIED in RwandaReportMaker");
		exitStatus = new String[3];
		exitStatus[0] = General.STATUS_DIED = "PATIENT DIED";
		exitStatus[1] = General.STATUS_TRANSFERRED = "PATIENT TRANSFERRED OUT";
		exitStatus[2] = General.STATUS_ABANDONDED = "PATIENT DEFAULTED";
		setExitStatus(exitStatus);
		System.out.println("RwandaReportMaker: updated exit statuses:"+ Arrays.asList(exitStatus));
		System.out.println("**** RwandaReportMaker: has fix for Arv/atb problem until Alex fixes nealreportcontroller.***");
		// Inserted at index 0, ahead of every concept already in the list; for rows whose
		// observation type is TB_REGIMEN and that carry an ARV value, it copies that value into
		// TB_REGIMEN.
		concepts.add(0,new BaseConcept() {
			public void dynamicPass(Map m) {
				if (TB.TB_REGIMEN.equals(m.get(Hiv.OBS_TYPE))) {
					String arv = (String) m.get(Hiv.ARV);
					if (Utils.hasValue(arv)) {
						m.put(TB.TB_REGIMEN,arv);
						m.put(arv,null);
					}
				}
			}
		});
		// Appended, so these run after the concept inserted at the front.
		concepts.add(new DeathConcept());
		concepts.add(new TransferConcept());
		// Matches rows whose observation type is TB treatment status and whose result equals
		// "Treatment complete" ignoring case; the remaining arguments name Hiv.OBS_DATE and
		// TB.TB_COMPLETE.
		concepts.add(new OccursConcept(
				new MultiConstraint(
						new ValueConstraint(Hiv.OBS_TYPE,TB.TB_TREATMENT_STATUS,""),
						new StringConstraint(Hiv.RESULT,"Treatment complete",StringConstraint.EQUALS_IGNORE_CASE,""),
						""),
				Hiv.OBS_DATE,TB.TB_COMPLETE,null,null)
		);
		List cons = new ArrayList();
		cons.add(new HasValueConstraint(General.PROVINCE,"",false));
		cons.add(new HasValueConstraint(General.DISTRICT,"",false));
		cons.add(new HasValueConstraint(General.SECTOR,"",false));
		cons.add(new HasValueConstraint(General.CELL,"",false));
		cons.add(new HasValueConstraint(General.UMUDUGUDU,"",false));
		// OR over five HasValueConstraints, each given false, one per address level from province
		// down to umudugudu; a single matching field satisfies the whole constraint.
		Constraint missingAddress = new MultiConstraint(cons,"Missing address element",MultiConstraint.OR);
		EmrExceptionType incompleteAddress = new EmrExceptionType(
				"incomplete_address",
				"incomplete address in EMR",
				"Missing province, district, cell, or umudugudo for patient in EMR");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(missingAddress,incompleteAddress)
		);
		incompleteAddress.setIncludePatientLists(false);
		List negIndication = new ArrayList();
		negIndication.add(new ValueConstraint(General.HIV_POSITIVE_P,General.NO,"hiv-"));
		negIndication.add(new StringConstraint(TB.TB_GROUP,"HIV-",StringConstraint.CONTAINS_IGNORE_CASE,"tb group hiv-"));
		// Holds when HIV_POSITIVE_P is NO or TB_GROUP contains "HIV-" ignoring case.
		Constraint maybeNeg = new MultiConstraint(negIndication,"maybe neg",MultiConstraint.OR);
		List posIndication = new ArrayList();
		posIndication.add(new ValueConstraint(General.HIV_POSITIVE_P,General.YES,"hiv+"));
		posIndication.add(new HasValueConstraint(Hiv.FIRST_ARV_DATE,"started ARVs"));
		// An ARV treatment group counts as an HIV+ sign only when it has a value and does not
		// contain "ungrouped", so a group named "Ungrouped" adds nothing.
		posIndication.add(
				new MultiConstraint(
					new HasValueConstraint(Hiv.TREATMENT_GROUP,""),
					new NegConstraint(
							new StringConstraint(
									Hiv.TREATMENT_GROUP,
									"ungrouped",
									StringConstraint.CONTAINS_IGNORE_CASE,
								"arv group"
							),
							"not ungrouped arv"
					),
					""
				)
		);
		Constraint maybePos = new MultiConstraint(posIndication,"maybe pos",MultiConstraint.OR);
		EmrExceptionType conflictingIndication = new EmrExceptionType(
				"hivnegorpos",
				"HIV- and HIV+ indications",
				"Some information indicates HIV+ and some information indicates HIV-");
		// Joins maybeNeg and maybePos without MultiConstraint.OR, unlike the OR groups built
		// inside each of them.
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(
						new MultiConstraint(maybeNeg,maybePos,"pos or neg?"),
						conflictingIndication)
		);		
		//check that first ARV and first TB dates are not in future
		Date tooFutureCutoff = Utils.addMonths(Utils.getToday(),1);
		Constraint tooFutureStart =
			new MultiConstraint(
					new DateConstraint(Hiv.FIRST_ARV_DATE,DateConstraint.AFTER_EXCLUSIVE,tooFutureCutoff,""),
					new DateConstraint(TB.FIRST_TB_REGIMEN_DATE,DateConstraint.AFTER_EXCLUSIVE,tooFutureCutoff,""), 
					"future start date",MultiConstraint.OR);
		EmrExceptionType tooFutureException = new EmrExceptionType(
				"future start date",
				"Start ARV or TB in future",
				"ARV or TB start date is more than 1 month in future");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(tooFutureStart,tooFutureException)
		);
		//check that  patients with cd4 between 200 and 350 are on arv's.
		Constraint offArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE,"off arvs",false);
		Constraint lowCD4  = new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE,new Double(200),new Double(350),"");
		Constraint shouldBeOnArv = new MultiConstraint(lowCD4,offArvs,"");
		EmrExceptionType shouldBeOnArvException = new EmrExceptionType(
				"low cd4 off arvs",
				"Low CD4 But No ARV",
				"CD4 between 200 and 350 but not ARV Start Date");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(shouldBeOnArv,shouldBeOnArvException)
		);
		//check that  patients with cd4 < 200 are on arv's.
		Constraint veryLowCD4  = new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE,new Double(  1),new Double(199),"");
		Constraint shouldBeOnArvUrgent = new MultiConstraint(veryLowCD4,offArvs,"");
		EmrExceptionType shouldBeOnArvUrgentException = new EmrExceptionType(
				"very low cd4 off arvs",
				"CD4 < 200 but No ARV",
				"CD4 < 200 but not ARV Start Date");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(shouldBeOnArvUrgent,shouldBeOnArvUrgentException)
		);
		//check for cd4 == 0.
		Constraint zeroCD4  = new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE,new Double(0),new Double(0),"");
		EmrExceptionType zeroCD4Exception = new EmrExceptionType(
				"cd4zero",
				"CD4 = 0",
				"CD4 result is 0");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(zeroCD4,zeroCD4Exception)
		);
		// Holds when TREATMENT_STATUS contains "follow" ignoring case, or through the false-flag
		// HasValueConstraint on the same field.
		Constraint offArvsGroup = 
			new MultiConstraint(
				new StringConstraint(Hiv.TREATMENT_STATUS,"follow",StringConstraint.CONTAINS_IGNORE_CASE,""),
				new HasValueConstraint(Hiv.TREATMENT_STATUS,"",false)
				,
				"off ARVs",MultiConstraint.OR);
		// Pairs a FIRST_ARV_DATE that has a value with the status group above.
		Constraint offOnArvs = new MultiConstraint(
				new HasValueConstraint(Hiv.FIRST_ARV_DATE,"started arvs"),
				offArvsGroup,
				"maybe started maybe not ARVs"
		);
		EmrExceptionType offOnArvsException = new EmrExceptionType(
				"onOffArvs",
				"ARV start date incosistent with status",
				"Has ARV start date but status is Following or blank"
		);
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(offOnArvs,offOnArvsException)
		);
		//death consistency checks
		List deathIndications = new ArrayList();
		deathIndications.add(new ValueConstraint(General.HAS_DIED,General.YES,""));
		deathIndications.add(new StringConstraint(Hiv.TREATMENT_STATUS,"died",StringConstraint.CONTAINS_IGNORE_CASE,""));
		deathIndications.add(
			new StringConstraint(General.LAST_OUTCOME_VALUE,"died",StringConstraint.CONTAINS_IGNORE_CASE,"")
		);
		deathIndications.add(
			new MultiConstraint(
				new StringConstraint(Hiv.TREATMENT_GROUP,"died",StringConstraint.CONTAINS_IGNORE_CASE,""),
				new StringConstraint(TB.TB_GROUP,"died",StringConstraint.CONTAINS_IGNORE_CASE,""),
				"",MultiConstraint.OR
			)
		);
		// One died indication is enough; the treatment and TB groups count together as a single
		// entry.
		Constraint anyDied = new MultiConstraint(deathIndications,"",MultiConstraint.OR);
		List nonDeath = new ArrayList();
		// Negates each indication separately, so anyNotDied holds when at least one source does
		// not say died.
		for(Iterator i = deathIndications.iterator();i.hasNext();) {
			Constraint c = (Constraint ) i.next();
			nonDeath.add(new NegConstraint(c,""));
		}
		Constraint anyNotDied = new MultiConstraint(nonDeath,"",MultiConstraint.OR);
		// Example: HAS_DIED is YES but TREATMENT_STATUS reads "Active"; anyDied holds through the
		// first entry and anyNotDied through the negated second. When all four entries say died,
		// no negation holds and anyNotDied is false.
		Constraint conflictedDeathIndications =
			new MultiConstraint(anyDied,anyNotDied,"");
		EmrExceptionType diedNotDiedException = new EmrExceptionType(
				"diedNotDied",
				"Inconsistent death information",
				"Some information indicates death, and other does not."
		);
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(
						conflictedDeathIndications,
						diedNotDiedException
				)
		);
		
		//transfer consistency checks
		List transIndications = new ArrayList();
		transIndications.add(new StringConstraint(Hiv.TREATMENT_STATUS,"trans",StringConstraint.CONTAINS_IGNORE_CASE,""));
		transIndications.add(
				new StringConstraint(General.LAST_OUTCOME_VALUE,"trans",StringConstraint.CONTAINS_IGNORE_CASE,"")
			);
		transIndications.add(
			new MultiConstraint(
				new StringConstraint(Hiv.TREATMENT_GROUP,"trans",StringConstraint.CONTAINS_IGNORE_CASE,""),
				new StringConstraint(TB.TB_GROUP,"trans",StringConstraint.CONTAINS_IGNORE_CASE,""),
				"",MultiConstraint.OR
			)
		);
		// Same pattern as the death check, over three sources; HAS_DIED has no transfer
		// counterpart in this list.
		Constraint anyTrans = new MultiConstraint(transIndications,"",MultiConstraint.OR);
		List nonTrans = new ArrayList();
		for(Iterator i = transIndications.iterator();i.hasNext();) {
			Constraint c = (Constraint ) i.next();
			nonTrans.add(new NegConstraint(c,""));
		}
		Constraint anyNotTrans = new MultiConstraint(nonTrans,"",MultiConstraint.OR);
		Constraint conflictedTransIndications =
			new MultiConstraint(anyTrans,anyNotTrans,"");
		EmrExceptionType transNotTransException = new EmrExceptionType(
				"transNotTrans",
				"Inconsistent Transfer Out information",
				"Some information indicates a transfer out, and other does not."
		);
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(
						conflictedTransIndications,
						transNotTransException
				)
		);
		// Matches rows whose LAST_OUTCOME_DATE text contains the fixed date string, ignoring case,
		// combined with a NopConstraint.
		Constraint dec19bug = 
			new MultiConstraint(new StringConstraint(
				General.LAST_OUTCOME_DATE,"2006-12-19",
				StringConstraint.CONTAINS_IGNORE_CASE,""),
				new NopConstraint(""),
				"died on dec 19 06"
		);
		EmrExceptionType dec19bugException = new EmrExceptionType(
				"dieddec19",
				"Died Dec 19",
				"All entries of death on this date are a bug"
		);
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(dec19bug,dec19bugException)
		);
		// Only the lower bound, 30, is given; null is passed as the upper bound.
		Constraint highBMI  = new DoubleRangeConstraint(General.LAST_BMI_VALUE,new Double(30),null,"");
		EmrExceptionType highBMIException = new EmrExceptionType(
				"bmihigh",
				"BMI > 29",
				"BMI result is 30 or more");
		exceptionGenerators.add(
				new ConstraintExceptionGenerator(highBMI,highBMIException)
		);

	}

}
