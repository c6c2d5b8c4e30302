// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the class of the XML structured models that the model manager creates.
// The model reads its document's text into a DOM whose nodes know their offsets (XMLModelParser). A change of the
// text made elsewhere (an editor, another model of the same file) reads the text again; a change made through the
// DOM is written into the text at the node's place, and the offsets after it move.
package org.eclipse.wst.xml.core.internal.document;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.sse.core.internal.model.AbstractStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.DOMException;

public class DOMModelImpl extends AbstractStructuredModel implements IDOMModel {
	private final DocumentImpl document;
	private boolean writing;
	private XMLModelNotifierImpl notifier = new XMLModelNotifierImpl();
	private final IDocumentListener listener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			if (!writing)
				reparse();
		}
	};

	public DOMModelImpl() {
		super(null);
		document = newDocument();
		document.model = this;
	}

	public DOMModelImpl(IStructuredDocument structuredDocument) {
		this();
		setStructuredDocument(structuredDocument);
	}

	/** The notifier that tells the nodes' adapters of their changes. */
	public XMLModelNotifierImpl getModelNotifier() {
		return notifier;
	}

	public void setModelNotifier(XMLModelNotifierImpl notifier) {
		this.notifier = notifier;
	}

	/** The document node of a new model (a model kind gives its own, that makes its own elements). */
	protected DocumentImpl newDocument() {
		return new DocumentImpl();
	}

	/** Whether the text is read as JSP (&lt;% ... %&gt; pieces). */
	protected boolean isJSP() {
		return false;
	}

	/** Whether the text is read as HTML: its root is an html element that declares no XML namespace. */
	protected boolean isHTML(String text) {
		java.util.regex.Matcher root = java.util.regex.Pattern.compile("<html\\b[^>]*>", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
		return root.find() && !root.group().contains("xmlns");
	}

	public void setStructuredDocument(IStructuredDocument structuredDocument) {
		if (getStructuredDocument() != null)
			getStructuredDocument().removeDocumentListener(listener);
		super.setStructuredDocument(structuredDocument);
		if (structuredDocument != null) {
			structuredDocument.addDocumentListener(listener);
			reparse();
		}
	}

	public IDOMDocument getDocument() {
		return document;
	}

	/** Reads the whole text again and tells the document's adapters that its structure changed. */
	void reparse() {
		String text = getStructuredDocument().get();
		document.html = isJSP() || isHTML(text);
		new XMLModelParser(document, text, document.html, isJSP()).parse();
		document.notify(INodeNotifier.STRUCTURE_CHANGED, null, null, null, 0);
	}

	/** Replaces length characters at pos with text for a change made through the DOM, moving the offsets after it. */
	void write(int pos, int length, String text) {
		writing = true;
		try {
			getStructuredDocument().replace(pos, length, text);
		} catch (BadLocationException e) {
			throw new DOMException(DOMException.INVALID_STATE_ERR, "the model's text changed under it: " + e.getMessage());
		} finally {
			writing = false;
		}
		document.shiftOffsets(pos, length, text.length() - length);
		document.start = 0;
		document.end = getStructuredDocument().getLength();
	}

	/** The handler whose loader made the model, else the handler of XML models (its encoding detector reads what the text declares). */
	public org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler getModelHandler() {
		return getLoadingHandler() != null ? getLoadingHandler() : new org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML();
	}

	/** The region of the text at the offset: a start tag, an end tag, a run of text, ...; null where the model has none. */
	protected org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion regionAt(int offset) {
		NodeImpl node = (NodeImpl) getIndexedRegion(offset);
		if (node instanceof ElementImpl) {
			ElementImpl element = (ElementImpl) node;
			if (element.endTagStart >= 0 && offset >= element.endTagStart)
				return element.getEndStructuredDocumentRegion();
			return offset < element.startTagEnd ? element.getStartStructuredDocumentRegion() : null;
		}
		org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion region = node == null ? null : node.getFirstStructuredDocumentRegion();
		while (region != null && region.getEndOffset() <= offset)
			region = region.getNext();
		return region;
	}

	/** The innermost node at the offset, or null. */
	public IndexedRegion getIndexedRegion(int offset) {
		NodeImpl found = null;
		NodeImpl node = document;
		while (node != null) {
			NodeImpl inner = null;
			for (NodeImpl child : node.children) {
				if (child.contains(offset)) {
					inner = child;
					break;
				}
			}
			if (inner != null)
				found = inner;
			node = inner;
		}
		return found;
	}

	public void releaseFromRead() {
		if (release())
			getStructuredDocument().removeDocumentListener(listener);
	}

	public void releaseFromEdit() {
		releaseFromRead();
	}

	/** Text with &amp;, &lt; and &gt; written as references. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** An attribute value in double quotes, with &amp;, &lt; and the quote written as references. */
	static String quote(String value) {
		return '"' + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + '"';
	}

	/** Text with the predefined and the character references read. */
	static String unescape(String text) {
		if (text.indexOf('&') < 0)
			return text;
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi > i + 1 && semi - i < 10) {
				String name = text.substring(i + 1, semi);
				String value = name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("quot") ? "\""
						: name.equals("apos") ? "'" : null;
				try {
					if (value == null && name.startsWith("#x"))
						value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
					else if (value == null && name.startsWith("#"))
						value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
				} catch (IllegalArgumentException e) {
					value = null;
				}
				if (value != null) {
					out.append(value);
					i = semi + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}
}
