package com.privavik.eclipse.springframework.outline;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Tag types of the Spring beans XML elements that the outline, the editor's context menu and the
 * bean wizards act on, and child element lookups by tag name.
 */
public class SpringTagUtils {

	/** A &lt;bean&gt; element: edit it, add beans, add a property. */
	public static final int BEAN = 0;

	/** A &lt;property&gt; element: edit it. */
	public static final int PROPERTY = 2;

	/** The &lt;beans&gt; root: add beans. */
	public static final int BEANS = 15;

	/** An &lt;arg-type&gt; of a replaced method. */
	public static final int ARG_TYPE = 16;

	/** Any other node. */
	public static final int OTHER = -1;

	private SpringTagUtils() {
	}

	/** The tag type of an element node by its local name, OTHER for any other node. */
	public static int getTagType(Node node) {
		if (!(node instanceof Element)) {
			return OTHER;
		}
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		if ("bean".equals(name)) {
			return BEAN;
		}
		if ("property".equals(name)) {
			return PROPERTY;
		}
		if ("beans".equals(name)) {
			return BEANS;
		}
		if ("arg-type".equals(name)) {
			return ARG_TYPE;
		}
		return OTHER;
	}

	public static boolean isTypeOf(Node node, int tagType) {
		return getTagType(node) == tagType;
	}

	/** The child elements of that tag name, in document order. */
	public static List getChildElementsByTagName(Element parent, String tagName) {
		List result = new ArrayList();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && tagName.equals(child.getNodeName())) {
				result.add(child);
			}
		}
		return result;
	}

	/** The first child element of that tag name, or null. */
	public static Element getFirstChildElementByTagName(Element parent, String tagName) {
		List children = getChildElementsByTagName(parent, tagName);
		return children.isEmpty() ? null : (Element) children.get(0);
	}
}
