package oracle.analysis.oav;

/**
 * An expanded column: its name and the date format it is formed with, e.g. MON-YYYY.
 */
public class OavApexViewExpansion {
    private String name;
    private String format;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
