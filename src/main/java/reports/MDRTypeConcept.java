/*
 * Turns drug-resistance observation rows into one resistance group per test ID. During the static
 * pass, staticPass collects each matching row into an MdrResult keyed by TEST_ID, using update to
 * store a result code per drug. concludeStaticPass then classifies each collected result with
 * resultToGroup and hands one row per test to the ReportMaker. The dynamic-pass methods do
 * nothing. The static displayValues flag decides whether each group string is prefixed with one
 * letter per drug.
 */
package reports;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

public class MDRTypeConcept implements Concept
{
  /**
   * Static, so setDisplayValues on any instance changes the output of every instance.
   */
  public static boolean displayValues = true;

  /**
   * Slot indexes into MdrResult.values, which has length 6, so these must stay within 0..5.
   */
  private static int ISONIAZID_LOW = 0;
  private static int ISONIAZID_HIGH = 1;
  private static int STREPTOMYCIN = 2;
  private static int ETHAMBUTOL = 3;
  private static int RIFAMPICIN = 4;
  private static int PYRAZINAMIDE = 5;

  /**
   * A name's position here is its slot in MdrResult.agarValues, which is sized from this array's
   * length.
   */
  public static final String[] agars = {"Ethio", "KM", "PAS", "CS", "CIP/CPX", "CM"};

  /**
   * Method codes stored in MdrResult.type, where -1 means no recognised method yet; typeToString
   * returns null for -1.
   */
  private static int TYPE_BACTEC = 1;
  private static int TYPE_PROPORCIONES = 2;
  private static int TYPE_GRIESS = 3;
  private static int TYPE_AGAR = 4;

  private String typeToString (int type)
  {
    if(type == TYPE_BACTEC)
    {
      return TB.BACTEC;
    }
    else if(type == TYPE_PROPORCIONES)
    {
      return TB.PROPORCIONES;
    }
    else if(type == TYPE_GRIESS)
    {
      return TB.GRIESS;
    }
    else if(type == TYPE_AGAR)
    {
      return TB.AGAR;
    }

    return null;
  }
  /**
   * Result codes stored in the drug arrays; 0, the int array default, means no result was recorded
   * for that drug.
   */
  private int RESISTANT = 5;
  private int SENSITIVE = 6;
  private int PENDING = 7;
  private int CONTAMINATED = 8;
  private int NON_VIABLE = 9;
  private int NON_DEVELOP = 10;

  private HashMap resultHash = new HashMap();

  /**
   * Codes outside 0 and 5..10 fall through to "-".
   */
  public String displayLetter (int v)
  {
    if(v == RESISTANT)
    {
      return "r";
    }

    if(v == SENSITIVE)
    {
      return "s";
    }

    if(v == 0)
    {
      return "?";
    }

    if(v == PENDING)
    {
      return "p";
    }

    if(v == CONTAMINATED)
    {
      return "c";
    }

    if(v == NON_VIABLE)
    {
      return "v";
    }

    if(v == NON_DEVELOP)
    {
      return "d";
    }

    return "-";
  }

