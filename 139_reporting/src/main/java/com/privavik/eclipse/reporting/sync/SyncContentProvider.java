package com.privavik.eclipse.reporting.sync;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Content and labels of the sync selection dialog: one checkable entry for each report that needs
 * synchronizing (its SyncResource, whose items are synchronized together), labelled with the
 * report's workspace path. The checked entries are the SyncResources the update job takes.
 */
public class SyncContentProvider extends LabelProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return inputElement instanceof List ? ((List) inputElement).toArray() : new Object[0];
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}

	public String getText(Object element) {
		if (element instanceof SyncResource) {
			return ((SyncResource) element).getResource().getFullPath().toString();
		}
		return super.getText(element);
	}
}
