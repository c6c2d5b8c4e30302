package com.privavik.eclipse.jsf.sse.model;

import com.privavik.eclipse.jsf.core.JSFTagsUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A folder of the categories outline: the top-level elements of one tag (managed-bean, navigation-rule, ...) under
 * the config's root element. Its type is the tag's JSF tag type (JSFTagsUtil), which the outline's wizard actions
 * share.
 */
public class Category {

	private final Document document;
	private final String tag;
	private final String caption;
	private final int type;

	public Category(Document document, String tag, String caption) {
		this.document = document;
		this.tag = tag;
		this.caption = caption;
		this.type = JSFTagsUtil.getTagType(document.createElement(tag));
	}

	public Document getDocument() {
		return document;
	}

	public Element getDocumentElement() {
		return document.getDocumentElement();
	}

	public String getTag() {
		return tag;
	}

	public String getCaption() {
		return caption;
	}

	public int getType() {
		return type;
	}

	/** The root element's child elements of this category's tag, in document order. */
	public Object[] getChildren() {
		List children = new ArrayList();
		Element root = getDocumentElement();
		if (root != null)
			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
				if (accepts(child))
					children.add(child);
		return children.toArray();
	}

	public boolean hasChildren() {
		return getChildren().length > 0;
	}

	/** Whether the node is an element of this category's tag. */
	public boolean accepts(Node node) {
		return node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName());
	}
}
