package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;

/**
 * A pool of connections to a data source, as the tenant it serves sees it.
 */
public final class JDBCPool {

    private final DataSourceIdentifier id;
    private final TenantIdentifier     tenant;

    private JDBCPool(DataSourceIdentifier id, TenantIdentifier tenant) {
        this.id = id;
        this.tenant = tenant;
    }

    public static Builder builder(DataSourceIdentifier id) {
        return new Builder(id);
    }

    /**
     * A builder that starts from this pool.
     */
    public Builder modify() {
        return new Builder(id).tenant(tenant);
    }

    public Optional<TenantIdentifier> tenant() {
        return Optional.ofNullable(tenant);
    }

    /**
     * Builds a pool.
     */
    public static class Builder {

        private final DataSourceIdentifier id;
        private TenantIdentifier           tenant;

        private Builder(DataSourceIdentifier id) {
            this.id = id;
        }

        public Builder tenant(TenantIdentifier tenant) {
            this.tenant = tenant;
            return this;
        }

        public JDBCPool build() {
            return new JDBCPool(id, tenant);
        }
    }
}
