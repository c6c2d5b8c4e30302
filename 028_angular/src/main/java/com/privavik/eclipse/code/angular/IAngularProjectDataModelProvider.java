/*
 * Host callbacks that property helpers such as the CLI version provider use to read the data
 * model, look up a descriptor in a list and announce changes.
 */
package com.privavik.eclipse.code.angular;

import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public interface IAngularProjectDataModelProvider {

	void fireModelChange(String property,
			final int changeType);

	DataModelPropertyDescriptor findDescriptor(String version, List<DataModelPropertyDescriptor> versions);

	IDataModel getDataModel();

}
