/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.sapphire.modeling.CorruptedResourceExceptionInterceptor;
import org.eclipse.swt.widgets.Shell;

/** Asks the user whether a corrupted resource is to be repaired. */
public class CorruptedResourceExceptionInterceptorImpl extends CorruptedResourceExceptionInterceptor {
    private final Shell shell;

    public CorruptedResourceExceptionInterceptorImpl(Shell shell) { this.shell = shell; }

    @Override
    public boolean shouldAttemptRepair() {
        return MessageDialog.openQuestion(shell, "Corrupted Resource",
            "The file is not in a form that the design page can edit. Repair it?");
    }
}
