package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Picks a Node.js script from the workspace: the tree shows open projects and folders that hold
 * scripts, and the scripts themselves (as NodeJsScriptDetector tells them); only a script can be
 * chosen.
 */
public class JSFilteredElementTreeSelectionDialog extends ElementTreeSelectionDialog {

	public JSFilteredElementTreeSelectionDialog(Shell parent) {
		super(parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		setTitle(Messages.JSLaunchMaintab_ScriptPathBrowse_Dialog_Title);
		setMessage(Messages.JSLaunchMaintab_ScriptPathBrowse_Dialog_Description);
		setAllowMultiple(false);
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return shows(element);
			}
		});
		setValidator(selection -> selection.length == 1 && selection[0] instanceof IFile
				? new Status(IStatus.OK, "com.privavik.eclipse.javascript.debug.wip.ui", "") //$NON-NLS-1$ //$NON-NLS-2$
				: new Status(IStatus.ERROR, "com.privavik.eclipse.javascript.debug.wip.ui", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A script, or an accessible container with a script somewhere below it.
	 */
	static boolean shows(Object element) {
		if (element instanceof IFile) {
			return NodeJsScriptDetector.isJavaScript((IFile) element);
		}
		if (element instanceof IContainer && ((IContainer) element).isAccessible()) {
			try {
				for (IResource member : ((IContainer) element).members()) {
					if (shows(member)) {
						return true;
					}
				}
			} catch (CoreException e) {
				return false;
			}
		}
		return false;
	}
}
