// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the type of an attribute's value (CDATA, NMTOKEN, ...).
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMDataType extends CMNode {
	String getDataTypeName();
}
