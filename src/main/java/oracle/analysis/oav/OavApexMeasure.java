/*
 * Plain data holder for one measure: its name, owner, source, optional source column or
 * expression, aggregation and classifications. Jackson reads and writes it through its getters and
 * setters, and it has no comparison or derived values.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

public class OavApexMeasure {

    private List<OavApexClassification> classifications;
    private String measureName;
    private String owner;
    private String source;

    /**
     * Annotated NON_NULL, so the sourceColumn key is omitted from the JSON when the value is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String sourceColumn;
    private String aggregateBy;

    /**
     * The expression key is likewise left out of the JSON when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String expression;

    public List<OavApexClassification> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<OavApexClassification> classifications) {
        this.classifications = classifications;
    }

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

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

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
    }

    public String getAggregateBy() {
        return aggregateBy;
    }

    public void setAggregateBy(String aggregateBy) {
        this.aggregateBy = aggregateBy;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
