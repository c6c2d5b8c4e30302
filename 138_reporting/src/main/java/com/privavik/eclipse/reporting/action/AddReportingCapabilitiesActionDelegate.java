/*
 * Enables a menu action only when the selection resolves to an open web project that does not yet
 * have the reporting nature, and on run hands that project to an ImportReportingtRuntimeAction to
 * open the reporting setup wizard. selectionChanged fills webProject and the helper's project, and
 * basicRun depends on both. basicRun wraps the wizard in a begin/upgraded/canceled sequence from
 * JEEProjectUtil, then disables the action once the wizard finishes with OK.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.JEEProjectUtil;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

@SuppressWarnings("restriction")
public class AddReportingCapabilitiesActionDelegate extends LicenseValidatingActionDelegate implements IWorkbenchWindowActionDelegate, IObjectActionDelegate
{
	/**
	 * Null unless the last selection was an open web project without the reporting nature;
	 * basicRun does nothing while it is null.
	 */
	private IWebProject webProject;
	private IAction action;
	private IWorkbenchPart part;//the active part
	private ISelection selection;

	/**
	 * One helper kept for the delegate's lifetime: selectionChanged passes it the current project,
	 * basicRun starts the wizard through it, and basicRun reads back its recorded exception.
	 */
	private ImportReportingtRuntimeAction importReportingRuntimeAction = new ImportReportingtRuntimeAction();
	
	public AddReportingCapabilitiesActionDelegate() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run(IAction theAction) 
	{
		vU.AP__111164asdfae2342fa(true);
		basicRun(theAction);
	}
	
	public void basicRun(IAction theAction) 
	{
		// When beginProjectUpgrade refuses, nothing is imported and neither projectUpgraded nor
		// projectUpgradeCanceled is called.
		if( webProject == null || !JEEProjectUtil.beginProjectUpgrade( webProject.getProject(), this ) ) {
			return;
		}
		
		try
		{
			boolean result = importReportingRuntimeAction.importReportingRuntime();
			if( result )
			{
				JEEProjectUtil.projectUpgraded( webProject.getProject(), this );
				setActionEnabled(action, false); //disable the menu if successful in adding birt
			}
			else
			{
				JEEProjectUtil.projectUpgradeCanceled( webProject.getProject(), this );
				// importReportingRuntime clears the exception at its start, so a null here means
				// the wizard closed without OK and no error was caught, and no dialog is shown.
				if( importReportingRuntimeAction.getException() != null)
				{
					ReportingCore.getDefault().log(importReportingRuntimeAction.getException());
					MessageDialog.openError(part != null ? part.getSite().getShell() : UIUtil.getActiveShell(), Messages.AddReportingCapabilitiesActionDelegate_error_dialog_title, Messages.AddReportingCapabilitiesActionDelegate_error_dialog_message);
				}
			}
		}
		catch(Exception e )
		{
			ReportingCore.getDefault().log(e);
			MessageDialog.openError(part != null ? part.getSite().getShell() : UIUtil.getActiveShell(), Messages.AddReportingCapabilitiesActionDelegate_error_dialog_title, Messages.AddReportingCapabilitiesActionDelegate_error_dialog_message);
            JEEProjectUtil.projectUpgradeCanceled( webProject.getProject(), this );
		}
	}


	public void selectionChanged(IAction newAction, ISelection newSelection) 
	{
		this.action = newAction;
		this.selection = newSelection;
		// Cleared first so an earlier selection's project cannot stay enabled when this one is
		// rejected.
		this.webProject = null;
		boolean ok = (selection instanceof IStructuredSelection);
		
		if (!ok)
		{
			setActionEnabled(action, false);
			return;
		}
		try
		{
			IResource selectedResource = Util.extractSelection(selection);
			if (selectedResource == null)
			{
				setActionEnabled(action, false);
				return;				
			}
			IProject project = selectedResource.getProject();;
			if( project != null && project.isOpen() )
			{
				if( J2EEProjectUtil.hasWebNature( project ) ) {
					webProject = J2EECore.getDefault().getWebProject( project.getName() );
				}
				else {
					project = null;
				}
			}
			else {
				project = null;
			}
			
			// Receives null for closed or non-web projects, so the helper's isEnabled check sees
			// no project.
			importReportingRuntimeAction.setProject(project);
			// do not show the action if it is already here
			if(webProject != null && webProject.getProject().hasNature( "com.privavik.eclipse.reporting.reportnature" ) ) {
				webProject = null;
			}
			
			// Needs both a usable web project and the helper's own enablement.
			setActionEnabled(action, webProject != null && importReportingRuntimeAction.isEnabled());
		}
		catch (Exception e)
		{
			// Any failure while inspecting the selection is logged and leaves the action disabled.
			ReportingCore.getDefault().log(Messages.AddReportingCapabilitiesActionDelegate_log_error, e);
			setActionEnabled(action, false);
		}
	}

	public void init(IWorkbenchWindow window) {
	}
}
