/*
 * During the static pass, computes the absolute and percent change between two dated numeric
 * readings in a patient map and writes them under the configured keys.
 */
package reports;

import java.util.Map;

/**
 * add a 'delta' key/value entry to the patient
 * record if that patient had readings at two
 * different dates.
 */
public class DatedDeltaConcept extends DiscreteConcept {
	private int start;
	private int end;
	private String firstDate;
	private String firstValue;
	private String secDate;
	private String secValue;
	private String changeKey;
	private String pChangeKey;

	public DatedDeltaConcept(	String changeKey,
								String pChangeKey,
								String firstDate,
								String firstValue,
								String secDate,
								String secValue) {
		super(changeKey);
		this.changeKey = changeKey;
		this.pChangeKey = pChangeKey;
		this.firstDate = firstDate;
		this.firstValue = firstValue;
		this.secDate = secDate;
		this.secValue = secValue;
	}
	/**
	 * Returns without writing when either date is absent, when the two date strings are equal or
	 * when either value fails to parse. For a first value of 200 and a second of 350, it stores
	 * 150 and 75.
	 */
	public void staticPass(Map data) {
		String sfd = (String) data.get(firstDate);
		if (sfd == null) {
			return;
		}
		String ssd = (String) data.get(secDate);
		if (ssd == null) {
			return;
		}
		if (ssd.equals(sfd)) {
			return; // readings on the same day; ignore.
		}
		Double sfv = Utils.stringToDouble((String) data.get(firstValue));
		if (sfv == null) {
			return;
		}
		Double ssv = Utils.stringToDouble((String) data.get(secValue));
		if (ssv == null) {
			return;
		}
		double change = ssv - sfv.doubleValue();
		// Percent change stays 0 when the first value is zero or negative, which avoids division
		// by zero. Zero results are never written, so an unchanged reading leaves both keys
		// absent.
		double pChange = 0;
		if (sfv.doubleValue() > 0) {
			pChange = 100 * (change/sfv.doubleValue());
		}
		if (change != 0) {
			data.put(changeKey, Utils.doubleToString(change, 3));
		}
		if (pChange != 0) {
			data.put(pChangeKey, Utils.doubleToString(pChange, 3));
		}
	}
}
