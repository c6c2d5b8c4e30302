/*
 * Supplies plain text for drags started from the palette. A drag may start only when exactly one
 * palette entry is selected, that entry is enabled, it wraps an action implementing
 * IDraggableAction, and that action's canDrag agrees. Once a drag runs, every data request gets
 * the fixed placeholder "text", whatever the action is. dragFinished does nothing, and the viewer
 * is the only state kept.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.palette.ActionPaletteEntry;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drag source listener which answers drag/drop requests for the palette and
 * supplies placeholder text while a draggable action is selected
 * 
 */
public class PaletteTextDragSource implements TransferDragSourceListener {
    
    /**
     * Palette whose current selection decides whether a drag may begin.
     */
    private final PaletteViewer viewer;
    
    public PaletteTextDragSource(PaletteViewer viewer) {
        this.viewer = viewer;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.util.TransferDragSourceListener#getTransfer()
     */
    public Transfer getTransfer() {
        // Text is the only transfer type this listener offers, so only text-accepting drop targets
        // receive its data.
        return TextTransfer.getInstance();
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent event) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragSetData(DragSourceEvent event) {
        // The action is not consulted here, so the drop target always receives the same
        // five-character string.
        event.data = "text";
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.DragSourceEvent)
     */
    public void dragStart(DragSourceEvent dse) {
        // Looked up again on each drag start, so a change of palette selection between drags is
        // picked up.
        IDraggableAction action = getAction();
        // With nothing suitable selected, getAction returns null and the drag is refused rather
        // than failing.
        dse.doit = action != null && action.canDrag();
    }
    
    /**
     * Returns null for an empty or multiple selection, for a model that is not an
     * ActionPaletteEntry, for a disabled entry, or for an action that does not implement
     * IDraggableAction.
     */
    private IDraggableAction getAction() {
        IDraggableAction result = null;
        List selectedEditParts = viewer.getSelectedEditParts();
        // Selecting two entries yields null, so multi-selection drags are never allowed.
        if (selectedEditParts.size() == 1) {
            EditPart part = (EditPart) selectedEditParts.get(0);
            Object model = part.getModel();
            if (model instanceof ActionPaletteEntry) {
                ActionPaletteEntry entry = (ActionPaletteEntry) model;
                if (entry.isEnabled()) {
                    IAction action = entry.getAction();
                    if (action instanceof IDraggableAction)
                        result = (IDraggableAction) action;
                }
            }
        }
        return result;
    }
}
