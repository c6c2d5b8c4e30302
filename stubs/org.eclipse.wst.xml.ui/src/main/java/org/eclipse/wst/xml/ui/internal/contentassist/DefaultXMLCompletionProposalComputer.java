// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML content-assist computer whose add*
// hooks subclasses fill. It finds the DOM node and text region at the offset in the document's structured model (the
// model manager's DOM model of the file open in the editor) and calls the hook that fits the place: tag name,
// attribute name (or the white space between attributes), attribute value, or an element's text (tag insertion).
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;

public class DefaultXMLCompletionProposalComputer {

	public List<?> computeCompletionProposals(CompletionProposalInvocationContext context, IProgressMonitor monitor) {
		org.eclipse.wst.sse.core.internal.provisional.IStructuredModel model = context.getDocument() == null ? null
				: org.eclipse.wst.sse.core.StructuredModelManager.getModelManager().getExistingModelForRead(context.getDocument());
		if (model == null)
			return new ArrayList<>();
		try {
			ContentAssistRequest request = AbstractContentAssistProcessor.requestAt(model, context.getInvocationOffset(), true);
			if (request == null)
				return new ArrayList<>();
			String type = request.getRegion().getType();
			org.w3c.dom.Node node = request.getNode();
			int childPosition = 0;
			for (org.w3c.dom.Node before = node.getPreviousSibling(); before != null; before = before.getPreviousSibling())
				childPosition++;
			if (org.eclipse.wst.xml.core.internal.regions.DOMRegionContext.XML_TAG_ATTRIBUTE_VALUE.equals(type))
				addAttributeValueProposals(request, context);
			else if (org.eclipse.wst.xml.core.internal.regions.DOMRegionContext.XML_TAG_ATTRIBUTE_NAME.equals(type))
				addAttributeNameProposals(request, context);
			else if (org.eclipse.wst.xml.core.internal.regions.DOMRegionContext.XML_TAG_NAME.equals(type))
				addTagNameProposals(request, childPosition, context);
			else
				addTagInsertionProposals(request, node == request.getParent() ? node.getChildNodes().getLength() : childPosition, context);
			return new ArrayList<>(request.getProposals());
		} finally {
			model.releaseFromRead();
		}
	}

	public void sessionEnded() {
	}

	protected void addAttributeNameProposals(ContentAssistRequest contentAssistRequest, CompletionProposalInvocationContext context) {
	}

	protected void addAttributeValueProposals(ContentAssistRequest contentAssistRequest, CompletionProposalInvocationContext context) {
	}

	protected void addTagInsertionProposals(ContentAssistRequest contentAssistRequest, int childPosition,
			CompletionProposalInvocationContext context) {
	}

	protected void addTagNameProposals(ContentAssistRequest contentAssistRequest, int childPosition,
			CompletionProposalInvocationContext context) {
	}

	/** Where the cursor goes in a proposed text: between the quotes of an empty value, after the start tag of an element, else at the end. */
	protected int getCursorPositionForProposedText(String proposedText) {
		int quotes = proposedText.indexOf("\"\"");
		if (quotes >= 0) {
			return quotes + 1;
		}
		int endTag = proposedText.indexOf("></");
		return endTag >= 0 ? endTag + 1 : proposedText.length();
	}
}
