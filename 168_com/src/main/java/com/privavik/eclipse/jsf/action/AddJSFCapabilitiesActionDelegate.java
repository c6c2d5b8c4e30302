/*
 * Workbench action that adds JSF support to an open web project, usable from a resource's context
 * menu or from a workbench window. selectionChanged resolves the selected resource to a web
 * project and stores it. The action is enabled only when that project is open, has the web nature
 * and lacks the JSF nature. run first passes the base class's license check, then basicRun opens
 * the JSF support wizard for the stored project. Finishing the wizard disables the action and
 * fires the saved selection again.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.wizards.NewJSFSupportWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddJSFCapabilitiesActionDelegate extends
		LicenseValidatingActionDelegate implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {

	/**
	 * Web project chosen by the last selectionChanged; it is null whenever the selection does not
	 * qualify, and then basicRun does nothing.
	 */
	private IWebProject webProject;
	private IAction action;
	/**
	 * Null when this is used as a window delegate; basicRun then falls back to the active shell.
	 */
	private IWorkbenchPart part;
	private ISelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run(IAction theAction) {
		if (!preRunValidate())
			return;
		basicRun();
	}

	public void basicRun() {
		if (webProject == null)
			return;
		Shell shell = part != null ? part.getSite().getShell()
				: UIUtil.getActiveShell();
		NewJSFSupportWizard wizard = new NewJSFSupportWizard(webProject);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Only a finished wizard changes state; cancelling leaves the action enabled and the
		// selection untouched.
		if (dialog.open() == WizardDialog.OK) {
			// we can't create multiple JSF configs for the single web project!
			setActionEnabled(action, false);
			// re-notify any listeners with our new selection so new nodes
			// will be displayed in other views, such as the resources tree
			Util.reselectProject(part, action, selection);
		}
	}

	public void selectionChanged(IAction theAction, ISelection selection) {
		this.action = theAction;
		this.selection = selection;
		webProject = null;
		boolean ok = selection instanceof IStructuredSelection;
		if (!ok)
			setActionEnabled(action, false);
		else {
			try {
				IResource selectedResource = Util.extractSelection(selection);
				if (selectedResource == null)
					setActionEnabled(action, false);
				else {
					IProject project = selectedResource.getProject();
					if (project != null && project.isOpen()
							&& project.hasNature("com.privavik.eclipse.j2eedt.core.webnature")) {
						webProject = J2EECore.getDefault().getWebProject(
								project.getName());
					} else {
						project = null;
					}
					// A project that already has the JSF nature is rejected, so the action is
					// offered only once per project.
					if (webProject != null
							&& webProject.getProject().hasNature(
									"com.privavik.eclipse.jsf.jsfnature"))
						webProject = null;
					setActionEnabled(action, webProject != null);
				}
			} catch (Exception e) {
				// Any failure while resolving the selection is logged and leaves the action
				// disabled rather than propagating.
				J2EECore.getDefault().log("Error:", e);
				setActionEnabled(action, false);
			}
		}
	}

	public void init(IWorkbenchWindow window) {
	}

	public void dispose() {
	}

}
