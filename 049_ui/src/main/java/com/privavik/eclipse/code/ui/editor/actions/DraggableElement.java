/*
 * Wraps one panel element's control in a composite that can be dragged between DraggableTarget
 * columns. The constructor lays out the element's control beside either a star toggle, whose state
 * is read and written through ControlPanelFactory, or a 12x12 spacer. A drag source and a
 * mouse-move listener go on the composite and every descendant, so grabbing any child drags the
 * whole element. The drag carries this widget itself in LocalSelectionTransfer, which
 * DraggableTarget reads on drop. Hover is driven by the container: moving over any part asks it to
 * highlight this element, and the paint listener then draws the border.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.ClickableLabel;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class DraggableElement extends Composite {
    private Control control;
    private IPanelElement element;
    private boolean hovering = false;
    /**
     * Column that currently holds this element; setParent keeps it current after a drop moves the
     * element, so hover requests reach the new column.
     */
    private DraggableTarget container;
    private Image starredImage;
    private Image unstarredImage;
    
    public DraggableElement(IPanelElement element, DraggableTarget parent) {
        super(parent, SWT.NONE);
        this.container = parent;
        Color gray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        
        // In the dark theme, the e4 CSS class name gives this composite the same styling as sash
        // containers.
        if (PlatformUIUtil.isEclipseDarkTheme()) {
        		setData("org.eclipse.e4.ui.css.CssClassName", "MPartSashContainer");
        }
        
        // The border is inset by one pixel because drawRectangle covers width+1 pixels; a 100x30
        // element draws from 0 to 99 and 0 to 29.
        addPaintListener(e -> {
        		if(hovering)
	        	{
        			Point size = getSize();
        			e.gc.setForeground(gray);
        			e.gc.drawRectangle(0,0,size.x-1,size.y-1);
	        	}
	       });
        
    	this.element = element;
    	// Two columns: the element's own control, then the star label or the spacer.
    	GridLayoutFactory.fillDefaults().numColumns(2).spacing(5,9).margins(3,2).applyTo(this);
    	WeightedGridData wgd = new WeightedGridData();
    	wgd.horizontalAlignment = SWT.FILL;
    	wgd.verticalAlignment = SWT.FILL;
    	wgd.grabExcessHorizontalSpace = true;
    	setLayoutData(wgd);
    	
    	// Created before the star label so it lands in the first grid column.
    	control = element.createControl(this);
    	GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(control);
    	
    	if(element.supportsEditorPanel()) {
    	
	    	initImages();
	    	    	
	    	Image img;
	    	
	    	// The initial icon reflects the starred state stored in the factory.
	    	if(ControlPanelFactory.getInstance().isStarredAction(element.getID())) 
	    		img=starredImage;
	    	else
	    		img=unstarredImage;
	    	
	    	ClickableLabel starLabel = new ClickableLabel(this, parent.getBackground(), img, null);
	    	GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(starLabel.getControl());
	    	// Each click rereads the state from the factory instead of caching it, so the toggle
	    	// stays correct if the state was changed elsewhere.
	    	starLabel.addListener(() -> {
	    			boolean newValue = !ControlPanelFactory.getInstance().isStarredAction(element.getID());
	    			ControlPanelFactory.getInstance().setContextActionVisible(element.getID(), newValue);
	    			starLabel.setImage(newValue?starredImage:unstarredImage);
	    	});
    	
    	} else {
    		Label emptyLabel = new Label(this, SWT.NONE);
    		// The spacer matches the 12-pixel star icon so rows line up whether or not an element
    		// has a star.
    		GridDataFactory.fillDefaults().hint(12,12).applyTo(emptyLabel);
    	}
    	
    	// Must run after all children exist, because it walks getChildren recursively; controls
    	// added later would neither start drags nor report hover.
    	hookDrag();
    }
    
    private void initImages() {
    	starredImage = WebIcon.lookupByID("ionicons:android-star", true).createImage(IconColor.orange, 12);
    	unstarredImage = WebIcon.lookupByID("ionicons:android-star-outline", true).createImage(IconColor.foreground, 12);    	
	}

	@Override
    protected void checkSubclass() {
    }
    
    /**
     * The container calls this for every element on each mouse move, so repainting only on an
     * actual change avoids constant redraws.
     */
    public void setHovering(boolean hovering)
    {
		if(this.hovering != hovering)
		{
			this.hovering = hovering;
			redraw();
		}
    }
    
    @Override
    public boolean setParent(Composite parent) {
    	// The new parent must be a DraggableTarget; any other composite throws ClassCastException
    	// here.
    	container = (DraggableTarget)parent;
    	return super.setParent(parent);
    }

	public IPanelElement getElement() {
		return element;
	}
	
	private void hookDrag()
	{
		final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
		
		DragSourceAdapter dragAdapter = new DragSourceAdapter() {
			// Holds the snapshot taken in dragStart so that dragFinished can dispose it.
			private Image dragImage;

			@Override
			public void dragSetData(DragSourceEvent event) {
				// The transfer carries the widget itself, not a copy of its data, so the drop side
				// can reparent this exact control.
				transfer.setSelection(new StructuredSelection(DraggableElement.this));
			}

			@Override
			public void dragStart(DragSourceEvent event) {
            	// Prints the element's current appearance into an image that is shown as drag
            	// feedback.
            	Point size = DraggableElement.this.getSize();
            	Image image = new Image(getDisplay(), size.x, size.y);
            	GC gc = new GC(image);
            	DraggableElement.this.print(gc);
            	gc.dispose();
            	dragImage = image;
            	event.image = image;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				dragImage.dispose();
			}
		};
		
		// Only asks the container when not already hovering, sparing a loop over all siblings on
		// every mouse move; `this` here is the DraggableElement.
		MouseMoveListener mouseMove =
				e -> {
					if(!hovering)
						container.setHovering(this);
				     	};
		
		hookDrag(this, transfer, dragAdapter, mouseMove);
		
	}
	
	private void hookDrag(Control control, LocalSelectionTransfer transfer, DragSourceAdapter dragAdapter, MouseMoveListener mouseMove)
	{
		// Each control gets its own DragSource, allowing both move and copy operations with the
		// same transfer and listener.
		final DragSource dragSource = new DragSource(control, DND.DROP_MOVE | DND.DROP_COPY);
		dragSource.setTransfer(new Transfer[] { transfer });
		dragSource.addDragListener(dragAdapter);

		control.addMouseMoveListener(mouseMove);
		
		if(control instanceof Label)
		{
			control.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_IBEAM));
		}
		
		// Recurses into nested composites, such as the star label's control, so they also start
		// drags and report hover.
		if(control instanceof Composite)
		{
			Composite composite = (Composite)control;
			for(Control next: composite.getChildren())
			{
				hookDrag(next, transfer, dragAdapter, mouseMove);
			}
		}
		
		
	}
}
