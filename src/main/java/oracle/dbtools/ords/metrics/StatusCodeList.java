package oracle.dbtools.ords.metrics;

import java.util.BitSet;

/**
 * The HTTP status codes to report, given as a comma separated list of codes and ranges of codes,
 * eg "200,500-599". A code or bound that is not a number throws NumberFormatException.
 */
public class StatusCodeList {
    private static final String DEFAULT_CODE_LIST = "100-599";

    private final BitSet codes = new BitSet();

    public StatusCodeList() {
        this(DEFAULT_CODE_LIST);
    }

    public StatusCodeList(final String list) {
        for (final String item : list.split(",")) {
            // "500-599" is an inclusive range, "200" a single code
            final String[] range = item.trim().split("-", 2);
            final int low = Integer.parseInt(range[0].trim());
            final int high = range.length > 1 ? Integer.parseInt(range[1].trim()) : low;
            codes.set(low, high + 1);
        }
    }

    public boolean contain(final int statusCode) {
        return codes.get(statusCode);
    }
}
