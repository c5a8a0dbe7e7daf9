package reports;

/**
 * The key is passed along with the value, so one value can translate differently under different
 * keys.
 */
public interface SimpleTranslator {

    /** Translates text, if possible */
    public String translate(String key, String value);

}
