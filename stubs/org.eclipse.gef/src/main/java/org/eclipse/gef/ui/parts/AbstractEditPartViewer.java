// Stand-in for GEF's org.eclipse.gef (served by no registry): what all edit part viewers share: contents, registries, properties, selection, drop listeners, context menu.
package org.eclipse.gef.ui.parts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.DelegatingDropAdapter;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractEditPartViewer implements EditPartViewer {

	private final Map editPartRegistry = new HashMap();
	private final Map visualPartMap = new HashMap();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final List selection = new ArrayList();
	private final List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();
	private final DelegatingDropAdapter dropAdapter = new DelegatingDropAdapter();
	private DropTarget dropTarget;
	private RootEditPart rootEditPart;
	private EditPartFactory factory;
	private EditDomain editDomain;
	private Control control;
	private MenuManager contextMenu;

	public Control getControl() {
		return control;
	}

	protected void setControl(Control control) {
		this.control = control;
		if (contextMenu != null)
			control.setMenu(contextMenu.createContextMenu(control));
		if (!dropAdapter.isEmpty())
			hookDropTarget();
	}

	public Map getEditPartRegistry() {
		return editPartRegistry;
	}

	public Map getVisualPartMap() {
		return visualPartMap;
	}

	public EditPartFactory getEditPartFactory() {
		return factory;
	}

	public void setEditPartFactory(EditPartFactory factory) {
		this.factory = factory;
	}

	public EditDomain getEditDomain() {
		return editDomain;
	}

	public void setEditDomain(EditDomain domain) {
		editDomain = domain;
	}

	public RootEditPart getRootEditPart() {
		return rootEditPart;
	}

	public void setRootEditPart(RootEditPart root) {
		if (rootEditPart != null) {
			if (rootEditPart.isActive())
				rootEditPart.deactivate();
			rootEditPart.setViewer(null);
		}
		rootEditPart = root;
		root.setViewer(this);
		root.activate();
	}

	public EditPart getContents() {
		return rootEditPart == null ? null : rootEditPart.getContents();
	}

	public void setContents(Object contents) {
		setContents(factory.createEditPart(null, contents));
	}

	public void setContents(EditPart contents) {
		rootEditPart.setContents(contents);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public void setContextMenu(MenuManager manager) {
		contextMenu = manager;
		if (control != null)
			control.setMenu(manager.createContextMenu(control));
	}

	public MenuManager getContextMenu() {
		return contextMenu;
	}

	public void addDropTargetListener(TransferDropTargetListener listener) {
		dropAdapter.addDropTargetListener(listener);
		if (control != null)
			hookDropTarget();
	}

	private void hookDropTarget() {
		if (dropTarget == null) {
			dropTarget = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
			dropTarget.addDropListener(dropAdapter);
		}
		dropTarget.setTransfer(dropAdapter.getTransfers());
	}

	public Transfer[] getDropTransfers() {
		return dropAdapter.getTransfers();
	}

	public void select(EditPart part) {
		deselectAllQuietly();
		appendSelection(part);
	}

	public void appendSelection(EditPart part) {
		if (part == null)
			return;
		selection.remove(part);
		for (Object o : selection)
			((EditPart) o).setSelected(EditPart.SELECTED);
		selection.add(part);
		part.setSelected(EditPart.SELECTED_PRIMARY);
		fireSelectionChanged();
	}

	public void deselect(EditPart part) {
		if (selection.remove(part)) {
			part.setSelected(EditPart.SELECTED_NONE);
			fireSelectionChanged();
		}
	}

	private void deselectAllQuietly() {
		for (Object o : selection)
			((EditPart) o).setSelected(EditPart.SELECTED_NONE);
		selection.clear();
	}

	public void deselectAll() {
		deselectAllQuietly();
		fireSelectionChanged();
	}

	public List getSelectedEditParts() {
		return new ArrayList(selection);
	}

	/** The selected edit parts; the contents when none is selected. */
	public ISelection getSelection() {
		if (selection.isEmpty() && getContents() != null)
			return new StructuredSelection(getContents());
		return new StructuredSelection(selection);
	}

	public void setSelection(ISelection newSelection) {
		deselectAllQuietly();
		if (newSelection instanceof IStructuredSelection) {
			for (Object o : ((IStructuredSelection) newSelection).toList()) {
				if (o instanceof EditPart && ((EditPart) o).isSelectable()) {
					selection.add(o);
					((EditPart) o).setSelected(EditPart.SELECTED);
				}
			}
			if (!selection.isEmpty())
				((EditPart) selection.get(selection.size() - 1)).setSelected(EditPart.SELECTED_PRIMARY);
		}
		fireSelectionChanged();
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	protected void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener l : new ArrayList<ISelectionChangedListener>(selectionListeners))
			l.selectionChanged(event);
	}

	public void reveal(EditPart part) {
	}

	public void flush() {
	}
}
