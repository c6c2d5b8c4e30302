package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.wizards.NewStrutsSupportCreationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Contributed both as an object action and as a workbench window action. It is enabled only while
 * the selection resolves to an open web project that lacks the Easy Struts nature.
 */
public class AddStrutsCapabilitiesActionDelegate
		extends LicenseValidatingActionDelegate
		implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	private IWebProject webProject;
	private IAction action;
	private IWorkbenchPart part;
	private ISelection selection;
	
	/**
	 * Method from implementing IObjectActionDelegate interface.
	 * This method is called when the active part (workbench or editor)
	 * is changed.
	 */ 
	public void setActivePart(IAction action,IWorkbenchPart targetPart) {
		part = targetPart;
	}
	
	/**
	 * Method from implementing interface IActionDelegate. This method is called
	 * when the user selects the menu item that corresponds to this action.
	 * 
	 * @param theAction  The action proxy that handles the presentation portion
	 *  of the action.
	 * 
	 * @see IActionDelegate#run(IAction)
	 */ 
	public void run(IAction theAction) {
		if(!preRunValidate())
			return;
		basicRun();
	}
	
	/**
	 * Runs the action without the license validation.
	 */ 
	public void basicRun() {
		// selectionChanged leaves webProject null whenever it finds no usable project, so direct
		// callers of basicRun get no wizard in that case.
		if(webProject == null)
			return;
		// A window action may have no active part, so the active shell is used instead.
		final Shell shell = 
			(part != null) ? part.getSite().getShell() : UIUtil.getActiveShell();
		final NewStrutsSupportCreationWizard wizard = 
			new NewStrutsSupportCreationWizard(webProject);
		// Only a finished wizard disables the action and reselects the project; cancelling leaves
		// enablement and selection as they were.
		if(new WizardDialog(shell,wizard).open() == Window.OK) {
			setActionEnabled(action,false);
			Util.reselectProject(part,action,selection);
		}
	}

	/**
	 * Method declared on IActionDelegate.
	 * <p>Enablement logic</p>
	 *    <ul>Enable if:
	 *    	<li>Selection is a structured selection</li>
	 *    	<li>Selection resolves to a resource of an open project</li>
	 *    	<li>Project has Web Project nature</li>
	 *    	<li>Project does not have Easy Struts nature</li>
	 *    </ul>
	 *     	
	 */
	public void selectionChanged(IAction theAction,ISelection selection) {
		this.action = theAction;
		this.selection = selection;
		// Cleared before each evaluation so that every disabling path below also leaves basicRun
		// with nothing to run.
		webProject = null;
		boolean enabled =
			(selection instanceof IStructuredSelection);
		if(!enabled) {
			setActionEnabled(action,false);
			return;
		}
		IProject project = null;
		try {
			IResource selectedResource = Util.extractSelection(selection);
			if(selectedResource == null) {
				setActionEnabled(action,false);
				return;
			}
			project = selectedResource.getProject();
			if((project == null) || !project.isOpen() || 
					!project.hasNature("com.privavik.eclipse.j2eedt.core.webnature"))
				project = null;
			else
				webProject = J2EECore.getDefault().getWebProject(project.getName());
			// A web project that already carries the Easy Struts nature is rejected as well.
			if((webProject != null) && 
					webProject.getProject().hasNature("com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature")) {
				webProject = null;
			}
			setActionEnabled(action,(webProject != null));
		}
		catch (Exception e) {
			// Any exception while resolving the selection is logged and only disables the action;
			// it does not reach the workbench.
			J2EECore.getDefault().log("Error:",e);
			setActionEnabled(action,false);
		}
	}
	
	/**
	 * Method from implementing IWorkbenchWindowActionDelegate interface.
	 */
	public void init(IWorkbenchWindow window) {
		// Nothing
	}
	
	public void dispose() {
		// Nothing
	}
}
