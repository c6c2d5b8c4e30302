// Stand-in for WTP's org.eclipse.wst.html.ui (served by no registry): HTML content assist: after '<' or '</' the
// HTML element names that start with what is typed; after '<' also the other elements that the model query of the
// page's model allows there.
package org.eclipse.wst.html.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class HTMLContentAssistProcessor implements IContentAssistProcessor {

	private static final String[] ELEMENTS = { "a", "abbr", "address", "area", "b", "base", "blockquote", "body", "br",
			"button", "caption", "center", "code", "col", "dd", "div", "dl", "dt", "em", "fieldset", "font", "form", "frame",
			"frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "i", "iframe", "img", "input", "label",
			"legend", "li", "link", "map", "meta", "noscript", "object", "ol", "optgroup", "option", "p", "param", "pre",
			"script", "select", "small", "span", "strong", "style", "sub", "sup", "table", "tbody", "td", "textarea",
			"tfoot", "th", "thead", "title", "tr", "tt", "u", "ul" };

	private String errorMessage;

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		try {
			int start = offset;
			while (start > 0 && Character.isLetterOrDigit(document.getChar(start - 1)))
				start--;
			boolean endTag = start > 1 && document.getChar(start - 1) == '/' && document.getChar(start - 2) == '<';
			if (!endTag && (start == 0 || document.getChar(start - 1) != '<'))
				return new ICompletionProposal[0];
			String prefix = document.get(start, offset - start).toLowerCase();
			for (String element : ELEMENTS) {
				if (element.startsWith(prefix)) {
					String text = endTag ? element + ">" : element;
					proposals.add(new CompletionProposal(text, start, offset - start, text.length(), null, element, null, null));
				}
			}
			for (String element : endTag ? new ArrayList<String>() : grammarElements(document, start - 1)) {
				if (element.toLowerCase().startsWith(prefix) && !java.util.Arrays.asList(ELEMENTS).contains(element))
					proposals.add(new CompletionProposal(element, start, offset - start, element.length(), null, element, null, null));
			}
		} catch (BadLocationException e) {
			setErrorMessage(e.getMessage());
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	/**
	 * The names of the elements that the model query of the document's structured model allows in the element that
	 * holds the '&lt;' at the offset (getAvailableContent of its declaration; e.g. an XHTML page's Facelets tags).
	 */
	private static List<String> grammarElements(IDocument document, int offset) {
		List<String> names = new ArrayList<String>();
		if (!(document instanceof org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument))
			return names; // a plain text has no structured model
		org.eclipse.wst.sse.core.internal.provisional.IStructuredModel model;
		try {
			model = org.eclipse.wst.sse.core.StructuredModelManager.getModelManager().getExistingModelForRead(document);
		} catch (RuntimeException | LinkageError e) {
			return names; // no file buffers run (no platform): no model
		}
		if (model == null)
			return names;
		try {
			Object at = model.getIndexedRegion(offset);
			org.w3c.dom.Node parent = at instanceof org.w3c.dom.Element && ((org.eclipse.wst.sse.core.internal.provisional.IndexedRegion) at).getStartOffset() < offset
					? (org.w3c.dom.Node) at : at instanceof org.w3c.dom.Node ? ((org.w3c.dom.Node) at).getParentNode() : null;
			org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery query = parent instanceof org.w3c.dom.Element
					? org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil.getModelQuery(parent.getOwnerDocument()) : null;
			org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration declaration = query == null ? null
					: query.getCMElementDeclaration((org.w3c.dom.Element) parent);
			if (declaration != null) {
				for (Object available : query.getAvailableContent((org.w3c.dom.Element) parent, declaration,
						org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery.INCLUDE_CHILD_NODES)) {
					if (available instanceof org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration
							&& !names.contains(((org.eclipse.wst.xml.core.internal.contentmodel.CMNode) available).getNodeName()))
						names.add(((org.eclipse.wst.xml.core.internal.contentmodel.CMNode) available).getNodeName());
				}
			}
		} finally {
			model.releaseFromRead();
		}
		return names;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '<' };
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
