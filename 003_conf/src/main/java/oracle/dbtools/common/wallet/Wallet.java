package oracle.dbtools.common.wallet;

import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Named secrets. Names ignore case. The basic credentials for a URI, the Base64 form of
 * {@code user:password}, are the secret named by the URI.
 */
public class Wallet {

    private final Map<String, char[]> secrets;

    private Wallet(Map<String, char[]> secrets) {
        this.secrets = secrets;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The Base64 form of {@code user:password} held for the URI, or null.
     */
    public char[] getBasicCredentials(URI uri) {
        return getSecret(uri.toString());
    }

    /**
     * The named secret, or null.
     */
    public char[] getSecret(String name) {
        return secrets.get(name);
    }

    /**
     * Names of the secrets held.
     */
    public Set<String> names() {
        return secrets.keySet();
    }

    /**
     * Builds a wallet.
     */
    public static class Builder {

        private final Map<String, char[]> secrets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Sets the named secret, in place of an earlier one.
         */
        public Builder set(String name, char[] secret) {
            secrets.put(name, secret.clone());
            return this;
        }

        public Wallet build() {
            return new Wallet(new TreeMap<>(secrets));
        }
    }
}
