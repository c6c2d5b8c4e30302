// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML content-assist processor whose add*
// hooks subclasses fill. It finds the DOM node at the offset in the document's structured model (the model manager's
// DOM model of the file open in the editor) and calls the hook that fits the place: in an attribute value
// addAttributeValueProposals, in an element's text addPCDATAProposal; other places (tag names, attribute names) ask no
// hook, as WTP's proposals of grammar names are not rebuilt.
package org.eclipse.wst.xml.ui.internal.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegionList;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.regions.DOMRegionContext;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public abstract class AbstractContentAssistProcessor implements IContentAssistProcessor {

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		IStructuredModel model = viewer == null || viewer.getDocument() == null ? null
				: StructuredModelManager.getModelManager().getExistingModelForRead(viewer.getDocument());
		if (model == null)
			return new ICompletionProposal[0];
		try {
			ContentAssistRequest request = requestAt(model, documentPosition, false);
			if (request == null)
				return new ICompletionProposal[0];
			if (DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE.equals(request.getRegion().getType()))
				addAttributeValueProposals(request);
			else
				addPCDATAProposal(request.getParent().getNodeName(), request);
			return request.getProposals().toArray(new ICompletionProposal[0]);
		} finally {
			model.releaseFromRead();
		}
	}

	/** Adds the proposals for the text content of the element named nodeName. */
	protected void addPCDATAProposal(String nodeName, ContentAssistRequest contentAssistRequest) {
	}

	/**
	 * The request at the offset: in an attribute value of a start tag, or in an element's text (region XML_CONTENT);
	 * with names, also on the tag name (XML_TAG_NAME) and on an attribute name or the white space between attributes
	 * (XML_TAG_ATTRIBUTE_NAME); null elsewhere.
	 */
	static ContentAssistRequest requestAt(IStructuredModel model, int offset, boolean names) {
		IndexedRegion at = model.getIndexedRegion(offset > 0 ? offset - 1 : offset);
		if (at instanceof IDOMElement && offset < ((IDOMElement) at).getStartStructuredDocumentRegion().getEndOffset()) {
			IDOMElement element = (IDOMElement) at;
			IStructuredDocumentRegion tag = element.getStartStructuredDocumentRegion();
			ITextRegionList regions = tag.getRegions();
			for (int i = 0; i < regions.size(); i++) {
				ITextRegion region = regions.get(i);
				int start = tag.getStartOffset() + region.getStart();
				boolean in = start < offset && offset <= tag.getStartOffset() + region.getTextEnd();
				boolean named = names && (DOMRegionContext.XML_TAG_NAME.equals(region.getType()) || DOMRegionContext.XML_TAG_ATTRIBUTE_NAME.equals(region.getType()));
				if (in && (named || DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE.equals(region.getType())))
					return new ContentAssistRequest(element, element.getParentNode(), tag, region, start, region.getTextEnd() - region.getStart(),
							tag.getText().substring(region.getStart(), offset - tag.getStartOffset()));
				if (names && offset > tag.getStartOffset() + region.getTextEnd() && offset <= tag.getStartOffset() + region.getEnd()
						&& !DOMRegionContext.XML_TAG_OPEN.equals(region.getType()))
					return new ContentAssistRequest(element, element.getParentNode(), tag, nameAt(offset - tag.getStartOffset()), offset, 0, ""); //$NON-NLS-1$
			}
			return null;
		}
		Node parent;
		Node node;
		int start, end;
		if (at instanceof IDOMElement && ((IDOMElement) at).getStartStructuredDocumentRegion().getEndOffset() == offset) {
			node = parent = (Node) at; // just after the start tag: the element's text begins here
			start = end = offset;
		} else if (at instanceof Text && ((Node) at).getParentNode() instanceof IDOMElement) {
			node = (Node) at;
			parent = node.getParentNode();
			start = at.getStartOffset();
			end = at.getEndOffset();
		} else {
			return null;
		}
		final String text = model.getStructuredDocument().get().substring(start, end);
		final int regionStart = start;
		final ITextRegion content = new ITextRegion() {
			public String getType() {
				return "XML_CONTENT"; //$NON-NLS-1$
			}

			public int getStart() {
				return 0;
			}

			public int getEnd() {
				return text.length();
			}

			public int getLength() {
				return text.length();
			}

			public int getTextEnd() {
				return text.length();
			}
		};
		IStructuredDocumentRegion region = new IStructuredDocumentRegion() {
			public int getEndOffset() {
				return regionStart + text.length();
			}

			public String getText() {
				return text;
			}

			public ITextRegionList getRegions() {
				return new ITextRegionList() {
					public int size() {
						return 1;
					}

					public ITextRegion get(int index) {
						return content;
					}
				};
			}
		};
		return new ContentAssistRequest(node, parent, region, content, start, end - start, text.substring(0, offset - start));
	}

	/** An empty attribute-name region at the offset (relative to the start tag): white space where a name may go. */
	private static ITextRegion nameAt(final int at) {
		return new ITextRegion() {
			public String getType() {
				return DOMRegionContext.XML_TAG_ATTRIBUTE_NAME;
			}

			public int getStart() {
				return at;
			}

			public int getEnd() {
				return at;
			}

			public int getLength() {
				return 0;
			}

			public int getTextEnd() {
				return at;
			}
		};
	}

	/** Adds the proposals for the value of the attribute at the request's place. */
	protected void addAttributeValueProposals(ContentAssistRequest contentAssistRequest) {
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentPosition) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
