/*
 * A resource selection dialog that lists only a caller-supplied array of files, keeping those that
 * pass both the dialog's name pattern and a same-project check. The constructor passes the project
 * as the root container. For each query, createFilter builds a ProgramFilter and
 * fillContentProvider pushes every given file through it. handleSelected stores the newest
 * selection before refreshing, so isSelected can answer from it; the dialog itself is handed to
 * its list label provider.
 */
package com.privavik.eclipse.code.debug.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;

public class ProgramSelectionDialog extends FilteredResourcesSelectionDialog
		implements ISelectedResourceProvider {

	private IFile[] files;
	private IProject project;
	private Object[] currentSelection;
	private int typesMask;
	
	/**
	 * Adds a same-project test on top of the inherited pattern and type matching.
	 */
	protected class ProgramFilter extends ResourceFilter {
		private IProject project;

		public ProgramFilter(IProject project, IContainer container,
				boolean includeDerived, int typesMask) {
			super(container, includeDerived, typesMask);
			this.project = project;

			// An empty pattern is replaced by "*.", so the filter never runs with an empty
			// pattern.
			String pattern = patternMatcher.getPattern();
			if ("".equals(pattern)) {
				patternMatcher.setPattern("*.");
			}
		}

		public boolean matchItem(Object item) {
			IResource resource = (IResource) item;
			if (super.matchItem(item) && select(resource)) {
				return true;
			}
			return false;
		}

		private boolean select(IResource resource) {
			return resource.getProject().equals(project);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter#equalsFilter
		 * (org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter)
		 */
		public boolean equalsFilter(ItemsFilter filter) {
			// Two filters count as equal only if the superclass agrees and the other is also a
			// ProgramFilter; the project field is not compared.
			if (!super.equalsFilter(filter)) {
				return false;
			}

			if (!(filter instanceof ProgramFilter)) {
				return false;
			}

			return true;
		}
	}

	public ProgramSelectionDialog(Shell shell, boolean multi,
			IProject project, IFile[] files, int typesMask) {
		super(shell, multi, project, typesMask);
		this.project = project;
		this.files = files;
		this.typesMask = typesMask;
		setListLabelProvider(new ResourcesLabelProvider(this));
	}
	
	protected ItemsFilter createFilter() {
		// The project is both the project to match and the container to search, with derived
		// resources excluded.
		return new ProgramFilter(project, project, false, typesMask);
	}
	
	public int open() {
		return super.open();
	}

	protected void fillContentProvider(
			AbstractContentProvider contentProvider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException {
		// An empty array gives an empty list; files outside the project or not matching the
		// pattern are dropped by itemsFilter.
		for (IFile file : files) {
			contentProvider.add(file, itemsFilter);
		}
	}

	protected void handleSelected(StructuredSelection selection) {
		// Stored before the refresh so that isSelected reflects the new selection when the list is
		// redrawn.
		currentSelection = selection.toArray();
		super.handleSelected(selection);
		scheduleRefresh();
	}

	public boolean isSelected(Object element) {
		// Returns false before any selection has been made.
		if (element == null || currentSelection == null) {
			return false;
		}
		
		for (Object object : currentSelection) {
			if (element.equals(object)) {
				return true;
			}
		}
		return false;
	}

}
