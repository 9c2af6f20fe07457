/*
 * Wraps the attribute list of one hierarchy level; Jackson writes the list through
 * AttributesSortedListSerializer. The copy constructor gives each copy its own list and attribute
 * objects. diff reports only which attribute names appear on one side and not the other.
 */
package oracle.analysis.oav;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

public class OavApexLevelAttrsDetails {

    @JsonSerialize(using = AttributesSortedListSerializer.class)
    private List<OavApexHierLevelAttribute> hierLevelAttributes;


    public OavApexLevelAttrsDetails() {
    }

    /**
     * src's list must be non-null. Each attribute is rebuilt with its copy constructor, so the
     * list and attributes are new objects, though their classification lists stay shared.
     */
    public OavApexLevelAttrsDetails(OavApexLevelAttrsDetails src) {
        hierLevelAttributes=new ArrayList<OavApexHierLevelAttribute>(src.hierLevelAttributes.size());
        for (OavApexHierLevelAttribute hierLevelAttribute : src.hierLevelAttributes) {
            hierLevelAttributes.add(new OavApexHierLevelAttribute(hierLevelAttribute));
        }
    }


    public List<OavApexHierLevelAttribute> getHierLevelAttributes() {
        return hierLevelAttributes;
    }

    public void setHierLevelAttributes(List<OavApexHierLevelAttribute> hierLevelAttributes) {
        this.hierLevelAttributes = hierLevelAttributes;
    }

    /**
     * Attributes are matched by attrName only, so two attributes with the same name but different
     * columns produce no line. For s1 named [ID,NAME] and s2 named [ID], the result is "name NAME
     * not in second list". Every attrName must be non-null.
     */
    private String comp(List<OavApexHierLevelAttribute> s1, String name, List<OavApexHierLevelAttribute> s2) {
        String diff = "";
        boolean found=false;

        if (s1==null && s2 == null)
            return "";
        if (s1!=null && s2 == null || s1==null && s2!=null) {
            diff += s1 + "<-" + name +"->" + s2 + "\n";
            return diff;
        }
        for (OavApexHierLevelAttribute s: s1) {
            for (OavApexHierLevelAttribute a : s2) {
                found = s.getAttrName().equals(a.getAttrName());
                if (found)
                    break;
            }
            if (!found)
                diff += name + " " + s.getAttrName() + " not in second list\n";
        }
        for (OavApexHierLevelAttribute s: s2) {
            for (OavApexHierLevelAttribute a : s1) {
                found = s.getAttrName().equals(a.getAttrName());
                if (found)
                    break;
            }
            if (!found)
                diff += name + " " + s.getAttrName() + " not in first list\n";
        }
        return diff;
    }

    public String diff(OavApexLevelAttrsDetails d) {
    	String diff = "";

        if (hierLevelAttributes != null) {
            // Skipped when this side has no list, so attributes present only on d are then not
            // reported; each line is labelled "OavApexHierLevelAttribute".
            diff += comp(this.hierLevelAttributes, "OavApexHierLevelAttribute", d.hierLevelAttributes);
        }
    	return diff;
    }

    @Override
    public String toString() {
        // String.valueOf keeps a null list printable as "null".
        return  String.valueOf(hierLevelAttributes);
    }

}
