/*
 * A wizard that adds a license page after the superclass pages and, on finish, saves the page's
 * licensee and unmasked key together with the current activation data. performFinish wraps
 * finishPage in a workspace runnable and runs it through the wizard container in a forked,
 * cancelable operation. A CoreException is wrapped so the container reports it as an
 * InvocationTargetException; that shows an error dialog and keeps the wizard open by returning
 * false. An interruption also returns false, with no message. init only records the workbench and
 * selection so the getters can return them.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

public class UpdateLicenseWizard extends LicenseEnforcementWizard {

	private IWorkbench workbench;

	private IStructuredSelection selection;

	private UpdateLicenseWizardPage licensePage;

	public UpdateLicenseWizard() {
		setWindowTitle(PlatformUtil.isMobiOne() ? ViperCore.getDefault().getResourceString(
				"MobiOne_UpdateLicenseWizard_dialog_updatesubscription_title") : ViperCore
				.getDefault().getResourceString(
						"UpdateLicenseWizard_dialog_updatesubscription_title"));
		// The window title comes from one of two resource keys chosen by a platform check.
		setDefaultPageImageDescriptor(ViperCore.getDefault().getImageDescriptor(
				"icons/subscription_wizban.gif"));
	}

	@Override
	public void addPages() {
		// The superclass pages are added first, so the license page comes after them.
		super.addPages();

		licensePage = new UpdateLicenseWizardPage();
		addPage(licensePage);
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		storeData();
	}

	/**
	 * Keeps the existing activation data and replaces only the licensee and key, taking the key in
	 * its unmasked form from the page.
	 */
	protected void storeData() {
		LicenseUtil.storeKey(licensePage.getLicensee(), licensePage.getUnmaskedKey(), LicenseUtil
				.getCurrentActivationData());
	}

	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.workbench = workbench;
		this.selection = currentSelection;
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}

	protected ISchedulingRule getSchedulingRule() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	protected boolean canRunForked() {
		return true;
	}

	public boolean performFinish() {
		// An InterruptedException from finishPage is turned into OperationCanceledException
		// because IWorkspaceRunnable.run cannot declare it.
		IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
			@Override
			public void run(IProgressMonitor monitor) throws CoreException,
					OperationCanceledException {
				try {
					finishPage(monitor);
				} catch (InterruptedException e) {
					throw new OperationCanceledException(e.getMessage());
				}
			}
		};

		try {
			// The first argument chooses whether to fork, as canRunForked returns true, and the
			// second makes the operation cancelable. A CoreException is wrapped here because
			// IRunnableWithProgress.run may throw only InvocationTargetException or
			// InterruptedException.
			getContainer().run(canRunForked(), true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					try {
						workspaceRunnable.run(monitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Returning false leaves the wizard open after the error dialog so the user can retry
			// or cancel.
			handleFinishException(getShell(), e);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	protected void handleFinishException(Shell shell, InvocationTargetException e) {
		// The title and message each come from one of two resource keys chosen by the same
		// platform check; the exception's own text is not shown.
		MessageDialog.openError(shell, PlatformUtil
				.isMobiOne() ? ViperCore.getDefault().getResourceString(
				"MobiOne_UpdateLicenseWizard_finish_error_title") : ViperCore.getDefault()
				.getResourceString("UpdateLicenseWizard_finish_error_title"), PlatformUtil
				.isMobiOne() ? ViperCore.getDefault().getResourceString(
				"MobiOne_UpdateLicenseWizard_unable_to_save_error") : ViperCore.getDefault()
				.getResourceString("UpdateLicenseWizard_unable_to_save_error"));
	}
}
