// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.frameworks.datamodel;

public class DataModelFactory {
	public static IDataModel createDataModel(IDataModelProvider provider) {
		DataModel model = new DataModel(provider);
		provider.setDataModel(model);
		provider.init();
		return model;
	}
}
