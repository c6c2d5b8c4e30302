// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves: where content assist was asked for in a script: the viewer, the offset and the script file.
package org.eclipse.wst.jsdt.ui.text.java;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;

public class JavaContentAssistInvocationContext {
	private final ITextViewer viewer;
	private final int invocationOffset;
	private final IJavaScriptUnit unit;

	public JavaContentAssistInvocationContext(ITextViewer viewer, int invocationOffset, IJavaScriptUnit unit) {
		this.viewer = viewer;
		this.invocationOffset = invocationOffset;
		this.unit = unit;
	}

	public ITextViewer getViewer() {
		return viewer;
	}

	public int getInvocationOffset() {
		return invocationOffset;
	}

	public IDocument getDocument() {
		return viewer == null ? null : viewer.getDocument();
	}

	public IJavaScriptUnit getCompilationUnit() {
		return unit;
	}
}
