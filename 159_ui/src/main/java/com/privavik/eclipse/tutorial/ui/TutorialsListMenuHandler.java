/*
 * Builds and owns the right-click menu of a table of tutorials. The constructor stores the viewer
 * and calls initialize, which creates a MenuManager, attaches its SWT menu to the table, creates
 * the three actions (open, restart, delete) and adds them to the manager. Every action works on
 * the first selected element, and only when it is a TutorialReference; restart and delete run
 * their work in a background Job. getAdapter hands out the manager or the SWT menu, and dispose
 * releases both and empties the action list.
 */
package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.TutorialController;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;

public class TutorialsListMenuHandler extends PlatformObject {

	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private TableViewer viewer;
	private final List<Action> contextMenuActions = new ArrayList<Action>();

	public TutorialsListMenuHandler(TableViewer viewer) {
		this.viewer = viewer;
		initialize();
	}

	public void initialize() {
		// A second call does nothing while both fields are set; after dispose has nulled them, a
		// call rebuilds the whole menu.
		if (contextMenuManager != null && contextMenu != null)
			return;
		// initialize the menu manager
		contextMenuManager = new MenuManager("#TutorialsMenu"); //$NON-NLS-1$
		// create the SWT menu
		contextMenu = contextMenuManager.createContextMenu(viewer.getTable());
		// set it into the table
		viewer.getTable().setMenu(contextMenu);
		// create actions (framework method)
		doCreateContextMenuActions();
		// fill the menu manager (framework method)
		doFillContextMenu(contextMenuManager);
	}

	/**
	 * Subclasses can override this hook to supply other actions through add.
	 */
	protected void doCreateContextMenuActions() {
		add(new Action("Open Tutorial...") {
			@Override
			public boolean isEnabled() {
				// The action is enabled only while the first selected row is a TutorialReference.
				TutorialReference tutorial = getSelection();
				if (tutorial != null)
					return true;
				return false;
			}

			@Override
			public void run() {
				TutorialReference tutorial = getSelection();
				try {
					TutorialController.getInstance().showTutorial(tutorial);
				} catch (Exception e) {
					TutorialCore
							.log("Unable to show tutorial", e); //$NON-NLS-1$
				}
			}
		});
		add(new Action("Restart Tutorial") { //$NON-NLS-1$
			@Override
			public boolean isEnabled() {
				TutorialReference tutorial = getSelection();
				if (tutorial != null)
					return true;
				return false;
			}

			@Override
			public void run() {
				final TutorialReference tutorial = getSelection();
				// The job resets the progress and then reopens the tutorial; a failed reset is
				// only logged, the show step still runs, and the job reports OK either way.
				Job job = new Job("Restarting Tutorial") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							TutorialController.getInstance()
									.removeTutorialProgress(tutorial,
											new CloseEditorHelper(), monitor);
						} catch (Exception e1) {
							TutorialCore
									.log("Unable to reset tutorial", e1); //$NON-NLS-1$
						}
						try {
							TutorialController.getInstance().showTutorial(
									tutorial);
						} catch (Exception e) {
							TutorialCore
									.log("Unable to show tutorial", e); //$NON-NLS-1$
						}
						return Status.OK_STATUS;
					}
				};
				// setUser(true) marks the job as started by the user, so the workbench shows its
				// progress to the user.
				job.setUser(true);
				job.schedule();
			}
		});
		add(new Action("Delete Tutorial") { //$NON-NLS-1$
			@Override
			public boolean isEnabled() {
				TutorialReference tutorial = getSelection();
				if (tutorial != null)
					return true;
				return false;
			}

			@Override
			public void run() {
				final TutorialReference tutorial = getSelection();
				Job job = new Job("Deleting Tutorial") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							// If removing the progress throws, removeTutorial is skipped and the
							// job ends with an ERROR status instead of OK.
							TutorialController.getInstance()
									.removeTutorialProgress(tutorial,
											new CloseEditorHelper(), monitor);
							TutorialController.getInstance().removeTutorial(
									tutorial);
						} catch (Exception e1) {
							TutorialCore
									.log("Unable to reset tutorial", e1); //$NON-NLS-1$
							return new Status(IStatus.ERROR, TutorialUI.PLUGIN_ID,
									"Unable to delete tutorial", e1); //$NON-NLS-1$
						}
						return Status.OK_STATUS;
					}
				};
				job.setUser(true);
				job.schedule();
			}
		});
	}

	/**
	 * Read when an action is enabled or run, so it reflects the selection at click time; returns
	 * null for an empty selection or a non-tutorial first element.
	 */
	TutorialReference getSelection() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		if (selection.isEmpty())
			return null;
		Object sel = selection.getFirstElement();
		if (sel instanceof TutorialReference)
			return (TutorialReference) sel;
		return null;
	}

	private void add(Action action) {
		Assert.isNotNull(action);
		contextMenuActions.add(action);
	}

	protected void doFillContextMenu(MenuManager manager) {
		Assert.isNotNull(manager);

		// add actions, with a separator after the first one
		boolean first = true;
		for (Iterator iter = contextMenuActions.iterator(); iter.hasNext();) {
			Action action = (Action) iter.next();
			manager.add(action);
			if (first) {
				manager.add(new Separator());
				first = false;
			}
		}
		// add additions placeholder
		manager.add(new Separator());
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	public void dispose() {
		if (contextMenu != null) {
			contextMenu.dispose();
			contextMenu = null;
		}
		if (contextMenuManager != null) {
			contextMenuManager.dispose();
			contextMenuManager = null;
		}
		contextMenuActions.clear();
	}

	/**
	 * A MenuManager request returns the current manager, which is null after dispose.
	 */
	public Object getAdapter(Class adapter) {
		if (MenuManager.class.isAssignableFrom(adapter)) {
			return contextMenuManager;
		} else if (Menu.class.isAssignableFrom(adapter)) {
			// recreate the menu if it is missing or was disposed
			if (contextMenu == null || contextMenu.isDisposed()) {
				// The recreated menu is built on the viewer's control, so the caller gets a live
				// menu even after the table's own menu was disposed.
				contextMenu = contextMenuManager.createContextMenu(viewer
						.getControl());
			}

			// detach the menu from the viewer's control
			viewer.getControl().setMenu(null);
			// After this call the table no longer shows the menu on right-click; the caller takes
			// over where it is displayed.
			return contextMenu;
		}
		return super.getAdapter(adapter);
	}

}
