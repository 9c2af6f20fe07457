/*
 * Writes hierarchies as a JSON array sorted by hierarchy name; OavApexAnalyticView attaches it to
 * its hierarchies field. The element objects are passed to the generator unchanged.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HierarchiesSortedListSerializer extends JsonSerializer<List<OavApexHierarchy>>
{
  @Override
  public void serialize(List<OavApexHierarchy> valueList, JsonGenerator g, SerializerProvider serializers)
    throws IOException
  {
    List<OavApexHierarchy> sortedHierarchies = sortHierList(valueList);
    
    g.writeStartArray();
    for (OavApexHierarchy value:sortedHierarchies)
      g.writeObject(value);
    g.writeEndArray();
  }
  
  /**
   * Builds a name-keyed HashMap and then sorts its keys, so two hierarchies with the same
   * getHierName yield one entry, the later one in input. Sorting uses String natural order, so
   * uppercase names precede lowercase ones.
   */
  private List<OavApexHierarchy> sortHierList(List<OavApexHierarchy> values)
  {
    HashMap<String, OavApexHierarchy> mapHierList = new HashMap();
    
    for (OavApexHierarchy val:values)
      mapHierList.put(val.getHierName(), val);
    
    List<String> hierList = new ArrayList<>(mapHierList.keySet());
    Collections.sort(hierList);
    
    ArrayList<OavApexHierarchy> sortedList = new ArrayList<>();
    for (String hierName:hierList)
      sortedList.add(mapHierList.get(hierName));
    
    return sortedList;
  }
}
