package com.privavik.eclipse.webclipse.dashboard.ui.actions;

import com.privavik.eclipse.webclipse.dashboard.WebclipseDashboardPlugin;
import com.privavik.eclipse.webclipse.dashboard.editor.WebclipseDashboardEditor;
import com.privavik.eclipse.webclipse.dashboard.editor.WebclipseDashboardEditorInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Opens the dashboard editor in the window's active page, or brings the open one to the front.
 */
public class ShowDashboardAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			return;
		}
		try {
			page.openEditor(WebclipseDashboardEditorInput.INSTANCE, WebclipseDashboardEditor.EDITOR_ID);
		} catch (PartInitException e) {
			WebclipseDashboardPlugin.getDefault().log(e);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}
}
