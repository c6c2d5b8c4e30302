package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Do not creates any control, just return the provided facet version and set the
 * proper dataModel.
 * 
 */
public class FacetConfigurationHiddenControl extends FacetConfigurationControl {

	private IProjectFacetVersion pfv;

	/**
	 * Creates a hidden configuration specifying the facet associated to a data
	 * model
	 * 
	 * @param pfv
	 *            the project facet version
	 */
	public FacetConfigurationHiddenControl(IProjectFacetVersion pfv) {
		// pfv must be non-null. No label or widget is created, yet the version still joins the
		// group's facet set and is written to the data model. The caption is null because it is
		// never shown.
		super(null, pfv.getProjectFacet().getId());
		this.pfv = pfv;
	}

	@Override
	public IProjectFacetVersion getSelectedFacetVersion() {
		return pfv;
	}

	@Override
	public void createControl(Composite parent) {
		// hidden
	}

	@Override
	protected void createSelectionControl(Composite parent) {
		// hidden
	}

	@Override
	public void updateSelectionEnablement(Set<IProjectFacetVersion> configuredFacets) {
		// always enabled
	}
}
