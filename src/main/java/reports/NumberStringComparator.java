package reports;

import java.util.Comparator;

/** Compares strings with their runs of digits taken as numbers, so "left2" comes
    before "left10". Answers -1, 0 or 1. */
public class NumberStringComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String s1 = o1 == null ? "" : o1.toString();
		String s2 = o2 == null ? "" : o2.toString();
		int i = 0, j = 0;
		while (i < s1.length() && j < s2.length()) {
			int ei = runEnd(s1, i), ej = runEnd(s2, j);
			String r1 = s1.substring(i, ei), r2 = s2.substring(j, ej);
			int c;
			if (Character.isDigit(r1.charAt(0)) && Character.isDigit(r2.charAt(0))) {
				r1 = stripZeros(r1);
				r2 = stripZeros(r2);
				c = r1.length() != r2.length() ? r1.length() - r2.length() : r1.compareTo(r2);
			} else {
				c = r1.compareTo(r2);
			}
			if (c != 0) return c < 0 ? -1 : 1;
			i = ei;
			j = ej;
		}
		int rest = (s1.length() - i) - (s2.length() - j);
		return rest < 0 ? -1 : (rest > 0 ? 1 : 0);
	}

	// end of the run of digits, or of other characters, that starts at pos
	private static int runEnd(String s, int pos) {
		boolean digit = Character.isDigit(s.charAt(pos));
		int end = pos + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digit) end++;
		return end;
	}

	private static String stripZeros(String digits) {
		int k = 0;
		while (k < digits.length() - 1 && digits.charAt(k) == '0') k++;
		return digits.substring(k);
	}
}
