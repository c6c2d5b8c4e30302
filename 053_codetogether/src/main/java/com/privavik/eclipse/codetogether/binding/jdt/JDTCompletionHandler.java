/*
 * Supplies Java-specific behaviour to the shared completion handler: it reports the language as
 * Java and classifies each JFace proposal through a JDTCompletionKindProvider created once per
 * handler.
 */
package com.privavik.eclipse.codetogether.binding.jdt;

import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionKindProvider;
import org.eclipse.lsp4j.CompletionItemKind;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class JDTCompletionHandler extends AbstractCompletionHandler {
	private final AbstractCompletionKindProvider completionKindProvider;

	public JDTCompletionHandler(SourceViewer sourceViewer, SourceViewerConfiguration sourceViewerConfiguration) {
		super(sourceViewer, sourceViewerConfiguration);
		// This single provider instance serves every proposal this handler classifies.
		this.completionKindProvider = new JDTCompletionKindProvider();
	}

	@Override
	protected CompletionItemKind computeCompletionKind(ICompletionProposal completionProposal) {
		return completionKindProvider.getKind(completionProposal);
	}

	@Override
	protected CompletionLanguage getLanguage() {
		return CompletionLanguage.JAVA;
	}
}
