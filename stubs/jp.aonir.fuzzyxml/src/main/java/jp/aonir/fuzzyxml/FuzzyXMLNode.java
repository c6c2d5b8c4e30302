// Stand-in for FuzzyXML's node type (jp.aonir.fuzzyxml), written from the web designer's JSP preview callers.
package jp.aonir.fuzzyxml;

/** A node of a leniently read markup document. */
public interface FuzzyXMLNode {

	/** The enclosing node, or null at the top. */
	FuzzyXMLNode getParentNode();

	/** The node written back as markup. */
	String toXMLString();

	/** Start offset of the node in its source text. */
	int getOffset();

	/** Length of the node in its source text. */
	int getLength();
}
