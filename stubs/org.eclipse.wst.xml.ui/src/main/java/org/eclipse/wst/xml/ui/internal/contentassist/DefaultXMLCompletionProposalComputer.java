// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML content-assist computer whose add*
// hooks subclasses fill. WTP finds the DOM node and text region at the offset in the document's structured XML
// model and calls the hook that fits the place (tag name, attribute name or value, content). That model and its
// parser are not rebuilt here (see sse.core's ModelHandlerRegistry), so no document has a node at an offset and
// computeCompletionProposals asks no hook.
package org.eclipse.wst.xml.ui.internal.contentassist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;

public class DefaultXMLCompletionProposalComputer {

	public List<?> computeCompletionProposals(CompletionProposalInvocationContext context, IProgressMonitor monitor) {
		return new ArrayList<>();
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
