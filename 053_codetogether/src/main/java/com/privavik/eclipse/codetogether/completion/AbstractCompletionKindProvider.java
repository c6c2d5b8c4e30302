/*
 * Works out an LSP CompletionItemKind for an Eclipse completion proposal through a chain of
 * providers. getKind asks this provider's computeKind, then the next provider in the chain, and
 * finally maps any TemplateProposal to Snippet, returning null when nothing matches.
 */
package com.privavik.eclipse.codetogether.completion;

import org.eclipse.lsp4j.CompletionItemKind;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateProposal;

public abstract class AbstractCompletionKindProvider {

	private AbstractCompletionKindProvider next;

	public AbstractCompletionKindProvider(AbstractCompletionKindProvider next) {
		this.next = next;
	}
	
	public AbstractCompletionKindProvider() {
	}
	
	public CompletionItemKind getKind (ICompletionProposal proposal) {
		CompletionItemKind kind = computeKind(proposal);
		if (kind == null && next != null)
			kind = next.getKind(proposal);
		if (kind == null)
			kind = getCommonKind(proposal);
		return kind;
	}
	
	/**
	 * Subclasses return null to pass the proposal on to the next provider.
	 */
	protected abstract CompletionItemKind computeKind (ICompletionProposal proposal);

	private CompletionItemKind getCommonKind(ICompletionProposal proposal) {
		if (proposal instanceof TemplateProposal)
			return CompletionItemKind.Snippet;
		return null;
	}
	
}
