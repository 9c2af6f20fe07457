package oracle.schema.analysis.queryanalysis;

public class MiscUtil {

	/**
	 * The index of what in text, from fromIndex on, outside double-quoted names; -1 when absent.
	 * For "\"A.B\".C" and "." it gives 5.
	 */
	public static int indexOf(int fromIndex, String text, String what) {
		boolean quoted = false;
		for (int i = fromIndex; i < text.length(); i++) {
			if (text.charAt(i) == '"')
				quoted = !quoted;
			else if (!quoted && text.startsWith(what, i))
				return i;
		}
		return -1;
	}
}
