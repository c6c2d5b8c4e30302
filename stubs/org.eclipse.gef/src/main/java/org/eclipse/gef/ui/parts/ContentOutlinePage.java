// Stand-in for GEF's org.eclipse.gef (served by no registry): an outline page that shows an edit part viewer.
package org.eclipse.gef.ui.parts;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ContentOutlinePage extends Page implements IContentOutlinePage {

	private final EditPartViewer viewer;
	private Control control;

	public ContentOutlinePage(EditPartViewer viewer) {
		this.viewer = viewer;
	}

	protected EditPartViewer getViewer() {
		return viewer;
	}

	public void createControl(Composite parent) {
		control = viewer.createControl(parent);
	}

	public Control getControl() {
		return control;
	}

	public void setFocus() {
		if (control != null)
			control.setFocus();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return viewer == null ? StructuredSelection.EMPTY : viewer.getSelection();
	}

	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);
	}
}
