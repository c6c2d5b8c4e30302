/*
 * A column composite, laid out by WeightedGridLayout, that accepts dropped DraggableElements.
 * Mouse movement over the column's own background, or over its parent, clears the highlight from
 * every element, while elements request their own highlight. On drop, it gives the element a
 * weight halfway between its new neighbours at the cursor. It stores that weight and this column's
 * primary flag in PanelsManager, then either reparents the element or relays out this column.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DraggableTarget extends Composite {
	
	private PanelsManager manager;
	/**
	 * Identifies which of the columns this is; it is recorded for each element dropped here.
	 */
	private boolean primary;

	public DraggableTarget(PanelsManager manager, Composite parent, int style, boolean primary) {
		super(parent, style);
		this.manager=manager;
		this.primary=primary;
		WeightedGridLayout layout = new WeightedGridLayout(manager);
		layout.horizontalSpacing = 5;
		layout.marginHeight=0;
		layout.marginWidth=0;
		setLayout(layout);
		
		hookDrop();
		
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				// Null matches no element, so every element loses its highlight.
				setHovering((DraggableElement)null);
			}
		});
		addMouseMoveListener((MouseEvent e) -> {
			setHovering((DraggableElement)null);
		});
		
		// Listening on the parent clears the highlight when the pointer leaves the columns for the
		// surrounding area.
		parent.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent e) {
				setHovering((DraggableElement)null);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				setHovering((DraggableElement)null);
			}
		});	
		
	}

	/**
	 * Highlights exactly the given element and clears all the others.
	 */
	public void setHovering(DraggableElement draggableElement) {
		for(Control next: getChildren()) {
			if(next instanceof DraggableElement) {
				DraggableElement de = (DraggableElement)next;
				de.setHovering(de==draggableElement);
			}
		}
	}

	@Override
	protected void checkSubclass() {
	}
	
	public void hookDrop()
	{
		LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		DropTargetAdapter dragAdapter = new DropTargetAdapter() {
			
			@Override
			public void drop(DropTargetEvent event) {
				// Expects the selection set by DraggableElement's dragSetData, whose first element
				// is the dragged widget.
				DraggableElement droppedObj = (DraggableElement)((StructuredSelection)transfer.getSelection()).getFirstElement();
				
        		Composite oldParent = droppedObj.getParent();
        		
        		boolean changingParent = oldParent != DraggableTarget.this;
        		
        		Stream<Control> stream = Arrays.asList(getChildren()).stream();
        		// The dropped element is excluded so its old position is not counted as one of its
        		// own neighbours; the cast requires every child to be a DraggableElement.
        		DraggableElement[] sortedElements = stream
        				.sorted(new DraggableElementComparator(manager))
        				.map(child -> DraggableElement.class.cast(child))
        				.filter(e -> e != droppedObj)
        				.toArray(i -> new DraggableElement[i]);

        		double weight;

        		if(sortedElements.length!=0) {
            		// Find the element just above the cursor position
            		Point p = toControl(Display.getCurrent().getCursorLocation());

            		int indexOfItemJustBeforeTarget = -1;
            		
            		// Finds the last element whose vertical midpoint lies above the cursor; with
            		// midpoints at 20, 60 and 100 and the cursor at y=70, the index is 1.
            		for(int index=0; index<sortedElements.length; index++) {
            			DraggableElement next = sortedElements[index];
            			Rectangle bounds = next.getBounds();
            			if((bounds.y+bounds.height/2) > p.y)
            				break;
            			indexOfItemJustBeforeTarget=index;
            		}

            		// Before the first element, the lower bound is 0. With a first weight of 1,
            		// the new weight is 0.5.
            		double weightBefore = indexOfItemJustBeforeTarget==-1?0d:manager.getPanelWeight(sortedElements[indexOfItemJustBeforeTarget].getElement().getID());
            		// After the last element, the upper bound is one more than its weight, so a
            		// last weight of 3 gives 3.5. Between weights 2 and 3, the new weight is 2.5.
            		double weightAfter = indexOfItemJustBeforeTarget==(sortedElements.length-1)?weightBefore+1d:manager.getPanelWeight(sortedElements[indexOfItemJustBeforeTarget+1].getElement().getID());
            		
            		weight = (weightBefore+weightAfter)/2d;
        		} else {
        			// For empty columns, it doesn't matter the value given to the column; it will be the same
        			weight = 1d;
        		}
        		
        		manager.setPanelWeight(droppedObj.getElement().getID(), weight);
        		manager.setPrimary(droppedObj.getElement().getID(), primary);
        		if(changingParent) {
        			// The element moves to this column, and the shell is packed back to its
        			// preferred size, since both columns' heights change.
        			droppedObj.setParent(DraggableTarget.this);
        			getShell().pack();
        		}
        		else {
        			// Same column: relayout with caches flushed so the new weight takes effect.
        			layout(true);
        		}
			}
		};
		
		// Accepts the same move and copy operations and the same transfer as DraggableElement's
		// drag sources.
		final DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE | DND.DROP_COPY);
		dropTarget.setTransfer(new Transfer[] { transfer });
		dropTarget.addDropListener(dragAdapter);

	}

}
