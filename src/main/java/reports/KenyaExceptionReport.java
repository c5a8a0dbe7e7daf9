/*
 * Configures an exception report that flags patients with no birthday, no valid sex, or no site.
 * The no-valid-sex check is built by negating value checks for MALE and FEMALE. The constructor
 * sets the listed columns and turns off separation by status. addToPdf replaces the maker's
 * exception generators with three constraint-based ones, each paired with an EmrExceptionType, and
 * then calls ExceptionReport.addToPdf.
 */
package reports;

import com.lowagie.text.pdf.PdfWriter;

import java.util.List;

import reports.exceptions.ConstraintExceptionGenerator;
import reports.exceptions.EmrExceptionType;
import reports.keys.General;
import reports.keys.Hiv;

class KenyaExceptionReport extends ExceptionReport {
  private String[][] mycolumns = { 
     { General.SITE, "1" },
     { General.ID, "1" },
     { General.USER_ID, "1" },
     { General.BIRTHDAY, "Birthday", ".6" },
     { General.SEX, "Sex", ".6" },
     { Hiv.FIRST_ARV_DATE, "1" },
  };

  KenyaExceptionReport () {
    columns = Utils.makeColumns(mycolumns);

    // do not sep by status
    sepByStatus = false;
  }

  public void addToPdf (ReportMaker maker, PdfWriter writer) {
    List gens = maker.getExceptionGenerators(); 
    // The list is cleared first, so after this method adds its generators it holds exactly the
    // three below.
    gens.clear();

    // Make sure has DOB
    Constraint noDOB = new HasValueConstraint(General.BIRTHDAY, "", false);
    EmrExceptionType missingDOB = new EmrExceptionType(
       "missing_dob", 
       "no dob in EMR",
       "No date of birth for patient in EMR"); 
    gens.add(new ConstraintExceptionGenerator(noDOB, missingDOB));

    // Make sure has good SEX
    Constraint noSEX = new MultiConstraint(
        new NegConstraint(
            new ValueConstraint(General.SEX, General.MALE, ""), ""),
        new NegConstraint(
            new ValueConstraint(General.SEX, General.FEMALE, ""), ""),
        "no valid sex"
    );
    EmrExceptionType missingSEX = new EmrExceptionType("missing_sex", "no sex in EMR",
         "No valid sex given for patient in EMR");
    gens.add(new ConstraintExceptionGenerator(noSEX, missingSEX));

    // Make sure has  SITE
    Constraint noSITE = new HasValueConstraint(General.SITE, "", false); 
    EmrExceptionType missingSITE = new EmrExceptionType(
       "missing_site", 
       "no site in EMR",
       "No site given for patient in EMR"); 
    gens.add(new ConstraintExceptionGenerator(noSITE, missingSITE));

    super.addToPdf(maker, writer);
  }
}
