package oracle.analysis.oav;

/**
 * A setting of the analytic view, e.g. AV_TRANSPARENCY_VIEWS with ENABLED.
 */
public class OavApexAvExtension {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
