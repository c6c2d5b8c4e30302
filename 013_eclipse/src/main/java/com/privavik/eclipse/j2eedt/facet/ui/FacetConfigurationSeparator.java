/*
 * Adds a horizontal separator line to a facets configuration group. It selects no version, so the
 * group adds nothing to its facet set for it, and with a null data model facet id it never writes
 * a version into the data model.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Allows for separating a group of facet configurations in the current
 * facets-configuration-group.
 * 
 */
public class FacetConfigurationSeparator extends FacetConfigurationControl {

	/**
	 * Default constructor
	 */
	public FacetConfigurationSeparator() {
		super(null, null);
	}

	@Override
	public void updateSelectionEnablement(
			Set<IProjectFacetVersion> configuredFacets) {
	}

	@Override
	public IProjectFacetVersion getSelectedFacetVersion() {
		return null;
	}

	/**
	 * Overrides the base createControl so no caption label is made; only the separator line goes
	 * into the row.
	 */
	@Override
	public void createControl(Composite parent) {
		Label label = new Label(parent, SWT.SEPARATOR | SWT.SHADOW_OUT
				| SWT.HORIZONTAL);
		// Asks for a horizontal span of eight grid columns and takes all spare horizontal space.
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8,
				1));
	}

	@Override
	protected void createSelectionControl(Composite parent) {
	}
}
