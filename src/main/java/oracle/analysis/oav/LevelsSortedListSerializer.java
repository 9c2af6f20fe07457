/*
 * Emits levels as a JSON array ordered by level name rather than by their order in the model list;
 * each level is then written by its own serialization.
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

public class LevelsSortedListSerializer extends JsonSerializer<List<OavApexHierLevel>>
{
  @Override
  public void serialize(List<OavApexHierLevel> valueList, JsonGenerator g, SerializerProvider serializers)
    throws IOException
  {
    List<OavApexHierLevel> sortedLevels = sortList(valueList);
    
    g.writeStartArray();
    for (OavApexHierLevel value:sortedLevels)
      g.writeObject(value);
    g.writeEndArray();
  }
  
  /**
   * A HashMap keyed by getLevelName keeps only the last level with a given name, and the sorted
   * key list drives the output, e.g. levels named MONTH, YEAR, DAY come out as DAY, MONTH, YEAR.
   */
  private List<OavApexHierLevel> sortList(List<OavApexHierLevel> values)
  {
    HashMap<String, OavApexHierLevel> mapList = new HashMap();
    
    for (OavApexHierLevel val:values)
      mapList.put(val.getLevelName(), val);
    
    List<String> nameList = new ArrayList<>(mapList.keySet());
    Collections.sort(nameList);
    
    ArrayList<OavApexHierLevel> sortedList = new ArrayList<>();
    for (String name:nameList)
      sortedList.add(mapList.get(name));
    
    return sortedList;
  }
}
