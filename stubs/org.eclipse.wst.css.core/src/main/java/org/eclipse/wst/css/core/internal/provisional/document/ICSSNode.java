// Stand-in for WTP's org.eclipse.wst.css.core (served by no registry): a node of a style sheet model.
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSNode {
	short STYLESHEET_NODE = 1;
	short STYLERULE_NODE = 4;

	short getNodeType();

	ICSSNode getParentNode();
}
