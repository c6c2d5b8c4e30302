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
