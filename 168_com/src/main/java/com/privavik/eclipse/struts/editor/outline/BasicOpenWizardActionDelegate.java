package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Base class for view action delegates that open a wizard. Concrete classes
 * provide the wizard to open.
 */

public abstract class BasicOpenWizardActionDelegate implements IViewActionDelegate {
	/**
	 * Called on each run that passes validateRunnable. The wizard it returns is opened directly.
	 */
	protected abstract NewEasyStrutsWizard createWizard();

	private IViewPart viewPart;

	private ISelection selection;

	private IAction action;

	/**
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		setViewPart(view);
	}

	/**
	 * Implementation of the action that is triggered normally when menu events
	 * occur
	 */
	public void run(IAction action) {
		isLicenseValid(true);
		// Preliminary validations
		if (!validateRunnable(action))
			// Abort action
			return;

		NewEasyStrutsWizard wizard = createWizard();
		launchWizard(wizard);
	}

	/**
	 * Validates if the action can run. In case this method is
	 * overriden implementers should make sure they consider the case where
	 * action might have some selection.
	 * 
	 * @param action
	 */
	public boolean validateRunnable(IAction action) {
		// The action runs only when the active editor is a StrutsConfigEditor with a non-null
		// Struts project. Any other editor, or none, cancels the run without a message.
		Object activeEditor = StrutsPlugin.getActiveEditor();
		if(activeEditor instanceof StrutsConfigEditor){	
			StrutsConfigEditor editor = (StrutsConfigEditor) activeEditor;
			StrutsProject strutsProject=editor.getStrutsProject();
			
			if(strutsProject!=null){
				return true;
			}
			else
			{
				 return false;
			}
		}
		else
		{
			return false;
		}	
	}

	/**
	 * Handles selections for the actions
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Keeps the latest selection and action reported by the workbench, replacing the earlier
		// ones.
		setSelection(selection);
		setAction(action);
	}

	/**
	 * Method that takes a wizard instance in and opens that wizard
	 */
	public void launchWizard(final IWizard wizard) {
		Runnable longJob = new Runnable() {
			public void run() {
				getSelection();
				WizardDialog dialog = new WizardDialog(getShell(), wizard);
				dialog.open();
			}
		};
		// Must be called on the UI thread, where Display.getCurrent() returns the display.
		BusyIndicator.showWhile(Display.getCurrent(), longJob);
	}

	final boolean isLicenseValid(boolean shouldShowDialog) {
		return vU.A__111164asdfae2342fa(shouldShowDialog);
	}

	/*
	 * Some basic functions that help obtaining the workbench elements such as
	 * selection/view/part
	 */
	/**
	 * Function that determines the shell which will be used (either originating
	 * view's shell or the active shell in general)
	 */
	public Shell getShell() {
		// Prefers the shell of the view given to init. Falls back to the active shell when init
		// was not called or was given null.
		Shell shell = (hasViewPart() ? getViewPart().getSite().getShell() : Util.getActiveShell());
		return shell;
	}

	/**
	 * Returns whether a view part is set
	 * 
	 * @return boolean
	 */
	public boolean hasViewPart() {
		if (getViewPart() != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the viewPart.
	 * 
	 * @return IViewPart
	 */
	public IViewPart getViewPart() {
		return viewPart;
	}

	/**
	 * Sets the viewPart.
	 * 
	 * @param thePart
	 *            The viewPart to set
	 */
	public void setViewPart(IViewPart thePart) {
		viewPart = thePart;
	}

	/**
	 * Returns the selection.
	 * 
	 * @return ISelection
	 */
	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Sets the selection.
	 * 
	 * @param theSelection
	 *            The selection to set
	 */
	public void setSelection(ISelection theSelection) {
		selection = theSelection;
	}

	/**
	 * Returns the action.
	 * 
	 * @return IAction
	 */
	public IAction getAction() {
		return action;
	}

	/**
	 * Sets the action.
	 * 
	 * @param theAction
	 *            The action to set
	 */
	public void setAction(IAction theAction) {
		action = theAction;
	}

	public int getStrutsVersion() {
		// Defaults to 1 when there is no active Struts config editor or no Struts project,
		// matching BasicOpenWizardAction.
		int version = 1;
		StrutsConfigEditor strutsEditor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		if (strutsEditor != null) {
			StrutsProject strutsProject = strutsEditor.getStrutsProject();
			if (strutsProject != null) {
				version = strutsProject.getStrutsVersion();
			}
		}
		return version;
	}
}
