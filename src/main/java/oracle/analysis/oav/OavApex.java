/*
 * Top-level bean for the JSON document. Jackson reads its getters, writes the properties in the
 * order fixed by the annotation below, and recurses into the nested view, extension and source
 * objects. It holds state only: each setter stores the reference it is given, and nothing is
 * computed.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Entries must match the property names taken from the getters, e.g. getProject_code gives
 * "project_code". Renaming a getter changes its key, and that property then moves after the listed
 * ones.
 */
@JsonPropertyOrder(value=
{
  "name", "caption", "description", "project_code", "project_id", "avjson", "avExtensions", "sources", "analyticViews"

})
public class OavApex
{
  private String name;
  private String caption;
  private String description;
  private String project_code;
  private String project_id;
  private OavApexAvJson avjson;
  private List<OavApexAvExtension> avExtensions;
  private List<OavApexSource> sources;
  private OavApexAnalyticView analyticViews;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getCaption()
  {
    return caption;
  }

  public void setCaption(String caption)
  {
    this.caption = caption;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getProject_code()
  {
    return project_code;
  }

  public void setProject_code(String project_code)
  {
    this.project_code = project_code;
  }

  public OavApexAnalyticView getAnalyticViews()
  {
    return analyticViews;
  }

  public void setAnalyticViews(OavApexAnalyticView analyticViews)
  {
    this.analyticViews = analyticViews;
  }

  public List<OavApexSource> getSources()
  {
    return sources;
  }

  public void setSources(List<OavApexSource> sources)
  {
    this.sources = sources;
  }

  public String getProject_id()
  {
    return project_id;
  }

  public void setProject_id(String project_id)
  {
    this.project_id = project_id;
  }

  public OavApexAvJson getAvjson()
  {
    return avjson;
  }

  public void setAvjson(OavApexAvJson avjson)
  {
    this.avjson = avjson;
  }

  public List<OavApexAvExtension> getAvExtensions()
  {
    return avExtensions;
  }

  public void setAvExtensions(List<OavApexAvExtension> avExtensions)
  {
    this.avExtensions = avExtensions;
  }

}
