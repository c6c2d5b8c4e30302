// Stand-in for WTP's adapter of facet action configurations to data models (outside code that no registry serves).
// A facet action's ActionConfig adapts to the facet's install data model (FACET_ID and FACET_VERSION set), one model per
// configuration.
package org.eclipse.wst.common.componentcore.internal.datamodel;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.ActionConfig;

public class FacetDataModelConfigAdapter implements IAdapterFactory {
	private static final Map<ActionConfig, IDataModel> MODELS = new WeakHashMap<ActionConfig, IDataModel>();

	public <T> T getAdapter(Object adaptable, Class<T> adapterType) {
		if (!(adaptable instanceof ActionConfig) || adapterType != IDataModel.class) {
			return null;
		}
		ActionConfig config = (ActionConfig) adaptable;
		synchronized (MODELS) {
			IDataModel dm = MODELS.get(config);
			if (dm == null) {
				dm = DataModelFactory.createDataModel(new FacetInstallDataModelProvider());
				dm.setProperty(IFacetDataModelProperties.FACET_ID, config.getProjectFacetVersion().getProjectFacet().getId());
				dm.setProperty(IFacetDataModelProperties.FACET_VERSION, config.getProjectFacetVersion());
				MODELS.put(config, dm);
			}
			return adapterType.cast(dm);
		}
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IDataModel.class };
	}
}
