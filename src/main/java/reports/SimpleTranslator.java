package reports;

public interface SimpleTranslator {

    /** Translates text, if possible */
    public String translate(String text, String level);

}
