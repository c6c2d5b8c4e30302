/*
 * Turns a JSP file's structured DOM model into HTML for the preview control. Loading the class
 * registers tag converters with JSPPreviewConverter, keyed by taglib URI and tag name. convertJSP
 * then builds a WebDesignerJSPInfo holding the file, the document and its message bundles.
 * processTag walks the document's top-level nodes: it hands each element to
 * JSPPreviewConverter.processElement through an adapter and copies every other node's source
 * unchanged. When a charset is given and no content-type meta tag was seen at top level, one is
 * inserted into the head, and an empty head is created after the html start tag if needed.
 */
package com.privavik.eclipse.webdesigner3.preview;

import com.privavik.eclipse.webdesigner3.preview.adapters.SSE2FuzzyElementAdapter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsButtonConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsCheckboxConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsComponentConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsImageButtonConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsImageConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsMessageConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsOptionConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsSelectConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsTranslatableElementConverter;
import com.privavik.eclipse.webdesigner3.preview.struts.StrutsWriteConverter;
import com.privavik.eclipse.webdesigner3.util.WebDesigner3Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tk.eclipse.plugin.jspeditor.editors.JSPInfo;
import tk.eclipse.plugin.jspeditor.editors.JSPPreviewConverter;

/**
 * A special preview converter matching MarkupEditor needs
 */
public class MEJSPPreviewConverter {

