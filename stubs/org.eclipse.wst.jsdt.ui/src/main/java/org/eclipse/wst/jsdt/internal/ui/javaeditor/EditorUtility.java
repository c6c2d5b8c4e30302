// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: editor helpers.
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;

public class EditorUtility {

	/** The script element of the editor's input, when the input adapts to one; null otherwise. */
	public static IJavaScriptElement getEditorInputJavaElement(IEditorPart editor, boolean primaryOnly) {
		return editor.getEditorInput() != null ? editor.getEditorInput().getAdapter(IJavaScriptElement.class) : null;
	}
}
