/*
 * Welcome dialog variant for switching workspace. Its splash, main-page-flow and file-choice hooks
 * do nothing. Choosing a workspace trims and validates the path, shows any validation error, then
 * records the path in the launch data and finishes the dialog. Removing a workspace deletes its
 * folder in a background job and reports any failure in an error dialog on the UI thread.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class SwitchWorkspaceCustomDialog extends AbstractWelcomeDialog {

  
  public SwitchWorkspaceCustomDialog(Shell parentShell, ChooseWorkspaceData launchData, boolean suppressAskAgain, boolean centerOnMonitor) {
    super(parentShell, launchData, suppressAskAgain, centerOnMonitor,new SwitchWorkspaceDialogConfig());
  }  

  @Override
  protected void setupSplash() {
  }

  @Override
  public void switchToMainPageFlow() {
  }

  @Override
  public void fileChoosed(String oldLocation, String newLocation) {
    
  }

  @Override
  public void workspaceChoosed(String path) {
    path = path.trim();
    String error = WorkspaceDataProvider.getValidationError(path, false);
    if (error != null) {
      MessageDialog.openError(this.getShell(), "Can't launch workspace", error);
      return;
    }
    // Makes sure the show-dialog flag is on before the selection is recorded, so the flag ends up
    // true whatever its earlier value.
    if (!launchData.getShowDialog()) {
      launchData.toggleShowDialog();
    }
    launchData.workspaceSelected(path);
    finish();
  }

  @Override
  protected void doRemoveDirectory(final File folder, final String workspaceName) {
    Job job = new Job("Deleting workspace " + workspaceName) {
      
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        
        try{
          // The job runs off the UI thread, so the error dialog is posted back through asyncExec.
          // The job returns OK even when deletion fails.
          FileUtils.deleteDirectory(folder);
        }catch( final IOException e ){
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageDialog.openError(SwitchWorkspaceCustomDialog.this.getShell(), "Could not delete " + workspaceName,
                  workspaceName + " can't be deleted. " + e.getMessage());
            }
          });
        }
        return Status.OK_STATUS;
      }
    };
    job.schedule();
  }

}
