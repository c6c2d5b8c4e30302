package com.privavik.eclipse.imageeditor.editor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor for the Image Editor; keeps track of the active editor.
 */
public class ImageEditorActionBarContributor extends
		EditorActionBarContributor {

	/**
	 * Instance of the Image Editor
	 */
	private ImageEditor imageEditor;

	public void setActiveEditor(IEditorPart theTargetEditor) {
		super.setActiveEditor(theTargetEditor);
		// Other editor types leave the last ImageEditor in place. The field is never cleared when
		// a different editor becomes active.
		if (theTargetEditor instanceof ImageEditor) {
			this.imageEditor = (ImageEditor) theTargetEditor;
		}
	}

	public void init(IActionBars theBars) {
		super.init(theBars);
	}

}
