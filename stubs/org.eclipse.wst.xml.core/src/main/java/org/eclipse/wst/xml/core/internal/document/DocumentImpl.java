// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the document node class of the structured
// document model; it makes the model's nodes (a model kind such as JSP makes its own elements through newElement).
package org.eclipse.wst.xml.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends NodeImpl implements IDOMDocument {
	DOMModelImpl model;
	/** Whether names of elements and attributes are matched without regard to case (HTML). */
	boolean html;

	protected DocumentImpl() {
		ownerDocument = this;
	}

	NodeImpl cloneShallow() {
		DocumentImpl copy = new DocumentImpl();
		copy.html = html;
		return copy;
	}

	/** A new element of this document's kind (a model kind's document gives its own element class). */
	protected ElementImpl newElementInstance() {
		return new ElementImpl();
	}

	final ElementImpl newElement(String tagName) {
		ElementImpl element = newElementInstance();
		element.name = tagName;
		element.ownerDocument = this;
		return element;
	}

	boolean canHold(NodeImpl child) {
		short type = child.getNodeType();
		return type != ATTRIBUTE_NODE && type != DOCUMENT_NODE && (type != ELEMENT_NODE || getDocumentElement() == null)
				&& (type != TEXT_NODE || html || ((TextImpl) child).data.trim().isEmpty());
	}

	public Document getOwnerDocument() {
		return null;
	}

	public String getNodeName() {
		return "#document";
	}

	public short getNodeType() {
		return DOCUMENT_NODE;
	}

	public String getTextContent() {
		return null;
	}

	public String lookupNamespaceURI(String prefix) {
		Element root = getDocumentElement();
		return root == null ? null : root.lookupNamespaceURI(prefix);
	}

	// Document

	public DocumentType getDoctype() {
		for (NodeImpl child : children) {
			if (child instanceof DocumentType)
				return (DocumentType) child;
		}
		return null;
	}

	public DOMImplementation getImplementation() {
		return null;
	}

	public Element getDocumentElement() {
		for (NodeImpl child : children) {
			if (child instanceof Element)
				return (Element) child;
		}
		return null;
	}

	public Element createElement(String tagName) {
		if (tagName == null || tagName.isEmpty())
			throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "empty tag name");
		return newElement(tagName);
	}

	public DocumentFragment createDocumentFragment() {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "document fragments");
	}

	public Text createTextNode(String data) {
		TextImpl text = new TextImpl();
		text.ownerDocument = this;
		text.data = data == null ? "" : data;
		return text;
	}

	public Comment createComment(String data) {
		CommentImpl comment = new CommentImpl();
		comment.ownerDocument = this;
		comment.data = data == null ? "" : data;
		return comment;
	}

	public CDATASection createCDATASection(String data) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "CDATA sections are text nodes in this model");
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) {
		CommentImpl instruction = (CommentImpl) createComment(data);
		instruction.target = target;
		return instruction;
	}

	public Attr createAttribute(String name) {
		AttrImpl attr = new AttrImpl();
		attr.ownerDocument = this;
		attr.name = name;
		return attr;
	}

	public EntityReference createEntityReference(String name) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "entity references are text in this model");
	}

	public NodeList getElementsByTagName(String tagname) {
		List<Node> found = new ArrayList<Node>();
		ElementImpl.collect(this, tagname, found);
		return new NodeListImpl(found);
	}

	public Node importNode(Node importedNode, boolean deep) {
		Node copy;
		switch (importedNode.getNodeType()) {
		case ELEMENT_NODE:
			Element element = createElement(importedNode.getNodeName());
			for (int i = 0; i < importedNode.getAttributes().getLength(); i++) {
				Node attr = importedNode.getAttributes().item(i);
				element.setAttribute(attr.getNodeName(), attr.getNodeValue());
			}
			copy = element;
			break;
		case TEXT_NODE:
		case CDATA_SECTION_NODE:
			return createTextNode(importedNode.getNodeValue());
		case COMMENT_NODE:
			return createComment(importedNode.getNodeValue());
		case PROCESSING_INSTRUCTION_NODE:
			return createProcessingInstruction(importedNode.getNodeName(), importedNode.getNodeValue());
		case ATTRIBUTE_NODE:
			Attr attr = createAttribute(importedNode.getNodeName());
			attr.setValue(importedNode.getNodeValue());
			return attr;
		default:
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "import of " + importedNode.getNodeName());
		}
		if (deep) {
			for (Node child = importedNode.getFirstChild(); child != null; child = child.getNextSibling())
				copy.appendChild(importNode(child, true));
		}
		return copy;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) {
		return createElement(qualifiedName);
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) {
		return createAttribute(qualifiedName);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		Element root = getDocumentElement();
		if (root == null)
			return new NodeListImpl(new ArrayList<Node>());
		List<Node> found = new ArrayList<Node>();
		if (("*".equals(localName) || localName.equals(root.getLocalName()))
				&& ("*".equals(namespaceURI) || java.util.Objects.equals(namespaceURI, root.getNamespaceURI())))
			found.add(root);
		NodeList below = root.getElementsByTagNameNS(namespaceURI, localName);
		for (int i = 0; i < below.getLength(); i++)
			found.add(below.item(i));
		return new NodeListImpl(found);
	}

	public Element getElementById(String elementId) {
		NodeList all = getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (elementId.equals(element.getAttribute("id")))
				return element;
		}
		return null;
	}

	public String getInputEncoding() {
		return null;
	}

	public String getXmlEncoding() {
		return null;
	}

	public boolean getXmlStandalone() {
		return false;
	}

	public void setXmlStandalone(boolean xmlStandalone) {
	}

	public String getXmlVersion() {
		return "1.0";
	}

	public void setXmlVersion(String xmlVersion) {
	}

	public boolean getStrictErrorChecking() {
		return false;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
	}

	public String getDocumentURI() {
		return getBaseURI();
	}

	public void setDocumentURI(String documentURI) {
	}

	public Node adoptNode(Node source) {
		if (!(source instanceof NodeImpl))
			throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "not a node of this model");
		if (source.getParentNode() != null)
			source.getParentNode().removeChild(source);
		((NodeImpl) source).adopt(this);
		return source;
	}

	public DOMConfiguration getDomConfig() {
		return null;
	}

	public void normalizeDocument() {
		normalize();
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "renaming nodes");
	}
}
