/*
 * Describes one hierarchy: its name, type, owner, source names, classifications and level details.
 * diff compares this hierarchy with another and returns concatenated mismatch lines. It uses three
 * comp overloads, for strings, string lists and classification lists. Per-level comparison is
 * delegated to OavApexLevelsDetails.diff.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonPropertyOrder({"hierName", "hierType", "owner", "source", "classifications", "levelsDetails"})
public class OavApexHierarchy {
    private String hierName;
    private String hierType;
    private String owner;
    // Sources are kept as a list; the String overload of setSource wraps a single name into a new
    // one-element list.
    private ArrayList<String> source;

    private List<OavApexClassification> classifications;

    private OavApexLevelsDetails levelsDetails;

    public List<OavApexClassification> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<OavApexClassification> classifications) {
        this.classifications = classifications;
    }

    public String getHierName() {
        return hierName;
    }

    public void setHierName(String hierName) {
        this.hierName = hierName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ArrayList<String> getSource() {
        return source;
    }

    public void setSource(ArrayList<String> source) {
        this.source = source;
    }

    // Replaces any existing list rather than appending, so after setSource("T") the source is
    // exactly ["T"].
    public void setSource(String sourceStr) {
        ArrayList<String> sources = new ArrayList<String>();
        sources.add(sourceStr);
        this.source = sources;
    }

    public OavApexLevelsDetails getLevelsDetails() {return levelsDetails; }

    public void setLevelsDetails(OavApexLevelsDetails levelsDetails) {
        this.levelsDetails = levelsDetails;
    }

    public String getHierType() {
        return hierType;
    }

    public void setHierType(String hierType) {
        this.hierType = hierType;
    }

    // Same matching as the attribute class: elements count as equal when their toString text
    // matches, and duplicates are ignored. Each element missing from the other side gives one
    // line.
    private String comp(List<OavApexClassification> s1, String name, List<OavApexClassification> s2) {
        String diff = "";
        boolean found=false;

        if (s1==null && s2 == null)
            return "";
        if (s1!=null && s2 == null || s1==null && s2!=null) {
            diff += s1 + "<-" + name +"->" + s2 + "\n";
            return diff;
        }
        for (OavApexClassification s: s1) {
            String r = s.toString();
            for (OavApexClassification a : s2) {
                found = r.equals(a.toString());
                if (found)
                    break;
            }
            if (!found)
                diff += name + " " + r + " not in second list\n";
        }
        for (OavApexClassification s: s2) {
            String r = s.toString();
            for (OavApexClassification a : s1) {
                found = r.equals(a.toString());
                if (found)
                    break;
            }
            if (!found)
                diff += name + " " + r + " not in first list\n";
        }

        return diff;

    }

    private static String comp(String s1, String name, String s2) {
        if (s1==null && s2 == null)
            return "";
        if (s1==null || s2 == null)
            return s1+"<-" + name +"->" +s2 + "\n";
        if (s1.equals(s2) )
            return "";
        else
            return s1 + "<-" + name + "->" + s2+ "\n";

    }

    // Uses ArrayList.equals, so order and duplicates matter here, unlike the classification
    // comparison. ["T1","T2"] against ["T2","T1"] yields "[T1, T2]<-source->[T2, T1]".
    private static String comp(ArrayList<String> s1, String name, ArrayList<String> s2) {
        if (s1==null && s2 == null)
            return "";
        if (s1!=null && s2 != null) {
            if (s1.equals(s2)) {
                return "";
            } else {
                return s1+"<-" + name +"->" +s2 + "\n";
            }
        }
        return s1+"<-" + name +"->" +s2 + "\n";
    }



    // d must be non-null. Lines appear in the order scalar fields, sources, levels,
    // classifications. Levels and classifications are compared only when this side has them.
    public String diff(OavApexHierarchy d) {
    	String diff = "";
    	diff += comp(this.hierName,"hierName",d.hierName);
    	diff += comp(this.hierType,"hierType",d.hierType);
    	diff += comp(this.owner,"owner",d.owner);
    	diff += comp(this.source,"source",d.source);

        if (levelsDetails != null) {
            diff += this.levelsDetails.diff(d.levelsDetails);
        }
        if (classifications != null)
        	diff += comp(classifications,"classifications",d.classifications);
    	return diff;
    }


    @Override
    public String toString() {
        // classifications must be non-null here, while a null levelsDetails simply prints as
        // "null".
        return "OavApexHierarchy{" +
                "hierName=" + hierName +
                ", " + "hierType=" + hierType +
                ", " + "owner=" + owner +
                ", " + "source=" + source + "\n" +
                "classifications=" + classifications.toString() + "\n" +
                "levelsDetails=" + levelsDetails +
                "}" + "\n";
    }
}
