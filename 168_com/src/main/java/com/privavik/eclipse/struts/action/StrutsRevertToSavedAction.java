/*
 * Reverts a Struts source editor to its saved contents only after the user confirms, then clears
 * the editor's structured-text undo history.
 */
package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;
import com.privavik.eclipse.struts.editor.xml.StructuredSourceUnifiedUndoManager;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RevertToSavedAction;

/**
 * Revert to save action for Struts
 */
public class StrutsRevertToSavedAction extends RevertToSavedAction {

	

	/**
	 * Construct the action.
	 * @param bundle
	 * @param prefix
	 * @param editor
	 */
	public StrutsRevertToSavedAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public void run() {
		vU.A__111164asdfae2342fa(true);
		// openConfirm returns true only when OK is pressed, so cancelling leaves both the document
		// and the undo stack untouched.
		boolean warn = MessageDialog.openConfirm(null,
				Messages.StrutsPlugin_common_warning_title,
				Messages.StrutsRevertToSavedAction_warning_not_undoable);
		if (warn) {
			super.run();
			// clear the structured text undo stack
			StructuredSourceUnifiedUndoManager undoManager = 
				((SourceEditor)getTextEditor()).getSourceUnifiedUndoManager();
			// The reset comes after super.run() so undo cannot replay pre-revert edits onto the
			// reloaded text; a null manager just means there is no history to clear.
			if (undoManager != null) {
				undoManager.getUnifiedUndoManager().reset();
			}
		}
	}
}
