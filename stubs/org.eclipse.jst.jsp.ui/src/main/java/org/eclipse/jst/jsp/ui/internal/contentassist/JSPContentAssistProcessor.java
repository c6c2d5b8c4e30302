// Stand-in for WTP's org.eclipse.jst.jsp.ui (served by no registry): JSP content assist: the JSP standard actions
// after '<', and otherwise the processor registered for the offset's partition type.
package org.eclipse.jst.jsp.ui.internal.contentassist;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class JSPContentAssistProcessor implements IContentAssistProcessor {

	private static final String[] ACTIONS = { "jsp:forward", "jsp:getProperty", "jsp:include", "jsp:param",
			"jsp:setProperty", "jsp:useBean" };

	/** The processors of other partitions inside a JSP page, by partition type. */
	protected HashMap<String, IContentAssistProcessor> fPartitionToProcessorMap = new HashMap<String, IContentAssistProcessor>();

	private boolean initialized;

	private String errorMessage;

	/** Registers the processors of the partitions embedded in the page: Java in scriptlets, EL in expressions. */
	protected void initPartitionToProcessorMap() {
		fPartitionToProcessorMap.put("org.eclipse.jst.jsp.SCRIPT.JAVA", new JSPJavaContentAssistProcessor());
		fPartitionToProcessorMap.put("org.eclipse.jst.jsp.SCRIPT.JSP_EL", new JSPELContentAssistProcessor());
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		if (!initialized) {
			initialized = true;
			initPartitionToProcessorMap();
		}
		IDocument document = viewer.getDocument();
		try {
			List<ICompletionProposal> actions = WordProposals.complete(document, offset, ACTIONS, "<");
			if (!actions.isEmpty())
				return actions.toArray(new ICompletionProposal[actions.size()]);
			String type = TextUtilities.getContentType(document, IDocumentExtension3.DEFAULT_PARTITIONING, offset, false);
			IContentAssistProcessor processor = fPartitionToProcessorMap.get(type);
			if (processor == null && IDocument.DEFAULT_CONTENT_TYPE.equals(type))
				processor = fPartitionToProcessorMap.get("org.eclipse.wst.html.HTML_DEFAULT");
			if (processor != null && processor != this)
				return processor.computeCompletionProposals(viewer, offset);
		} catch (BadLocationException e) {
			errorMessage = e.getMessage();
		}
		return new ICompletionProposal[0];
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

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
