package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This class controls the initialization and user interaction with the
 * different facet-combo-sets in the FacetsConfigurationGroup. There are several
 * types: Label, Combo, Radio, Separator and custom configurations.
 * 
 * 
 */
public abstract class FacetConfigurationControl {

	private String caption;
	/**
	 * The owning group; set by initialize, which must run before modified is called.
	 */
	private FacetsConfigurationGroup parent;
	private IDataModel model;
	private String dataModelFacetId;
	protected Label label;

	/**
	 * Specifies a label and DataModel facet for the facet configuration
	 * 
	 * @param caption
	 *            the visible label
	 * @param dataModelFacetId
	 *            the facet Id corresponding to the data model used for the
	 *            version string or null if not needed
	 */
	public FacetConfigurationControl(String caption, String dataModelFacetId) {
		super();
		this.caption = caption;
		this.dataModelFacetId = dataModelFacetId;
	}

	/**
	 * Initialization section for the configuration (by FacetsConfigurationGroup)
	 * 
	 * @param parent the facet containing the configuration
	 * @param model data model for the specific facet configuration
	 */
	void initialize(FacetsConfigurationGroup parent, IDataModel model) {
		// Called by FacetsConfigurationGroup.createGroup before createControl.
		this.parent = parent;
		this.model = model;
	}

	/**
	 * @return the data model used for the version selection
	 */
	protected final IDataModel getDataModel() {
		return model;
	}

	/**
	 * 
	 * @return the label used for the configuration
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Creates all the elements for the configuration
	 * 
	 * @param parent
	 *            the composite where to add the controls
	 */
	public void createControl(Composite parent) {
		// Adds two cells, the label and the selection control, matching the two columns of
		// FacetsConfigurationGroup.
		label = new Label(parent, SWT.NONE);
		label.setText(getCaption());
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		createSelectionControl(parent);
	}

	/**
	 * Calls modified in the parent facet
	 */
	protected void modified() {
		// The data model is written first. The group then rebuilds the facet set and refreshes the
		// controls that follow this one.
		updateModel();
		parent.refreshFacetConfiguration(this);
	}

	/**
	 * Updates the data model used by this facet
	 */
	protected void updateModel() {
		// Does nothing without a facet id, or when the map holds no data model for it. The
		// property names are plain string keys and must match the ones the data model provider
		// uses.
		if (dataModelFacetId != null) {
			IFacetProjectCreationDataModelProperties.FacetDataModelMap map = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) model
					.getProperty("IFacetProjectCreationDataModelProperties.FACET_DM_MAP");
			IDataModel facet = map.getFacetDataModel(dataModelFacetId);
			if (facet != null) {
				facet.setProperty("IFacetDataModelPropeties.FACET_VERSION",
						getSelectedFacetVersion());
			}
		}
	}

	/**
	 * 
	 * @return the selected facet version (and update the data model) or null if
	 *         not applicable
	 */
	public abstract IProjectFacetVersion getSelectedFacetVersion();

	/**
	 * creates the facet version selection control
	 * 
	 * @param parent
	 *            the parent for its creation
	 */
	protected abstract void createSelectionControl(Composite parent);

	/**
	 * 
	 * @param configuredFacets
	 *            the current facet configuration
	 */
	public abstract void updateSelectionEnablement(
			Set<IProjectFacetVersion> configuredFacets);

}
