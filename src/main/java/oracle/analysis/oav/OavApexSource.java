package oracle.analysis.oav;

/**
 * A table the analytic view reads, with the expansion view made over it, if any.
 */
public class OavApexSource {
    private String owner;
    private String source;
    private OavApexView view;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public OavApexView getView() {
        return view;
    }

    public void setView(OavApexView view) {
        this.view = view;
    }
}
