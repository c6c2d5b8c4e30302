/*
 * Content-assist processor that proposes Java type and package names, for both text viewers and
 * subject controls. Both compute methods pass the whole document text and the caret offset to
 * AssistUtils, together with the provider's evaluation context and the mode flags; ResultGatherer
 * turns the results into proposals. Without a context, no proposals are returned (null), and
 * getErrorMessage reports that no Java project is selected. Context information is not offered.
 */
package com.privavik.eclipse.core.ui.contentassist;

import com.privavik.eclipse.core.Messages;

import java.util.Collection;

import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public final class JavaCompletionProcessor implements
		ISubjectControlContentAssistProcessor {
	/**
	 * hasContext is checked before getContext is called.
	 */
	public interface IContextProvider {
		IEvaluationContext getContext();

		boolean hasContext();
	}

	/**
	 * Typing '.' opens completion automatically.
	 */
	private static final char[] TRIGGERS= new char[] { '.' };	
	/**
	 * The flags are separate bits combined with |. For example, mode 13 (1|4|8) gathers classes,
	 * including abstract ones, and interfaces, but not packages.
	 */
	public static final int FLAG_CLASSES = 1;
	public static final int FLAG_ABS_CLASSES = 4;

	public static final int FLAG_INTERFACES = 8;
	public static final int FLAG_PACKAGES = 16;
	private final IContextProvider evaluationContextProvider;
	private int mode;

	/**
	 * The default mode gathers only public, non-abstract classes, because FLAG_ABS_CLASSES is not
	 * set.
	 */
	public JavaCompletionProcessor( IContextProvider evaluationContextProvider ) {
		this.evaluationContextProvider= evaluationContextProvider;
		this.mode = FLAG_CLASSES;
	}
	
	public JavaCompletionProcessor( IContextProvider evalContextProvider, int mode ) {
        this(evalContextProvider);
		// Replaces the default mode set by the delegated constructor.
		this.mode = mode;
	}
	

	public ICompletionProposal[] computeCompletionProposals(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		// The whole document is the completion snippet, so a replacement start of 0 maps proposal
		// offsets directly onto the document.
		return getProposals(contentAssistSubjectControl.getDocument().get(),
				documentOffset);
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int offset) {
		return getProposals( viewer.getDocument().get(), offset );
	}

	public IContextInformation[] computeContextInformation(
			IContentAssistSubjectControl contentAssistSubjectControl,
			int documentOffset) {
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return TRIGGERS;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		if (!evaluationContextProvider.hasContext()) {
			return Messages.JavaCompletionProcessor_error_no_java_project_selected;
		}
		return null;
	}

	private ICompletionProposal[] getProposals(String string,
			int documentOffset) {
		if (evaluationContextProvider.hasContext()) {
			Collection proposals = AssistUtils.getProposals(string,
					documentOffset, 0, evaluationContextProvider.getContext(), mode);
			// The array is sized from the collection, which AssistUtils never returns as null.
			return (ICompletionProposal[]) proposals.toArray( new ICompletionProposal[ proposals.size() ] );
		}
		return null;
	}

}
