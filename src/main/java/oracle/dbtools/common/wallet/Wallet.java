package oracle.dbtools.common.wallet;

import java.net.URI;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.common.ucp.DatabaseSpecifier;

/**
 * Named secrets. Names ignore case. The basic credentials for a URI, the Base64 form of
 * {@code user:password}, are the secret named by the URI. A database user's password is the secret
 * named {@code <database specifier>|<user>}.
 */
public class Wallet {

    private static final char USER_SEPARATOR = '|';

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
     * The password held for the user of the database, or null.
     */
    public char[] getPassword(String specifier, String user) {
        return getSecret(specifier + USER_SEPARATOR + user);
    }

    /**
     * Names of the secrets held.
     */
    public Set<String> names() {
        return secrets.keySet();
    }

    /**
     * Specifiers of the databases that passwords are held for.
     */
    public Set<String> serviceAliases() {
        Set<String> aliases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : secrets.keySet()) {
            int separator = name.lastIndexOf(USER_SEPARATOR);
            if (separator > 0) {
                aliases.add(name.substring(0, separator));
            }
        }
        return aliases;
    }

    /**
     * A builder that starts from this wallet's secrets.
     */
    public Builder modify() {
        Builder builder = new Builder();
        builder.secrets.putAll(secrets);
        return builder;
    }

    /**
     * Builds a wallet.
     */
    public static class Builder {

        private final TreeMap<String, char[]> secrets = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * Sets the named secret, in place of an earlier one.
         */
        public Builder set(String name, char[] secret) {
            secrets.put(name, secret.clone());
            return this;
        }

        /**
         * Sets the password of the user of the database, in place of an earlier one.
         */
        public Builder set(DatabaseSpecifier database, String user, char[] password) {
            return set(database.specifier() + USER_SEPARATOR + user, password);
        }

        public Wallet build() {
            return new Wallet(new TreeMap<>(secrets));
        }
    }
}
