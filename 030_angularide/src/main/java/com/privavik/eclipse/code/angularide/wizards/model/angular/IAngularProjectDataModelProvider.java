/*
 * Host operations the version property providers call: look up the selected descriptor, announce a
 * property change, and reach the data model, which the providers null-check before firing changes.
 */
package com.privavik.eclipse.code.angularide.wizards.model.angular;

import java.util.List;

import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public interface IAngularProjectDataModelProvider {
  DataModelPropertyDescriptor findDescriptor(
      String propertyName, List<DataModelPropertyDescriptor> list);

  void fireModelChange(String propertyName, int changeType);

  IDataModel getDataModel();
}
