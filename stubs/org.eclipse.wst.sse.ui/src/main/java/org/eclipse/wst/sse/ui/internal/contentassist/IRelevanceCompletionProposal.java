// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): a completion proposal that
// carries its relevance, by which proposals are ordered.
package org.eclipse.wst.sse.ui.internal.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IRelevanceCompletionProposal extends ICompletionProposal {

	int getRelevance();
}
