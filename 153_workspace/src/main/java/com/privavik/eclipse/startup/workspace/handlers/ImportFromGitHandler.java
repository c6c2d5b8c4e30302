/*
 * Startup operation that opens the EGit clone wizard for the URL given in the "URL" attribute,
 * with the project-import step enabled.
 */
package com.privavik.eclipse.startup.workspace.handlers;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.egit.ui.internal.clone.GitCloneWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class ImportFromGitHandler implements IStartupOperationHandler {

    public IStatus execute(Map<String, Object> attributes,
            IProgressMonitor monitor) {
        // The wizard is posted to the UI thread, so execute returns OK at once, before the wizard
        // opens, and the outcome of the clone is never reported back.
        Display.getDefault().asyncExec(() -> {
            // The attribute must be a String or absent, since a value of another type fails this
            // cast inside the UI runnable.
            String url = (String) attributes.get("URL");
            GitCloneWizard wizard = new GitCloneWizard(url);
            wizard.setShowProjectImport(true);
            WizardDialog dlg = new WizardDialog(
                    PlatformUIUtil.getActiveShell(), wizard);

            dlg.setHelpAvailable(true);
            dlg.open();
        });

        return Status.OK_STATUS;
    }

    public boolean needsProgressDisplay() {
        // No progress display is needed because execute itself does no long work.
        return false;
    }
    
}
