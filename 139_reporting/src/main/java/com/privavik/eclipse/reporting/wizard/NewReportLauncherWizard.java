/*
 * Generates a web page for accessing a report from a Velocity template, starting from a report
 * file selected in the workbench. init records the selected file, and addPages builds the details
 * page for that file, so init must run first. performFinish reads the template values and the
 * target file from that page and asks before overwriting an existing file. It then generates the
 * file and opens it in an editor on the UI thread. A generation error is stored in a field and
 * shown in a dialog after the container run returns.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.oda.ui.wizard.NewReportLauncherPage;
import com.privavik.eclipse.templates.VelocityEvaluationOperation;
import com.ibm.icu.text.MessageFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class NewReportLauncherWizard extends BasicNewResourceWizard {

    private NewReportLauncherPage launchDetailsPage;

    /**
     * The current selection when launching the wizard
     */
    private IStructuredSelection selection;
    /**
     * Taken from the first selected element; the cast in init throws ClassCastException if that
     * element is not an IFile.
     */
    private IFile reportFile;
    /**
     * Holds the failure from the latest generation attempt; each attempt clears it first, and
     * performFinish reads it once the container run has finished.
     */
    private Exception exception = null;

    public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
        super.init(workbench, currentSelection);
        setWindowTitle(Messages.NewReportLauncherWizard_window_title);
        setNeedsProgressMonitor(false);

        selection = currentSelection;
        reportFile = (IFile) selection.getFirstElement();
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     * @return <code>true</code> to indicate the finish request was accepted,
     *         and <code>false</code> to indicate that the finish request was
     *         refused
     */
    public boolean performFinish() {
        final HashMap values = launchDetailsPage.getLaunchPageDetailMap(null);
        final IFile file = launchDetailsPage.getFile();

        // Check whether the file already exists in the report's project
        if (reportFile.getProject().findMember(file.getProjectRelativePath()) != null) {
            if (!MessageDialog.openConfirm(getShell(),
                    Messages.NewReportLauncherWizard_warning_dialog_title, MessageFormat.format(
                            Messages.NewReportLauncherWizard_file_already_exist_message,
                            new Object[] {file.getName()}))) {
                return false;
            }
        }

        /*
         * Generate the launcher page from the template and open it in an editor
         */
        IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    // syncExec runs the generation and editor opening on the UI thread and
                    // waits, so this run method completes only after that work does.
                    getShell().getDisplay().syncExec(new Runnable() {
                        public void run() {
                            try {
                                // Clearing the field first means a retry after a failed finish is
                                // not judged by the earlier error.
                                setException(null);
                                VelocityEvaluationOperation.generateFile(
                                        "templates/ReportAccessWebpage.vtl", //$NON-NLS-1$
                                        "com.privavik.eclipse.reporting.oda.ui", //$NON-NLS-1$
                                        values,
                                        null,
                                        file);

                                selectAndReveal(file);
                                IWorkbench workbench = PlatformUI.getWorkbench();
                                IWorkbenchWindow win = workbench.getActiveWorkbenchWindow();
                                IWorkbenchPage page = win.getActivePage();
                                IDE.openEditor(page, file, true);
                            } catch (Exception x) {
                            	// This error is recorded, not rethrown, so syncExec and the
                            	// container run end normally, and the error dialog below reports
                            	// it.
                            	setException(x);
                            }
                        }
                    });
                } catch (Exception x) {
                	// Only failures of syncExec itself reach here; wrapping them makes
                	// performFinish return false without showing the error dialog.
                	setException(x);
                	throw new InvocationTargetException(x);
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // The runnable is forked and cannot be cancelled; its real work is sent back to the UI
            // thread by syncExec.
            getContainer().run(true, false, op);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
        
        if (getException() == null) {
        	return true;
        } else {
        	// The text is built by plain concatenation, so an exception with no message shows the
        	// word "null".
        	MessageDialog.openError(getShell(), Messages.NewReportLauncherWizard_error_title, Messages.NewReportLauncherWizard_error_message
        			+ getException().getMessage());
        	return false;
        }
    }

    public void addPages() {
        // The page is built for reportFile, which init sets, so this depends on init having run.
        launchDetailsPage = new NewReportLauncherPage(reportFile);
        addPage(launchDetailsPage);
    }

    private void setException(Exception exception) {
    	this.exception = exception;
    }

    private Exception getException() {
    	return this.exception;
    }
}
