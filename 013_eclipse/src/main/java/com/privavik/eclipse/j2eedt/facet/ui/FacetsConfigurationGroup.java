package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Models a group of facet configurations to show in a column layout
 * 
 */
public class FacetsConfigurationGroup {

	private String caption;
	private IDataModel model;
	/**
	 * Order matters: each control's enablement is computed from the versions selected by the
	 * controls before it.
	 */
	private List<FacetConfigurationControl> controls;
	private IFacetedProjectWorkingCopy fpwc;
	/**
	 * Facets the project already had at construction; every refresh starts from them.
	 */
	private Set<IProjectFacetVersion> initialFacets;
	/**
	 * Reused scratch set. The same set is passed to each control and to the working copy.
	 */
	private Set<IProjectFacetVersion> facetsTmp;

	/**
	 * Creates a group of configurations for a specific
	 * {@link IFacetedProjectWorkingCopy}
	 * 
	 * @param model
	 *            the data model used to read data from each configuration
	 * @param fpwc
	 *            the working copy that keeps the list of fixed facets to
	 *            install
	 * @param caption
	 *            a caption for the configurations
	 */
	public FacetsConfigurationGroup(IDataModel model,
			IFacetedProjectWorkingCopy fpwc, String caption) {
		super();
		this.model = model;
		this.caption = caption;
		this.controls = new ArrayList<FacetConfigurationControl>();
		this.fpwc = fpwc;
		this.initialFacets = new HashSet<IProjectFacetVersion>();
		this.facetsTmp = new HashSet<IProjectFacetVersion>();
		if (fpwc.getFacetedProject() != null) {
			initialFacets.addAll(fpwc.getFacetedProject().getProjectFacets());
		}
	}

	/**
	 * Adds a configuration to this group
	 * 
	 * @param control
	 *            the configuration
	 */
	public void addFacetControl(FacetConfigurationControl control) {
		controls.add(control);
	}

	/**
	 * Sets the caption for this group
	 * 
	 * @param caption
	 *            the new caption
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	/**
	 * Creates a 2-columns widget with all the configurations
	 * 
	 * @param parent
	 *            the parent
	 * @param colums
	 *            the number of columns to occupy in the layout
	 * @return the created group
	 */
	public Group createGroup(Composite parent, int colums) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				colums, 1));
		// One column for each control's label and one for its selection control.
		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 20;
		group.setLayout(gl);
		group.setText(caption);
		for (FacetConfigurationControl control : controls) {
			// initialize must come before createControl, because the controls' listeners call back
			// into this group.
			control.initialize(this, model);
			control.createControl(group);
		}
		// Sets the initial enablement and selection of every control.
		refreshFacetConfiguration(null);
		return group;
	}

	/**
	 * Forces updating the allowed versions in each configuration
	 * 
	 * @param source
	 *            the source configuration that triggered the update (or null if
	 *            force all updates)
	 */
	void refreshFacetConfiguration(FacetConfigurationControl source) {
		facetsTmp.clear();
		facetsTmp.addAll(initialFacets);
		// Controls up to and including source keep their state. Only the controls after it are
		// refreshed, each against the versions chosen before it. A null source refreshes all of
		// them.
		boolean refreshEnablement = source == null;
		for (FacetConfigurationControl control : controls) {
			if (refreshEnablement) {
				control.updateSelectionEnablement(facetsTmp);
			} else {
				refreshEnablement = control == source;
			}
			IProjectFacetVersion fv = control.getSelectedFacetVersion();
			if (fv != null) {
				facetsTmp.add(fv);
			}
		}
		for (IProjectFacetVersion fv : facetsTmp) {
			// update the version of facets already present in the working copy
			if (fpwc.hasProjectFacet(fv.getProjectFacet())) {
				// Facets already in the working copy get their version changed before the whole
				// set is applied.
				fpwc.changeProjectFacetVersion(fv);
			}
		}
		fpwc.setProjectFacets(facetsTmp);
	}
}
