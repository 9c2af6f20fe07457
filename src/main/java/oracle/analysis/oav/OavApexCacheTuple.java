/*
 * Named list of hierarchy-level pairs with membership and comparison helpers. contains and
 * containsHier scan the list. equals and equalsInHiers build on them to compare whole tuples
 * regardless of order, and existsInList applies equals across a map of tuples.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OavApexCacheTuple
{
  private String tupleName;
  private List<OavApexCacheHierLevel> cacheTuple;

  public List<OavApexCacheHierLevel> getCacheTuple()
  {
    return cacheTuple;
  }

  /**
   * Sets the list and the name together; there is no one-argument setter for the list.
   */
  public void setCacheTuple(String name, List<OavApexCacheHierLevel> cacheTuple)
  {
    this.cacheTuple = cacheTuple;
    tupleName = name;
  }

  public String getTupleName()
  {
    return tupleName;
  }

  public void setTupleName(String tupleName)
  {
    this.tupleName = tupleName;
  }

  /**
   * Linear scan that is true only when one pair matches both names exactly; an unset list yields
   * false.
   */
  public boolean contains(String hier, String level)
  {
    if (cacheTuple==null) return false;
    
    for (OavApexCacheHierLevel hierLevel:cacheTuple)
      if (hierLevel.getHierName().equals(hier) && hierLevel.getLevelName().equals(level))
        return true;
    
    return false;
  }
  
  /**
   * Overloads rather than overrides Object.equals, so HashMap and List lookups still use identity.
   * Order is ignored: [{T,YEAR},{P,CAT}] equals [{P,CAT},{T,YEAR}]. Both lists must be set.
   */
  public boolean equals(OavApexCacheTuple otherCacheTuple)
  {
    if (cacheTuple.size() != otherCacheTuple.getCacheTuple().size()) 
      return false;
    
    for (OavApexCacheHierLevel hierLevel:cacheTuple)
      if (!otherCacheTuple.contains(hierLevel.getHierName(), hierLevel.getLevelName()))
        return false;
    
    return true;
  }
    
  /**
   * Only the map's values are compared; the Integer keys play no part in matching.
   */
  public boolean existsInList(HashMap<Integer, OavApexCacheTuple> caches)
  {
    for (Integer queryHash:caches.keySet())
    {
        OavApexCacheTuple currTuple = caches.get(queryHash);
        if (currTuple.equals(this)) return true;
    }
    
    return false;
  }
  
  /**
   * Like equals, but levels are ignored: [{T,YEAR}] and [{T,MONTH}] compare equal because only the
   * hierarchy name is looked up.
   */
  public boolean equalsInHiers(OavApexCacheTuple otherCacheTuple)
  {
    if (cacheTuple.size() != otherCacheTuple.getCacheTuple().size()) 
      return false;
    
    for (OavApexCacheHierLevel hierLevel:cacheTuple)
      if (!otherCacheTuple.containsHier(hierLevel.getHierName())) 
        return false;
    
    return true;
  }
  
  public boolean containsHier(String hier)
  {
    if (cacheTuple==null) return false;
    
    for (OavApexCacheHierLevel hierLevel:cacheTuple)
      if (hierLevel.getHierName().equals(hier)) return true;
    
    return false;
  }
  
  /**
   * Hierarchy names in tuple order, with duplicates kept. Requires the tuple list to have been
   * set. Not part of the JSON.
   */
  @JsonIgnore
  public ArrayList<String> getHierList()
  {
    ArrayList<String> results = new ArrayList<>();
    for (OavApexCacheHierLevel hierLevel:cacheTuple)
      results.add(hierLevel.getHierName());
    
    return results;
  }
}
