/*
 * Abstract base for view actions that open a wizard over the JSF config editor. run first calls
 * the license check with its dialog shown. validateRunnable then requires the active editor to be
 * a JSFConfigEditor whose config root is valid, and shows an error dialog for a broken document.
 * Only after that is the subclass's createWizard called and the wizard opened in a dialog under a
 * busy cursor. The view part, selection and action come from init and selectionChanged, and the
 * view part decides which shell parents the dialog.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.core.LicenseChecker;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class BasicOpenWizardActionDelegate implements
		IViewActionDelegate {
	private IViewPart viewPart;

	private ISelection selection;

	private IAction action;

	protected abstract NewEasyStrutsWizard createWizard();

	public void init(IViewPart view) {
		setViewPart(view);
	}

	public void run(IAction action) {
		isLicenseValid(true);
		if (!validateRunnable(action))
			return;
		NewEasyStrutsWizard wizard = createWizard();
		launchWizard(wizard);
	}

	/**
	 * Returns false silently when no JSF config editor is active, and returns false after an error
	 * dialog when its config root is invalid.
	 */
	public boolean validateRunnable(IAction action) {
		Object activeEditor = EditorUtil.getActiveEditor();
		if (activeEditor == null || activeEditor instanceof JSFConfigEditor == false)
			return false;
		JSFConfigEditor jsfEditor = (JSFConfigEditor) activeEditor;
		if (!JSFConfigUtil.isConfigRootValid(jsfEditor)) {
			MessageDialog
					.openError(
							jsfEditor.getEditorSite().getShell(),
							Messages.BasicOpenWizardActionDelegate_title_broken_document,
							Messages.BasicOpenWizardActionDelegate_description_broken_document);
			return false;
		}

		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		setSelection(selection);
		setAction(action);
	}

	public void launchWizard(final IWizard wizard) {

		Runnable longJob = new Runnable() {

			public void run() {
				getSelection();
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				dialog.open();

			}
		};
		// BusyIndicator runs the job synchronously on the current display, so this method returns
		// only after the modal dialog closes.
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}

	final boolean isLicenseValid(boolean shouldShowDialog) {
		return LicenseChecker.checkLicense(shouldShowDialog);
	}

	/**
	 * Uses the view site's shell when init supplied a view part, and otherwise the active shell
	 * from UIUtil.
	 */
	public Shell getShell() {
		Shell shell = hasViewPart() == true ? getViewPart().getSite()
				.getShell() : UIUtil.getActiveShell();
		return shell;

	}

	public boolean hasViewPart() {
		if (getViewPart() != null) {
			return true;
		}
		return false;
	}

	public IViewPart getViewPart() {
		return viewPart;
	}

	public void setViewPart(IViewPart thePart) {
		viewPart = thePart;
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection theSelection) {
		selection = theSelection;
	}

	public IAction getAction() {
		return action;
	}

	public void setAction(IAction theAction) {
		action = theAction;
	}
}
