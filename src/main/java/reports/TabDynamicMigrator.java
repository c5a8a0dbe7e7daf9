/*
 * Keeps one cell value per row and, once the row has been read, emits it as a dynamic observation.
 * The observation takes its id from another migrator, its date from a TabDateMigrator and its type
 * from this migrator's key.
 */
package reports;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import reports.keys.General;
import reports.keys.Hiv;

/**
 * Adds a dynamic type observation to the dynamics,
 * not the rows.
 */
public class TabDynamicMigrator extends TabMigrator{

	private TabMigrator idMigrator;
	private TabDateMigrator dateMigrator;
	
	private String value = null;


	public TabDynamicMigrator(String key, String label){
		super(key, label);
	}
	public void setIDMigrator(TabMigrator m){
		idMigrator = m;
	}
	public void setDateMigrator(TabDateMigrator m){
		dateMigrator = m;
	}
	public void addDynamicIf(ReportMaker maker){
		if (dateMigrator == null || idMigrator == null){
			return;
		}
		Date d = (Date)dateMigrator.getValue();
		Object id = idMigrator.getValue();
		// Nothing is emitted unless there is a non-blank value, a parsed date and an id. The value
		// is then cleared so it cannot carry over to the next row.
		if (Utils.hasValue(value) && d != null && id != null){
			Map m = new HashMap();
			m.put(General.ID, id);
			m.put(Hiv.OBS_DATE, Utils.toString(d));
			m.put(Hiv.OBS_TYPE, key);
			m.put(Hiv.RESULT, value);
			maker.addDynamic(m);
		}
		value = null;
	}

	public void addValue(Object input, Map row){
		if (input != null){
			value = input.toString().trim();
		}
	}
}
