// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the declaration of one attribute of an element.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMAttributeDeclaration extends CMNode {
	int OPTIONAL = 1;
	int REQUIRED = 2;

	String getAttrName();

	CMDataType getAttrType();

	/** OPTIONAL or REQUIRED. */
	int getUsage();
}
