/*
 * Builds a report of patients whose last rapid test value is one of a fixed list of negative or
 * pending answers, or who have no rapid test at all. Patients with a CD4 count, an ARV value or a
 * first ARV date are left out. The constructor fixes the columns, and setConstraints registers the
 * row filters on the ReportMaker. createGroupings then splits the rows per output site by intake,
 * and makeSiteOverview tallies the same split. The two static intake constraints are shared by the
 * overview and the groupings.
 */
package reports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import reports.keys.General;
import reports.keys.Hiv;

public class HaitiHivNegReport extends SubsetReport {
  /**
   * Each entry is a literal value accepted for the last rapid test. The same array feeds both the
   * filter in setConstraints and the subtitle text, so editing it changes both.
   */
  private String[] negatives = {"negative","negatif","non reactive","null",
				"NON REACTIF","non reactive","determine pos et capillus pos",
				"NR","non - reactif","R/V dans 6 mois","NON REACTIF",
				"non reactif","en cours","?","a faire a la prochaine visite","A FAIRE","EN COURS","N","PAS FAIT","EN COURS","NON REACTIF","null"};


  /**
   * Static and shared by makeSiteOverview and createGroupings; hasNoIntake is hasIntake wrapped in
   * a NegConstraint labelled no intake.
   */
  private static Constraint hasIntake = new ValueConstraint(General.HAS_INTAKE,General.YES,"intake");
  private static Constraint hasNoIntake = new NegConstraint(hasIntake,"no intake");
  private String[] mycolumns = {General.ID,
				General.USER_ID,
				General.LAST_NAME,
				General.FIRST_NAME,
				General.SEX,
				General.AGE,
				Hiv.TREATMENT_STATUS,
				Hiv.LAST_RAPIDTEST_DATE,
				Hiv.LAST_RAPIDTEST_VALUE};

  public HaitiHivNegReport() {
    super("Hiv- Report","Possible TB patients at ");
    columns = Utils.makeColumns(mycolumns,true);
    minimalOverview = true;
  }

  protected void addSubtitle() {
    String sub = "Including patients with rapid test value of: " + Utils.toList(negatives);
    addCentered(sub,font12);
    addCentered("Excluding patients with a CD4 count or ARVs",font12);
  }

  /**
   * Columns are the no-intake constraint then the intake one, so each site's row is split the same
   * way createGroupings splits the groups, with row and column totals and no column percentages.
   */
  protected Tabulation makeSiteOverview(ReportMaker maker, List rows) {
    List cols = new ArrayList();
    cols.add(hasNoIntake);
    cols.add(hasIntake);
    GridTabulation tab = GridTabulation.makeSiteOverview(rows,cols);
    tab.setTallyRows(true);
    tab.setTallyCols(true);
    tab.setColPercent(false);
    return tab;
  }

  /**
   * Registers four static constraints on the maker. Three are HasValueConstraint checks built with
   * shouldHaveValue false, each satisfied only when its field is absent, blank or the text null.
   * The fourth is an OR of a listed negative value and no rapid test value at all.
   */
  protected void setConstraints(ReportMaker maker) {
    Constraint negs = new ValueConstraint(Hiv.LAST_RAPIDTEST_VALUE,
					  Utils.toList(negatives),"");
    Constraint hasRapid = new HasValueConstraint(Hiv.LAST_RAPIDTEST_VALUE,"",true);
    Constraint noRapid = new NegConstraint(hasRapid,"");
    Constraint negsOrNone = new MultiConstraint(negs,noRapid,
						"negative or none",
						MultiConstraint.OR);

    Constraint cd4 = new HasValueConstraint(Hiv.LAST_CD4COUNT_VALUE,"",false);
    Constraint arvs = new HasValueConstraint(Hiv.LAST_ARV_VALUE,"",false);
    Constraint arvstart = new HasValueConstraint(Hiv.FIRST_ARV_DATE,"",false);
    maker.addStaticConstraint(cd4);
    maker.addStaticConstraint(arvs);
    maker.addStaticConstraint(arvstart);
    maker.addStaticConstraint(negsOrNone);
  }


  /**
   * Clears earlier groupings, then adds every site's with-intake group before any site's
   * without-intake group. For sites A and B the order is A with intake, B with intake, A without
   * intake, B without intake.
   */
  protected void createGroupings(ReportMaker maker) {
    groupings.clear();
    List siteNames = maker.getOutputSiteNames();
    for (Iterator i = siteNames.iterator();i.hasNext();) {
      String siteName = (String)i.next();
      groupings.add(new MultiConstraint(new ValueConstraint(General.SITE,siteName,siteName),
					hasIntake,siteName + " with intake"));
    }

    for (Iterator j = siteNames.iterator();j.hasNext();) {
      String siteName = (String)j.next();
      groupings.add(new MultiConstraint(new ValueConstraint(General.SITE,siteName,siteName),
					hasNoIntake,siteName + " without intake"));
    }

  }


  public String getName() {
    return "HivNeg Report";
  }

  public String getFilename() {
    return "hivneg";
  }


}
