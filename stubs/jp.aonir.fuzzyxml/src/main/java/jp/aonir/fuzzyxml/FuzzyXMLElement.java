// Stand-in for FuzzyXML's element type (jp.aonir.fuzzyxml), written from the web designer's JSP preview callers.
package jp.aonir.fuzzyxml;

/** An element: a name, attributes and child nodes. */
public interface FuzzyXMLElement extends FuzzyXMLNode {

	String getName();

	FuzzyXMLNode[] getChildren();

	boolean hasChildren();

	FuzzyXMLAttribute[] getAttributes();

	boolean hasAttribute(String name);

	FuzzyXMLAttribute getAttributeNode(String name);

	String getValue();
}
