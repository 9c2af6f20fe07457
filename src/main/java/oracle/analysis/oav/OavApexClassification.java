package oracle.analysis.oav;

/**
 * A classification of a measure, hierarchy or attribute, e.g. CAPTION with its text.
 */
public class OavApexClassification {
    private String name;
    private String value;

    public OavApexClassification(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // The diff methods compare classifications by this text, so it holds both name and value.
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
