/*
 * Builds a short text from the number of the maker's rows that satisfy a constraint, with optional
 * text before and after.
 */
package reports;

/**
 * Makes text showing how many rows satisfy a constraint.
 */
public class ConstraintTextMaker implements TextMaker {
  
  private Constraint constraint;
  private String preTag;
  private String postTag;

  public ConstraintTextMaker( String preTag, String postTag, Constraint constraint ){
    this.constraint = constraint;
    this.postTag = postTag;
    this.preTag = preTag;
  }
  
  public String makeText( ReportMaker maker ){
    int num = Utils.countMatches( maker.getRows(), constraint );

    String s = "";
    if( preTag != null )
      s += preTag;
    s += num;
    if( postTag != null )
      s += postTag;
    return s;
  }


}
