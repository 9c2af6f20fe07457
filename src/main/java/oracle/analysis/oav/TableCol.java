/*
 * Pairs a table name with a column name. equals(String, String) compares both parts
 * case-insensitively by lowercasing them, requires non-null fields and arguments, and is an
 * overload that leaves Object.equals unchanged.
 */
package oracle.analysis.oav;

public class TableCol {
    public String table;
    public String column;
    
    public TableCol(String table, String column) {
    	this.table = table;
    	this.column = column;
    }
    
    public TableCol() {
    }
	
	public boolean equals(String t, String c) {
		if (this.table.toLowerCase().equals(t.toLowerCase()) && this.column.toLowerCase().equals(c.toLowerCase()))
			return true;
		else 
			return false;
	}
}
