// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the XML formatter of a node. It indents the
// element children of the node by their depth below the document element (tab per level) through the whitespace
// text nodes between them; text content is kept as it is. Blank lines between element children are always cleared
// (as with the clear-all-blank-lines setting on); the settings object is kept for the callers that set it.
package org.eclipse.wst.xml.core.internal.provisional.format;

import org.eclipse.wst.sse.core.internal.format.IStructuredFormatPreferences;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.sse.core.internal.format.StructuredFormatPreferences;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormatProcessorXML implements IStructuredFormatProcessor {

	private IStructuredFormatPreferences formatPreferences;

	public IStructuredFormatPreferences getFormatPreferences() {
		if (formatPreferences == null) {
			formatPreferences = new StructuredFormatPreferences();
		}
		return formatPreferences;
	}

	public void formatNode(Node node) {
		if (!(node instanceof Element) || node.getOwnerDocument() == null) {
			return;
		}
		int depth = 0;
		for (Node p = node.getParentNode(); p != null && !(p instanceof Document); p = p.getParentNode()) {
			depth++;
		}
		indent((Element) node, depth);
	}

	/** Formats the elements of the document's model that start in the range and are not inside another of them. */
	public void formatDocument(org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument document, int start, int length) {
		org.eclipse.wst.sse.core.internal.provisional.IStructuredModel model = org.eclipse.wst.sse.core.StructuredModelManager.getModelManager()
				.getExistingModelForRead(document);
		if (!(model instanceof org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel)) {
			if (model != null)
				model.releaseFromRead();
			return;
		}
		try {
			java.util.List<Node> top = new java.util.ArrayList<Node>();
			org.w3c.dom.NodeList all = ((org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel) model).getDocument().getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				org.eclipse.wst.sse.core.internal.provisional.IndexedRegion region = (org.eclipse.wst.sse.core.internal.provisional.IndexedRegion) all.item(i);
				boolean inside = !top.isEmpty() && ((org.eclipse.wst.sse.core.internal.provisional.IndexedRegion) top.get(top.size() - 1)).getEndOffset() >= region.getEndOffset();
				if (region.getStartOffset() >= start && region.getStartOffset() < start + length && !inside)
					top.add(all.item(i));
			}
			for (Node node : top)
				formatNode(node);
		} finally {
			model.releaseFromRead();
		}
	}

	private static void indent(Element element, int depth) {
		Document doc = element.getOwnerDocument();
		Node previous = element.getPreviousSibling();
		if (element.getParentNode() instanceof Element) {
			String before = "\n" + "\t".repeat(depth);
			if (previous != null && previous.getNodeType() == Node.TEXT_NODE && previous.getNodeValue().trim().isEmpty()) {
				previous.setNodeValue(before);
			} else {
				element.getParentNode().insertBefore(doc.createTextNode(before), element);
			}
			Node next = element.getNextSibling();
			if (next == null) {
				element.getParentNode().appendChild(doc.createTextNode("\n" + "\t".repeat(depth - 1)));
			}
		}
		boolean hasElements = false;
		for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				hasElements = true;
			}
		}
		if (!hasElements) {
			return;
		}
		for (Node c = element.getFirstChild(); c != null;) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) {
				element.removeChild(c);
			}
			c = next;
		}
		for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				indent((Element) c, depth + 1);
			}
		}
	}
}
