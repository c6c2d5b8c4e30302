// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the node class of the structured document model, which that model creates.
// A node knows its place in the text (start and end offsets). A change made through the DOM to a node of a model's
// document is written into the model's text at once (DOMModelImpl.write), so the text and the tree stay one.
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public abstract class NodeImpl implements IDOMNode {
	DocumentImpl ownerDocument;
	NodeImpl parent;
	final List<NodeImpl> children = new ArrayList<NodeImpl>();
	/** The node's offsets in the model's text; -1 while the node is in no text. */
	int start = -1, end = -1;
	private List<INodeAdapter> adapters;
	private boolean adapting;
	private Map<String, Object> userData;

	/** The node's text in its structured document, from its start offset to its end offset. */
	public String getSource() {
		try {
			return getStructuredDocument().get(getStartOffset(), getEndOffset() - getStartOffset());
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return null;
		}
	}

	/** Sets the node's value from its markup as it is to be written (references as they are). */
	public void setValueSource(String source) {
		setNodeValue(DOMModelImpl.unescape(source));
	}

	/** The node's region type (that of its first piece). */
	String regionType() {
		return "XML_CONTENT";
	}

	public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getStartStructuredDocumentRegion() {
		return getFirstStructuredDocumentRegion();
	}

	public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getEndStructuredDocumentRegion() {
		org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion region = getFirstStructuredDocumentRegion();
		while (region != null && region.getNext() != null)
			region = region.getNext();
		return region;
	}

	/** The node's text as one region; a text node's splits into plain runs and references. */
	public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getFirstStructuredDocumentRegion() {
		String source = start < 0 || getStructuredDocument() == null ? null : getSource();
		return source == null ? null : new StructuredDocumentRegion(regionType(), source, start, null, attachedModel());
	}

	/** A copy of this node without children, owned by the same document. */
	abstract NodeImpl cloneShallow();

	/** Appends the node's markup to out, setting the offsets of the node and its descendants (relative to out). */
	void serialize(StringBuilder out) {
		start = out.length();
		for (NodeImpl child : children)
			child.serialize(out);
		end = out.length();
	}

	/** Moves the offsets of this node and its descendants by delta (after the node was written at delta). */
	void moveOffsets(int delta) {
		start += delta;
		end += delta;
		for (NodeImpl child : children)
			child.moveOffsets(delta);
	}

	/** Shifts the offsets at or after a change of the text (see DOMModelImpl.write). */
	void shiftOffsets(int pos, int length, int delta) {
		start = shiftStart(start, pos, length, delta);
		end = shiftEnd(end, pos, length, delta);
		for (NodeImpl child : children)
			child.shiftOffsets(pos, length, delta);
	}

	/** An offset where something starts moves when it lies at or after the end of the changed range. */
	static int shiftStart(int offset, int pos, int length, int delta) {
		return offset >= 0 && offset >= pos + length ? offset + delta : offset;
	}

	/** An offset where something ends moves when it lies after the changed range (text put at it follows it). */
	static int shiftEnd(int offset, int pos, int length, int delta) {
		return offset >= 0 && offset >= Math.max(pos + 1, pos + length) ? offset + delta : offset;
	}

	/** The model whose text holds this node, or null when the node is in no model's document tree. */
	DOMModelImpl attachedModel() {
		DOMModelImpl model = ownerDocument == null ? null : ownerDocument.model;
		if (model == null || model.getStructuredDocument() == null)
			return null;
		NodeImpl node = this;
		while (node.parent != null)
			node = node.parent;
		return node == ownerDocument ? model : null;
	}

	// IDOMNode

	public IDOMModel getModel() {
		return ownerDocument == null ? null : ownerDocument.model;
	}

	public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument getStructuredDocument() {
		IDOMModel model = getModel();
		return model == null ? null : model.getStructuredDocument();
	}

	public boolean contains(int testPosition) {
		return start <= testPosition && testPosition < end;
	}

	public int getStartOffset() {
		return start;
	}

	public int getEndOffset() {
		return end;
	}

	public int getLength() {
		return end - start;
	}

	// INodeNotifier

	public void addAdapter(INodeAdapter adapter) {
		if (adapter == null)
			return;
		if (adapters == null)
			adapters = new ArrayList<INodeAdapter>();
		if (!adapters.contains(adapter))
			adapters.add(adapter);
	}

	public void removeAdapter(INodeAdapter adapter) {
		if (adapters != null)
			adapters.remove(adapter);
	}

	/** The node's adapter of the type; when it has none, the one the model's factory for the type makes. */
	public INodeAdapter getAdapterFor(Object type) {
		if (adapters != null) {
			for (INodeAdapter adapter : adapters) {
				if (adapter.isAdapterForType(type))
					return adapter;
			}
		}
		IDOMModel model = getModel();
		if (model == null || adapting)
			return null;
		INodeAdapterFactory factory = model.getFactoryRegistry().getFactoryFor(type);
		if (factory == null)
			return null;
		adapting = true;
		try {
			return factory.adapt(this);
		} finally {
			adapting = false;
		}
	}

	public Collection getAdapters() {
		return adapters == null ? new ArrayList<INodeAdapter>() : new ArrayList<INodeAdapter>(adapters);
	}

	/** Tells the node's adapters of a change, through its model's notifier. */
	public void notify(int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		DOMModelImpl model = ownerDocument == null ? null : ownerDocument.model;
		(model == null ? new XMLModelNotifierImpl() : model.getModelNotifier()).notify(this, eventType, changedFeature, oldValue, newValue, pos);
	}

	// Node

	public abstract String getNodeName();

	public abstract short getNodeType();

	public String getNodeValue() {
		return null;
	}

	public void setNodeValue(String nodeValue) {
	}

	public Node getParentNode() {
		return parent;
	}

	public NodeList getChildNodes() {
		return new NodeListImpl(children);
	}

	public Node getFirstChild() {
		return children.isEmpty() ? null : children.get(0);
	}

	public Node getLastChild() {
		return children.isEmpty() ? null : children.get(children.size() - 1);
	}

	public Node getPreviousSibling() {
		int i = parent == null ? -1 : parent.children.indexOf(this);
		return i > 0 ? parent.children.get(i - 1) : null;
	}

	public Node getNextSibling() {
		int i = parent == null ? -1 : parent.children.indexOf(this);
		return i >= 0 && i + 1 < parent.children.size() ? parent.children.get(i + 1) : null;
	}

	public NamedNodeMap getAttributes() {
		return null;
	}

	public Document getOwnerDocument() {
		return ownerDocument;
	}

	/** Whether the node may hold children of that type (elements and the document do). */
	boolean canHold(NodeImpl child) {
		return false;
	}

	public Node insertBefore(Node newChild, Node refChild) {
		if (!(newChild instanceof NodeImpl))
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, "not a node of this model");
		NodeImpl node = (NodeImpl) newChild;
		if (node.getNodeType() == DOCUMENT_FRAGMENT_NODE) {
			for (NodeImpl child : new ArrayList<NodeImpl>(node.children))
				insertBefore(child, refChild);
			return newChild;
		}
		if (!canHold(node))
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " cannot hold " + node.getNodeName());
		for (NodeImpl up = this; up != null; up = up.parent) {
			if (up == node)
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "a node cannot hold itself");
		}
		if (refChild != null && refChild.getParentNode() != this)
			throw new DOMException(DOMException.NOT_FOUND_ERR, "the reference node is no child of this node");
		if (node == refChild)
			return newChild;
		if (node.parent != null)
			node.parent.removeChild(node);
		node.adopt(ownerDocument == null ? (DocumentImpl) this : ownerDocument);
		DOMModelImpl model = attachedModel();
		if (model != null) {
			int pos = insertionOffset((NodeImpl) refChild, model);
			StringBuilder markup = new StringBuilder();
			node.serialize(markup);
			model.write(pos, 0, markup.toString());
			node.moveOffsets(pos);
			for (NodeImpl up = this; up != null; up = up.parent)
				up.end = Math.max(up.end, node.end);
		}
		int index = refChild == null ? children.size() : children.indexOf(refChild);
		children.add(index, node);
		node.parent = this;
		notify(org.eclipse.wst.sse.core.internal.provisional.INodeNotifier.ADD, node, null, node, node.start);
		return newChild;
	}

	/** Where a child put before refChild (at the end when null) starts in the text. */
	int insertionOffset(NodeImpl refChild, DOMModelImpl model) {
		if (refChild != null)
			return refChild.start;
		if (!children.isEmpty())
			return children.get(children.size() - 1).end;
		return end;
	}

	/** Makes the node and its descendants belong to the document. */
	void adopt(DocumentImpl document) {
		ownerDocument = document;
		for (NodeImpl child : children)
			child.adopt(document);
	}

	public Node replaceChild(Node newChild, Node oldChild) {
		insertBefore(newChild, oldChild);
		return removeChild(oldChild);
	}

	public Node removeChild(Node oldChild) {
		int index = children.indexOf(oldChild);
		if (index < 0)
			throw new DOMException(DOMException.NOT_FOUND_ERR, "not a child of this node");
		NodeImpl node = children.get(index);
		DOMModelImpl model = attachedModel();
		if (model != null && node.start >= 0)
			model.write(node.start, node.end - node.start, "");
		children.remove(index);
		node.parent = null;
		notify(org.eclipse.wst.sse.core.internal.provisional.INodeNotifier.REMOVE, node, node, null, node.start);
		return oldChild;
	}

	public Node appendChild(Node newChild) {
		return insertBefore(newChild, null);
	}

	public boolean hasChildNodes() {
		return !children.isEmpty();
	}

	public Node cloneNode(boolean deep) {
		NodeImpl copy = cloneShallow();
		if (deep) {
			for (NodeImpl child : children)
				copy.appendChild(child.cloneNode(true));
		}
		return copy;
	}

	/** Joins adjacent text nodes (their text stays as it is). */
	public void normalize() {
		for (int i = 0; i < children.size(); i++) {
			NodeImpl child = children.get(i);
			if (child.getNodeType() == TEXT_NODE && i + 1 < children.size() && children.get(i + 1).getNodeType() == TEXT_NODE) {
				TextImpl text = (TextImpl) child;
				TextImpl next = (TextImpl) children.remove(i + 1);
				text.data += next.data;
				text.end = Math.max(text.end, next.end);
				next.parent = null;
				i--;
			} else {
				child.normalize();
			}
		}
	}

	public boolean isSupported(String feature, String version) {
		return "XML".equalsIgnoreCase(feature) || "Core".equalsIgnoreCase(feature);
	}

	public String getNamespaceURI() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "the prefix is part of the name");
	}

	public String getLocalName() {
		return null;
	}

	public boolean hasAttributes() {
		return false;
	}

	public String getBaseURI() {
		IDOMModel model = getModel();
		return model == null ? null : model.getBaseLocation();
	}

	public short compareDocumentPosition(Node other) {
		if (!(other instanceof NodeImpl) || ((NodeImpl) other).start < 0 || start < 0)
			return DOCUMENT_POSITION_DISCONNECTED;
		NodeImpl node = (NodeImpl) other;
		if (node == this)
			return 0;
		if (node.start <= start && end <= node.end && node.getLength() > getLength())
			return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
		if (start <= node.start && node.end <= end && getLength() > node.getLength())
			return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
		return node.start < start ? DOCUMENT_POSITION_PRECEDING : DOCUMENT_POSITION_FOLLOWING;
	}

	public String getTextContent() {
		StringBuilder text = new StringBuilder();
		for (NodeImpl child : children) {
			if (child.getNodeType() != COMMENT_NODE && child.getNodeType() != PROCESSING_INSTRUCTION_NODE)
				text.append(child.getTextContent());
		}
		return text.toString();
	}

	public void setTextContent(String textContent) {
		for (NodeImpl child : new ArrayList<NodeImpl>(children))
			removeChild(child);
		if (textContent != null && !textContent.isEmpty())
			appendChild(ownerDocument.createTextNode(textContent));
	}

	public boolean isSameNode(Node other) {
		return this == other;
	}

	public String lookupPrefix(String namespaceURI) {
		return parent == null ? null : parent.lookupPrefix(namespaceURI);
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		String uri = lookupNamespaceURI(null);
		return uri == null ? namespaceURI == null : uri.equals(namespaceURI);
	}

	public String lookupNamespaceURI(String prefix) {
		return parent == null ? null : parent.lookupNamespaceURI(prefix);
	}

	public boolean isEqualNode(Node other) {
		if (other == null || other.getNodeType() != getNodeType() || !java.util.Objects.equals(getNodeName(), other.getNodeName())
				|| !java.util.Objects.equals(getNodeValue(), other.getNodeValue()))
			return false;
		NodeList others = other.getChildNodes();
		if (others.getLength() != children.size())
			return false;
		for (int i = 0; i < children.size(); i++) {
			if (!children.get(i).isEqualNode(others.item(i)))
				return false;
		}
		return true;
	}

	public Object getFeature(String feature, String version) {
		return isSupported(feature, version) ? this : null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		if (userData == null)
			userData = new HashMap<String, Object>();
		return data == null ? userData.remove(key) : userData.put(key, data);
	}

	public Object getUserData(String key) {
		return userData == null ? null : userData.get(key);
	}

	public String toString() {
		return getNodeName() + "[" + start + "," + end + "]";
	}

	/** A live list over a node's children. */
	static class NodeListImpl implements NodeList {
		private final List<? extends Node> nodes;

		NodeListImpl(List<? extends Node> nodes) {
			this.nodes = nodes;
		}

		public Node item(int index) {
			return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
		}

		public int getLength() {
			return nodes.size();
		}
	}
}
