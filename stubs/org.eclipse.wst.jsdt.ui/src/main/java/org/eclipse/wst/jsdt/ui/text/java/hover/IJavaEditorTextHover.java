// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.ui.text.java.hover;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

/**
 * A text hover of the JavaScript editor, told which editor it serves.
 */
public interface IJavaEditorTextHover extends ITextHover {
	void setEditor(IEditorPart editor);
}
