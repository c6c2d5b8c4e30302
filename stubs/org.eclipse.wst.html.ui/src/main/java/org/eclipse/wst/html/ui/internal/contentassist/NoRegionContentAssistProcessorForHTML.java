// Stand-in for WTP's org.eclipse.wst.html.ui (served by no registry): content assist where the document has no
// structured region: hands the request to the processor registered for the offset's partition type.
package org.eclipse.wst.html.ui.internal.contentassist;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class NoRegionContentAssistProcessorForHTML implements IContentAssistProcessor {

	private static final String HTML_DEFAULT = "org.eclipse.wst.html.HTML_DEFAULT";

	protected Map<String, IContentAssistProcessor> fPartitionToProcessorMap = new HashMap<String, IContentAssistProcessor>();

	private boolean initialized;

	private String errorMessage;

	/** Registers the processors of the partition types; here HTML assist for the HTML partitions. */
	protected void initPartitionToProcessorMap() {
		IContentAssistProcessor html = new HTMLContentAssistProcessor();
		addPartitionProcessor(HTML_DEFAULT, html);
		addPartitionProcessor("org.eclipse.wst.html.HTML_COMMENT", html);
	}

	protected void addPartitionProcessor(String partitionType, IContentAssistProcessor processor) {
		fPartitionToProcessorMap.put(partitionType, processor);
	}

	/** The processor of the offset's partition type; the HTML one where none is registered (as for the default partition). */
	protected IContentAssistProcessor getPartitionProcessor(IDocument document, int offset) {
		if (!initialized) {
			initialized = true;
			initPartitionToProcessorMap();
		}
		IContentAssistProcessor processor = null;
		try {
			processor = fPartitionToProcessorMap.get(TextUtilities.getContentType(document,
					IDocumentExtension3.DEFAULT_PARTITIONING, offset, false));
		} catch (BadLocationException e) {
			errorMessage = e.getMessage();
		}
		return processor != null ? processor : fPartitionToProcessorMap.get(HTML_DEFAULT);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IContentAssistProcessor processor = getPartitionProcessor(viewer.getDocument(), offset);
		return processor == null ? new ICompletionProposal[0] : processor.computeCompletionProposals(viewer, offset);
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		IContentAssistProcessor processor = getPartitionProcessor(viewer.getDocument(), offset);
		return processor == null ? null : processor.computeContextInformation(viewer, offset);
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
