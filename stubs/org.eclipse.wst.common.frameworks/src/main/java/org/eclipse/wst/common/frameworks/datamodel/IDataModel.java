// Stand-in for WTP's org.eclipse.wst.common.frameworks (served by no registry): the data model's property reads.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModel {

	Object getProperty(String propertyName);

	String getStringProperty(String propertyName);
}
