/*
 * Callbacks that a version property provider uses on its host: reading the data model, signalling
 * a changed property, and matching the current value among descriptors.
 */
package com.privavik.eclipse.modernweb.startup.angular;

import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public interface IAngularProjectDataModelProvider {

    void fireModelChange(String cliVersion, int validValuesChg);

    DataModelPropertyDescriptor findDescriptor(String cliVersion,
            List<DataModelPropertyDescriptor> versions);

    IDataModel getDataModel();

}
