/*
 * Makes random passwords: generate writes each kind's minimum of characters in turn, fills the
 * other places from all kinds together, shuffles, and starts over while an excluded word appears.
 * build() hands over the builder itself, so each generate call reads the builder's fields as they
 * are then.
 */
package oracle.dbtools.security;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Locale;

/**
 * Makes random passwords of a length, with at least so many upper case letters, lower case
 * letters, digits and specials, the rest drawn from all of them.
 */
public final class PasswordGenerator {

    private static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS = "0123456789";

    private final SecureRandom random = new SecureRandom();
    private final Builder policy;

    private PasswordGenerator(Builder policy) {
        this.policy = policy;
    }

    /**
     * A new password that holds none of the words, in any case.
     */
    public char[] generate(Collection<String> excludedWords) {
        while (true) {
            // The minimums must not add up to more than length, or fill writes past the array; a
            // positive minSpecials also needs nonempty specials.
            char[] password = new char[policy.length];
            int next = fill(password, 0, UPPER_CASE, policy.minUpperCase);
            next = fill(password, next, LOWER_CASE, policy.minLowerCase);
            next = fill(password, next, DIGITS, policy.minDigits);
            next = fill(password, next, policy.specials, policy.minSpecials);
            // Example: length 12 with minimums 2, 2, 2 and 1 leaves next at 7, so 5 places are
            // drawn from the union.
            fill(password, next, UPPER_CASE + LOWER_CASE + DIGITS + policy.specials, password.length - next);
            // Fisher-Yates shuffle, so the required characters do not stay at the front grouped by
            // kind.
            for (int i = password.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                char swap = password[i];
                password[i] = password[j];
                password[j] = swap;
            }
            // Both sides are lowered with Locale.ROOT, so words match in any case.
            if (!holdsAny(String.valueOf(password).toLowerCase(Locale.ROOT), excludedWords)) {
                return password;
            }
        }
    }

    /**
     * Returns the next free place, from + count; a count of zero writes nothing.
     */
    private int fill(char[] password, int from, String characters, int count) {
        for (int i = from; i < from + count; i++) {
            password[i] = characters.charAt(random.nextInt(characters.length()));
        }
        return from + count;
    }

    private static boolean holdsAny(String password, Collection<String> words) {
        for (String word : words) {
            // Empty words are skipped: every string contains the empty string, so generate would
            // never return.
            if (word != null && !word.isEmpty() && password.contains(word.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a {@link PasswordGenerator}.
     */
    public static final class Builder {

        private int length;
        private int minUpperCase;
        private int minLowerCase;
        private int minDigits;
        private int minSpecials;
        /**
         * Empty by default, so the union is letters and digits only unless specials are set.
         */
        private String specials = "";

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder minUpperCase(int minUpperCase) {
            this.minUpperCase = minUpperCase;
            return this;
        }

        public Builder minLowerCase(int minLowerCase) {
            this.minLowerCase = minLowerCase;
            return this;
        }

        public Builder minDigits(int minDigits) {
            this.minDigits = minDigits;
            return this;
        }

        public Builder minSpecials(int minSpecials) {
            this.minSpecials = minSpecials;
            return this;
        }

        public Builder specials(String specials) {
            this.specials = specials;
            return this;
        }

        public PasswordGenerator build() {
            return new PasswordGenerator(this);
        }
    }
}
