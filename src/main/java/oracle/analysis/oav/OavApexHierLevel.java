/*
 * Describes one hierarchy level for JSON output and for comparison. The column getters resolve
 * defaults: an unset name column falls back to the level name, and the caption, description and
 * sort columns fall back to the resolved name column, while the NULL_STRING sentinel forces null.
 * Jackson serializes through the getters, so the JSON carries resolved values, while diff and
 * toString see the stored ones.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder(value=
{
  "levelName","levelType", "memberNameColumn", "memberCaptionColumn", "memberDescriptionColumn", "skipLevel", "sortColumn",  "levelKeyAttribute", "levelAlternateKeyAttribute", "classifications", "levelAttrsDetails" 
  
})
public class OavApexHierLevel
{
  // Sentinel stored in a column field to make its getter return null instead of the default.
  // Because it is static, Jackson does not write it.
  public static String NULL_STRING = "NULLIFY_COLUMN_SPECIAL_CODE";
  private String levelName;
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String levelType;
  private String memberNameColumn;
  private String memberCaptionColumn;
  private String memberDescriptionColumn;
  private boolean skipLevel;
  private String sortColumn;
  private List<String> levelKeyAttribute;
  private List<String> levelAlternateKeyAttribute;
  private List<OavApexClassification> classifications;
  private OavApexLevelAttrsDetails levelAttrsDetails;
    
  public OavApexHierLevel()
  {
  }
  
  // Copies field by field. Each list field becomes a new ArrayList holding the same elements, so
  // adding or removing entries in the copy leaves the source list alone, but the element objects
  // are shared. levelAttrsDetails always goes through OavApexLevelAttrsDetails's constructor with
  // the source's value, even when that value is null.
  public OavApexHierLevel(OavApexHierLevel src)
  {
    classifications = (src.classifications ==null) ? null : new ArrayList<>(src.classifications);
    levelName = src.levelName;
    levelType = src.levelType;
    memberNameColumn = src.memberNameColumn;
    memberCaptionColumn = src.memberCaptionColumn;
    memberDescriptionColumn = src.memberDescriptionColumn;
    skipLevel = src.skipLevel;
    levelKeyAttribute = (src.levelKeyAttribute ==null) ? null : new ArrayList<>(src.levelKeyAttribute);
    levelAlternateKeyAttribute = (src.levelAlternateKeyAttribute ==null) ? null : new ArrayList<>(src.levelAlternateKeyAttribute);
    sortColumn = src.sortColumn;
    levelAttrsDetails = new OavApexLevelAttrsDetails(src.levelAttrsDetails);
  }
  
  public void setLevelType(String levelType)
  {
    this.levelType = levelType;
  }

  public String getLevelType()
  {
    return levelType;
  }
  
  public List<OavApexClassification> getClassifications()
  {
    return classifications;
  }

  public void setClassifications(List<OavApexClassification> classifications)
  {
    this.classifications = classifications;
  }

  public String getLevelName()
  {
    return levelName;
  }

  public void setLevelName(String levelName)
  {
    this.levelName = levelName;
  }

  // A stored null gives levelName, the sentinel gives null, and anything else is returned as
  // stored. Example: levelName "YEAR" with no name column gives "YEAR", while a stored "YEAR_ID"
  // gives "YEAR_ID".
  public String getMemberNameColumn()
  {
    if (memberNameColumn!=null) { // test for special value stating force column has null value
        if (memberNameColumn.equals(NULL_STRING))
            return null;
        else return memberNameColumn; // no null
    }else return levelName; // default is level name
  }

  public void setMemberNameColumn(String memberNameColumn)
  {
    this.memberNameColumn = memberNameColumn;
  }  
  
  public String getMemberCaptionColumn()
  {
    // The default is getMemberNameColumn(). Example: name unset gives levelName; name set to "CODE"
    // gives "CODE"; name set to the sentinel gives null.
    if (memberCaptionColumn!=null) { // test for special value stating force column has null value
        if (memberCaptionColumn.equals(NULL_STRING))
            return null;
        else return memberCaptionColumn; // no null
    }else return getMemberNameColumn(); // default is the name column
  }

  public void setMemberCaptionColumn(String memberCaptionColumn)
  {
    this.memberCaptionColumn = memberCaptionColumn;
  }

  public String getMemberDescriptionColumn()
  {
    // Resolves the same way as the caption column, defaulting to getMemberNameColumn().
    if (memberDescriptionColumn!=null) { // test for special value stating force column has null value
        if (memberDescriptionColumn.equals(NULL_STRING))
            return null;
        else return memberDescriptionColumn; // no null
    }else return getMemberNameColumn(); // default is the name column
  }

  public void setMemberDescriptionColumn(String memberDescriptionColumn)
  {
    this.memberDescriptionColumn = memberDescriptionColumn;
  }

  public List<String> getLevelKeyAttribute()
  {
    return levelKeyAttribute;
  }

  public void setLevelKeyAttribute(List<String> levelKeyAttribute)
  {
    this.levelKeyAttribute = levelKeyAttribute;
  }

  // Falls back through getMemberNameColumn, so with both the sort and name columns unset the level
  // name is used, and a sentinel in the name column with no sort column yields null.
  public String getSortColumn()
  {
    if (sortColumn!=null) { // test for special value stating force column has null value
        if (sortColumn.equals(NULL_STRING))
            return null;
        else return sortColumn; // no null
    }else return getMemberNameColumn(); // default is the name column
  }

  public void setSortColumn(String sortColumn)
  {
    this.sortColumn = sortColumn;
  }

  public OavApexLevelAttrsDetails getLevelAttrsDetails()
  {
    return levelAttrsDetails;
  }

  public void setLevelAttrsDetails(OavApexLevelAttrsDetails levelAttrsDetails)
  {
    this.levelAttrsDetails = levelAttrsDetails;
  }  
  
  public List<String> getLevelAlternateKeyAttribute()
  {
    return levelAlternateKeyAttribute;
  }

  public void setLevelAlternateKeyAttribute(List<String> levelAlternateKeys)
  {
    levelAlternateKeyAttribute = levelAlternateKeys;
  }

  public boolean isSkipLevel()
  {
    return skipLevel;
  }

  public void setSkipLevel(boolean skipLevel)
  {
    this.skipLevel = skipLevel;
  }
  
  // Renders the booleans as "true" or "false" and reuses the String comparison, so a mismatch
  // reads "true<-skipLevel->false".
  private static String comp(boolean s1, String name, boolean s2)  {
    return comp( (s1 ? "true" : "false"), name, (s2 ? "true" : "false") );
  }
  
  // Both null gives no output, and one null gives a single line showing "null" for the missing
  // side. Otherwise membership is checked in both directions, ignoring order and repeats: [A,B]
  // against [B,C] reports "not in second list->A" and "not in first list->C".
  private String comp(List<String> s1, String name, List<String> s2)  {
    String diff = "";
    if (s1==null && s2==null) return "";
    if (s1==null || s2==null) return s1+("<-"+name+"->")+s2+("\n");
    
    for (String s : s1) {
        if (!s2.contains(s)) {
            diff+= (name+" not in second list->")+s+"\n";
        }
    }
    
    for (String s : s2) {
        if (!s1.contains(s)) {
            diff+= (name+" not in first list->")+s+"\n";
        }
    }
    
    return diff;
  }
  
  // Returns an empty string when both values are null or equal; otherwise returns one line
  // "first<-name->second", with null printed as "null".
  private static String comp(String s1, String name, String s2)  {
    if (s1==null && s2==null) return "";
    if (s1!=null && s2!=null && s1.equals(s2)) return "";
    return s1+("<-"+name+"->")+s2+("\n");
  }
  
  // Compares stored fields, not the resolved getter values, so an unset name column and one set
  // explicitly to the level name are reported as different. A null argument gives one "does not
  // exist" line. Otherwise the lines follow the field order below and end with the attribute
  // details' own diff, which requires levelAttrsDetails on this level to be set.
  public String diff(OavApexHierLevel hierLevelDif)  {
      String diff = "";
      if (hierLevelDif==null) return "OavApexHierLevel ("+levelName+") does not exist\n";
      diff+= comp(this.levelName,"levelName",hierLevelDif.levelName);
      diff+= comp(this.levelType,"levelType",hierLevelDif.levelType);
      diff+= comp(this.memberNameColumn,"memberNameColumn",hierLevelDif.memberNameColumn);
      diff+= comp(this.memberCaptionColumn,"memberCaptionColumn",hierLevelDif.memberCaptionColumn);
      diff+= comp(this.memberDescriptionColumn,"memberDescriptionColumn",hierLevelDif.memberDescriptionColumn);
      diff+= comp(this.skipLevel,"skipLevel",hierLevelDif.skipLevel);  
      diff+= comp(this.levelKeyAttribute,"levelKeyAttribute",hierLevelDif.levelKeyAttribute);
      diff+= comp(this.levelAlternateKeyAttribute,"levelAlternateKeyAttribute",hierLevelDif.levelAlternateKeyAttribute);
      diff+= comp(this.sortColumn,"sortColumn",hierLevelDif.sortColumn);
      diff+= levelAttrsDetails.diff(hierLevelDif.levelAttrsDetails);
      return diff;
  }
  
  // Prints stored fields rather than resolved columns. levelKeyAttribute must be non-null because
  // its toString is called directly, while the other fields print null as "null".
  @Override
    public String toString()  {
      return "OavApexHierLevel{" + "levelName=" + levelName + ", levelType=" + levelType + ", memberNameColumn=" + memberNameColumn + ", memberCaptionColumn=" + memberCaptionColumn + ", memberDescriptionColumn=" + memberDescriptionColumn + ", skipLevel=" + skipLevel + "\n"+ ", levelKeyAttribute=" + levelKeyAttribute.toString() + "\n"+ ", levelAlternateKeyAttribute=" + levelAlternateKeyAttribute + "\n"+ ", sortColumn=" + sortColumn + ", levelAttrsDetails=" + levelAttrsDetails + '}'+"\n";
    }
        
}
