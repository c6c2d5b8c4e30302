// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the value type of an HTML attribute,
// known by its type name (CDATA, NMTOKEN, ...).
package org.eclipse.wst.html.core.internal.contentmodel.chtml;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;

public class HTMLCMDataTypeImpl implements CMDataType {
	private final String typeName;

	public HTMLCMDataTypeImpl(String typeName) {
		this.typeName = typeName;
	}

	public String getDataTypeName() {
		return typeName;
	}

	public String getNodeName() {
		return typeName;
	}

	public int getNodeType() {
		return DATA_TYPE;
	}

	public boolean supports(String propertyName) {
		return false;
	}

	public Object getProperty(String propertyName) {
		return null;
	}
}
