// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): where content assist was asked for: the viewer
// and the offset in its document.
package org.eclipse.wst.sse.ui.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

public class CompletionProposalInvocationContext {
	private final ITextViewer viewer;
	private final int invocationOffset;

	public CompletionProposalInvocationContext(ITextViewer viewer, int invocationOffset) {
		this.viewer = viewer;
		this.invocationOffset = invocationOffset;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public int getInvocationOffset() {
		return invocationOffset;
	}

	public IDocument getDocument() {
		return viewer.getDocument();
	}
}
