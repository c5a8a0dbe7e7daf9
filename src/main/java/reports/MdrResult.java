/*
 * Collects one test's drug codes, agar codes, sample status and method code.
 */
package reports;

class MdrResult
{

  public int[] values;
  public int[] agarValues;
  public String sampleStatus;
  public int type = -1;

  public MdrResult ()
  {
    values = new int[6];
    agarValues = new int[MDRTypeConcept.agars.length];
  }

}
