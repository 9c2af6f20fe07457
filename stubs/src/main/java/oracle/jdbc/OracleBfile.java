/*
 * Stand-in for the Oracle JDBC driver's BFILE type, which these machines lack. The project uses it
 * only as a type: the class of a declared OUT bind parameter.
 */
package oracle.jdbc;

/**
 * A handle on a file that the database reads for a BFILE value.
 */
public interface OracleBfile {
}
