/*
 * Runs every child command under one modal progress dialog and one task of the given total work.
 * Before each child executes, it receives the shared monitor, so all children report progress into
 * the same dialog.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * <p>
 * Displays a progress indicator while going through the commands in the
 * compound command.
 */
public class ProgressCompoundCommand extends CompoundCommand {

  /**
   * Shown as the dialog's task name and inserted into the error message if the run fails.
   */
  private String taskName;
  private int totalWork;

  public ProgressCompoundCommand(String commandName, String taskName,
      int totalWork) {
    super(commandName);
    this.taskName = taskName;
    this.totalWork = totalWork;
  }

  public void execute() {
    try {
      PlatformUI.getWorkbench().getProgressService().runInUI(new ProgressMonitorDialog(null), new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          monitor.beginTask(taskName, totalWork);
          List commands = getCommands();
          Iterator iter = commands.iterator();
          while (iter.hasNext()) {
            // Each child must implement IProgressCommand and also extend Command, or one of the
            // casts here fails.
            IProgressCommand command = (IProgressCommand) iter.next();
            // With the monitor already set, a table creation child runs directly instead of
            // opening a dialog of its own.
            command.setMonitor(monitor);
            ((Command) command).execute();
            // allow UI to update
            while (Display.getCurrent().readAndDispatch());
          }
        }
      }, null);
    }
    catch (InvocationTargetException e) {
      // Failures and cancellation are logged with the task name, not rethrown.
      SQLExplorerPlugin.error(Messages.format(Messages.ProgressCompoundCommand_error, taskName), e);
    }
    catch (InterruptedException e) {
      SQLExplorerPlugin.error(Messages.format(Messages.ProgressCompoundCommand_error, taskName), e);
    }
  }  
}
