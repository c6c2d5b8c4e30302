/*
 * Provides push-button toolbar actions that pick a color in a dialog and apply it as text color or
 * background highlight in the embedded HTML editor. runWithEvent opens the dialog, turns the
 * chosen RGB into a hex string and sends the action's command with it, prefixed by '#'. Cancelling
 * the dialog does nothing. The background variant switches the editor's CSS mode on for that one
 * command and restores the previous setting afterwards. update enables the button only while the
 * editor reports the command as enabled.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Change color by displaying a color dialog.
 * 
 *
 */
public class ColorAction extends Action implements IUpdate {

	private final DesignEditSystem editor;
	/**
	 * Editor command that receives the color; update also checks this command to enable the
	 * button.
	 */
	private final String command;

	public static IAction createBGColorAction(DesignEditSystem editor) {
		IAction action = new ColorAction(editor, Messages.ColorAction_title_background_color, "cmd_highlight", true); //$NON-NLS-1$
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.bgcolor")); //$NON-NLS-1$
		action.setDescription(Messages.ColorAction_description_background_color);
		action.setToolTipText(Messages.ColorAction_tooltip_background_color);
		return action;
	}

	public static IAction createTextColorAction(DesignEditSystem editor) {
		IAction action = new ColorAction(editor, Messages.ColorAction_title_text_color, "cmd_fontColor"); //$NON-NLS-1$
		action.setImageDescriptor(WebDesignerImages.getDescriptor("button.fgcolor")); //$NON-NLS-1$
		action.setDescription(Messages.ColorAction_description_text_color);
		action.setToolTipText(Messages.ColorAction_tooltip_text_color);
		return action;
	}

	/**
	 * True only for the background action; it makes runWithEvent force CSS mode on around the
	 * command.
	 */
	private boolean shouldCssBeEnabled = false;

	private ColorAction(final DesignEditSystem editor, String text, String command, boolean theShouldCssBeEnabled) {
		super(text, IAction.AS_PUSH_BUTTON);
		this.editor = editor;
		this.command = command;
		this.shouldCssBeEnabled = theShouldCssBeEnabled;
	}

	private ColorAction(final DesignEditSystem editor, String text, String command) {
		this(editor, text, command, false);
	}

	@Override
	public void runWithEvent(Event event) {

		// introduce color dialog to user
		ColorDialog dialog = new ColorDialog(UIUtil.getActiveShell());
		// Null means the user cancelled, which skips every editor call below.
		RGB rgb = dialog.open();

		if (rgb != null) {
			String color = Util.convertRGB2HexString(rgb);

			editor.getMozillaEditor().setEditActionDescription(getText());

			// remember the current CSS setting so it can be restored afterwards
			boolean isCSSEnabled = editor.getMozillaEditor().getHtmlEditor().getIsCSSEnabled();

			// if CSS should be enabled change the CSS=true
			if (shouldCssBeEnabled) {
				editor.getMozillaEditor().getHtmlEditor().setIsCSSEnabled(true);
			}

			// The value is the dialog's RGB in hex, with '#' added here because the conversion
			// result is used without it.
			editor.getMozillaEditor().doCommand(command, "#" + color, false);

			if (shouldCssBeEnabled) {
				editor.getMozillaEditor().getHtmlEditor().setIsCSSEnabled(isCSSEnabled);
			}
		}
	}

	public void update() {
		boolean b = editor.getMozillaEditor().isCommandEnabled(command);
		setEnabled(b);
	}
}
