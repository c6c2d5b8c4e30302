/*
 * Removes the first selected connection profile after the user confirms, then runs
 * DeleteUnusedDriver so that drivers left without any profile are dropped too. The selection comes
 * from inherited action state, and the dialog has no parent shell.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;

public class DeleteConnectionProfileAction extends
        AbstractConnectionProfileAction {

    public DeleteConnectionProfileAction(DatabaseView view) {
        super(
                view,
                Messages.DeleteConnectionProfileAction_text,
                ImageDescriptor.createFromURL(SQLExplorerImages
                        .getDeleteProfileWizardIcon()));
    }

    /**
     * Builds the action without a database view.
     */
    public DeleteConnectionProfileAction() {
        this(null);
    }

    @Override
    public void basicRun() {
        // give a warning
        boolean confirmed  = MessageDialog
                .openConfirm(
                        null,
                        Messages.DeleteConnectionProfileAction_confirmation_dialog_title,
                        Messages.DeleteConnectionProfileAction_confirmation_dialog_message);
        if (confirmed) {
            // remove the profile
            IConnectionProfile profile = (IConnectionProfile) _selection
                    .getFirstElement();
            if (profile != null) {
                SQLExplorerPlugin.getDefault().getProfileModel()
                        .removeProfile(profile);
                // remove unused
                new DeleteUnusedDriver().run();
            }
        }
    }
}
