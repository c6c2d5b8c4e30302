/*
 * Supplies the JSP-specific parts of a completion handler bound to a source viewer: it reports its
 * language as JSP and turns each content-assist proposal into an LSP completion item kind through
 * a chain of kind providers.
 */
package com.privavik.eclipse.codetogether.binding.jee;

import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionKindProvider;
import org.eclipse.lsp4j.CompletionItemKind;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class JSPCompletionHandler extends AbstractCompletionHandler {

	/**
	 * Built once per handler, with a markup provider as the JSP provider's next link; the JSP
	 * provider itself recognises only JSP proposal classes.
	 */
	private final AbstractCompletionKindProvider completionKindProvider = new JSPCompletionKindProvider(
			new MarkupCompletionKindProvider());

	public JSPCompletionHandler(SourceViewer sourceViewer, SourceViewerConfiguration sourceViewerConfiguration) {
		super(sourceViewer, sourceViewerConfiguration);
	}

	@Override
	protected CompletionItemKind computeCompletionKind(ICompletionProposal completionProposal) {
		return completionKindProvider.getKind(completionProposal);
	}

	@Override
	protected CompletionLanguage getLanguage() {
		return CompletionLanguage.JSP;
	}
}
