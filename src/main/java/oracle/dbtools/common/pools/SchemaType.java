package oracle.dbtools.common.pools;

/**
 * The kind of schema a pool connects to.
 */
public enum SchemaType {
    /** The schema that serves the requests. */
    ORDS
}
