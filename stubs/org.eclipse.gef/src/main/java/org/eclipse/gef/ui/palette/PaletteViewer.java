// Stand-in for GEF's org.eclipse.gef (served by no registry): the viewer of a palette, shown as a tree (drawers as
// nodes, entries as items). Picking a tool entry makes it the active tool and tells the palette listeners; drag
// source listeners start drags from the tree.
package org.eclipse.gef.ui.palette;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.PaletteListener;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.util.DelegatingDragAdapter;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PaletteViewer extends TreeViewer implements GraphicalViewer {

	private final List<PaletteListener> paletteListeners = new ArrayList<PaletteListener>();
	private final DelegatingDragAdapter dragAdapter = new DelegatingDragAdapter();
	private DragSource dragSource;
	private PaletteRoot paletteRoot;
	private ToolEntry activeEntry;
	private final PaletteViewerPreferences preferences = new PaletteViewerPreferences();

	public PaletteViewer() {
		setEditPartFactory(new PaletteEditPartFactory());
	}

	public Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		if (paletteRoot != null)
			setContents(paletteRoot);
		if (!dragAdapter.isEmpty())
			hookDragSource();
		return control;
	}

	public PaletteViewerPreferences getPaletteViewerPreferences() {
		return preferences;
	}

	public PaletteRoot getPaletteRoot() {
		return paletteRoot;
	}

	/** Shows the palette: the root's entries become the viewer's items. */
	public void setPaletteRoot(PaletteRoot root) {
		if (root == paletteRoot)
			return;
		paletteRoot = root;
		if (getControl() != null)
			setContents(root);
	}

	public ToolEntry getActiveTool() {
		return activeEntry;
	}

	/** Makes the entry the active tool (null: none) and tells the palette listeners when it changed. */
	public void setActiveTool(ToolEntry newMode) {
		if (newMode == activeEntry)
			return;
		activeEntry = newMode;
		for (PaletteListener listener : new ArrayList<PaletteListener>(paletteListeners))
			listener.activeToolChanged(this, newMode);
	}

	public void addPaletteListener(PaletteListener paletteListener) {
		paletteListeners.add(paletteListener);
	}

	public void removePaletteListener(PaletteListener paletteListener) {
		paletteListeners.remove(paletteListener);
	}

	/** Selecting one tool entry picks it. */
	protected void fireSelectionChanged() {
		super.fireSelectionChanged();
		List parts = getSelectedEditParts();
		if (parts.size() == 1 && ((EditPart) parts.get(0)).getModel() instanceof ToolEntry)
			setActiveTool((ToolEntry) ((EditPart) parts.get(0)).getModel());
	}

	public void addDragSourceListener(TransferDragSourceListener listener) {
		dragAdapter.addDragSourceListener(listener);
		if (getControl() != null)
			hookDragSource();
	}

	public void removeDragSourceListener(TransferDragSourceListener listener) {
		dragAdapter.removeDragSourceListener(listener);
		if (dragSource != null)
			dragSource.setTransfer(dragAdapter.getTransfers());
	}

	private void hookDragSource() {
		if (dragSource == null) {
			dragSource = new DragSource(getControl(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK);
			dragSource.addDragListener(dragAdapter);
		}
		dragSource.setTransfer(dragAdapter.getTransfers());
	}
}
