// Stand-in for GEF's org.eclipse.gef (served by no registry): an action on the selected objects of its part (the edit parts selected in the viewer).
package org.eclipse.gef.ui.actions;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public abstract class SelectionAction extends WorkbenchPartAction {

	private ISelection selection;

	public SelectionAction(IWorkbenchPart part) {
		super(part);
	}

	public SelectionAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	/** The selection set here, else the part's site selection. */
	protected ISelection getSelection() {
		if (selection != null)
			return selection;
		IWorkbenchPart part = getWorkbenchPart();
		if (part != null && part.getSite() != null && part.getSite().getSelectionProvider() != null)
			return part.getSite().getSelectionProvider().getSelection();
		return StructuredSelection.EMPTY;
	}

	public void setSelectionProvider(org.eclipse.jface.viewers.ISelectionProvider provider) {
		selection = provider == null ? null : provider.getSelection();
	}

	protected void setSelection(ISelection selection) {
		this.selection = selection;
		update();
	}

	protected List getSelectedObjects() {
		ISelection s = getSelection();
		if (!(s instanceof IStructuredSelection))
			return Collections.EMPTY_LIST;
		return ((IStructuredSelection) s).toList();
	}
}
