// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the selection provider of an editor that shows
// two nested editors side by side: its selection is the active nested editor's; the sash editor fires its nested
// editors' selection changes through it.
package org.eclipse.jst.pagedesigner.ui.common.sash;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jst.pagedesigner.editors.IVisualDesignerPage;
import org.eclipse.ui.IEditorPart;

public class SashEditorSelectionProvider implements IPostSelectionProvider {

	private final IEditorPart sashEditor;
	private final List<ISelectionChangedListener> listeners = new CopyOnWriteArrayList<ISelectionChangedListener>();
	private final List<ISelectionChangedListener> postListeners = new CopyOnWriteArrayList<ISelectionChangedListener>();

	public SashEditorSelectionProvider(IEditorPart sashEditor) {
		this.sashEditor = sashEditor;
	}

	private ISelectionProvider activeProvider() {
		if (!(sashEditor instanceof IVisualDesignerPage))
			return null;
		IEditorPart active = ((IVisualDesignerPage) sashEditor).getActiveEditor();
		return active == null || active.getSite() == null ? null : active.getSite().getSelectionProvider();
	}

	public ISelection getSelection() {
		ISelectionProvider provider = activeProvider();
		return provider == null ? StructuredSelection.EMPTY : provider.getSelection();
	}

	public void setSelection(ISelection selection) {
		ISelectionProvider provider = activeProvider();
		if (provider != null)
			provider.setSelection(selection);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		postListeners.add(listener);
	}

	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		postListeners.remove(listener);
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		SelectionChangedEvent own = new SelectionChangedEvent(this, event.getSelection());
		for (ISelectionChangedListener listener : listeners)
			listener.selectionChanged(own);
	}

	/** A post selection change is also a selection change for listeners of plain changes. */
	public void firePostSelectionChanged(SelectionChangedEvent event) {
		fireSelectionChanged(event);
		SelectionChangedEvent own = new SelectionChangedEvent(this, event.getSelection());
		for (ISelectionChangedListener listener : postListeners)
			listener.selectionChanged(own);
	}
}
