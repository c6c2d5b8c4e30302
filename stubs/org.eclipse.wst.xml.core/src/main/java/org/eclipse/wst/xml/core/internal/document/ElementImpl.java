// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the element class of the structured document model, which that model creates.
// Besides its start and end offsets an element knows where its start tag ends and where its end tag starts; its
// attributes keep the offsets of their names and values, so that a changed attribute rewrites only its own text.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

public class ElementImpl extends NodeImpl implements IDOMElement {
	String name;
	final List<AttrImpl> attributes = new ArrayList<AttrImpl>();
	/** Offset just past the start tag; offset where the end tag starts (-1 when there is none). */
	int startTagEnd = -1, endTagStart = -1;
	boolean emptyTag;
	boolean startTag = true;
	/** Set for the JSP pieces (&lt;% ... %&gt;, &lt;jsp:...&gt;) of a JSP model. */
	boolean jspTag;

	protected ElementImpl() {
	}

	NodeImpl cloneShallow() {
		ElementImpl copy = ownerDocument.newElement(name);
		for (AttrImpl attr : attributes)
			copy.setAttribute(attr.name, attr.value);
		return copy;
	}

	/** Whether the element is written as one empty tag (&lt;a/&gt;). */
	public boolean isEmptyTag() {
		return emptyTag;
	}

	/** Whether the element has a start tag in the text (false for an end tag without one). */
	public boolean hasStartTag() {
		return startTag;
	}

	/** Whether the element has an end tag in the text. */
	public boolean hasEndTag() {
		return endTagStart >= 0;
	}

	/** Whether the element is a JSP tag (&lt;jsp:...&gt; or a scriptlet). */
	public boolean isJSPTag() {
		return jspTag;
	}

	/** Whether the element holds JSP content. */
	public boolean isJSPContainer() {
		return jspTag && !children.isEmpty();
	}

	public void setJSPTag(boolean isJSPTag) {
		jspTag = isJSPTag;
	}

	/** Whether the element is an end tag that closes no start tag. */
	public boolean isEndTag() {
		return !startTag;
	}

	/** Whether the start tag is closed by its '&gt;'. */
	public boolean isStartTagClosed() {
		try {
			return startTag && startTagEnd > start && getStructuredDocument() != null && getStructuredDocument().getChar(startTagEnd - 1) == '>';
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return false;
		}
	}

	public boolean isContainer() {
		return !emptyTag;
	}

	/** Writes the element as one empty tag (its content and end tag dropped) or opens one into a start and an end tag. */
	public void setEmptyTag(boolean isEmptyTag) {
		if (isEmptyTag == emptyTag)
			return;
		DOMModelImpl model = attachedModel();
		if (model != null && startTag && start >= 0) {
			if (isEmptyTag) {
				model.write(startTagEnd - 1, end - startTagEnd + 1, "/>");
				startTagEnd = end = startTagEnd + 1;
			} else {
				int close = startTagEnd - 2;
				model.write(close, 2, "></" + name + ">");
				startTagEnd = close + 1;
				end = startTagEnd + name.length() + 3;
			}
			endTagStart = isEmptyTag ? -1 : startTagEnd;
		}
		if (isEmptyTag) {
			for (NodeImpl child : children)
				child.parent = null;
			children.clear();
		}
		emptyTag = isEmptyTag;
	}

	public IStructuredDocumentRegion getEndStructuredDocumentRegion() {
		if (endTagStart < 0 || getStructuredDocument() == null)
			return null;
		return new StructuredDocumentRegion(DOMRegionContext.XML_END_TAG_OPEN, getStructuredDocument().get().substring(endTagStart, end), endTagStart,
				null, attachedModel());
	}

	/** The offset just past the start tag. */
	public int getStartEndOffset() {
		return startTagEnd;
	}

	/** The offset where the end tag starts (the end of the content). */
	public int getEndStartOffset() {
		return endTagStart >= 0 ? endTagStart : end;
	}

	/** The region of the start tag, or null. */
	public IStructuredDocumentRegion getStartStructuredDocumentRegion() {
		if (!startTag || start < 0 || getStructuredDocument() == null)
			return null;
		final String text = getStructuredDocument().get().substring(start, startTagEnd);
		final List<ITextRegion> regions = new ArrayList<ITextRegion>();
		regions.add(region(DOMRegionContext.XML_TAG_OPEN, 0, 1, 1));
		regions.add(region(DOMRegionContext.XML_TAG_NAME, 1, 1 + name.length(), -1));
		for (AttrImpl attr : attributes) {
			regions.add(attr.getNameRegion());
			if (attr.valueStart >= 0) {
				regions.add(region(DOMRegionContext.XML_TAG_ATTRIBUTE_EQUALS, attr.nameEnd - start, attr.valueStart - start, -1));
				regions.add(region(DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE, attr.valueStart - start, attr.valueEnd - start, -1));
			}
		}
		int close = text.endsWith("/>") ? text.length() - 2 : text.endsWith(">") ? text.length() - 1 : text.length();
		regions.add(region(emptyTag ? DOMRegionContext.XML_EMPTY_TAG_CLOSE : DOMRegionContext.XML_TAG_CLOSE, close, text.length(), -1));
		return new StructuredDocumentRegion(DOMRegionContext.XML_TAG_OPEN, text, start, regions, attachedModel());
	}

