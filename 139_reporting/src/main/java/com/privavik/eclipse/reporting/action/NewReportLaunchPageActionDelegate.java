/*
 * Enables a menu action only when the selection resolves to a resource in an open web project, and
 * on run opens NewReportLauncherWizard in a dialog. selectionChanged stores the selection and
 * action that basicRun later uses, while setActivePart supplies the part whose shell and workbench
 * are preferred.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.reporting.wizard.NewReportLauncherWizard;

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

public class NewReportLaunchPageActionDelegate extends LicenseValidatingActionDelegate
		implements IWorkbenchWindowActionDelegate, IObjectActionDelegate {
	private IWorkbenchPart part;
	private IAction action;
	private ISelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void run(IAction theAction) {
		vU.AP__111164asdfae2342fa(true);
		basicRun(theAction);
	}

	public void basicRun(IAction theAction) {
		// part is assigned only in setActivePart, so it is null when the delegate serves as a
		// window action; the active shell is used then.
		Shell shell = part != null ? part.getSite().getShell() : UIUtil
				.getActiveShell();
		NewReportLauncherWizard wizard = new NewReportLauncherWizard();
		// The cast is reached only while the action is enabled, which selectionChanged allows only
		// for a structured selection; a null selection passes the cast unchanged.
		wizard.init(part != null ? part.getSite().getWorkbenchWindow().getWorkbench()
				: UIUtil.getWorkbench(),
				(IStructuredSelection) selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
		this.selection = selection;

		boolean ok = selection instanceof IStructuredSelection;
		if (!ok) {
			setActionEnabled(this.action, false);
			return;
		}
		try {
			IResource selectedResource = UIUtil.extractSelection(selection);
			if (selectedResource == null) {
				setActionEnabled(this.action, false);
				return;
			}
			IProject project = selectedResource.getProject();
			IWebProject webProject = null;
			// The web project is created only as an enablement test; if isWebProject or
			// createWebProject throws, the catch below disables the action.
			if (project != null && project.isOpen()
					&& JEEProjectManager.isWebProject(project)) {
				webProject = JEEProjectManager.createWebProject(project);
			} else {
				project = null;
			}
			setActionEnabled(this.action, webProject != null);
		} catch (Exception e) {
			setActionEnabled(this.action, false);
		}
	}

	public void init(IWorkbenchWindow window) {
	}
}
