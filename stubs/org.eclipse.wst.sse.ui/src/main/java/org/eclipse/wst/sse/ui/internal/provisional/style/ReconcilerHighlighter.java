// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry serves: the highlighter of a
// structured text viewer, holding the viewer it is installed on.
package org.eclipse.wst.sse.ui.internal.provisional.style;

import org.eclipse.jface.text.ITextViewer;

public class ReconcilerHighlighter {

	private ITextViewer fTextViewer;

	public void install(ITextViewer textViewer) {
		fTextViewer = textViewer;
	}
}
