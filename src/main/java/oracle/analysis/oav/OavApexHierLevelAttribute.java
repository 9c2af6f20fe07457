/*
 * Holds one hierarchy-level attribute (name, source column, owner, source and a classification
 * list) and reports how it differs from another instance as text. Jackson writes the properties in
 * the order fixed at the class annotation. diff compares each string field through the static
 * comp, then the classification lists through the list comp. It concatenates one line per mismatch
 * in the form "left<-field->right". A missing side prints as "null".
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonPropertyOrder({"attrName","sourceColumn","owner","source","classifications"})
public class OavApexHierLevelAttribute {

    private String attrName;
    private String sourceColumn;
    private String owner;
    private String source;
    private List<OavApexClassification> classifications;

    public OavApexHierLevelAttribute() {

    }

    // Shallow copy: the new object holds the same classifications list as src, so adding to or
    // removing from that list through either object shows in both.
    public OavApexHierLevelAttribute(OavApexHierLevelAttribute src) {

        classifications = src.classifications;
        sourceColumn= src.sourceColumn;
        owner = src.owner;
        source = src.source;
        attrName= src.attrName;

    }

    public List<OavApexClassification> getClassifications() {
        return classifications;
    }

    public void setClassifications(List<OavApexClassification> classifications) {
        this.classifications = classifications;
    }

    public String getSourceColumn() {
        return sourceColumn;
    }

    public void setSourceColumn(String sourceColumn) {
        this.sourceColumn = sourceColumn;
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

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    // Classifications are matched by their toString text, not by equals. Membership is all that
    // counts, so [A,A] against [A] yields nothing. For s1=[A,B] and s2=[B,C] the result is "name A
    // not in second list" then "name C not in first list". When exactly one list is null, a single
    // line prints both lists.
    private String comp(List<OavApexClassification> s1, String name,List<OavApexClassification> s2) {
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

    // Null-safe: both null gives no line, and one null gives a line in which the missing side
    // prints as "null".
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

    // d must be non-null, since its fields are read directly. Classifications are compared only
    // when this object's list is non-null, so a list present only on d produces no line.
    public String diff(OavApexHierLevelAttribute d) {
    	String diff = "";
    	diff += comp(this.sourceColumn,"sourceColumn",d.sourceColumn);
    	diff += comp(this.attrName,"attrName",d.attrName);
    	diff += comp(this.owner,"owner",d.owner);
    	diff += comp(this.source,"source",d.source);
    	if (classifications != null) {
    		diff += comp(classifications,"classifications",d.classifications);
    	}
    	return diff;
    }

	 @Override
	    public String toString() {
	        // Requires classifications to be non-null, because toString is called on it directly;
	        // the other fields may be null and print as "null".
	        return "OavApexHierLevelAttribute{" +
	                "attrName=" + attrName +
	                ", " + "sourceColumn=" + sourceColumn +
	                ", " + "owner=" + owner +
	                ", " + "source=" + source +
	                "\n, " + "classifications=" + classifications.toString() +
	                '}' +
	                "\n";
	    }
}
