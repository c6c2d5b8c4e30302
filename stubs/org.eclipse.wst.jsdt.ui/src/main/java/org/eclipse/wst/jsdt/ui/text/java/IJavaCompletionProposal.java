// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: a script
// completion proposal, ranked by its relevance.
package org.eclipse.wst.jsdt.ui.text.java;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IJavaCompletionProposal extends ICompletionProposal {

	/** Proposals with a higher relevance are listed first. */
	int getRelevance();
}
