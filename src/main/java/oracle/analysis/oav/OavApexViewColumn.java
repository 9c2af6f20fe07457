package oracle.analysis.oav;

import java.util.List;

/**
 * A source column of an expansion view with the columns expanded from it.
 */
public class OavApexViewColumn {
    private String sourceColumn;
    private List<OavApexViewExpansion> expansion;

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public List<OavApexViewExpansion> getExpansion() {
        return expansion;
    }

    public void setExpansion(List<OavApexViewExpansion> expansion) {
        this.expansion = expansion;
    }
}
