// Stand-in for WTP's org.eclipse.jst.jsp.ui (served by no registry): content assist in JSP expression language: the
// EL implicit objects.
package org.eclipse.jst.jsp.ui.internal.contentassist;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class JSPELContentAssistProcessor implements IContentAssistProcessor {

	private static final String[] WORDS = { "applicationScope", "cookie", "empty", "header", "headerValues", "initParam",
			"not", "pageContext", "pageScope", "param", "paramValues", "requestScope", "sessionScope" };

	private String errorMessage;

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		try {
			List<ICompletionProposal> proposals = WordProposals.complete(viewer.getDocument(), offset, WORDS, null);
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		} catch (BadLocationException e) {
			errorMessage = e.getMessage();
			return new ICompletionProposal[0];
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] { '.' };
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
