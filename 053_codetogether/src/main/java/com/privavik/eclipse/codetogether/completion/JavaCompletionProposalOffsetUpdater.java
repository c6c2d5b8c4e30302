/*
 * Moves a JDT AbstractJavaCompletionProposal's replacement offset by offsetShift, so 120 with a
 * shift of -3 becomes 117; other proposal types are ignored.
 */
package com.privavik.eclipse.codetogether.completion;

import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

class JavaCompletionProposalOffsetUpdater {
	
	public final static void updateCompletionProposalsOffset(int offsetShift, ICompletionProposal proposal) {
		if (proposal instanceof AbstractJavaCompletionProposal) {
			AbstractJavaCompletionProposal javaCompletionProposal = (AbstractJavaCompletionProposal)proposal;
			javaCompletionProposal.setReplacementOffset(javaCompletionProposal.getReplacementOffset() + offsetShift);
		}
	}
	
}
