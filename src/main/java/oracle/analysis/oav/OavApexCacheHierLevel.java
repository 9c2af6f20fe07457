/*
 * Pairs a hierarchy name with a level name as one member of a cache tuple; OavApexCacheTuple
 * matches on both names, and toString renders the pair as "{ hier, level }".
 */
package oracle.analysis.oav;

public class OavApexCacheHierLevel
{
  private String hierName;
  private String levelName;
  
  public OavApexCacheHierLevel(String hier, String level)
  {
    hierName = hier;
    levelName = level;
  }

  public String getHierName()
  {
    return hierName;
  }

  public void setHierName(String hierName)
  {
    this.hierName = hierName;
  }

  public String getLevelName()
  {
    return levelName;
  }

  public void setLevelName(String levelName)
  {
    this.levelName = levelName;
  }
  
  @Override
  public String toString()
  {
    return "{ " + hierName + ", " + levelName + " }";
  }
}
