// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the text node class of the structured document model, which that model creates.
// Its data is the text with the character references read; a CDATA section is a text node of this class too.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.w3c.dom.DOMException;
import org.w3c.dom.Text;

public class TextImpl extends NodeImpl implements IDOMText {
	String data = "";
	boolean cdata;

	NodeImpl cloneShallow() {
		TextImpl copy = new TextImpl();
		copy.ownerDocument = ownerDocument;
		copy.data = data;
		copy.cdata = cdata;
		return copy;
	}

	void serialize(StringBuilder out) {
		start = out.length();
		out.append(cdata ? "<![CDATA[" + data + "]]>" : DOMModelImpl.escape(data));
		end = out.length();
	}

	/** Writes the text as given (references as they are) and reads its data from it. */
	public void setValueSource(String source) {
		String old = data;
		data = DOMModelImpl.unescape(source == null ? "" : source);
		DOMModelImpl model = attachedModel();
		if (model != null && start >= 0) {
			int at = start;
			model.write(at, end - at, source == null ? "" : source);
			start = at;
			end = at + (source == null ? 0 : source.length());
		}
		notify(INodeNotifier.CHANGE, null, old, data, start);
	}

	String regionType() {
		return cdata ? "XML_CDATA_TEXT" : "XML_CONTENT";
	}

	/** The text's regions: runs of plain text (XML_CONTENT) and references (XML_ENTITY_REFERENCE, XML_CHAR_REFERENCE). */
	public org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion getFirstStructuredDocumentRegion() {
		String source = start < 0 || getStructuredDocument() == null ? null : getSource();
		if (source == null || cdata)
			return super.getFirstStructuredDocumentRegion();
		StructuredDocumentRegion first = null, last = null;
		java.util.regex.Matcher ref = java.util.regex.Pattern.compile("&(#?)[A-Za-z0-9]+;").matcher(source);
		int at = 0;
		while (at < source.length()) {
			boolean found = ref.find(at);
			int to = found ? ref.start() : source.length();
			StructuredDocumentRegion region = to > at ? new StructuredDocumentRegion("XML_CONTENT", source.substring(at, to), start + at, null, attachedModel())
					: new StructuredDocumentRegion(ref.group(1).isEmpty() ? "XML_ENTITY_REFERENCE" : "XML_CHAR_REFERENCE", ref.group(), start + at, null,
							attachedModel());
			at += region.getText().length();
			if (last == null)
				first = region;
			else
				last.next = region;
			last = region;
		}
		return first;
	}

	public String getNodeName() {
		return cdata ? "#cdata-section" : "#text";
	}

	public short getNodeType() {
		return cdata ? CDATA_SECTION_NODE : TEXT_NODE;
	}

	public String getNodeValue() {
		return data;
	}

	public void setNodeValue(String nodeValue) {
		setData(nodeValue);
	}

	public String getTextContent() {
		return data;
	}

	public void setTextContent(String textContent) {
		setData(textContent);
	}

	// CharacterData

	public String getData() {
		return data;
	}

	/** Sets the text, rewriting the node's text in the model. */
	public void setData(String newData) {
		String old = data;
		data = newData == null ? "" : newData;
		DOMModelImpl model = attachedModel();
		if (model != null && start >= 0) {
			String markup = cdata ? "<![CDATA[" + data + "]]>" : DOMModelImpl.escape(data);
			int at = start;
			model.write(at, end - at, markup);
			start = at; // an empty node's start lies at the change and moved with it
			end = at + markup.length();
		}
		notify(INodeNotifier.CHANGE, null, old, data, start);
	}

	public int getLength() {
		return data.length();
	}

	public String substringData(int offset, int count) {
		check(offset);
		return data.substring(offset, Math.min(data.length(), offset + count));
	}

	public void appendData(String arg) {
		setData(data + arg);
	}

	public void insertData(int offset, String arg) {
		check(offset);
		setData(data.substring(0, offset) + arg + data.substring(offset));
	}

	public void deleteData(int offset, int count) {
		replaceData(offset, count, "");
	}

	public void replaceData(int offset, int count, String arg) {
		check(offset);
		setData(data.substring(0, offset) + arg + data.substring(Math.min(data.length(), offset + count)));
	}

	private void check(int offset) {
		if (offset < 0 || offset > data.length())
			throw new DOMException(DOMException.INDEX_SIZE_ERR, "offset " + offset);
	}

	// Text

	public Text splitText(int offset) {
		check(offset);
		TextImpl rest = (TextImpl) ownerDocument.createTextNode(data.substring(offset));
		setData(data.substring(0, offset));
		if (parent != null)
			parent.insertBefore(rest, getNextSibling());
		return rest;
	}

	public boolean isElementContentWhitespace() {
		return data.trim().isEmpty();
	}

	public String getWholeText() {
		return data;
	}

	public Text replaceWholeText(String content) {
		setData(content);
		return this;
	}
}
