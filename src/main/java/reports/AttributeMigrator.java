package reports;

import java.util.Map;

/**
 * Callback that receives each migrated value together with its row.
 */
public interface AttributeMigrator {
    /**
       Will be called for each active value being migrated into a
       transition migration.
     */
    public void addValue(Object value, Map row);
}
