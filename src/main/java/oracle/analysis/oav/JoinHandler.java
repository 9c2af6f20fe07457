/*
 * Splits a composite join condition on " and " and keeps one OavJoin per part, with the table and
 * column on each side filled by the JoinString helpers; containsTableColumn then searches those
 * parts.
 */
package oracle.analysis.oav;

import java.util.ArrayList;

import oracle.schema.analysis.util.JoinString;

public class JoinHandler
{
  public ArrayList<OavJoin> joins;
  
  public JoinHandler(String compositeJoinString) throws Exception
  {
    joins = new ArrayList<>();
    // The match is exact and lowercase, so a string joined only by " AND " throws here, as does a
    // single condition.
    if (!compositeJoinString.contains(" and "))
      throw new Exception("Join Handler expected compsite join and received single join");
    
    String[] compositeJoins = compositeJoinString.split(" and ");
    for (String internalJoin:compositeJoins)
    {
      OavJoin join = new OavJoin();
      join.tc1.table = JoinString.getTable1(internalJoin);
      join.tc1.column = JoinString.getColumn1(internalJoin);
      join.tc2.table = JoinString.getTable2(internalJoin);
      join.tc2.column = JoinString.getColumn2(internalJoin);
      joins.add(join);
    }
  }
 
  /**
   * True when either side of any stored join matches through that side's equals(table, column).
   */
  public boolean containsTableColumn(String t, String c)
  {
    for (OavJoin join:joins)
      if (join.tc1.equals(t, c) || join.tc2.equals(t, c))
        return true;
    
    return false;
  }
}
