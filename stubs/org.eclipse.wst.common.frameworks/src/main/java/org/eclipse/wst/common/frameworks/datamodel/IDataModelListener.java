// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModelListener {
	void propertyChanged(DataModelEvent event);
}
