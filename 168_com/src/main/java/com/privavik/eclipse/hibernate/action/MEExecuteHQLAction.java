/*
 * Toolbar action that runs the query of an HQL editor, or the text of a criteria editor, against a
 * console configuration. run, on the UI thread, resolves the configuration, builds its
 * configuration or session factory if needed, and schedules ExecuteHQLJob only when a session
 * factory exists. The inner job reads the enclosing action's editor fields from its worker thread,
 * executes the query, and then posts back to the display thread to show the query results view.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.MECriteriaEditor;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;
import com.privavik.eclipse.hibernate.util.HTUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.console.utils.EclipseImages;

public class MEExecuteHQLAction extends Action{
	private MEHQLEditor editor;
	/** the criteria editor whose criteria it runs instead of a query, or null */
	private MECriteriaEditor criteriaEditor;
	
	public MEExecuteHQLAction(MECriteriaEditor criteriaEditor) {
		// Reuses the HQL constructor with a null editor so the image, tooltip and command id are
		// set in one place; a non-null criteriaEditor then selects the criteria path in run and in
		// the job.
		this((MEHQLEditor) null);
		this.criteriaEditor = criteriaEditor;
	}

	public MEExecuteHQLAction(MEHQLEditor editor) {		
		this.editor = editor;

		setImageDescriptor(EclipseImages.getImageDescriptor("EXECUTE")); //$NON-NLS-1$
		setToolTipText(Messages.MEExecuteHQLAction_taskname_execute_hql);
		setActionDefinitionId("com.privavik.org.hibernate.eclipse.console.actions.ExecuteHQLActionCommand"); //$NON-NLS-1$

	}
		
	public void run(){
		// A criteria editor only names its configuration, which is looked up by that name; an HQL
		// editor supplies its configuration directly.
		ConsoleConfiguration cc = criteriaEditor != null ? HTUtils.findConsoleConfiguration(criteriaEditor.getConsoleConfigurationName()) : editor.getConsoleConfiguration();
		if(cc == null){
			MessageDialog.openError(null, Messages.MEExecuteHQLAction_dialog_error_title_cannot_execute_hql,
					Messages.MEExecuteHQLAction_dialog_error_message_hibernate_project_context_not_found);
			return;
		}
		// With no configuration yet, a full refresh builds both configuration and factory behind a
		// progress dialog; with one, only the factory is built and a failure shows its error
		// dialog.
		if(!cc.isSessionFactoryCreated()){
			//it's also a good place to create and initialize properly built configuration and session factory
			if(!cc.hasConfiguration()){
				MERefreshCCAction.refreshConsoleConfiguration(cc, true, true);			
			} else {
                try {
                    MERefreshCCAction.buildSessionFactory(cc);
                } catch (MERefreshCCAction.InProgressException e1) {
                    e1.showError();
                }
			}
		}
		// Checked again because either build above can fail, in which case no job is scheduled.
		if(cc.isSessionFactoryCreated()) {
            new ExecuteHQLJob(cc).schedule();
        }
	}
		
	public class ExecuteHQLJob extends Job {
		
		private ConsoleConfiguration cc;	
		
		public ExecuteHQLJob(ConsoleConfiguration cc) {
			super(Messages.MEExecuteHQLAction_taskname_execute_hql);
			this.cc = cc;
			// Marks the job as started by the user, so the platform shows its progress to the
			// user.
			setUser(true);			
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(Messages.MEExecuteHQLAction_taksname_executing_hql, IProgressMonitor.UNKNOWN);					
			
			try {					
				// Criteria text goes to executeBSHQuery; otherwise the HQL string is run with the
				// parameters from the editor's query input model.
				if (criteriaEditor != null) {
					cc.executeBSHQuery(criteriaEditor.getQueryString());
				} else
				cc.executeHQLQuery(editor.getQuery(), editor.getQueryInputModel().getQueryParametersForQuery());					
			} catch (Throwable e) {
				// Any Throwable becomes an ERROR status returned from the job, so the platform
				// reports it; the results view is then not opened.
				String message = Messages.MEExecuteHQLAction_error_hql_editor_cannot_execute;
				IStatus status = new Status(Status.ERROR, "com.privavik.eclipse.hibernate", 0, message,e); //$NON-NLS-1$
				return status;
			}
			
			// showView must run on the UI thread, so it is posted asynchronously; failing to open
			// the view is only logged.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.org.hibernate.eclipse.console.views.QueryPageTabView"); //$NON-NLS-1$
					} catch (PartInitException e) {
						HibernateConsolePlugin.getDefault().logErrorMessage("Could not activate Query Results View", e); //$NON-NLS-1$
					}	
				}				
			});
			
			return Status.OK_STATUS;
		}
		
	}
	
	
}
