package oracle.analysis.oav;

/**
 * One part of a join: the table and column of each side.
 */
public class OavJoin {
    public TableCol tc1 = new TableCol();
    public TableCol tc2 = new TableCol();
}
