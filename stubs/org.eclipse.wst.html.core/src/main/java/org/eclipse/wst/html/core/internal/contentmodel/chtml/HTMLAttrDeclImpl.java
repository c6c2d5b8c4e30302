// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the declaration of an HTML attribute: its
// name, value type and usage (optional or required).
package org.eclipse.wst.html.core.internal.contentmodel.chtml;

import org.eclipse.wst.xml.core.internal.contentmodel.CMAttributeDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDataType;

public class HTMLAttrDeclImpl implements CMAttributeDeclaration {
	private final String attrName;
	private final HTMLCMDataTypeImpl valueType;
	private final int usage;

	public HTMLAttrDeclImpl(String attrName, HTMLCMDataTypeImpl valueType, int valueUsage) {
		this.attrName = attrName;
		this.valueType = valueType;
		this.usage = valueUsage;
	}

	public String getAttrName() {
		return attrName;
	}

	public CMDataType getAttrType() {
		return valueType;
	}

	public int getUsage() {
		return usage;
	}

	public String getNodeName() {
		return attrName;
	}

	public int getNodeType() {
		return ATTRIBUTE_DECLARATION;
	}

	/** A plain declaration answers no named property. */
	public boolean supports(String propertyName) {
		return false;
	}

	public Object getProperty(String propertyName) {
		return null;
	}
}
