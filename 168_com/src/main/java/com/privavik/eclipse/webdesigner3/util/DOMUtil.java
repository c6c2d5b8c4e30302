package com.privavik.eclipse.webdesigner3.util;

import java.util.Set;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMNamedNodeMap;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Questions about and small operations on nodes of the two DOMs the designer keeps in step: the
 * design page's (Mozilla) DOM and the source page's (WST) DOM. Tag names compare without case, as
 * HTML's do.
 */
public class DOMUtil {

	private static final String HTML = "html"; //$NON-NLS-1$

	private DOMUtil() {
	}

	/** Whether the design node is an element; false for null. */
	public static boolean isElement(nsIDOMNode theNode) {
		return theNode != null && theNode.getNodeType() == Node.ELEMENT_NODE;
	}

	/** Whether the design node is a text node; false for null. */
	public static boolean isTextNode(nsIDOMNode theNode) {
		return theNode != null && theNode.getNodeType() == Node.TEXT_NODE;
	}

	/** Whether the source node is a text node; false for null. */
	public static boolean isTextNode(Node theNode) {
		return theNode != null && theNode.getNodeType() == Node.TEXT_NODE;
	}

	/** Whether the source node is an element; false for null. */
	public static boolean isElementNode(Node theNode) {
		return theNode != null && theNode.getNodeType() == Node.ELEMENT_NODE;
	}

	/** Whether the tag name is the document root's, "html". */
	public static boolean isHtmlRootNode(String theNodeName) {
		return HTML.equalsIgnoreCase(theNodeName);
	}

	/** Whether the source element is an html element. */
	public static boolean isHtmlNode(Element theElement) {
		return theElement != null && isHtmlRootNode(theElement.getTagName());
	}

	/** Whether the design element is an html element. */
	public static boolean isHtmlElement(nsIDOMElement theElement) {
		return theElement != null && isHtmlRootNode(theElement.getTagName());
	}

