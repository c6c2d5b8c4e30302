/*
 * Adds a database table to the ER diagram, or refreshes it when the diagram already holds a table
 * of the same name, and keeps enough state to undo that step. With no monitor supplied through
 * setMonitor, execute runs the work inside a modal progress dialog; otherwise it runs at once on
 * the given monitor. Undo and redo hand off to whichever inner command the run created: the
 * refresh command for an existing table, or a deletion command for a new one.
 */
package com.privavik.eclipse.erdesigner.model.commands;

import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * 
 * <p>
 * Command used to add tables to the editor, or refresh them if already present.
 */
public class ERDTableCreationCommand extends Command
    implements IProgressCommand {

  /**
   * Table being dropped; its toString value is the name used to look for a matching table already
   * in the diagram.
   */
  private TableNode tableNode;

  private ERDiagram diagram;

  /**
   * After execution only one of these two is set, and which one it is decides how undo and redo
   * behave.
   */
  private ERDRefreshTableCommand refreshCommand;
  private ERDTableDeletionCommand deleteCommand;

  private ERTableNode newTable;

  private Point dropLocation;
  
  /**
   * Must be non-null when basicExecuite runs, because it reports subtasks and work without
   * checking.
   */
  private IProgressMonitor monitor;
  
  public ERDTableCreationCommand(TableNode tableNode, ERDiagram diagram,
      Point dropLocation) {
    this.tableNode = tableNode;
    this.diagram = diagram;
    this.dropLocation = dropLocation;
    setLabel(Messages.ERDTableCreationCommand_label);
  }

  public void execute() {
    if (monitor == null) {
      IProgressService progressService = PlatformUI.getWorkbench()
          .getProgressService();
      try {
        // Failures and cancellation are written to the plugin's error log and not thrown, so
        // execute returns normally either way.
        progressService.runInUI(new ProgressMonitorDialog(null),
            new IRunnableWithProgress() {
              public void run(IProgressMonitor monitor) throws InvocationTargetException,
                  InterruptedException {
                monitor.beginTask(Messages.ERDTableCreationCommand_taskname_updating_table, IProgressMonitor.UNKNOWN);
                // The parameter hides the field, so the dialog's monitor is stored explicitly for
                // basicExecuite to read.
                ERDTableCreationCommand.this.monitor = monitor;
                basicExecuite();
                monitor.done();
              }
            }, null);
      }
      catch (InvocationTargetException e) {
      	SQLExplorerPlugin.error(Messages.ERDTableCreationCommand_error_updating_tables, e);
      }
      catch (InterruptedException e) {
      	SQLExplorerPlugin.error(Messages.ERDTableCreationCommand_error_updating_tables, e);
      }
    }
    else
      basicExecuite();
  }

  private void basicExecuite() {
    // check if we need to refresh a table
    newTable = diagram.getTableNode(tableNode.toString());
    // A table already in the diagram is refreshed in place, not added a second time.
    if (newTable != null) {
      refreshCommand = new ERDRefreshTableCommand(diagram, newTable);
      refreshCommand.setMonitor(monitor);
      refreshCommand.execute();
    }
    else {
      // New table, so create and add it
      monitor.subTask(Messages.format(Messages.ERDTableCreationCommand_taskname_creating_table, tableNode.toString()));
      newTable = new ERTableNode(tableNode, null, diagram);
      diagram.addChild(newTable);
      if (dropLocation != null)
        newTable.setConstraints(dropLocation, new Dimension(-1, -1));
      // Add relationships for this table
      ERDRefreshTableCommand.addRelationships(null, null, diagram, newTable);
      // The deletion command is only prepared here: undo executes it to take the new table and its
      // relationships out, and redo undoes it to put them back.
      deleteCommand = new ERDTableDeletionCommand(newTable);
      monitor.worked(1);
    }
  }

  public void undo() {
    if (refreshCommand != null)
      refreshCommand.undo();
    else
      deleteCommand.execute();
  }

  public void redo() {
    if (refreshCommand != null)
      refreshCommand.redo();
    else
      deleteCommand.undo();
  }

  public void setMonitor(IProgressMonitor monitor) {
    this.monitor = monitor;
  }
  
}
