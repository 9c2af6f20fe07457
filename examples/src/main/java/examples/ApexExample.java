package examples;

import oracle.dbtools.apex.OWAStatement;
import oracle.dbtools.common.stmt.Statement;

/**
 * Prints each fixed PL/SQL gateway statement: its name, its encoded text and its declared
 * parameters.
 */
public class ApexExample {

    public static void main(String[] args) {
        for (OWAStatement statement : OWAStatement.values()) {
            System.out.println("== " + statement.name());
            System.out.println(statement.text());
            System.out.println("parameters:");
            for (Statement.Parameter parameter : statement.stmt().parameters()) {
                System.out.println("  " + parameter.access() + " " + parameter.name() + " " + parameter.type().getTypeName());
            }
            System.out.println();
        }
    }
}
