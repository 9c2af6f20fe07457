package oracle.dbtools.common.ucp;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Names the database of a pool, as the key of its users' passwords in a wallet.
 */
public final class DatabaseSpecifier {

    private final String specifier;

    private DatabaseSpecifier(String specifier) {
        this.specifier = specifier;
    }

    /**
     * The pool's TNS alias, or else its service name, or else its SID; null when it has none.
     */
    public static DatabaseSpecifier from(Configuration conf) {
        String name = conf.get("db.tnsAliasName", conf.get("db.servicename", conf.get("db.sid")));
        return name == null ? null : from(name);
    }

    public static DatabaseSpecifier from(String specifier) {
        return new DatabaseSpecifier(specifier);
    }

    public String specifier() {
        return specifier;
    }
}
