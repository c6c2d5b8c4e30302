/*
 * Scrolls a GEF viewer so that an edit part comes into view with a margin around it. reveal first
 * lets each adaptable ancestor expose the part through its ExposeHelper adapter. It then moves
 * accessibility focus to the part, maps the part's figure bounds into viewport coordinates and
 * picks a new view location one axis at a time. The class lookups it needs are cached in static
 * fields shared by all instances.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * Struts-specific scrolling graphical viewer.
 */
public class StrutsScrollingGraphicalViewer extends ScrollingGraphicalViewer {

    /**
     * Scrolls horizontally and vertically to ensure the <code>part</code> is
     * visible. It is also done recursively on the part's ancestors.
     * 
     * @param part
     *            The part to reveal.
     */
    public void reveal(EditPart part) {
        if (part == null)
            return;
        // Every ancestor, not only the direct parent, gets the chance to expose the part before
        // its position is measured.
        EditPart parentEditPart = part.getParent();
        while (parentEditPart != null) {
            if (parentEditPart instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) parentEditPart;
                // The first call fills the static cache; a missing class surfaces as
                // NoClassDefFoundError instead of a checked exception.
                Class helperClass=exposeHelperClass;
                if(helperClass==null){
                	try {
						exposeHelperClass=helperClass=Class.forName("org.eclipse.gef.ExposeHelper");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
                }
                ExposeHelper helper = (ExposeHelper) adaptable.getAdapter(helperClass);
                if (helper != null)
                    helper.exposeDescendant(part);
            }
            parentEditPart = parentEditPart.getParent();
        }

        Class accessibleClass=accessibleEditPartClass;
        if(accessibleClass==null){
        	try {
				accessibleEditPartClass=accessibleClass=Class.forName("org.eclipse.gef.AccessibleEditPart");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
        }
        AccessibleEditPart acc = (AccessibleEditPart) part.getAdapter(accessibleClass);
        if (acc != null) {
            getControl().getAccessible().setFocus(acc.getAccessibleID());
        }

        Viewport port = getFigureCanvas().getViewport();
        // Any part that is not a GraphicalEditPart fails this cast with ClassCastException.
        IFigure figure = ((GraphicalEditPart) part).getFigure();
        Rectangle exposeRegion = figure.getBounds().getCopy();
        // Bounds are relative to the parent, so the copy is translated up through each ancestor
        // figure until the viewport is reached, and the figure's own bounds stay untouched.
        IFigure f = figure.getParent();
        while (f != null && f != port) {
        	f.translateToParent(exposeRegion);
            f = f.getParent();
        }
        Dimension viewport = port.getClientArea().getSize();
        
        // Half the free space on each axis centres the region, e.g. (800 - 199 - 1) / 2 = 300. A
        // region wider than the viewport gives (800 - 900 - 1) / 2 = -50, which the next lines
        // raise to 5.
        int many = (viewport.width - exposeRegion.width - 1) / 2;
        int manner = (viewport.height - exposeRegion.height - 1) / 2;
        
        // ensure we move at least a bit
        
        many = many > 5 ? many : 5;
        manner = manner > 5 ? manner : 5;
                
        Point topLeft = exposeRegion.getTopLeft();
        // Despite the name, this is the smallest view location that still shows the region's
        // bottom-right corner: bottom-right minus viewport size.
        Point topRight = exposeRegion.getBottomRight().translate(viewport.getNegated());
        Point finalLocation = new Point();
        // Clamps the current view x between both bounds. For a region at x 1000 with width 199 and
        // an 800-wide viewport at x 0, the bounds are 1000 and 399, so the result is 399.
        if (viewport.width < exposeRegion.width) {
            finalLocation.x = Math.min(topRight.x, Math.max(topLeft.x, port.getViewLocation().x));
        } else {
            finalLocation.x = Math.min(topLeft.x, Math.max(topRight.x, port.getViewLocation().x));
        }
        boolean nX=false;
        boolean nY=false;
        // A clamped value means scrolling was needed, so the margin pushes further in that
        // direction: 399 + 300 = 699 shows 699..1499, with 1000..1199 centred.
        if(finalLocation.x == topLeft.x){
        	finalLocation.x-=many;
        }else if(finalLocation.x == topRight.x){
        	finalLocation.x+=many;
        }else{
        	nX=true;
        }

        if (viewport.height < exposeRegion.height) {
            finalLocation.y = Math.min(topRight.y, Math.max(topLeft.y, port.getViewLocation().y));
        } else {
            finalLocation.y = Math.min(topLeft.y, Math.max(topRight.y, port.getViewLocation().y));
        }
        if(finalLocation.y == topLeft.y){
        	finalLocation.y-=manner;
        }else if(finalLocation.y == topRight.y){
        	finalLocation.y+=manner;
        }else{
        	nY=true;
        }
        
        // when only one axis needed no edge adjustment, align that axis to the top-left margin too
        if(nX^nY){
        	// In the same example, a region at y 100 with height 100 leaves y at 0 on its own, so
        	// y becomes 100 - 249 = -149 while x keeps 699.
        	if(nX){
        		finalLocation.x=topLeft.x-many;
        	}else{
        		finalLocation.y=topLeft.y-manner;
        	}
        }
        
        getFigureCanvas().scrollSmoothTo(finalLocation.x, finalLocation.y);
    }
    static Class exposeHelperClass=null;
    static Class accessibleEditPartClass=null;
}