	/** A region of the start tag (offsets relative to the tag; its text ends before trailing white space). */
	ITextRegion region(final String type, final int from, int to, int textEnd) {
		String text = getStructuredDocument().get().substring(start, startTagEnd);
		int trimmed = textEnd;
		if (trimmed < 0) {
			trimmed = Math.min(to, text.length());
			to = trimmed;
			while (to < text.length() && Character.isWhitespace(text.charAt(to)))
				to++;
		}
		final int regionEnd = to, regionTextEnd = trimmed;
		return new ITextRegion() {
			public String getType() {
				return type;
			}

			public int getStart() {
				return from;
			}

			public int getEnd() {
				return regionEnd;
			}

			public int getLength() {
				return regionEnd - from;
			}

			public int getTextEnd() {
				return regionTextEnd;
			}
		};
	}

	void serialize(StringBuilder out) {
		start = out.length();
		out.append('<').append(name);
		for (AttrImpl attr : attributes) {
			out.append(' ');
			attr.serialize(out);
		}
		emptyTag = false;
		out.append('>');
		startTagEnd = out.length();
		for (NodeImpl child : children)
			child.serialize(out);
		endTagStart = out.length();
		out.append("</").append(name).append('>');
		end = out.length();
	}

	void moveOffsets(int delta) {
		super.moveOffsets(delta);
		startTagEnd += delta;
		if (endTagStart >= 0)
			endTagStart += delta;
		for (AttrImpl attr : attributes)
			attr.moveOffsets(delta);
	}

	void shiftOffsets(int pos, int length, int delta) {
		super.shiftOffsets(pos, length, delta);
		startTagEnd = shiftEnd(startTagEnd, pos, length, delta);
		endTagStart = shiftStart(endTagStart, pos, length, delta);
		for (AttrImpl attr : attributes)
			attr.shiftOffsets(pos, length, delta);
	}

	void adopt(DocumentImpl document) {
		super.adopt(document);
		for (AttrImpl attr : attributes)
			attr.ownerDocument = document;
	}

	boolean canHold(NodeImpl child) {
		short type = child.getNodeType();
		return type == ELEMENT_NODE || type == TEXT_NODE || type == CDATA_SECTION_NODE || type == COMMENT_NODE
				|| type == PROCESSING_INSTRUCTION_NODE || type == ENTITY_REFERENCE_NODE;
	}

	/** A child goes before the end tag; an empty tag (&lt;a/&gt;) is first opened into a start and an end tag. */
	int insertionOffset(NodeImpl refChild, DOMModelImpl model) {
		if (refChild == null && children.isEmpty() && emptyTag) {
			setEmptyTag(false);
			return endTagStart;
		}
		if (refChild == null && children.isEmpty())
			return endTagStart >= 0 ? endTagStart : startTagEnd;
		return super.insertionOffset(refChild, model);
	}

	// Node

	public String getNodeName() {
		return name;
	}

	public short getNodeType() {
		return ELEMENT_NODE;
	}

	public NamedNodeMap getAttributes() {
		return new NamedNodeMap() {
			public Node getNamedItem(String attrName) {
				return getAttributeNode(attrName);
			}

			public Node setNamedItem(Node arg) {
				return setAttributeNode((Attr) arg);
			}

			public Node removeNamedItem(String attrName) {
				AttrImpl attr = find(attrName);
				if (attr == null)
					throw new DOMException(DOMException.NOT_FOUND_ERR, attrName);
				return removeAttributeNode(attr);
			}

			public Node item(int index) {
				return index >= 0 && index < attributes.size() ? attributes.get(index) : null;
			}

			public int getLength() {
				return attributes.size();
			}

			public Node getNamedItemNS(String namespaceURI, String localName) {
				return getAttributeNodeNS(namespaceURI, localName);
			}

			public Node setNamedItemNS(Node arg) {
				return setAttributeNode((Attr) arg);
			}

			public Node removeNamedItemNS(String namespaceURI, String localName) {
				return removeNamedItem(getAttributeNodeNS(namespaceURI, localName).getName());
			}
		};
	}

	public boolean hasAttributes() {
		return !attributes.isEmpty();
	}

	public String getPrefix() {
		int colon = name.indexOf(':');
		return colon > 0 ? name.substring(0, colon) : null;
	}

	public String getLocalName() {
		return name.substring(name.indexOf(':') + 1);
	}

	public String getNamespaceURI() {
		return lookupNamespaceURI(getPrefix());
	}

	public String lookupNamespaceURI(String prefix) {
		AttrImpl declaration = find(prefix == null ? "xmlns" : "xmlns:" + prefix);
		return declaration != null ? declaration.value : super.lookupNamespaceURI(prefix);
	}

	public String lookupPrefix(String namespaceURI) {
		for (AttrImpl attr : attributes) {
			if (attr.name.startsWith("xmlns:") && attr.value.equals(namespaceURI))
				return attr.name.substring(6);
		}
		return super.lookupPrefix(namespaceURI);
	}

