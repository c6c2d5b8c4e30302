/*
 * Refreshes the table nodes selected in the ER diagram. calculateEnabled counts the selected table
 * edit parts into nTables, which run then uses as the total work of the progress monitor, so run
 * relies on enablement having been computed for the current selection. run first checks
 * refreshTableObjectTypeNode, then builds one refresh command per selected table inside a progress
 * dialog and executes them together as one compound command before marking the editor dirty.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.model.commands.ERDRefreshTableCommand;
import com.privavik.eclipse.erdesigner.part.ERTableNodeEditPart;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class RefreshTableAction extends SelectionAction
{
	public static final String REFRESH_TABLE = Messages.RefreshTableAction_text;

	private ERDesignerEditor editor;
	/**
	 * Shared between calculateEnabled and the progress runnable; it holds the count from the last
	 * enablement check, not one taken at run time.
	 */
	int nTables;

	/**
	 * Instantiate a new <code>SelectionAction</code>.
	 * @param part
	 *            The part which will use this action.
	 */
	public RefreshTableAction(IWorkbenchPart part)
	{
		super(part);
		editor = (ERDesignerEditor) part;
		setId(REFRESH_TABLE);
	}
	
	protected boolean calculateEnabled()
	{
		// Example: a selection of two table nodes and one connection gives nTables 2 and enables
		// the action; a selection with no table node disables it.
		List parts = getSelectedObjects();
		nTables = 0;
		for (int i = 0; i < parts.size(); i++)
		{
			if (parts.get(i) instanceof ERTableNodeEditPart)
				nTables ++;
		}
		
		if (nTables > 0)
			return true;
		return false;
	}

	public void run()
	{
		if (!vU.A__111164asdfae2342fa(true))
			return;
		// When this check returns false only an error dialog is shown and no table is touched.
		if (!editor.getDiagram().refreshTableObjectTypeNode()) {
			MessageDialog.openError(null,
					Messages.RefreshTableAction_dialog_error_refreshing_table_title,
					Messages.RefreshTableAction_dialog_error_refreshing_table_message);
		} else {
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
			try {
				// runInUI runs the runnable on the UI thread under a modal progress dialog and
				// blocks until it ends; failures from it arrive as the exceptions caught below.
				progressService.runInUI(new ProgressMonitorDialog(null), new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
					{
						ERTableNode lastNode = null;
						// Commands are collected first and executed together, so the refresh of
						// all selected tables goes onto the editor's command stack as a single
						// command.
						final CompoundCommand cCommand = new CompoundCommand();
						monitor.beginTask(Messages.RefreshTableAction_taskname_refreshing_tables, nTables);
						for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();)
						{
							// Cancelling stops collecting, but commands gathered before the cancel
							// are still executed below.
							if (monitor.isCanceled())
								break;
							Object obj = iter.next();
							if (obj instanceof ERTableNodeEditPart)
							{
								ERTableNode tableNode = (ERTableNode) ((ERTableNodeEditPart) obj).getModel();
								lastNode = tableNode;
								monitor.subTask(Messages.format(Messages.RefreshTableAction_taskname_refreshing_table,
										tableNode.getName()));
								setDescription(Messages.format(Messages.RefreshTableAction_taskname_refreshing_table,
										tableNode.getName()));
								ERDRefreshTableCommand command = new ERDRefreshTableCommand(editor.getDiagram(), tableNode);
								cCommand.add(command);
								monitor.worked(1);
							}
						}
						// lastNode stays null when no selected object was a table node; then
						// nothing is executed and the editor is not marked dirty.
						if (lastNode != null) {
							// need to run this on the UI thread
							final ERTableNode lNode = lastNode;
							Display d = Display.getDefault();
							// syncExec runs the block on the display thread and waits for it, so
							// the commands have run and the editor is dirty before the runnable
							// returns.
							d.syncExec(new Runnable() {
								public void run() {
									execute(cCommand);
									lNode.getDiagram().getEditor().makeDirty();
								}
							});
						}
					}
				}, null);
			} catch (InvocationTargetException e) {
				// Errors are only logged here; no dialog is shown.
				SQLExplorerPlugin.error(Messages.RefreshTableAction_error_refreshing_tables, e);
			} catch (InterruptedException e) {
				SQLExplorerPlugin.error(Messages.RefreshTableAction_error_refresh_tables_interrupted, e);
			}
		}
	}
	
	/**
	 * Called from the inherited constructor before editor is assigned, so it sets only tooltip,
	 * text and icon.
	 */
	@Override
	protected void init()
	{
		super.init();
		setToolTipText(Messages.RefreshTableAction_tooltip);
		setText(REFRESH_TABLE);
		setImageDescriptor(ImageDescriptor.createFromURL(SQLExplorerImages.getRefreshIcon()));
	}

	private class RefreshTableJob extends Job
	{

		/**
		 * @param name
		 */
		public RefreshTableJob(String name)
		{
			super(name);
			setUser(true);
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			ERTableNode lastNode = null;
			monitor.beginTask(Messages.RefreshTableAction_taskname_refreshing_tables, nTables);
			for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();)
			{
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				Object obj = iter.next();
				if (obj instanceof ERTableNodeEditPart)
				{
					ERTableNode tableNode = (ERTableNode) ((ERTableNodeEditPart) obj).getModel();
					lastNode = tableNode;
					monitor.subTask(Messages.format(Messages.RefreshTableAction_taskname_refreshing_table,
							tableNode.getName()));
					setDescription(Messages.format(Messages.RefreshTableAction_taskname_refreshing_table,
							tableNode.getName()));
					tableNode.refreshMetadata();
					monitor.worked(1);
				}
			}
			if (lastNode != null) {
				// need to run this on the UI thread
				final ERTableNode lNode = lastNode;
				Display d = Display.getDefault();
				d.syncExec(new Runnable() {
					public void run() {
						lNode.getDiagram().getEditor().makeDirty();
					}
				});
			}
			return Status.OK_STATUS;
		}

	}
}
