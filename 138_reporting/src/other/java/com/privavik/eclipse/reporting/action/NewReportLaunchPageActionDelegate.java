/*
 * Enables a menu action only when the selection resolves to an open project with a web nature and
 * a registered web project, and on run opens NewReportLauncherWizard in a dialog. selectionChanged
 * stores the selection, setActivePart stores the part, and basicRun uses the part for the shell
 * and workbench, falling back to Util's active shell and workbench when no part has been set.
 */
package com.privavik.eclipse.reporting.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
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

@SuppressWarnings("restriction")
public class NewReportLaunchPageActionDelegate extends LicenseValidatingActionDelegate implements IWorkbenchWindowActionDelegate, IObjectActionDelegate
{
	/**
	 * Null until setActivePart is called, in which case basicRun falls back to Util's shell and
	 * workbench.
	 */
	private IWorkbenchPart part;//the active part
	private IAction action;
	/**
	 * basicRun casts this to IStructuredSelection; selectionChanged enables the action only when
	 * the selection has that type.
	 */
	private ISelection selection;
	
	public NewReportLaunchPageActionDelegate() {
	}

	public void setActivePart( IAction action, IWorkbenchPart targetPart) {
		this.part = targetPart;
	}

	public void run(IAction theAction) 
	{
		vU.AP__111164asdfae2342fa(true);
		basicRun(theAction);
	}
	
	public void basicRun(IAction theAction) 
	{
		// Without a part, the dialog's parent is Util's active shell.
		Shell shell = part != null ? part.getSite().getShell() : Util.getActiveShell();

		NewReportLauncherWizard wizard = new NewReportLauncherWizard();
		wizard.init( part != null ? part.getSite().getWorkbenchWindow().getWorkbench() : Util.getWorkbench(), (IStructuredSelection) selection);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}

	public void selectionChanged(IAction newAction, ISelection newSelection) 
	{
		this.action = newAction;
		this.selection = newSelection;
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
			IProject project = selectedResource.getProject();
			IWebProject webProject = null;
			// Closed projects, projects without a web nature, and web projects not registered with
			// J2EECore all leave webProject null, which disables the action.
			if( project != null && project.isOpen() )
			{
				if( J2EEProjectUtil.hasWebNature( project ) ) {
					webProject = J2EECore.getDefault().getWebProject( project.getName() );
				}
				else {
					project = null;
				}
			}
			
			setActionEnabled(action, webProject != null);
		}
		catch (Exception e)
		{
			// Any failure while inspecting the selection disables the action without logging.
			setActionEnabled( action, false );
		}
	}

	public void init(IWorkbenchWindow window) {}
}
