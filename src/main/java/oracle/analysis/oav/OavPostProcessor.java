/*
 * Adjusts an already built OavApex model for dimensions that are joined through a composite join.
 * For each such dimension it finds the hierarchy with the same name and collects the attributes
 * whose source table and column appear in the join. Those attributes become the key of the last
 * level, and matching attributes from higher levels are added to that level. The last level's
 * caption, description, name and sort columns are then reset. The model given to the constructor
 * is changed in place and returned.
 */
package oracle.analysis.oav;

import java.util.ArrayList;
import java.util.List;

import oracle.schema.analysis.core.AutoCubeData;
import oracle.schema.analysis.core.AutoCubeDim;

public class OavPostProcessor {
	private OavApex oavApex = null;
	
	class TableCol {
		public String t;
		public String c;
	}
	
	public OavPostProcessor(OavApex oavApex) {
		this.oavApex = oavApex;
	}
	
	/**
	 * Dimension ids run from 1 to dimcnt inclusive, so dimbase is read from index 1. A dimension
	 * name is processed at most once, and duplicate or non-composite dimensions are skipped.
	 */
	public OavApex processForComposite(AutoCubeData autoCubeData) throws Exception {
		ArrayList<String> dimsThatWereProcessed = new ArrayList<String>();
		
		for (int dimId=1;dimId<=autoCubeData.dimcnt;dimId++) {
    		int baseColumnId = autoCubeData.dimbase[dimId];
    		AutoCubeDim acd = autoCubeData.findExternalDim(baseColumnId);
    		
    		if ((acd != null) && !acd.isDuplicateDim() && 
		    		!dimsThatWereProcessed.contains(acd.getDimName()) && acd.isCompositeJoin()) {
		    	
		    	System.out.println("JSON post processing composite dim " + acd.getDimName() 
		    			+ " baseColumnId=autoCubeData.dimbase[" + dimId + "]=" + baseColumnId
		    			+ " (acd=autoCubeData.findExternalDim(" + baseColumnId + ")");
		    	processDimensionForComposite(acd);
		    	dimsThatWereProcessed.add(acd.getDimName());
    		}
		}
		
		return oavApex;
	}
	
	/**
	 * Requires the hierarchy's levelsDetails, level list and each level's attribute details to be
	 * non-null; a dimension with no same-named hierarchy is only logged.
	 */
	private void processDimensionForComposite(AutoCubeDim acd) throws Exception {
		// find the hierarchy that matches this acd
		OavApexHierarchy sourceHier = findOavApexHierByAcd(acd);
		if (sourceHier==null) {
			System.out.println("Could not find hier on OAV that matches acd " + acd.getDimName());
			return;
		}
			
		String compositeJoinStr = acd.getDimJoin();
		JoinHandler joinHandler = new JoinHandler(compositeJoinStr);
		
		ArrayList<String> compositeAttrNames = new ArrayList<String>();
		ArrayList<OavApexHierLevelAttribute> attrsToCopyToBase = new ArrayList<OavApexHierLevelAttribute>();
		OavApexHierLevel baseLevel = null;
		// currLevel counts down from the number of levels, so the last level in the list sees 1
		// and acts as the base. With three levels, matching attributes from the first two are
		// queued for the base, and the base's own matches are not.
		int numOfLevels = sourceHier.getLevelsDetails().getHierLevels().size();
		int currLevel = numOfLevels;
		for (OavApexHierLevel level : sourceHier.getLevelsDetails().getHierLevels()) {
    		List <OavApexHierLevelAttribute> levelAttrs = level.getLevelAttrsDetails().getHierLevelAttributes();
    		for (OavApexHierLevelAttribute attr : levelAttrs) {
    			if (joinHandler.containsTableColumn(attr.getSource(), attr.getSourceColumn())) {
    				System.out.println("found attribute " + attr.getAttrName() + " of composite join");
    				compositeAttrNames.add(attr.getAttrName());
    				if (currLevel != 1) {
    					attrsToCopyToBase.add(attr);
    				}
    			}
    		}
    		currLevel--;
    		// After the loop baseLevel is the last element of the list, so at least one level is
    		// required, or the next call has no level to update.
    		baseLevel = level;
    	}
		
		// update the base level
		baseLevel.setLevelKeyAttribute(compositeAttrNames);
		
		// add all the attrs of the composite join that are not on the base level
		for (OavApexHierLevelAttribute newAttrForBase : attrsToCopyToBase) {
			// The same attribute objects are added, not copies, so each now sits in both its
			// original level and the base level.
			baseLevel.getLevelAttrsDetails().getHierLevelAttributes().add(newAttrForBase);
		}
		
		// clear the other, non-used properties
		baseLevel.setMemberCaptionColumn(OavApexHierLevel.NULL_STRING);
		baseLevel.setMemberDescriptionColumn(OavApexHierLevel.NULL_STRING);
		baseLevel.setMemberNameColumn(OavApexHierLevel.NULL_STRING);
		baseLevel.setSortColumn(OavApexHierLevel.NULL_STRING);
	}
	
	/**
	 * Returns the first hierarchy whose name equals the dimension name exactly, with case
	 * significant, or null when none matches.
	 */
	private OavApexHierarchy findOavApexHierByAcd(AutoCubeDim acd) {
    	for (OavApexHierarchy hier :oavApex.getAnalyticViews().getHierarchies()) {
    		if (hier.getHierName().equals(acd.dimName)) {
    			return hier;
    		}
    	}
    	return null;
    }
}
