/*
 * Builds check-box toolbar actions that set paragraph alignment in the design view's embedded HTML
 * editor. Each static factory creates one instance bound to a single alignment value ("center",
 * "left" or "right") and attaches its icon, description and tooltip. run sends the cmd_align
 * command with that value. update re-reads the editor's cmd_align state so that the button is
 * checked only when its value matches, and is disabled while the command is unavailable.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Align text: center, right and left
 * 
 *
 */
public class AlignmentAction extends Action implements IUpdate {

	/**
	 * Passed as the cmd_align parameter and compared with the editor's reported state in update;
	 * the check mark shows only when the two strings are equal.
	 */
	private final String align;
	private final DesignEditSystem editor;
	
	public static IAction createCenterAlignAction(DesignEditSystem editor) {
		IAction action = new AlignmentAction(editor, 
				Messages.AlignmentAction_title_center_align, 
				"center"); //$NON-NLS-1$
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.justifycenter")); //$NON-NLS-1$
		action.setDescription(Messages.AlignmentAction_description_center_align);
		action.setToolTipText(Messages.AlignmentAction_tooltip_center_align);
		return action;
	}
	
	public static IAction createLeftAlignAction(DesignEditSystem editor) {
		IAction action = new AlignmentAction(editor, 
				Messages.AlignmentAction_title_left_align, 
				"left"); //$NON-NLS-1$
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.justifyleft")); //$NON-NLS-1$
		action.setDescription(Messages.AlignmentAction_description_left_align);
		action.setToolTipText(Messages.AlignmentAction_tooltip_left_align);
		return action;
	}
	
	public static IAction createRightAlignAction(DesignEditSystem editor) {
		IAction action = new AlignmentAction(editor, 
				Messages.AlignmentAction_title_right_align, 
				"right"); //$NON-NLS-1$
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.justifyright")); //$NON-NLS-1$
		action.setDescription(Messages.AlignmentAction_description_right_align);
		action.setToolTipText(Messages.AlignmentAction_tooltip_right_align);
		return action;
	}
	
	/**
	 * Private, so instances come only from the factories. AS_CHECK_BOX lets update show which
	 * alignment is currently active.
	 */
	private AlignmentAction(final DesignEditSystem editor, String text, String align) {
		super(text, IAction.AS_CHECK_BOX);
		this.editor = editor;
		this.align = align;
	}
	
	@Override
	public void run() {
		// Records the action's text as the description of the edit that the following command
		// performs, so it must come before doCommand.
		editor.getMozillaEditor().setEditActionDescription(getText());
		editor.getMozillaEditor().doCommand("cmd_align", align, false);
	}

	public void update() {
		MozillaEditor mozillaEditor = editor.getMozillaEditor();
		setEnabled(mozillaEditor.isCommandEnabled("cmd_align"));
		String commandState = mozillaEditor.getCommandState("cmd_align", "state_attribute"); //$NON-NLS-1$ //$NON-NLS-2$
		// For example, when the editor reports "center", only the center action is checked and the
		// left and right actions are cleared.
		setChecked(commandState.equals(align));
	}

}
