/*
 * Holds small shared helpers: a trace print to standard output and score formatting for display.
 */
package sk.minotra.jewelexplosion;

public class Common {

	public static void trace(String text) {
		System.out.println(text);
	}

	/**
	 * Groups the digits by thousands with a comma, e.g. 12345 gives "12,345".
	 */
	public static String scoreToPrint(int score) {
		String digits = Integer.toString(score);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			// A comma goes before digit i when a multiple of three digits remain, so 1234567 gets
			// commas before index 1 and index 4.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				sb.append(',');
			}
			sb.append(digits.charAt(i));
		}
		return sb.toString();
	}
}
