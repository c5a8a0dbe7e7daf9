/*
 * Configures a ReportMaker for the Haiti HIV program. The constructor sets the program start date,
 * adds yes/no concepts and a current-HIV+ tag, and replaces the exception generators with checks
 * on intake, age, sex, ID, weight and CD4 data. It also lists the standard ARV regimens.
 * getStandardizedName then maps a patient's medication values to one of those regimens, using
 * possibleNames to turn each drug entry into accepted abbreviations and standardize to test one
 * regimen. The two public static exception types are reassigned on every construction.
 */
package reports;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import reports.events.EventType;
import reports.exceptions.ConstraintExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;

public class HaitiReportMaker extends ReportMaker {

  /**
   * Assigned in the constructor, so they are null until a HaitiReportMaker is built, and each new
   * instance replaces them.
   */
  public static EmrExceptionType missingCD4Active;
  public static EmrExceptionType lowCD4NoArv;

  public HaitiReportMaker() {
    // The exit statuses printed come from the superclass field exitStatus.
    START_HIV_PROGRAM = Utils.stringToDate("2001-01-01");
    System.out.println("HaitiReportMaker: exit statuses:" + Arrays.asList(exitStatus));
    //Haiti-specific concepts
    concepts.add(Utils.makeDynamicYesNoConcept("pregnant_p",
					       trueList,falseList));
    concepts.add(Utils.makeDynamicYesNoConcept("oi_now_p",
					       trueList,falseList));
    concepts.add(Utils.makeDynamicYesNoConcept("tb_active_p",
					       trueList,falseList));

    concepts.add(Utils.makeDynamicYesNoConcept("post_test_counseling_p",
					       trueList,falseList));


    concepts.add(Utils.makeDynamicYesNoConcept("post_test_counseling_p",
					       trueList,falseList));
    concepts.add(Utils.makeDynamicYesNoConcept(General.HIV_POSITIVE_P,
					       trueList,falseList));

    // Combines the HIV positive flag being yes with the type field containing current; a yes
    // without current in type does not satisfy it.
    Constraint isHiv = new MultiConstraint(new ValueConstraint(General.HIV_POSITIVE_P,
							       General.YES,
							       "is hiv+"),
					   new StringConstraint("type","current",StringConstraint.CONTAINS,"is current"),
					   "is currently hiv+");
    concepts.add(new DynamicTagConcept(isHiv, General.HIV_POSITIVE_P));

    //Exception generators

    exceptionGenerators.clear();

    Constraint hasIntake = new ValueConstraint(General.HAS_INTAKE,General.YES,"intake");

    Constraint noIntake = new NegConstraint(hasIntake,"no intake");
    EmrExceptionType missingIntake = new EmrExceptionType("missing_intake",
							  "no Intake in EMR",
							  "Patients whose intake has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noIntake,missingIntake));

    //checking age under hiv program
    Constraint noAGE = new MultiConstraint(new HasValueConstraint(General.AGE,"",false),hasIntake,"");
    EmrExceptionType missingAGE = new EmrExceptionType("missing_age",
							  "has intake but no AGE in EMR",
							  "Patients whose AGE has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noAGE,missingAGE));


    //checking sex under hiv program
    Constraint noSEX = new MultiConstraint(new HasValueConstraint(General.SEX,"",false),hasIntake,"");
    EmrExceptionType missingSEX = new EmrExceptionType("missing_sex",
							  "has intake but no SEX in EMR",
							  "Patients whose SEX has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noSEX,missingSEX));

    //check cd4 for hiv+ patients

    Constraint isHiv1 = new ValueConstraint(General.HIV_POSITIVE_P,General.YES,"is Hiv+");



    // Both bounds are passed as null; this constraint is only used negated, in the two missing-CD4
    // checks, and as one part of eligByCD4.
    Constraint validCD4 = new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE,
							       null,null,"has valid CD4");
    Constraint noCD4 = new MultiConstraint(isHiv1,
					   new NegConstraint(validCD4,"no valid CD4"),
					   hasIntake,"");
    EmrExceptionType missingCD4 = new EmrExceptionType("missing_cd4",
						       "HIV+ and has intake but no CD4 in EMR",
						       "HIV+ Patients whose CD4 has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noCD4,missingCD4));


    //cd4 for active arvs
    Constraint statusArvs = new ValueConstraint(Hiv.TREATMENT_STATUS,"active_arvs","active on arvs");
    // Adds an active_arvs treatment status to the conditions of noCD4; its exception type uses the
    // missing_cd4 code with a longer description.
    Constraint noCD4Active = new MultiConstraint(isHiv1,
						 statusArvs,
						 new NegConstraint(validCD4,"no valid CD4"),
						 hasIntake,
						 "");

  missingCD4Active = new EmrExceptionType("missing_cd4",
					       "active_arvs and HIV+ and has intake but no CD4 in EMR",
					       "HIV+ Patients whose CD4 has never been entered into the EMR but are active on arvs");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noCD4Active,missingCD4Active));


    //eligible by cd4 / no arvs
    Constraint lowCD4 = new DoubleRangeConstraint(Hiv.LAST_CD4COUNT_VALUE,
							       null,
							       new Double(201),	"low CD4");
    // The two-argument constructor defaults shouldHaveValue to true, so this holds when
    // FIRST_ARV_DATE has a value; it is negated below as never started ARVs.
    Constraint startedArvs = new HasValueConstraint(Hiv.FIRST_ARV_DATE,"started Arvs");

    Constraint eligByCD4 = new MultiConstraint(validCD4,
					       lowCD4,
					       new NegConstraint(startedArvs,"never started ARVs"),
					       "");

    lowCD4NoArv = new EmrExceptionType("low_cd4",
						       "CD4<200, no ARVs",
						       "Patients whose CD4 is less than 200 but have never started ARVs");
    exceptionGenerators.add(new ConstraintExceptionGenerator(eligByCD4,lowCD4NoArv));



    //checking IDs
    Constraint noID = new MultiConstraint(new HasValueConstraint(General.USER_ID,"",false),hasIntake,"");
    EmrExceptionType missingID = new EmrExceptionType("missing_id",
							  "has intake but no ID in EMR",
							  "Patients whose ID has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(noID,missingID));

    //checking weight
    Constraint noWeight = new MultiConstraint(new HasValueConstraint(Hiv.LAST_WEIGHT_VALUE,"",false),
					      hasIntake,"");
    // A recorded weight of exactly 999 is reported under the same missingWeight type as a blank
    // one, through a separate generator.
    Constraint weight999 = new ValueConstraint(Hiv.LAST_WEIGHT_VALUE,"999","");
    EmrExceptionType missingWeight = new EmrExceptionType("missing_weight",
							  "has intake but no weight in EMR (blank or 999)",
							  "Patients whose weight has never been entered into the EMR");
    exceptionGenerators.add(new ConstraintExceptionGenerator(weight999,missingWeight));
    exceptionGenerators.add(new ConstraintExceptionGenerator(noWeight,missingWeight));

    //Test for weight of 100
      Constraint weight100 = new ValueConstraint(Hiv.LAST_WEIGHT_VALUE, "100", "");
      EmrExceptionType exception100 = new EmrExceptionType("100_weight",
							   "weight of 100 in EMR",
							   "Patients whose weight is 100");
      exceptionGenerators.add(new ConstraintExceptionGenerator(weight100,exception100));


    // Each entry lists the abbreviations one regimen must contain, and standardize joins them with
    // hyphens, so the second entry yields d4T(40)-3TC-EFV. getStandardizedName tries the entries
    // from last to first.
    standardNames = new String[][] {
      {"d4T(30)","3TC","EFV"},
      {"d4T(40)","3TC","EFV"},
      {"d4T","3TC","NVP"},
      {"ZDV-3TC","NVP"},
      {"ZDV-3TC","EFV"},
      {"AZT-3TC","NFV"},
      {"AZT-3TC","IDV"},
      {"ZDV","3TC","NVP"},
      {"ZDV","3TC","EFV"},
      {"AZT","3TC","NFV"},
      {"AZT","3TC","IDV"},
    };

  }

  private static Constraint isPreg = new ValueConstraint("pregnant_p", General.YES, "is pregnant");
  public static EventType isPregEvent = new EventType("preg","is pregnant","patient is pregnant");
  private static Constraint hasOI = new ValueConstraint("oi_now_p", General.YES, "has OI now");
  public static EventType hasOIEvent = new EventType("oi_now","has oi now","has oi now");
  private static Constraint pregPostCounsel = new MultiConstraint(isPreg,
								  new ValueConstraint("post_test_counseling_p",General.YES,"is pregnant"),
								  "pregnant and post counsel");


  public static EventType pregPostCounselEvent = new EventType("pregPostCounsel","pregnant woman recieved post test counseling","pregnant woman recieved post test counseling");



  /**
   * Filled by the constructor and read by getStandardizedName.
   */
  public String[][] standardNames;
  public void makeReport() {
    super.makeReport();

  }

  /**
   * Maps a drug entry to every abbreviation it may match, by prefix of its value. Stavudine 30 and
   * Stavudine 40 are tested before plain Stavudine, which would otherwise catch both. A value with
   * no known prefix comes back as itself, and a null value yields an empty array, so it matches
   * nothing.
   */
  public String[] possibleNames(MedValue med) {
    if (med.value == null) return new String[0];
    else if (med.value.startsWith("AZT+3TC")) return Utils.makeStringArray("ZDV-3TC","AZT-3TC");
    else if (med.value.startsWith("Efavirenz")) return Utils.makeStringArray("EFV");
    else if (med.value.startsWith("Zidovudine")) return Utils.makeStringArray("AZT","ZDV");
    else if (med.value.startsWith("Lamivudine")) return Utils.makeStringArray("3TC");
    else if (med.value.startsWith("3TC")) return Utils.makeStringArray("3TC");
    else if (med.value.startsWith("Stavudine 30")) return Utils.makeStringArray("d4T(30)","d4T");
    else if (med.value.startsWith("Stavudine 40")) return Utils.makeStringArray("d4T(40)","d4T");
    else if (med.value.startsWith("Stavudine")) return Utils.makeStringArray("d4T");
    else if (med.value.startsWith("Indinavir")) return Utils.makeStringArray("IDV");
    else if (med.value.startsWith("Nevirapine")) return Utils.makeStringArray("NVP");
    else return Utils.makeStringArray(med.value);
  }


  /**
   * Returns the hyphen-joined target when each target name is claimed by a distinct med, else
   * null. For Stavudine 30, Lamivudine and Efavirenz against {d4T(30),3TC,EFV}: d4T matches
   * nothing, d4T(30) takes slot 0, 3TC and EFV take the rest, and count 3 gives d4T(30)-3TC-EFV.
   * Extra meds that match nothing do not block the result.
   */
  private String standardize(List medValues, String[] target) {
    boolean[] match = new boolean[target.length];
    int count = 0;
    for (Iterator i=medValues.iterator();i.hasNext();) {
      MedValue med = (MedValue)i.next();
      String[] poss = possibleNames(med);
      boolean done = false;
      //match this med to at most one still unmatched target name
      for (int j=poss.length;j-->0;) {
				for (int k=match.length;k-->0;) {
					if (!done && !match[k]) {
						if (poss[j].equals(target[k])) {
							done = true;
							match[k] = true;
							count++;
							break;
						}
					}
				}
      }
    }//for(medValues)
    // Each match marks a different slot, so count reaches the target length only when every slot
    // is filled.
    if (count == match.length) {
      String name = "";
      for (int idx=0;idx<target.length;idx++) {
				if (idx>0) name+= "-";
				name += target[idx];
      }
      return name;
    }
    return null;
  }

  /**
   * Returns null when no regimen is fully matched, including for an empty list. For meds AZT+3TC
   * and Efavirenz, the entries from the last down to AZT-3TC-NFV fail, and ZDV-3TC-EFV is
   * returned.
   */
  public String getStandardizedName(List medValues) {
    for (int i=standardNames.length;i-->0;) {
      String n = standardize(medValues,standardNames[i]);
      if (n != null) return n;
    }
    return null;
  }


}
