package com.privavik.eclipse.webdesigner3.action;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * An action on the active designer editor: enabled while there is one and canEnable says so.
 */
public abstract class WebDesignerEditorAction extends Action implements IUpdate {

	private IEditorPart editor;

	public void setActiveEditor(IEditorPart targetEditor) {
		editor = targetEditor;
		update();
	}

	protected IEditorPart getEditor() {
		return editor;
	}

	/** Whether the action applies to the current editor, which is not null. */
	protected abstract boolean canEnable();

	public void update() {
		setEnabled(editor != null && canEnable());
	}
}
