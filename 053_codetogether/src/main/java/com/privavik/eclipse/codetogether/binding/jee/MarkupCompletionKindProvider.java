/*
 * Classifies the XML markup content-assist proposal as a Snippet, matching on its exact runtime
 * class name; any other proposal yields null.
 */
package com.privavik.eclipse.codetogether.binding.jee;

import com.privavik.eclipse.codetogether.completion.AbstractCompletionKindProvider;
import org.eclipse.lsp4j.CompletionItemKind;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MarkupCompletionKindProvider extends AbstractCompletionKindProvider {

	private static final String MarkupCompletionProposal = "org.eclipse.wst.xml.ui.internal.contentassist.MarkupCompletionProposal";

	public MarkupCompletionKindProvider() {
		super();
	}

	public MarkupCompletionKindProvider(AbstractCompletionKindProvider next) {
		super(next);
	}

	@Override
	protected CompletionItemKind computeKind(ICompletionProposal proposal) {
		// The comparison uses the exact name, so a subclass of the markup proposal is not reported
		// as a Snippet.
		if (proposal.getClass().getName().equals(MarkupCompletionProposal)) {
			return CompletionItemKind.Snippet;
		}
		return null;
	}
}
