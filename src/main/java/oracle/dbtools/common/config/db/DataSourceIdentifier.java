/*
 * Carries a pool name, which the builder requires, plus an optional pool type, container, schema
 * type and schema, set through builder calls in any order. Only toString reads the fields: it
 * renders the pool name alone, or the pool name followed by the known parts in brackets.
 */
package oracle.dbtools.common.config.db;

import java.util.StringJoiner;

import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;

/**
 * Identifies a data source: the name of its pool, and where known the kind of pool, the database
 * container, and the kind and name of the schema.
 */
public final class DataSourceIdentifier {

    private final String     poolName;
    private final PoolType   poolType;
    private final String     container;
    private final SchemaType schemaType;
    private final String     schema;

    private DataSourceIdentifier(Builder b) {
        this.poolName = b.poolName;
        this.poolType = b.poolType;
        this.container = b.container;
        this.schemaType = b.schemaType;
        this.schema = b.schema;
    }

    public static Builder builder(String poolName) {
        return new Builder(poolName);
    }

    /**
     * The pool name, followed by the other parts that are known.
     */
    @Override
    public String toString() {
        // The prefix and suffix wrap the parts only when at least one part is added; with none,
        // setEmptyValue makes the result the bare pool name. For example, pool "default" with
        // schema "HR" gives "default [schema=HR]", and with nothing else set it gives just
        // "default".
        StringJoiner parts = new StringJoiner(", ", poolName + " [", "]").setEmptyValue(poolName);
        // Each part is added only when it is set, always in the order pool type, container, schema
        // type, schema; a null field is left out rather than shown as null.
        if (poolType != null) {
            parts.add("poolType=" + poolType);
        }
        if (container != null) {
            parts.add("container=" + container);
        }
        if (schemaType != null) {
            parts.add("schemaType=" + schemaType);
        }
        if (schema != null) {
            parts.add("schema=" + schema);
        }
        return parts.toString();
    }

    /**
     * Builds an identifier.
     */
    public static class Builder {

        private final String poolName;
        private PoolType     poolType;
        private String       container;
        private SchemaType   schemaType;
        private String       schema;

        private Builder(String poolName) {
            this.poolName = poolName;
        }

        public Builder poolType(PoolType poolType) {
            this.poolType = poolType;
            return this;
        }

        public Builder container(String container) {
            this.container = container;
            return this;
        }

        public Builder schemaType(SchemaType schemaType) {
            this.schemaType = schemaType;
            return this;
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public DataSourceIdentifier build() {
            return new DataSourceIdentifier(this);
        }
    }
}
