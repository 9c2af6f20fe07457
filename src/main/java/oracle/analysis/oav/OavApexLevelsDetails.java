/*
 * Holds the ordered levels of a hierarchy. diff pairs each level with the same-named level of
 * another instance and delegates the comparison to OavApexHierLevel.diff.
 */
package oracle.analysis.oav;

import java.util.List;

public class OavApexLevelsDetails {

    private List<OavApexHierLevel> hierLevels;


    public List<OavApexHierLevel> getHierLevels() {
        return hierLevels;
    }

    public void setHierLevels(List<OavApexHierLevel> hierLevels) {
        this.hierLevels = hierLevels;
    }

    /**
     * Both this list and the argument's list must be non-null. Each local level is paired with the
     * first same-named level in the argument, or with null when none exists. Levels found only in
     * the argument are never visited.
     */
    public String diff(OavApexLevelsDetails levelsDetails) {
        String diff="";
        for (OavApexHierLevel hierLevel : hierLevels) {
            String hierLevelName = hierLevel.getLevelName();
            OavApexHierLevel hierLevelDif=null;
            for (OavApexHierLevel hierLevel2 : levelsDetails.getHierLevels()) {
                if(hierLevelName.equals(hierLevel2.getLevelName())){
                    hierLevelDif = hierLevel2;
                    break;
                }
            }
            diff += hierLevel.diff(hierLevelDif);
        }
        return diff;
    }

    @Override
    public String toString() {
        return "OavApexLevelsDetails{" +
                "hierLevels=" + hierLevels +
                '}' +
                "\n";
    }
}