	/** The first html element below the given one, depth first; null when there is none. */
	public static Element findHTMLElement(Element theElement) {
		NodeList children = theElement.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (isElementNode(child)) {
				if (isHtmlNode((Element) child))
					return (Element) child;
				Element found = findHTMLElement((Element) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The first node of the source document (itself included) with the given name, depth first; null when there is none. */
	public static IDOMNode findFirstNodeNamed(Node theNode, String theNodeName) {
		if (theNode == null)
			return null;
		if (theNodeName.equalsIgnoreCase(theNode.getNodeName()) && theNode instanceof IDOMNode)
			return (IDOMNode) theNode;
		NodeList children = theNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			IDOMNode found = findFirstNodeNamed(children.item(i), theNodeName);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The body element of the design document; null when it has none. */
	public static nsIDOMNode getBodyElementFor(nsIDOMDocument theDocument) {
		nsIDOMNodeList bodies = theDocument.getElementsByTagName("BODY"); //$NON-NLS-1$
		return bodies == null || bodies.getLength() == 0 ? null : bodies.item(0);
	}

	/** The node itself or its nearest ancestor whose name (any case) is in the set; null when there is none. */
	public static IDOMNode getParentNodeNamed(IDOMNode theNode, Set theNodeNames) {
		for (Node node = theNode; node != null; node = node.getParentNode()) {
			if (node instanceof IDOMNode && (theNodeNames.contains(node.getNodeName()) || theNodeNames.contains(node.getNodeName().toLowerCase())))
				return (IDOMNode) node;
		}
		return null;
	}

	/**
	 * Where the second source node lies against the first, by their text: negative when it ends before
	 * the first starts, positive when it starts after the first ends, 0 when the two overlap.
	 */
	public static int comparePositions(IDOMNode theNode, IDOMNode theOtherNode) {
		if (theOtherNode.getEndOffset() <= theNode.getStartOffset())
			return -1;
		if (theOtherNode.getStartOffset() >= theNode.getEndOffset())
			return 1;
		return 0;
	}

	/** The index of the child among the parent's children; -1 when it is not one of them. */
	public static int getChildNodeOffsetForParent(Node theParent, Node theChild) {
		NodeList children = theParent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) == theChild)
				return i;
		}
		return -1;
	}

	/** The index of the child among the design parent's children; -1 when it is not one of them. */
	public static int getChildNodeOffsetForParent(nsIDOMNode theParent, nsIDOMNode theChild) {
		nsIDOMNodeList children = theParent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).equals(theChild))
				return i;
		}
		return -1;
	}

	/** Whether both design nodes have the same parent; false when either is null or has no parent. */
	public static boolean nodesAreSiblings(nsIDOMNode theNode, nsIDOMNode theOtherNode) {
		if (theNode == null || theOtherNode == null)
			return false;
		nsIDOMNode parent = theNode.getParentNode();
		return parent != null && parent.equals(theOtherNode.getParentNode());
	}

	/** The parent that all the design nodes share; null when they have none in common (or there are none). */
	public static nsIDOMNode findCommonParentNode(nsIDOMNode[] theNodes) {
		if (theNodes == null || theNodes.length == 0)
			return null;
		nsIDOMNode parent = theNodes[0].getParentNode();
		for (int i = 1; i < theNodes.length && parent != null; i++) {
			if (!parent.equals(theNodes[i].getParentNode()))
				return null;
		}
		return parent;
	}

	/** Removes every child of the design node. */
	public static void removeChildNodes(nsIDOMNode theNode) {
		for (nsIDOMNode child = theNode.getFirstChild(); child != null; child = theNode.getFirstChild())
			theNode.removeChild(child);
	}

	/** Removes every child of the source node. */
	public static void removeChildNodes(Node theNode) {
		for (Node child = theNode.getFirstChild(); child != null; child = theNode.getFirstChild())
			theNode.removeChild(child);
	}

	/** Gives the target design element every attribute of the source design element. */
	public static void copyAttributes(nsIDOMElement theSource, nsIDOMElement theTarget) {
		nsIDOMNamedNodeMap attributes = theSource.getAttributes();
		for (long i = 0; attributes != null && i < attributes.getLength(); i++) {
			nsIDOMNode attribute = attributes.item(i);
			theTarget.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	/** Whether the source element is an input of one of the given types (e.g. "checkbox"). */
	public static boolean isOneOfInputElements(Element theElement, String[] theInputTypes) {
		if (!"input".equalsIgnoreCase(theElement.getTagName())) //$NON-NLS-1$
			return false;
		String type = theElement.getAttribute("type"); //$NON-NLS-1$
		for (int i = 0; i < theInputTypes.length; i++) {
			if (theInputTypes[i].equalsIgnoreCase(type))
				return true;
		}
		return false;
	}

	/**
	 * Whether the source node or a node below it has one of the given names (any case); the first
	 * name found is handed back in theFoundNodeName[0].
	 */
	public static boolean subTreeContainsNodes(Node theNode, String[] theNodeNames, String[] theFoundNodeName) {
		for (int i = 0; i < theNodeNames.length; i++) {
			if (theNodeNames[i].equalsIgnoreCase(theNode.getNodeName())) {
				theFoundNodeName[0] = theNode.getNodeName();
				return true;
			}
		}
		NodeList children = theNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (subTreeContainsNodes(children.item(i), theNodeNames, theFoundNodeName))
				return true;
		}
		return false;
	}

	/**
	 * Whether a source subtree and a design subtree match: the same node kinds and names (any case),
	 * the same text in text nodes, and matching children in order.
	 */
	public static boolean nodeTreesEqual(Node theSourceNode, nsIDOMNode theDesignNode) {
		if (theSourceNode == null || theDesignNode == null)
			return theSourceNode == null && theDesignNode == null;
		if (theSourceNode.getNodeType() != theDesignNode.getNodeType()
				|| !theSourceNode.getNodeName().equalsIgnoreCase(theDesignNode.getNodeName()))
			return false;
		if (isTextNode(theSourceNode) && !String.valueOf(theSourceNode.getNodeValue()).equals(String.valueOf(theDesignNode.getNodeValue())))
			return false;
		NodeList sourceChildren = theSourceNode.getChildNodes();
		nsIDOMNodeList designChildren = theDesignNode.getChildNodes();
		if (sourceChildren.getLength() != designChildren.getLength())
			return false;
		for (int i = 0; i < sourceChildren.getLength(); i++) {
			if (!nodeTreesEqual(sourceChildren.item(i), designChildren.item(i)))
				return false;
		}
		return true;
	}

	/** The name of the source node's kind, for messages (e.g. "ELEMENT_NODE"). */
	public static String getPrintStringForNodeType(Node theNode) {
		return nodeTypeName(theNode.getNodeType());
	}

	/** The name of the design node's kind, for messages (e.g. "TEXT_NODE"). */
	public static String getPrintStringForNodeType(nsIDOMNode theNode) {
		return nodeTypeName(theNode.getNodeType());
	}

	private static String nodeTypeName(short theType) {
		switch (theType) {
		case Node.ELEMENT_NODE: return "ELEMENT_NODE"; //$NON-NLS-1$
		case Node.ATTRIBUTE_NODE: return "ATTRIBUTE_NODE"; //$NON-NLS-1$
		case Node.TEXT_NODE: return "TEXT_NODE"; //$NON-NLS-1$
		case Node.CDATA_SECTION_NODE: return "CDATA_SECTION_NODE"; //$NON-NLS-1$
		case Node.ENTITY_REFERENCE_NODE: return "ENTITY_REFERENCE_NODE"; //$NON-NLS-1$
		case Node.ENTITY_NODE: return "ENTITY_NODE"; //$NON-NLS-1$
		case Node.PROCESSING_INSTRUCTION_NODE: return "PROCESSING_INSTRUCTION_NODE"; //$NON-NLS-1$
		case Node.COMMENT_NODE: return "COMMENT_NODE"; //$NON-NLS-1$
		case Node.DOCUMENT_NODE: return "DOCUMENT_NODE"; //$NON-NLS-1$
		case Node.DOCUMENT_TYPE_NODE: return "DOCUMENT_TYPE_NODE"; //$NON-NLS-1$
		case Node.DOCUMENT_FRAGMENT_NODE: return "DOCUMENT_FRAGMENT_NODE"; //$NON-NLS-1$
		case Node.NOTATION_NODE: return "NOTATION_NODE"; //$NON-NLS-1$
		default: return "UNKNOWN_NODE(" + theType + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Prints the design node and its subtree to standard out, one node a line, indented by depth (debug output). */
	public static void debugPrintDom(nsIDOMNode theNode) {
		debugPrintDom(theNode, 0);
	}

	private static void debugPrintDom(nsIDOMNode theNode, int theDepth) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < theDepth; i++)
			line.append("  "); //$NON-NLS-1$
		if (theNode == null) {
			System.out.println(line.append("null")); //$NON-NLS-1$
			return;
		}
		line.append(theNode.getNodeName());
		if (!isElement(theNode) && theNode.getNodeValue() != null)
			line.append(" \"").append(theNode.getNodeValue()).append('"'); //$NON-NLS-1$
		System.out.println(line);
		nsIDOMNodeList children = theNode.getChildNodes();
		if (children == null)
			return;
		for (long i = 0; i < children.getLength(); i++)
			debugPrintDom(children.item(i), theDepth + 1);
	}
}
