package reports;

import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;
import reports.keys.TB;

/** Sets DEATH_ANY to "yes" if the person is marked as having died, or if the treatment
	status, treatment group, TB group or last outcome contains "died" (case-insensitive);
	otherwise to "no".
*/
public class DeathConcept extends BaseConcept
{
	public void staticPass( Map m)
	{
		String ts = (String) m.get( Hiv.TREATMENT_STATUS);
		String arvgroup = (String) m.get( Hiv.TREATMENT_GROUP);
		String tbgroup = (String) m.get( TB.TB_GROUP);
		String lastoutcome = (String) m.get( General.LAST_OUTCOME_VALUE);

		// Comparing from the constant side means a missing HAS_DIED value cannot throw.
		boolean hasdied = General.YES.equals( m.get( General.HAS_DIED));

		// This is a substring match, so any value containing "died" in any letter case counts. A
		// null field is skipped.
		boolean tsdied = (ts != null && ts.toLowerCase().indexOf( "died") != -1);
		boolean arvdied = (arvgroup != null && arvgroup.toLowerCase().indexOf( "died") != -1);
		boolean tbdied = (tbgroup != null && tbgroup.toLowerCase().indexOf( "died") != -1);
		boolean outdied = (lastoutcome != null
			&& lastoutcome.toLowerCase().indexOf( "died") != -1);

		// Every row gets DEATH_ANY, either yes or no, so later passes never find it missing.
		if ( hasdied || tsdied || arvdied || tbdied || outdied)
		{
			m.put( General.DEATH_ANY, General.YES);
		}
		else
		{
			m.put( General.DEATH_ANY, General.NO);
		}
	}
}
