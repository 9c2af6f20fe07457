package oracle.dbtools.common.stmt;

/**
 * Direction of a declared bind parameter.
 */
public enum ParameterAccess {
    /**
     * The caller binds a value before execution.
     */
    IN,
    /**
     * The statement assigns a value that the caller reads after execution.
     */
    OUT
}
