/*
 * Property tester that decides whether a contribution id, optionally with a required type, is
 * enabled for the current context. The constructor reads the contributionEnablement extension
 * point of com.privavik.eclipse.core.common into two two-level maps: facet id to contribution id
 * to FacetContribution, and perspective id to the same. test first checks the facets of the
 * receiver's project when the receiver is a resource. If none of them lists the id, it falls back
 * to the active workbench perspective, and the first entry found decides the result.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.IndexedSet;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class ContributionEnablementTester extends PropertyTester {

    /**
     * Keyed by facet id; each value maps a contribution id to its entry. Filled only by
     * loadFacetWizardListData, and read-only afterwards.
     */
    private IndexedSet<String, IndexedSet<String, FacetContribution>> facetContributionsMapping = null;
    private IndexedSet<String, IndexedSet<String, FacetContribution>> perspectiveContributionsMapping = null;

    private final String EXTENSIONPOINT_CONTRIBUTIONENABLEMENT = "contributionEnablement";

	private final String ELEM_FACETCONTRIBUTIONS = "facetContributions";
    private final String ELEM_PERSPECTIVECONTRIBUTIONS = "perspectiveContributions";
	
	private final String ATTR_FACET_ID = "facetId";
	private final String ATTR_PERSPECTIVE_ID = "perspectiveId";
	private final String ATTR_ID = "id";
	private final String ATTR_TYPE = "type";
	
	public ContributionEnablementTester() {

		// Both fields start null on a new instance, so each constructed tester reads the extension
		// registry here once.
		if (facetContributionsMapping == null || perspectiveContributionsMapping == null)
			loadFacetWizardListData();
	}

	private void loadFacetWizardListData() {
		facetContributionsMapping = new IndexedSet<String, IndexedSet<String, FacetContribution>>();
		perspectiveContributionsMapping = new IndexedSet<String, IndexedSet<String, FacetContribution>>();
		
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.privavik.eclipse.core.common",
        		EXTENSIONPOINT_CONTRIBUTIONENABLEMENT);
        // Elements whose name matches neither facetContributions nor perspectiveContributions are
        // ignored by the loop below.
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();

        for (IConfigurationElement iConfigurationElement : elements) {

            if (iConfigurationElement.getName().equals(ELEM_FACETCONTRIBUTIONS)) {
		            	
		    	String facetId = iConfigurationElement.getAttribute(ATTR_FACET_ID);

		    	IndexedSet<String, FacetContribution> contributionList = null;
		    	// Several facetContributions elements with the same facetId merge into one list
		    	// instead of replacing each other.
		    	if (facetContributionsMapping.containsKey(facetId)) {
		    		
		    		contributionList = facetContributionsMapping.getItemByKey(facetId);

		    	} else {
		    		contributionList = new IndexedSet<String, FacetContribution>();
		    		facetContributionsMapping.addItemWithKey(facetId, contributionList);
		    	}
		    	
		    	IConfigurationElement[] contributions = iConfigurationElement.getChildren();
		    	for(IConfigurationElement contribution : contributions) {
		    		
		    		String contributionId = contribution.getAttribute(ATTR_ID);
		    		String contributionType = contribution.getAttribute(ATTR_TYPE);
		    		
		    		// Children without an id attribute are skipped; a missing type attribute is
		    		// stored as null.
		    		if (contributionId != null) {
		    			FacetContribution facetContribution = new FacetContribution(contributionId, contributionType);
		    			contributionList.addItemWithKey(contributionId, facetContribution);
		    		}

		    	}
		    	
        	} else if (iConfigurationElement.getName().equals(ELEM_PERSPECTIVECONTRIBUTIONS)) {

		    	// Same merging and child handling as for facets, keyed by perspective id.
		    	String perspectiveId = iConfigurationElement.getAttribute(ATTR_PERSPECTIVE_ID);

		    	IndexedSet<String, FacetContribution> contributionList = null;
		    	if (perspectiveContributionsMapping.containsKey(perspectiveId)) {
		    		
		    		contributionList = perspectiveContributionsMapping.getItemByKey(perspectiveId);

		    	} else {
		    		contributionList = new IndexedSet<String, FacetContribution>();
		    		perspectiveContributionsMapping.addItemWithKey(perspectiveId, contributionList);
		    	}
		    	
		    	IConfigurationElement[] contributions = iConfigurationElement.getChildren();
		    	for(IConfigurationElement contribution : contributions) {
		    		
		    		String contributionId = contribution.getAttribute(ATTR_ID);
		    		String contributionType = contribution.getAttribute(ATTR_TYPE);
		    		
		    		if (contributionId != null) {
		    			FacetContribution facetContribution = new FacetContribution(contributionId, contributionType);
		    			contributionList.addItemWithKey(contributionId, facetContribution);
		    		}

		    	}
        		
        	}

        }
		
	}
	
	@Override
	public boolean test(Object receiver, String property,
			Object[] args, Object expectedValue) {

		// At least one argument is expected; a null first argument makes the result false.
		if (args[0] != null) {
			
			String contributionId = args[0].toString();
			
			// An optional second argument restricts the match to that contribution type; null or
			// empty means any type.
			String contributionType = null;
			if (args.length > 1 && args[1] != null && !args[1].toString().isEmpty())
				contributionType = args[1].toString();

			// Example: a project with facets A and B where only B lists id X returns true at B, or
			// false if X's type there differs from the requested one. In both cases the
			// perspective is never consulted.
			if (receiver instanceof IResource) {
				
				IProject project = ((IResource)receiver).getProject();
				List<String> projectFacetIdList = getProjectFacetIdList(project);
				
				for (String facetId : projectFacetIdList) {

					IndexedSet<String, FacetContribution> contributionList = facetContributionsMapping.getItemByKey(facetId);
					if (contributionList != null && contributionList.containsKey(contributionId)) {
						
						if (contributionType != null) {
							FacetContribution contribution = contributionList.getItemByKey(contributionId);
							if (!contributionType.equals(contribution.getContributionType()))
								return false;
						}
						
						return true;
					}
					
				}
				
			}
				
			// Reached for non-resource receivers and when no project facet lists the id.
			String currentPerspectiveId = PlatformUIUtil.getActivePage().getPerspective().getId();
			IndexedSet<String, FacetContribution> contributionList = perspectiveContributionsMapping.getItemByKey(currentPerspectiveId);
			
			if (contributionList != null && contributionList.containsKey(contributionId)) {
				
				if (contributionType != null) {
					FacetContribution contribution = contributionList.getItemByKey(contributionId);
					if (!contributionType.equals(contribution.getContributionType()))
						return false;
				}
				
				return true;
			}
				
		}
		
		return false;
	}

	/**
	 * Returns the ids of the facets installed on the project. The list is empty when the project
	 * is not faceted or when the lookup fails, in which case the error is logged.
	 */
	private List<String> getProjectFacetIdList(IProject project) {

		List<String> projectFacetIdList = new ArrayList<String>();
		
		try {
			
	    	IFacetedProject prj = ProjectFacetsManager.create(project);
	    	
	    	if (prj != null) {
	    		
	    		Set<IProjectFacetVersion> facets = prj.getProjectFacets();
	    		for(IProjectFacetVersion iProjectFacetVersion : facets) {
	    			projectFacetIdList.add(iProjectFacetVersion.getProjectFacet().getId());
	    		}
	    		
	    		return projectFacetIdList;
	    	}
			
		} catch (CoreException e) {
			CommonCore.getDefault().log("Error while getting project facets", e);
		}
		
		return projectFacetIdList;
	}

}
