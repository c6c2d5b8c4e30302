package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Allows specifying a label for a version selection when only one is allowed
 * (fixed selection)
 * 
 */
public class FacetConfigurationLabel extends
		FacetConfigurationControl {

	private IProjectFacetVersion facetVersion;

	/**
	 * @param caption
	 *            the label in the configuration
	 * @param facetVersion
	 *            the fixed facet version
	 */
	public FacetConfigurationLabel(String caption,
			IProjectFacetVersion facetVersion) {
		// facetVersion must be non-null; its facet id names the data model to update. The version
		// is fixed, so it always joins the group's facet set and is never refreshed.
		super(caption, facetVersion.getProjectFacet().getId());
		this.facetVersion = facetVersion;
	}

	@Override
	public void updateSelectionEnablement(
			Set<IProjectFacetVersion> configuredFacets) {
		// nothing to do here
	}

	@Override
	public IProjectFacetVersion getSelectedFacetVersion() {
		return facetVersion;
	}

	@Override
	protected void createSelectionControl(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(facetVersion.getVersionString());
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	}
}
