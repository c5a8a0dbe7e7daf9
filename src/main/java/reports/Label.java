/*
 * Holds one term with its Spanish and English texts, and returns the text for the chosen language
 * only when asked for that term.
 */
package reports;

public class Label
{
    private String base;
    private String spanish;
    private String english;

    public Label(String base, String spanish, String english)
    {
        this.base = base;
        this.spanish = spanish;
        this.english = english;
    }

    /**
     * Returns null when base differs, ignoring case.
     */
    public String get(String base, boolean useSpanish)
    {
        return (this.base.equalsIgnoreCase(base))
               ? (useSpanish) ? spanish : english : null;
    }

    public String getBase()
    {
        return base;
    }

    public String toString()
    {
        return "[" + base + ",SPANISH=" + spanish + ",ENGLISH=" + english + "]";
    }
}
