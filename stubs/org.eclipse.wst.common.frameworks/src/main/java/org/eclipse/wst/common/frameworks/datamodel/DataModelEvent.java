// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.frameworks.datamodel;

public class DataModelEvent {
	public static final int VALUE_CHG = 1;
	public static final int DEFAULT_CHG = 2;
	public static final int ENABLE_CHG = 3;
	public static final int VALID_VALUES_CHG = 4;

	private final IDataModel model;
	private final String propertyName;
	private final int flag;

	public DataModelEvent(IDataModel model, String propertyName, int flag) {
		this.model = model;
		this.propertyName = propertyName;
		this.flag = flag;
	}

	public IDataModel getDataModel() {
		return model;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getFlag() {
		return flag;
	}

	public Object getProperty() {
		return model.getProperty(propertyName);
	}
}
