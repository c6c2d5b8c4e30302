package com.privavik.eclipse.codetogether.binding.generic;

import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import org.eclipse.lsp4j.CompletionItemKind;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Completion from any text editor's content assist; the proposals carry no kind, so each is text.
 */
public class GenericCompletionHandler extends AbstractCompletionHandler {

	public GenericCompletionHandler(SourceViewer sourceViewer, SourceViewerConfiguration sourceViewerConfiguration) {
		super(sourceViewer, sourceViewerConfiguration);
	}

	@Override
	protected CompletionItemKind computeCompletionKind(ICompletionProposal completionProposal) {
		return CompletionItemKind.Text;
	}

	@Override
	protected CompletionLanguage getLanguage() {
		return CompletionLanguage.GENERIC;
	}
}