	// The preview's tag converters: JSP standard actions (the "jsp" prefix is "JSP Standard", see
	// WebDesignerJSPInfo.getTaglibUri) and the Struts html and bean tags, by the taglibs' URIs.
	static {
		JSPPreviewConverter.addCustomTagConverter("JSP Standard", "include", new IncludeConverter()); //$NON-NLS-1$ //$NON-NLS-2$
		JSPPreviewConverter.addCustomTagConverter("JSP Standard", "expression", new ExpressionConverter()); //$NON-NLS-1$ //$NON-NLS-2$
		// Each taglib is registered under two URIs, so a page that declares either URI gets the
		// same converters; html[i] and bean[i] are paired by index, so both arrays must have the
		// same length.
		String[] html = { "http://jakarta.apache.org/struts/tags-html", "http://struts.apache.org/tags-html" }; //$NON-NLS-1$ //$NON-NLS-2$
		String[] bean = { "http://jakarta.apache.org/struts/tags-bean", "http://struts.apache.org/tags-bean" }; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < html.length; i++) {
			JSPPreviewConverter.addCustomTagConverter(html[i], "submit", new StrutsButtonConverter("submit", "Submit")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			JSPPreviewConverter.addCustomTagConverter(html[i], "reset", new StrutsButtonConverter("reset", "Reset")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Unlike the other buttons, whose first argument matches the tag name, cancel passes
			// "submit" as its type argument and has its own text argument.
			JSPPreviewConverter.addCustomTagConverter(html[i], "cancel", new StrutsButtonConverter("submit", "Cancel")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			JSPPreviewConverter.addCustomTagConverter(html[i], "button", new StrutsButtonConverter("button", "Click")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			JSPPreviewConverter.addCustomTagConverter(html[i], "checkbox", new StrutsCheckboxConverter("input type=\"checkbox\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "multibox", new StrutsCheckboxConverter("input type=\"checkbox\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "radio", new StrutsCheckboxConverter("input type=\"radio\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "text", new StrutsComponentConverter("input type=\"text\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "password", new StrutsComponentConverter("input type=\"password\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "hidden", new StrutsComponentConverter("input type=\"hidden\"")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "textarea", new StrutsComponentConverter("textarea", false)); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "image", new StrutsImageButtonConverter()); //$NON-NLS-1$
			JSPPreviewConverter.addCustomTagConverter(html[i], "img", new StrutsImageConverter()); //$NON-NLS-1$
			JSPPreviewConverter.addCustomTagConverter(html[i], "select", new StrutsSelectConverter("select")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(html[i], "option", new StrutsOptionConverter()); //$NON-NLS-1$
			JSPPreviewConverter.addCustomTagConverter(html[i], "form", new StrutsTranslatableElementConverter("form")); //$NON-NLS-1$ //$NON-NLS-2$
			// The Struts link tag is registered with "a" as its element name, while form keeps
			// "form".
			JSPPreviewConverter.addCustomTagConverter(html[i], "link", new StrutsTranslatableElementConverter("a")); //$NON-NLS-1$ //$NON-NLS-2$
			JSPPreviewConverter.addCustomTagConverter(bean[i], "message", new StrutsMessageConverter()); //$NON-NLS-1$
			JSPPreviewConverter.addCustomTagConverter(bean[i], "write", new StrutsWriteConverter()); //$NON-NLS-1$
		}
	}

	/**
	 * Converts JSP document into HTML suitable for preview control.
	 * 
	 * @param model
	 *            current document model
	 * @param file
	 *            current JSP file
	 * @param contentType
	 *            charset for an added content-type meta tag, or null for none
	 * @return converted HTML
	 */
	public static String convertJSP(IDOMModel model, IFile file, String contentType) {

		// IncludeConverter casts the info it receives to WebDesignerJSPInfo to find the including
		// file, so the info built here must stay of that type.
		JSPInfo jspInfo = new WebDesignerJSPInfo(file, model.getStructuredDocument(), model.getDocument().getSource(),
				WebDesigner3Util.collectJSFBundles(model, file.getProject()),
				WebDesigner3Util.loadStrutsDefaultBundle(file.getProject()));
		IDOMDocument doc = model.getDocument();
		return processTag(doc, jspInfo, contentType);
	}

	/**
	 * Processes the top-level nodes of the document.
	 * 
	 * @param document
	 *            The document
	 * @return The document content, for preview
	 */
	private static String processTag(IDOMDocument document, JSPInfo jspInfo, String inputEnc) {

		// A value of -1 means the html or head element has not been seen yet. Only the document's
		// direct children are checked, so a head or meta nested inside html is not seen by this
		// loop.
		int headPos = -1;
		int htmlPos = -1;
		// A null charset marks the meta as already found, which turns off all meta insertion
		// below; IncludeConverter relies on this by passing null.
		boolean metaFound = inputEnc == null;

		StringBuffer string = new StringBuffer();
		NodeList nodes = document.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			IDOMNode node = (IDOMNode) nodes.item(i);
			switch (node.getNodeType()) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				if (node.getNodeName().equalsIgnoreCase("html")) {
					// Taken before the element is appended, so this is the offset where the html
					// start tag's output begins.
					htmlPos = string.length();
				}
				if (node.getNodeName().equalsIgnoreCase("head")) { //$NON-NLS-1$
					// This assumes the head output starts with a literal six-character "<head>"
					// and points just past it; for example, with 40 characters already buffered,
					// headPos becomes 46.
					headPos = string.length() + "<head>".length(); //$NON-NLS-1$
				}
				if (!metaFound && node.getNodeName().equalsIgnoreCase("meta")) { //$NON-NLS-1$
					// DOM getAttribute returns an empty string for a missing attribute, so a meta
					// without http-equiv leaves the flag false. Once it is true, the guard above
					// stops any later meta from resetting it.
					metaFound = ((Element) node).getAttribute("http-equiv").equalsIgnoreCase("content-type");
				}
				// A top-level element has no FuzzyXML parent, so null is passed.
				string.append(JSPPreviewConverter.processElement(new SSE2FuzzyElementAdapter((IDOMElement) node, null),
						jspInfo));
				break;
			default:
				// Text, comments and other non-element nodes keep their raw source.
				string.append(node.getSource());
				break;
			}

		}

		if (!metaFound) {
			if (headPos < 0) {
				if (htmlPos >= 0) {
					// The head goes right after the first ">" that follows the html start. For
					// "<html lang=x>" at offset 0 that is 13, and the meta then goes at 19. If no
					// ">" is found, indexOf gives -1 and the insertion lands at offset 0.
					htmlPos = string.indexOf(">", htmlPos) + 1;
					string.insert(htmlPos, "<head></head>");
					headPos = htmlPos + "<head>".length();
				} else {
					// With neither html nor head at top level, the meta goes at the very start of
					// the output.
					headPos = 0;
				}
			}
			string.insert(headPos,
					new StringBuffer("<meta http-equiv=\"content-type\" content=\"text/html; charset=").append(inputEnc)
							.append("\">").toString());
		}

		return string.toString();
	}
}
