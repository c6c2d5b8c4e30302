// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the XML content-assist processor whose add*
// hooks subclasses fill. WTP finds the DOM node and text region at the offset in the document's structured XML
// model and calls the hook that fits the place; that model and its parser are not rebuilt here (see
// DefaultXMLCompletionProposalComputer), so no offset has a node and computeCompletionProposals asks no hook.
package org.eclipse.wst.xml.ui.internal.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public abstract class AbstractContentAssistProcessor implements IContentAssistProcessor {

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
		return new ICompletionProposal[0];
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
