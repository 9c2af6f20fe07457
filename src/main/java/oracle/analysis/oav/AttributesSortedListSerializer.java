/*
 * Writes a list of level attributes as a JSON array ordered by attribute name, so the output does
 * not depend on input order. serialize first builds the sorted copy, then hands each element to
 * the generator, which applies that element's own serializer.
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

public class AttributesSortedListSerializer extends JsonSerializer<List<OavApexHierLevelAttribute>>
{
  @Override
  public void serialize(List<OavApexHierLevelAttribute> valueList, JsonGenerator g, SerializerProvider provider)
    throws IOException
  {
    List<OavApexHierLevelAttribute> sortedAttribs = sortList(valueList);
    
    g.writeStartArray();
    for (OavApexHierLevelAttribute value:sortedAttribs)
      g.writeObject(value);
    g.writeEndArray();
  }
  
  /**
   * Keys a HashMap by getAttrName, so attributes sharing a name collapse to the last one in input
   * order. The names are then sorted in natural String order, which is case-sensitive, e.g. "Zone"
   * comes before "area".
   */
  private List<OavApexHierLevelAttribute> sortList(List<OavApexHierLevelAttribute> values)
  {
    HashMap<String, OavApexHierLevelAttribute> mapList = new HashMap();
    
    for (OavApexHierLevelAttribute val:values)
      mapList.put(val.getAttrName(), val);
    
    List<String> nameList = new ArrayList<>(mapList.keySet());
    Collections.sort(nameList);
    
    ArrayList<OavApexHierLevelAttribute> sortedList = new ArrayList<>();
    for (String name:nameList)
      sortedList.add(mapList.get(name));
    
    return sortedList;
  }
}
