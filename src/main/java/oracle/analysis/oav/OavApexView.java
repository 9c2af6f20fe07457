package oracle.analysis.oav;

import java.util.List;

/**
 * A view over a source whose columns expand a date column into time levels.
 */
public class OavApexView {
    private String viewOwner;
    private String viewName;
    private List<OavApexViewColumn> columns;

    public String getViewOwner() {
        return viewOwner;
    }

    public void setViewOwner(String viewOwner) {
        this.viewOwner = viewOwner;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public List<OavApexViewColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<OavApexViewColumn> columns) {
        this.columns = columns;
    }
}
