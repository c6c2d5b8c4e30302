/*
 * Creates plain push-button toolbar actions that each run one parameterless editing command
 * (indent, outdent, ordered list or unordered list) in the embedded HTML editor. A factory fixes
 * the command name and attaches the localized text, description, tooltip and icon. run labels the
 * edit with the action's text and then issues the command. update copies the editor's enabled
 * state for that command onto the button.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Simple commands for formatting.
 * 
 *
 */
public class CommandAction extends Action implements IUpdate {

	/**
	 * Both run and update pass this name to the editor, so the button's enablement always refers
	 * to the command it executes.
	 */
	private final String command;
	private final DesignEditSystem editor;

	public static IAction createIndentAction(DesignEditSystem editor) {
		IAction action = new CommandAction(editor, Messages.CommandAction_title_indent_action, "cmd_indent"); //$NON-NLS-1$
		action.setDescription(Messages.CommandAction_description_indent_action);
		action.setToolTipText(Messages.CommandAction_tooltip_indent_action);
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.indent")); //$NON-NLS-1$
		return action;
	}
	
	public static IAction createOrderedListAction(DesignEditSystem editor) {
		IAction action = new CommandAction(editor, Messages.CommandAction_title_ordered_list_action, "cmd_ol"); //$NON-NLS-1$
		action.setDescription(Messages.CommandAction_description_ordered_list_action);
		action.setToolTipText(Messages.CommandAction_tooltip_ordered_list_action);
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.olist")); //$NON-NLS-1$
		return action;
	}
	
	public static IAction createOutdentAction(DesignEditSystem editor) {
		IAction action = new CommandAction(editor, Messages.CommandAction_title_outdent_action, "cmd_outdent"); //$NON-NLS-1$
		action.setDescription(Messages.CommandAction_description_outdent_action);
		action.setToolTipText(Messages.CommandAction_tooltip_outdent_action);
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.outdent")); //$NON-NLS-1$
		return action;
	}
	public static IAction createUnorderedListAction(DesignEditSystem editor) {
		IAction action = new CommandAction(editor, Messages.CommandAction_title_unordered_list_action, "cmd_ul"); //$NON-NLS-1$
		action.setDescription(Messages.CommandAction_description_unordered_list_action);
		action.setToolTipText(Messages.CommandAction_tooltip_unordered_list_action);
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.ulist")); //$NON-NLS-1$
		return action;
	}
	
	/**
	 * Private, so that instances come only from the four factories, each with its fixed command
	 * string.
	 */
	private CommandAction(final DesignEditSystem editor, String text, String command) {
		super(text, IAction.AS_PUSH_BUTTON);
		this.editor = editor;
		this.command = command;
	}
	
	@Override
	public void run() {
		// The description is set before doCommand so that it applies to the edit the command
		// makes.
		editor.getMozillaEditor().setEditActionDescription(getText());
		editor.getMozillaEditor().doCommand(command);
	}

	/**
	 * The enabled state is not cached; each call asks the editor again, so the button reflects the
	 * editor at call time.
	 */
	public void update() {
		boolean b = editor.getMozillaEditor().isCommandEnabled(command);
		setEnabled(b);
	}

}
