// Stand-in for the HTML source editing UI (org.eclipse.wst.html.ui, served by no registry): a plug-in's say in the HTML
// content assist at a position: whether it runs there, and which of its proposals are kept.
package org.eclipse.wst.html.ui;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IHTMLContentAssistExtender {

	/** Whether the HTML content assist runs at documentPosition. */
	boolean allowRun(ITextViewer textViewer, int documentPosition);

	/** The proposals kept of those the HTML content assist computed. */
	ICompletionProposal[] filterProposals(ITextViewer textViewer, int documentPosition, ICompletionProposal[] computed);
}
