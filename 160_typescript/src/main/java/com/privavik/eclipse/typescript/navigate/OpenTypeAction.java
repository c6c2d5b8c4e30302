/*
 * Workbench action that opens the TypeScript symbol dialog through OpenTypeHandler, passing the
 * active shell, the active editor and the last reported selection. Every run entry point funnels
 * into runWithEvent(Event), which ignores the event.
 */
package com.privavik.eclipse.typescript.navigate;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenTypeAction extends Action implements IWorkbenchWindowActionDelegate, IActionDelegate2{

	/**
	 * Updated by selectionChanged; it stays null until the workbench first reports a selection.
	 */
	private ISelection selection;
	
	public OpenTypeAction() {
		setText("Open TypeScript Symbol...");		
		setToolTipText("Open TypeScript Symbol...");
	}
	
	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(Event e) {
		OpenTypeHandler.execute(
			PlatformUIUtil.getActiveShell(),
			selection,
			PlatformUIUtil.getActiveEditor()
		);
	}
	
	@Override
	public void run(IAction action) {
		run();		
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection=selection;
	}

	@Override
	public void runWithEvent(IAction action, Event event) {
		runWithEvent(event);
	}
	
	@Override
	public void init(IAction action) {
	}
	
}
