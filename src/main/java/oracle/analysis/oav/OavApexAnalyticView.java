/*
 * Bean for one analytic view inside the top-level document, listing joins, classifications,
 * measures, caches and hierarchies in a fixed JSON order. Two fields get special output: caches
 * are dropped when null, and hierarchies are written sorted by name.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonPropertyOrder(value=
{
  "analyticViewName", "joins", "classifications", "measures", "caches", "hierarchies"

})
public class OavApexAnalyticView
{
  private String analyticViewName;
  private List<OavApexJoin> joins;
  private List<OavApexClassification> classifications;
  private List<OavApexMeasure> measures;
  // Together with setCaches, which turns an empty list into null, this keeps the "caches" key out
  // of the JSON when there are no cache tuples.
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private List<OavApexCacheTuple> caches;
  // The custom serializer sorts hierarchies by name and keeps one per name, so the JSON order need
  // not match the list order.
  @JsonSerialize(using=HierarchiesSortedListSerializer.class)
  private List<OavApexHierarchy> hierarchies;

  public List<OavApexCacheTuple> getCaches()
  {
    return caches;
  }

  // Requires a non-null list. Because an empty list is stored as null, getCaches then returns null
  // rather than an empty list, and callers must check for null before iterating.
  public void setCaches(List<OavApexCacheTuple> caches)  
  {
    if (caches.size() == 0)
      this.caches = null;
    else
      this.caches = caches;
  }

  public List<OavApexMeasure> getMeasures()
  {
    return measures;
  }

  public void setMeasures(List<OavApexMeasure> measures)
  {
    this.measures = measures;
  }

  public List<OavApexHierarchy> getHierarchies()
  {
    return hierarchies;
  }

  public void setHierarchies(List<OavApexHierarchy> hierarchies)
  {
    this.hierarchies = hierarchies;
  }

  public String getAnalyticViewName()
  {
    return analyticViewName;
  }

  public void setAnalyticViewName(String analyticViewName)
  {
    this.analyticViewName = analyticViewName;
  }

  public List<OavApexJoin> getJoins()
  {
    return joins;
  }

  public void setJoins(List<OavApexJoin> joins)
  {
    this.joins = joins;
  }

  public List<OavApexClassification> getClassifications()
  {
    return classifications;
  }

  public void setClassifications(List<OavApexClassification> classifications)
  {
    this.classifications = classifications;
  }
       
}
