// Stand-in for WTP's facet install wizard page (outside code that no registry serves): only the members the parts call.
// A data model wizard page for a facet's install configuration; until its model is given it works on an empty model.
package org.eclipse.wst.web.ui.internal.wizards;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelSynchHelper;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public abstract class DataModelFacetInstallPage extends DataModelWizardPage {

	public DataModelFacetInstallPage(String pageName) {
		super(DataModelFactory.createDataModel(new AbstractDataModelProvider() {
		}), pageName);
	}

	/** The helper that binds this page's controls to the model's properties. */
	protected DataModelSynchHelper initializeSynchHelper(IDataModel dataModel) {
		return new DataModelSynchHelper(dataModel);
	}
}