  /**
   * True only for agar-method results that have at least one non-zero agar slot.
   */
  private static boolean hasAgarResult (MdrResult result)
  {
    if(result.type != TYPE_AGAR)
    {
      return false;
    }

    for(int i = 0; i < result.agarValues.length; i++)
    {
      if(result.agarValues[i] != 0)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * With displayValues on, values {5,0,5,6,5,6} give the prefix "r?rsrs", then ": " and the group;
   * agar letters are appended only for the agar method. The id argument is not used.
   */
  public String resultToGroup (MdrResult result, String id)
  {
    if(displayValues)
    {
      String display = "";

      for(int i = 0; i < result.values.length; i++)
      {
        display = display + displayLetter(result.values[i]);
      }

      if(result.type == TYPE_AGAR)
      {
        for(int i = 0; i < result.agarValues.length; i++)
        {
          display = display + displayLetter(result.agarValues[i]);
        }
      }
      return display + ": " + resultToGroup_aux(result);
    }
    else
    {
      return resultToGroup_aux(result);
    }
  }

  /**
   * An explicit sample status wins over everything; otherwise the per-drug codes are tallied and
   * checked in a fixed order, so an earlier branch shadows later ones.
   */
  public String resultToGroup_aux (MdrResult result)
  {
    if(result.sampleStatus != null && !"".equals(result.sampleStatus))
    {
      return result.sampleStatus;
    }
    int total = 0;
    int totalSensitive = 0;
    int totalResistant = 0;
    int totalPending = 0;
    int totalContaminated = 0;
    int totalNonviable = 0;
    int totalNondevelop = 0;

    boolean allSensitive_ignoreINH_HIGH = true;
    boolean allResistant_ignoreINH_HIGH = true;

    int i = result.values.length;

    // Walks the slots from last to first, skipping the high-dose isoniazid slot entirely, so it
    // never counts toward any total or flag.
    while(i-- > 0)
    {
      if(i == ISONIAZID_HIGH)
      {
        continue;
      }

      // total counts only slots with a recorded result, so the "all X" checks below compare
      // against recorded slots only.
      if(result.values[i] != 0)
      {
        total++;
      }

      // An empty slot clears both "all" flags, so pan-resistant or pan-sensitive needs a result in
      // every slot except high-dose isoniazid.
      if(result.values[i] == RESISTANT)
      {
        totalResistant++;
      }
      else if(i != ISONIAZID_HIGH)
      {
        allResistant_ignoreINH_HIGH = false;
      }

      if(result.values[i] == SENSITIVE)
      {
        totalSensitive++;
      }
      else if(i != ISONIAZID_HIGH)
      {
        allSensitive_ignoreINH_HIGH = false;
      }

      if(result.values[i] == PENDING)
      {
        totalPending++;
      }

      else if(result.values[i] == CONTAMINATED)
      {
        totalContaminated++;
      }

      else if(result.values[i] == NON_VIABLE)
      {
        totalNonviable++;
      }

      else if(result.values[i] == NON_DEVELOP)
      {
        totalNondevelop++;
      }
    }

    if(result.type == TYPE_AGAR)
    {
      // An agar test with no first-line result but some agar result is classed as other-resistant
      // rather than pending.
      if(total == 0 && hasAgarResult(result))
      {
        return TB.OTHER_RESISTANT;
      }
    }

    if(total == 0)
    {
      return TB.PENDING_SAMPLE;
    }

    else if(total > 0)
    {
      if(totalNonviable == total)
      {
        return TB.NON_VIABLE_SAMPLE;
      }

      else if(totalNondevelop == total)
      {
        return TB.NON_DEVELOP_SAMPLE;
      }

      else if(totalPending == total)
      {
        return TB.PENDING_SAMPLE;
      }

      else if(totalContaminated == total)
      {
        return TB.CONTAMINATED_SAMPLE;
      }

      else if(result.type == TYPE_GRIESS)
      {
        // Griess results are judged on low-dose isoniazid and rifampicin only; if none of these
        // four cases match, control falls through to OTHER_RESISTANT.
        if(result.values[ISONIAZID_LOW] == RESISTANT && result.values[RIFAMPICIN] == RESISTANT)
        {
          return TB.INH_AND_RIF_RESISTANT;
        }

        if(result.values[ISONIAZID_LOW] == SENSITIVE && result.values[RIFAMPICIN] == SENSITIVE)
        {
          return TB.INH_AND_RIF_SENSITIVE;
        }

        if(result.values[ISONIAZID_LOW] == RESISTANT && totalResistant == 1)
        {
          return TB.ISO_RESISTANT;
        }

        if(result.values[RIFAMPICIN] == RESISTANT && totalResistant == 1)
        {
          return TB.RIF_RESISTANT;
        }
      }

      else if(allResistant_ignoreINH_HIGH)
      {
        // Pan-resistant and pan-sensitive are checked before MDR, so {5,0,5,5,5,5} gives
        // PAN_RESISTANT, not MDR_RESISTANT.
        return TB.PAN_RESISTANT;
      }

      else if(allSensitive_ignoreINH_HIGH)
      {
        return TB.PAN_SENSITIVE;
      }

      else if(result.values[ISONIAZID_LOW] == RESISTANT &&
          result.values[RIFAMPICIN] == RESISTANT)
      {
        // Example: {5,0,5,6,5,6} is neither all-resistant nor all-sensitive, but low-dose
        // isoniazid and rifampicin are both resistant, giving MDR_RESISTANT.
        return TB.MDR_RESISTANT;
      }
    }

    return TB.OTHER_RESISTANT;
  }

  /**
   * Matches the drug name and result text case-insensitively and writes one code into the matching
   * slot.
   */
  private void update (int[] values, int[] agarValues, String drugName, String result)
  {
    if(drugName == null || result == null)
    {
      return;
    }

    int drugNum = -1;
    int agarNum = -1;

    if(TB.ISONIAZID_LOW.equalsIgnoreCase(drugName))
    {
      drugNum = ISONIAZID_LOW;
    }
    else if(TB.ISONIAZID_HIGH.equalsIgnoreCase(drugName))
    {
      drugNum = ISONIAZID_HIGH;
    }
    else if(TB.RIFAMPICIN.equalsIgnoreCase(drugName))
    {
      drugNum = RIFAMPICIN;
    }
    else if(TB.ETHAMBUTOL.equalsIgnoreCase(drugName))
    {
      drugNum = ETHAMBUTOL;
    }
    else if(TB.PYRAZINAMIDE.equalsIgnoreCase(drugName))
    {
      drugNum = PYRAZINAMIDE;
    }
    else if(TB.STREPTOMYCIN.equalsIgnoreCase(drugName))
    {
      drugNum = STREPTOMYCIN;
    }

    // The agar list is searched only when the name is not a first-line drug.
    if(drugNum == -1)
    {
      for(int i = agars.length; i-- > 0;)
      {
        if(agars[i].equalsIgnoreCase(drugName))
        {
          agarNum = i;
          break;
        }
      }
    }

    if(drugNum == -1 && agarNum == -1)
    {
      return;
    }

    int resultNum = -1;

    if(TB.RESISTANT.equalsIgnoreCase(result))
    {
      resultNum = RESISTANT;
    }
    else if(TB.SENSITIVE.equalsIgnoreCase(result))
    {
      resultNum = SENSITIVE;
    }

    else if(TB.PENDING.equalsIgnoreCase(result))
    {
      resultNum = PENDING;
    }

    else if(TB.CONTAMINATED.equalsIgnoreCase(result))
    {
      resultNum = CONTAMINATED;
    }

    else if(TB.NON_VIABLE.equalsIgnoreCase(result))
    {
      resultNum = NON_VIABLE;
    }

    else if(TB.NON_DEVELOP.equalsIgnoreCase(result))
    {
      resultNum = NON_DEVELOP;
    }

    // An unrecognised result string leaves the slot unchanged, and a later row for the same drug
    // overwrites an earlier code.
    if(resultNum != -1)
    {
      if(drugNum != -1)
      {
        values[drugNum] = resultNum;
      }
      else if(agarNum != -1)
      {
        agarValues[agarNum] = resultNum;
      }
    }
  }

  public void initStaticPass (ReportMaker maker)
  {

  }

  public void staticPass (Map fields)
  {
    // Only rows whose observation type equals DRUG_RESISTANCE are used; all rows with the same
    // TEST_ID accumulate into one MdrResult.
    if(General.DRUG_RESISTANCE.equals((String) fields.get(Hiv.OBS_TYPE)))
    {
      String id = (String) fields.get(General.TEST_ID);
      String drug = (String) fields.get(General.DRUG_NAME);
      String resultString = (String) fields.get(Hiv.RESULT);
      MdrResult result = (MdrResult) resultHash.get(id);

      if(result == null)
      {
        result = new MdrResult();
        resultHash.put(id, result);
      }

      String sampleStatus = (String) fields.get("sample_status");

      if(sampleStatus != null)
      {
        // Substring checks run in this order, so a status containing both "viable" and "pending"
        // becomes NON_VIABLE_SAMPLE; other text leaves any earlier status as it was.
        if(sampleStatus.indexOf("viable") != -1)
        {
          result.sampleStatus = TB.NON_VIABLE_SAMPLE;
        }
        else if(sampleStatus.indexOf("develop") != -1)
        {
          result.sampleStatus = TB.NON_DEVELOP_SAMPLE;
        }
        else if(sampleStatus.indexOf("contaminated") != -1)
        {
          result.sampleStatus = TB.CONTAMINATED_SAMPLE;
        }
        else if(sampleStatus.indexOf("pending") != -1)
        {
          result.sampleStatus = TB.PENDING_SAMPLE;
        }
      }

      // The method is fixed by the first row that carries a recognised method; rows with missing
      // or unknown text leave it unset for later rows.
      if(result.type == -1)
      {
        String type = (String) fields.get(TB.MDR_METHOD);

        if(type != null)
        {
          if(type.equals(TB.PROPORCIONES))
          {
            result.type = TYPE_PROPORCIONES;
          }
          else if(type.equals(TB.GRIESS))
          {
            result.type = TYPE_GRIESS;
          }
          else if(type.equals(TB.BACTEC))
          {
            result.type = TYPE_BACTEC;
          }
          else if(type.equals(TB.AGAR))
          {
            result.type = TYPE_AGAR;
          }
        }
      }

      update(result.values, result.agarValues, drug, resultString);
    }
  }

  public void concludeStaticPass (ReportMaker maker)
  {
    // HashMap key order is unspecified, so the groups reach the maker in no particular order.
    Set keys = resultHash.keySet();
    Iterator i = keys.iterator();
    MdrResult result = null;
    String id = null;
    String group = null;
    Map fields = null;
    int countOdd = 0;

    while(i.hasNext())
    {
      id = (String) i.next();
      result = (MdrResult) resultHash.get(id);
      group = resultToGroup(result, id);
      fields = new HashMap();
      fields.put(General.ID, id);
      fields.put(TB.RESISTANCE_GROUP, group);
      fields.put(TB.MDR_TEST_TYPE, typeToString(result.type));

      // With displayValues on, an "sr" prefix means low-dose isoniazid sensitive and high-dose
      // resistant; such tests are counted and printed to standard output.
      if(group.startsWith("sr"))
      {
        countOdd++;
        System.out.println("odd" + countOdd + ": " + id + " " + group + " " + typeToString(result.type));
      }
      maker.addTBGroup(fields);
    }
  }

  public void initDynamicPass (ReportMaker maker)
  {

  }

  public void dynamicPass (Map fields)
  {

  }

  public void concludeDynamicPass (ReportMaker maker)
  {

  }

  /**
   * Writes the shared static flag, not per-instance state.
   */
  public void setDisplayValues (boolean value)
  {
    displayValues = value;
  }
}
