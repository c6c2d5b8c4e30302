package com.privavik.eclipse.struts2.model.commands;

import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.editor.Struts2EditorCommandStack;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IEditorPart;

/**
 * Runs the commands of the handlers and actions on the command stack of the active Struts 2 flow
 * editor, so that they can be undone there.
 */
public class Struts2CommandHelper {

	/** The stack of the editor that the last command went to; dropped by dispose. */
	private static CommandStack commandStack;

	private static CommandStack getCommandStack() {
		IEditorPart editor = Struts2EditorUtils.getActiveEditor();
		if (editor != null) {
			commandStack = editor.getAdapter(CommandStack.class);
		} else if (commandStack == null) {
			// No flow editor: the command runs on a stack of its own (a cancelled wizard ends it quietly).
			commandStack = new Struts2EditorCommandStack();
		}
		return commandStack;
	}

	public static void executeCommand(Command command) {
		getCommandStack().execute(command);
	}

	/** Tells the plug-in whether the diagram changed the model (outside a running workbench there is none to tell). */
	static void setModelChanged(boolean changed) {
		Struts2Core plugin = Struts2Core.getDefault();
		if (plugin != null)
			plugin.setModelChanged(changed);
	}

	/** Forgets the stack of the last editor, so the next command looks up the active one again. */
	public static void dispose() {
		commandStack = null;
	}
}
