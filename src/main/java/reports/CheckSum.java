package reports;

/** Patient IDs with a check character, so that a mistyped ID can be told from a real one.
    addChecksum appends a check letter to the zero-padded number; addCheckdigit appends
    a check digit. */
public class CheckSum {
	public static int ENGLISH = 1;
	public static int FRENCH = 2;
	/** language of the printed forms (EndPage) */
	public static int LANGUAGE = ENGLISH;

	private static String LETTERS = "abcdefghijkmnpqrstuvwxyz";  // 23 letters used, no l or o

	// sum of the digits weighted by their position, from 1 up
	private static int weightedSum(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			sum += (i + 1) * (digits.charAt(i) - '0');
		}
		return sum;
	}

	public static String addChecksum(int n, int digits) {
		String s = Utils.pad(n, digits);
		return s + LETTERS.charAt(weightedSum(s) % 23);
	}

	/** the number zero-padded to the digits, then one Luhn check digit */
	public static String addCheckdigit(int n, int digits) {
		String s = Utils.pad(n, digits);
		int sum = 0;
		for (int i = s.length(); i-- > 0;) {
			int d = s.charAt(i) - '0';
			if ((s.length() - i) % 2 == 1) {
				d *= 2;
				if (d > 9) d -= 9;
			}
			sum += d;
		}
		return s + (10 - sum % 10) % 10;
	}

	/** Is the ID the given number of digits followed by their right check letter? */
	public static Boolean check(String id, int digits) {
		if (id == null || id.length() != digits + 1) return Boolean.FALSE;
		String s = id.substring(0, digits);
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) return Boolean.FALSE;
		}
		char c = Character.toLowerCase(id.charAt(digits));
		return Boolean.valueOf(LETTERS.charAt(weightedSum(s) % 23) == c);
	}

	public static Boolean check(String id) {
		if (id == null || id.length() < 2) return Boolean.FALSE;
		return check(id, id.length() - 1);
	}
}
