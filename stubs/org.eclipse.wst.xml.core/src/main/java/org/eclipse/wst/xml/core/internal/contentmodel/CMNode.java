// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): a node of a content model (a grammar's document, element, attribute,
// data type or namespace declaration), with named properties that a grammar may answer.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMNode {
	int ATTRIBUTE_DECLARATION = 2;
	int DATA_TYPE = 3;
	int ELEMENT_DECLARATION = 5;

	String getNodeName();

	/** One of the constants above. */
	int getNodeType();

	/** Whether {@link #getProperty(String)} answers this property. */
	boolean supports(String propertyName);

	Object getProperty(String propertyName);
}
