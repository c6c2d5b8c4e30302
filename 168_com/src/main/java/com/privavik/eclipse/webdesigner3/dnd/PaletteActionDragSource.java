/*
 * Lets a palette viewer start a drag carrying a palette action. The drag starts only when exactly
 * one enabled palette entry whose action is draggable is selected, and that action becomes the
 * drag data sent through PaletteActionTransfer. The selection is read again both when the drag
 * starts and when data is set.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.palette.ActionPaletteEntry;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

public class PaletteActionDragSource implements TransferDragSourceListener {
	
	private final PaletteViewer viewer;
	
	public PaletteActionDragSource(PaletteViewer viewer){
		this.viewer = viewer;
	}

	public Transfer getTransfer() {
		return PaletteActionTransfer.getInstance();
	}

	public void dragStart(DragSourceEvent event) {
		// Setting doit to false cancels the drag.
		event.doit = getAction() != null; // start drag only if we have the actual action
	}

	/**
	 * Walks from the selection to the single edit part, then to its model entry and then to that
	 * entry's action; any step that does not match returns null.
	 */
	private IAction getAction() {
		ISelection selection = viewer.getSelection();
		if(!selection.isEmpty() || selection instanceof IStructuredSelection){
			IStructuredSelection ss = (IStructuredSelection) selection;
			if(ss.size() == 1){
				Object object = ss.getFirstElement();
				if(object instanceof EditPart){
					EditPart editPart = (EditPart) object;
					Object editPartModel = editPart.getModel();
					if(editPartModel instanceof ActionPaletteEntry){
						ActionPaletteEntry entry = (ActionPaletteEntry) editPartModel;
						if(entry.isEnabled()){
							// does the entry have a draggable action?
							IAction action = entry.getAction(); 
							if(action instanceof IDraggableAction){
								return (IDraggableAction) action;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads the selection again, so the data reflects the selection at the moment the drop asks
	 * for it.
	 */
	public void dragSetData(DragSourceEvent event) {
		event.data = getAction();
	}
	
	public void dragFinished(DragSourceEvent event) {
		// do nothing
	}

}
