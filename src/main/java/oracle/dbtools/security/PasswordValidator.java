/*
 * Holds a password policy's minimum length and least counts of upper case letters, lower case
 * letters, digits and specials, set through its Builder; every value not set is 0. The class only
 * reports these values to its callers.
 */
package oracle.dbtools.security;

/**
 * A password policy: the length and the least count of each kind of character.
 */
public final class PasswordValidator {

    private final int minLength;
    private final int minUpperCase;
    private final int minLowerCase;
    private final int minDigits;
    private final int minSpecials;

    /**
     * Copies the builder's values, so changing the builder after build() leaves this policy as it
     * was.
     */
    private PasswordValidator(Builder builder) {
        this.minLength = builder.minLength;
        this.minUpperCase = builder.minUpperCase;
        this.minLowerCase = builder.minLowerCase;
        this.minDigits = builder.minDigits;
        this.minSpecials = builder.minSpecials;
    }

    public int getMinimumLength() {
        return minLength;
    }

    public int getMinimumUpperCaseCount() {
        return minUpperCase;
    }

    public int getMinimumLowerCaseCount() {
        return minLowerCase;
    }

    public int getMinimumDigitCount() {
        return minDigits;
    }

    public int getMinimumSpecialCount() {
        return minSpecials;
    }

    /**
     * Builds a {@link PasswordValidator}.
     */
    public static final class Builder {

        /**
         * Fields start at 0, so a build with no calls gives a policy with no minimums.
         */
        private int minLength;
        private int minUpperCase;
        private int minLowerCase;
        private int minDigits;
        private int minSpecials;

        /**
         * Negative values are stored as given; nothing here checks them.
         */
        public Builder minLength(int minLength) {
            this.minLength = minLength;
            return this;
        }

        /**
         * The policy's maximum length, which no caller reads back.
         */
        public Builder maxLength(int maxLength) {
            // The argument is not stored; the builder is returned unchanged so calls can still be
            // chained.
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

        public PasswordValidator build() {
            return new PasswordValidator(this);
        }
    }
}
