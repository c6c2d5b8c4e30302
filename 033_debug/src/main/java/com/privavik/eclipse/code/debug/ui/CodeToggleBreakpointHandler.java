/*
 * Command handler that forwards toggle-breakpoint requests to the action the active editor
 * registered as its global handler for the debug toggle-breakpoint id. Its enablement mirrors that
 * action's, and it is disabled when there is no active editor or no such action.
 */
package com.privavik.eclipse.code.debug.ui;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CodeToggleBreakpointHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAction action = getAction();
		if (action == null) {
			return null;
		}
		Object trigger = event.getTrigger();
		// An SWT event trigger is passed through with runWithEvent, and any other trigger falls
		// back to a plain run.
		if (trigger != null && trigger instanceof Event) {
			action.runWithEvent((Event) trigger);
		} else {
			action.run();
		}
		return null;
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		ToggleBreakpointAction action = getAction();
		if (action == null) {
			setBaseEnabled(false);
		} else {
			setBaseEnabled(action.isEnabled());
		}
	}

	private ToggleBreakpointAction getAction() {
		// Resolved anew on each call, so the handler always follows whichever editor is currently
		// active.
		IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (part == null) {
			return null;
		}
		IAction action = part.getEditorSite().getActionBars()
				.getGlobalActionHandler("org.eclipse.debug.ui.actions.ToggleBreakpoint");
		return action != null ? (ToggleBreakpointAction) action : null;
	}

}
