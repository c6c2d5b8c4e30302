/*
 * Shifts the offsets of an LSCompletionProposal by offsetShift through its shiftOffsets method;
 * proposals of any other type are left as they are.
 */
package com.privavik.eclipse.codetogether.completion;

import com.privavik.eclipse.lsp4e.operations.completion.LSCompletionProposal;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public final class IDEClientCompletionProposalOffsetUpdater {
	
	public final static void updateCompletionProposalsOffset(int offsetShift, ICompletionProposal proposal) {
		if (proposal instanceof LSCompletionProposal) {
			LSCompletionProposal lsCompletionProposal = (LSCompletionProposal)proposal;
			lsCompletionProposal.shiftOffsets(offsetShift);
		}
	}
	
}
