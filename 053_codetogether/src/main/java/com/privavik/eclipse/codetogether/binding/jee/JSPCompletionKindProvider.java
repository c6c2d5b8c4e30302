/*
 * Maps JSP content-assist proposals to LSP completion kinds by comparing each proposal's runtime
 * class name with fixed fully qualified names rather than using instanceof. Auto-import proposals
 * become File and JSP method proposals become Method. A general JSP proposal is unwrapped by
 * reflection to the Java proposal it holds, which a JDT kind provider then classifies.
 */
package com.privavik.eclipse.codetogether.binding.jee;

import com.privavik.eclipse.codetogether.binding.jdt.JDTCompletionKindProvider;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionKindProvider;
import org.eclipse.lsp4j.CompletionItemKind;

import java.lang.reflect.Field;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class JSPCompletionKindProvider extends AbstractCompletionKindProvider {

	private static final String JSPCompletionProposal = "org.eclipse.jst.jsp.ui.internal.contentassist.JSPCompletionProposal";
	private static final String AutoImportProposal = "org.eclipse.jst.jsp.ui.internal.contentassist.AutoImportProposal";
	private static final String JSPMethodCompletionProposal = "org.eclipse.jst.jsp.ui.internal.contentassist.JSPMethodCompletionProposal";

	public JSPCompletionKindProvider(AbstractCompletionKindProvider next) {
		super(next);
	}

	@SuppressWarnings("squid:S1872")
	@Override
	protected CompletionItemKind computeKind(ICompletionProposal proposal) {
		// The match is on the exact class name, so subclasses of these classes fall through to
		// null and this provider leaves their kind undecided.
		switch (proposal.getClass().getName()) {
		case AutoImportProposal:
			return CompletionItemKind.File;
		case JSPMethodCompletionProposal:
			return CompletionItemKind.Method;
		case JSPCompletionProposal:
			try {
				// Reads the private field that holds the wrapped Java proposal; if the field is
				// missing, inaccessible or not an ICompletionProposal, any thrown error is
				// swallowed and the kind falls back to File.
				Field javaCompletionProposalField = proposal.getClass().getDeclaredField("fJavaCompletionProposal");
				javaCompletionProposalField.setAccessible(true);
				Object javaCompletionProposal = javaCompletionProposalField.get(proposal);
				if (javaCompletionProposal instanceof ICompletionProposal) {
					ICompletionProposal jcp = (ICompletionProposal) javaCompletionProposal;
					return new JDTCompletionKindProvider().getKind(jcp);
				}
			} catch (Throwable ignored) {
			}
			return CompletionItemKind.File;
		}
		return null;
	}
}
