package reports;

import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/** Sets TRANSFER_ANY to "yes" if the treatment status, treatment group, TB group or
	last outcome contains "transfer" (case-insensitive); otherwise to "no".
*/
public class TransferConcept extends BaseConcept
{
	public void staticPass( Map m)
	{
		String[] keys = { Hiv.TREATMENT_STATUS, Hiv.TREATMENT_GROUP, TB.TB_GROUP, General.LAST_OUTCOME_VALUE};
		boolean transferred = false;
		for (int i = 0; i < keys.length; i++)
		{
			String v = (String) m.get( keys[i]);
			if ( v != null && v.toLowerCase().indexOf( "transfer") != -1)
			{
				transferred = true;
			}
		}
		m.put( General.TRANSFER_ANY, transferred ? General.YES : General.NO);
	}
}
