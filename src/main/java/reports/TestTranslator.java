/*
 * Prefixes the phrase with a fixed marker for two specific keys and returns every other phrase
 * unchanged.
 */
package reports;

import reports.keys.General;
import reports.keys.Hiv;

class TestTranslator implements SimpleTranslator{
    public String translate(String key, String phrase){
	if (key.equals(Hiv.ACCOMPANGATEUR_VISIT))
	    return "xxx" + phrase;
	else if (key.equals(General.HIV_POSITIVE_P))
	    return "yyy" + phrase;
	else return phrase;
    }
}