	// Element

	public String getTagName() {
		return name;
	}

	AttrImpl find(String attrName) {
		boolean html = ownerDocument != null && ownerDocument.html;
		for (AttrImpl attr : attributes) {
			if (html ? attr.name.equalsIgnoreCase(attrName) : attr.name.equals(attrName))
				return attr;
		}
		return null;
	}

	public String getAttribute(String attrName) {
		AttrImpl attr = find(attrName);
		return attr == null ? "" : attr.value;
	}

	public void setAttribute(String attrName, String value) {
		AttrImpl attr = find(attrName);
		if (attr == null) {
			attr = new AttrImpl();
			attr.ownerDocument = ownerDocument;
			attr.name = attrName;
			attr.value = value;
			addAttribute(attr);
		} else {
			attr.setValue(value);
		}
	}

	/** Adds a new attribute after the last one, writing it into the start tag. */
	void addAttribute(AttrImpl attr) {
		DOMModelImpl model = attachedModel();
		if (model != null && startTag && start >= 0) {
			int pos = attributes.isEmpty() ? start + 1 + name.length() : attributes.get(attributes.size() - 1).textEnd();
			StringBuilder markup = new StringBuilder(" ");
			attr.serialize(markup);
			model.write(pos, 0, markup.toString());
			attr.moveOffsets(pos);
		}
		attr.element = this;
		attributes.add(attr);
		notify(INodeNotifier.CHANGE, attr, null, attr.value, attr.nameStart);
	}

	public void removeAttribute(String attrName) {
		AttrImpl attr = find(attrName);
		if (attr != null)
			removeAttributeNode(attr);
	}

	public Attr getAttributeNode(String attrName) {
		return find(attrName);
	}

	public Attr setAttributeNode(Attr newAttr) {
		if (!(newAttr instanceof AttrImpl))
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "not an attribute of this model");
		AttrImpl old = find(newAttr.getName());
		if (old == newAttr)
			return null;
		if (old != null)
			removeAttributeNode(old);
		AttrImpl attr = (AttrImpl) newAttr;
		if (attr.element != null)
			throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, attr.name);
		attr.ownerDocument = ownerDocument;
		addAttribute(attr);
		return old;
	}

	public Attr removeAttributeNode(Attr oldAttr) {
		int index = attributes.indexOf(oldAttr);
		if (index < 0)
			throw new DOMException(DOMException.NOT_FOUND_ERR, oldAttr.getName());
		AttrImpl attr = attributes.get(index);
		DOMModelImpl model = attachedModel();
		if (model != null && attr.nameStart >= 0) {
			int from = index == 0 ? start + 1 + name.length() : attributes.get(index - 1).textEnd();
			model.write(from, attr.textEnd() - from, "");
		}
		attributes.remove(index);
		attr.element = null;
		notify(INodeNotifier.CHANGE, attr, attr.value, null, attr.nameStart);
		return attr;
	}

	public NodeList getElementsByTagName(String tagName) {
		List<Node> found = new ArrayList<Node>();
		collect(this, tagName, found);
		return new NodeListImpl(found);
	}

	static void collect(NodeImpl node, String tagName, List<Node> found) {
		for (NodeImpl child : node.children) {
			if (child instanceof ElementImpl) {
				if ("*".equals(tagName) || tagName.equals(child.getNodeName())
						|| (child.ownerDocument != null && child.ownerDocument.html && tagName.equalsIgnoreCase(child.getNodeName())))
					found.add(child);
				collect(child, tagName, found);
			}
		}
	}

	public String getAttributeNS(String namespaceURI, String localName) {
		Attr attr = getAttributeNodeNS(namespaceURI, localName);
		return attr == null ? "" : attr.getValue();
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) {
		setAttribute(qualifiedName, value);
	}

	public void removeAttributeNS(String namespaceURI, String localName) {
		Attr attr = getAttributeNodeNS(namespaceURI, localName);
		if (attr != null)
			removeAttributeNode(attr);
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) {
		for (AttrImpl attr : attributes) {
			if (attr.getLocalName().equals(localName) && java.util.Objects.equals(namespaceURI, attr.getNamespaceURI()))
				return attr;
		}
		return null;
	}

	public Attr setAttributeNodeNS(Attr newAttr) {
		return setAttributeNode(newAttr);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		List<Node> all = new ArrayList<Node>();
		collect(this, "*", all);
		List<Node> found = new ArrayList<Node>();
		for (Node node : all) {
			if (("*".equals(localName) || localName.equals(node.getLocalName()))
					&& ("*".equals(namespaceURI) || java.util.Objects.equals(namespaceURI, node.getNamespaceURI())))
				found.add(node);
		}
		return new NodeListImpl(found);
	}

	public boolean hasAttribute(String attrName) {
		return find(attrName) != null;
	}

	public boolean hasAttributeNS(String namespaceURI, String localName) {
		return getAttributeNodeNS(namespaceURI, localName) != null;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public void setIdAttribute(String attrName, boolean isId) {
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) {
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) {
	}
}
