package com.privavik.eclipse.code.ui.dialogs;

import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Picks one resource from a tree of the workspace (or of the input the caller sets), folders
 * first; the mode says which kinds of resource may be chosen.
 */
public class WorkspaceResourceSelectionDialog extends ElementTreeSelectionDialog {

	public enum Mode {
		/** A file or a folder. */
		FILE_FOLDER,
		/** A file. */
		FILE,
		/** A folder. */
		FOLDER
	}

	public WorkspaceResourceSelectionDialog(Shell parent, Mode mode, String title, String message) {
		super(parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		setTitle(title);
		setMessage(message);
		setAllowMultiple(false);
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		setValidator(selection -> {
			boolean ok = selection.length == 1 && (selection[0] instanceof IFile && mode != Mode.FOLDER
					|| selection[0] instanceof IFolder && mode != Mode.FILE);
			return new Status(ok ? IStatus.OK : IStatus.ERROR, CodeUI.PLUGIN_ID,
					ok ? "" : mode == Mode.FILE ? "Select a file" : mode == Mode.FOLDER ? "Select a folder" : "Select a file or folder");
		});
		setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				return element instanceof IContainer ? 0 : 1;
			}
		});
	}
}
