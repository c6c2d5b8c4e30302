// Stand-in for the Hibernate Tools console plug-in: picks files of the workspace in a tree dialog, filtered by name ending.
package org.hibernate.eclipse.console.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class DialogSelectionHelper {

	private DialogSelectionHelper() {
	}

	/**
	 * The workspace paths of the resources chosen (null: cancelled). Files are offered when their name ends with one of
	 * extensions (null: any); entries already used are hidden.
	 */
	public static IPath[] chooseFileEntries(Shell shell, IPath initialSelection, IPath[] usedEntries, String title,
			String description, final String[] extensions, boolean allowMultiple, final boolean allowDirectories,
			final boolean allowFiles) {
		final List<IPath> used = Arrays.asList(usedEntries == null ? new IPath[0] : usedEntries);
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(description);
		dialog.setAllowMultiple(allowMultiple);
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
		dialog.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parent, Object element) {
				IResource resource = (IResource) element;
				if (used.contains(resource.getFullPath()))
					return false;
				if (resource instanceof IFile)
					return allowFiles && accepts(resource.getName(), extensions);
				return true;
			}
		});
		dialog.setValidator(selection -> {
			for (Object element : selection) {
				boolean ok = element instanceof IFile ? allowFiles : allowDirectories && element instanceof IContainer;
				if (!ok)
					return new Status(IStatus.ERROR, "org.hibernate.eclipse.console", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new Status(IStatus.OK, "org.hibernate.eclipse.console", ""); //$NON-NLS-1$ //$NON-NLS-2$
		});
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		if (initialSelection != null) {
			IResource initial = ResourcesPlugin.getWorkspace().getRoot().findMember(initialSelection);
			if (initial != null)
				dialog.setInitialSelection(initial);
		}
		if (dialog.open() != Window.OK)
			return null;
		List<IPath> paths = new ArrayList<IPath>();
		for (Object element : dialog.getResult())
			paths.add(((IResource) element).getFullPath());
		return paths.toArray(new IPath[paths.size()]);
	}

	static boolean accepts(String name, String[] extensions) {
		if (extensions == null)
			return true;
		for (String extension : extensions)
			if (name.endsWith(extension))
				return true;
		return false;
	}
}
