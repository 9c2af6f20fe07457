package oracle.dbtools.plugin.api.conf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time written as a whole number with a unit: ms, s, m, h or d (milliseconds when
 * there is no unit), e.g. {@code 500ms}, {@code 5s}, {@code 2m}.
 */
public final class TimeDuration {

    private static final Pattern SYNTAX = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d)?");

    private final String text;
    private final long   millis;

    private TimeDuration(String text, long millis) {
        this.text = text;
        this.millis = millis;
    }

    /**
     * @throws IllegalArgumentException when the text is not a duration, e.g. {@code -1}
     */
    public static TimeDuration parse(String text) {
        Matcher matcher = SYNTAX.matcher(text == null ? "" : text.trim().toLowerCase());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a time duration: " + text);
        }
        long amount = Long.parseLong(matcher.group(1));
        String unit = matcher.group(2) == null ? "ms" : matcher.group(2);
        switch (unit) {
            case "s":
                return new TimeDuration(text, amount * 1000);
            case "m":
                return new TimeDuration(text, amount * 60_000);
            case "h":
                return new TimeDuration(text, amount * 3_600_000);
            case "d":
                return new TimeDuration(text, amount * 86_400_000);
            default:
                return new TimeDuration(text, amount);
        }
    }

    public long toMillis() {
        return millis;
    }

    @Override
    public String toString() {
        return text;
    }
}
