/*
 * Rebuilds a Hibernate console configuration and reports build failures in dialogs. The run action
 * refreshes its editor's configuration and then updates the dynamic query translator view if it is
 * open. The static refreshConsoleConfiguration, also called from MEExecuteHQLAction, first checks
 * the project's Java compliance level against the running JRE, then, inside a progress dialog,
 * resets the configuration, builds it and optionally its session factory. Build failures are
 * wrapped in InProgressException, which holds a dialog title and message and can show an error
 * dialog and log itself.
 */
package com.privavik.eclipse.hibernate.action;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.MEHQLEditor;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.HibernateConsoleRuntimeException;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.console.utils.EclipseImages;
import org.hibernate.eclipse.console.views.DynamicQueryTranslatorView;

public class MERefreshCCAction extends Action{
	private MEHQLEditor editor;
	
	public MERefreshCCAction(MEHQLEditor editor) {		
		this.editor = editor;
		setImageDescriptor(EclipseImages.getImageDescriptor("REFRESH")); //$NON-NLS-1$
		setToolTipText(Messages.MERefreshCCAction_tooltip_refresh_hibernate_context);
	}
	
	public void run(){				
		ConsoleConfiguration cc = editor.getConsoleConfiguration();
		refreshConsoleConfiguration(cc, true, true);		
		// findView returns null when the view is not open in the active page, so the update is
		// skipped.
		DynamicQueryTranslatorView view = (DynamicQueryTranslatorView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().
								getActivePage().findView("com.privavik.org.hibernate.eclipse.console.views.DynamicQueryTranslatorView"); //$NON-NLS-1$
		if(view != null){
			view.updateText(editor);
		}	
	}
	
	/**
	 * Returns the configuration it was given, or null for null, whether or not the rebuild
	 * succeeded, so callers check isSessionFactoryCreated afterwards. Either flag triggers build;
	 * only openSessionFactory also builds the session factory.
	 */
	public static ConsoleConfiguration refreshConsoleConfiguration(final ConsoleConfiguration configuration, 
					final boolean buildConfiguration, final boolean openSessionFactory) {
		if(configuration == null){
			return null;
		}
		// One-element out parameter: checkCompilerCompatability stores the compliance string it
		// tested so the warning can quote it.
		String[] complianceVersion = new String[1];
		String projectName = configuration.getName();
		// The configuration's name is used as the workspace project name. On mismatch the user is
		// warned with the JVM version, project name and compliance level, and the configuration is
		// reset and returned without building.
		if(!checkCompilerCompatability(projectName, complianceVersion)) {
			String systemJavaVersion = System.getProperty("java.version"); //$NON-NLS-1$
			MessageDialog.openWarning(null, Messages.MERefreshCCAction_dialog_warning_title_hql_compatability, 
					MessageFormat.format(Messages.MERefreshCCAction_dialog_warning_message_jdk_not_compatible,
										systemJavaVersion, projectName, complianceVersion[0]));
			configuration.reset();
			return configuration;
		}
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
		try {
			// fork is true, so the runnable executes on a worker thread; cancelable is false, so
			// no cancel button is shown. The call blocks until the runnable finishes.
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {				
					monitor.beginTask(MessageFormat.format(Messages.MERefreshCCAction_taskname_refreshing_hibernate_context, configuration.getName()), IProgressMonitor.UNKNOWN);				
					// Runs even when both flags are false, which leaves the configuration only
					// reset.
					configuration.reset();
					if(buildConfiguration || openSessionFactory) {
						try{
						configuration.build();
						}catch(Exception e){
                            // InProgressException extends InterruptedException, which
                            // IRunnableWithProgress.run may throw, so it reaches the outer catch
                            // as itself rather than wrapped in an InvocationTargetException.
                            throw new InProgressException(
                            		Messages.MERefreshCCAction_error_title_error_creating_configuration, 
                            		Messages.MERefreshCCAction_error_message_cc_not_built, 
                            		e);
						}
					}
					if(openSessionFactory){
						buildSessionFactory(configuration);
                    }
				}
			});	
		}catch(Exception e){
            // Only InProgressException failures show a dialog; every failure, including
            // InvocationTargetException from other errors, is logged as one line with the
            // exception's text.
            if (e instanceof InProgressException) {
                ((InProgressException) e).showError();
            }
			HibernateConsolePlugin.getDefault().log(new StringBuffer("Could not refresh Hibernate project context ").append(e).toString()); //$NON-NLS-1$
		}
		return configuration;
	}
	
    /**
     * Wraps any session factory failure with the session-factory title and message; callers decide
     * whether to show it.
     */
    public static void buildSessionFactory(ConsoleConfiguration configuration) throws InProgressException {
        try {
            configuration.buildSessionFactory();
        } catch (Exception e) {
            throw new InProgressException(
            		Messages.MERefreshCCAction_error_title_error_building_sf, 
            		Messages.MERefreshCCAction_error_message_sf_not_built, e);
        }
    }
	
	/**
	 * Looks up the compliance level first in the project's JDT preferences, then in the workspace
	 * instance scope, then in the JDT defaults; if none is set the check passes.
	 */
	private static boolean checkCompilerCompatability(String prj, String[] complianceVersion){
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(prj);
		IScopeContext context = new ProjectScope(project);
		IEclipsePreferences prefs = context.getNode(JavaCore.PLUGIN_ID);
		String value = prefs.get(JavaCore.COMPILER_COMPLIANCE, null);
		if(value == null){
			context = new InstanceScope();
			prefs = context.getNode(JavaCore.PLUGIN_ID);
			value = prefs.get(JavaCore.COMPILER_COMPLIANCE, null);
		}
		if(value == null){
			value = JavaCore.getDefaultOptions().get(JavaCore.COMPILER_COMPLIANCE);
		}
		if(value == null){ // no compliance setting found at all, so assume it is OK
			return true;
		}
		complianceVersion[0] = value; //if compliance setting is incompatible with JVM, complianceVersion contains the compliance version that was checked
		// Splits on a literal dot: "1.5" gives testJreVersion(1, 5, 0), and a single number such
		// as "9" gives (9, 0, 0).
		String[] versions = value.split("\\."); //$NON-NLS-1$
		return Util.testJreVersion(Integer.parseInt(versions[0]), versions.length > 1 ? Integer.parseInt(versions[1]) : 0, 0);
		
	}
	
	/**
	 * Carries the dialog title and message chosen at the point of failure together with the
	 * underlying exception, so the catch in refreshConsoleConfiguration or in MEExecuteHQLAction
	 * can display it later.
	 */
	static class InProgressException extends InterruptedException {
        private String title;
        private String message;
        private Exception e;
        
        public InProgressException(String title, String message, Exception e) {
        	this.title = title;
        	this.message = message;
        	this.e = e;
        }
        
        /**
         * Treats a null message as empty. For HibernateConsoleRuntimeException it appends the
         * cause after a blank line, unless the message already equals the cause's text. It then
         * shows the dialog with the stored title and message, the detail in a status, and logs the
         * message with the exception.
         */
        public void showError() {
            String eMessage = e.getMessage();
            if (eMessage == null)
                eMessage = ""; //$NON-NLS-1$
            if (e instanceof HibernateConsoleRuntimeException) {
                if (e.getCause() != null)
                    if (!eMessage.equals(e.getCause().toString()))
                        eMessage += "\n\n" + e.getCause(); //$NON-NLS-1$
            }
            Status status = new Status(Status.ERROR, HibernateConsolePlugin.ID, 0, eMessage, null);
            ErrorDialog.openError(null, title, message, status);
            HibernateConsolePlugin.getDefault().logErrorMessage(eMessage, e);
        }
    }

	
	static class StackTraceMessageException extends Exception {      
        private Exception e;
 
        public StackTraceMessageException(Exception e){
        	this.e = e;
        }
        
        /**
         * Renders the wrapped exception's text followed by this exception's own stack frames, each
         * prefixed with a tab and "at".
         */
        public String getMessage() {
            StringBuffer messages = new StringBuffer();
            messages.append(e);
            messages.append("\n"); //$NON-NLS-1$
            StackTraceElement[] stackTraces = this.getStackTrace();                
            for (int i = 0; i < stackTraces.length; i++) {            	               
                messages.append("\tat"); //$NON-NLS-1$
                messages.append(stackTraces[i]);                
            }
            return messages.toString();
        }
    }
}
