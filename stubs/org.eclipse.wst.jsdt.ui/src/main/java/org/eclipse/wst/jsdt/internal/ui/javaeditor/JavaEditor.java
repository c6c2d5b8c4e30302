// Stand-in for the JavaScript development tools' script editor (org.eclipse.wst.jsdt.ui), which no registry
// serves. The script editor itself is not rebuilt: a plain text editor type the parts name.
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.ui.editors.text.TextEditor;

public abstract class JavaEditor extends TextEditor {

	/** The editor's source viewer. */
	public org.eclipse.jface.text.source.ISourceViewer getViewer() {
		return getSourceViewer();
	}
}
