// Stand-in for WTP's org.eclipse.wst.common.frameworks (served by no registry): a property value with its label.
package org.eclipse.wst.common.frameworks.datamodel;

public class DataModelPropertyDescriptor {

	private final Object propertyValue;
	private final String propertyDescription;

	public DataModelPropertyDescriptor(Object propertyValue) {
		this(propertyValue, null);
	}

	public DataModelPropertyDescriptor(Object propertyValue, String propertyDescription) {
		this.propertyValue = propertyValue;
		this.propertyDescription = propertyDescription;
	}

	/** One descriptor a value, each labelled with its value's text. */
	public static DataModelPropertyDescriptor[] createDescriptors(Object[] values) {
		DataModelPropertyDescriptor[] descriptors = new DataModelPropertyDescriptor[values.length];
		for (int i = 0; i < values.length; i++)
			descriptors[i] = new DataModelPropertyDescriptor(values[i]);
		return descriptors;
	}

	public Object getPropertyValue() {
		return propertyValue;
	}

	/** The label shown for the value; the value's text when none was given. */
	public String getPropertyDescription() {
		return propertyDescription != null ? propertyDescription : String.valueOf(propertyValue);
	}
}
