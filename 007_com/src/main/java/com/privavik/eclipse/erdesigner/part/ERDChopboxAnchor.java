/*
 * Anchor for rectangle figures that makes a connection run straight when its other end lies level
 * with or beside the box, and falls back to ordinary chopbox behaviour otherwise. A static helper
 * finds whether two boxes overlap along one axis and where the middle of that overlap is, so a
 * shared straight line can be placed there.
 */
package com.privavik.eclipse.erdesigner.part;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 
 * <p>
 * Extended from the {@link ChopboxAnchor} class for the ER designer needs.
 */
public class ERDChopboxAnchor extends ChopboxAnchor {
    
    public ERDChopboxAnchor(IFigure owner) {
        super(owner);
    }

    public Point getLocation(final Point reference) {
        // Uses draw2d's shared scratch rectangle; the box grows one pixel up and left, so (10, 20,
        // 100, 50) becomes (9, 19, 101, 51), with right 110 and bottom 70, before it is converted
        // to absolute coordinates.
        Rectangle r = Rectangle.SINGLETON;
        r.setBounds(getBox());
        r.translate(-1, -1);
        r.resize(1, 1);
        getOwner().translateToAbsolute(r);
        
        // If the reference x falls within the box width, the anchor sits on the bottom edge when
        // the reference is below the top, and on the top edge otherwise; if the reference y falls
        // within the height, it picks the right or left edge the same way.
        if(r.x <= reference.x && reference.x < r.right()) {
            if(reference.y > r.y) {
                return new Point(reference.x, r.bottom());
            } else {
                return new Point(reference.x, r.y);
            }
        } else if (r.y <= reference.y && r.bottom() >= reference.y) {
            if(reference.x > r.x) {
                return new Point(r.right(), reference.y);
            } else {
                return new Point(r.x, reference.y);
            }
        } 
        
        return super.getLocation(reference);
    }
    
    public Rectangle getBox() {
        return ((RectangleFigure)getOwner()).getBounds();
    }

    /**
     * Returns an index (0 to get the horizontal point, 1 to get the vertical point)
     * and a commom reference point on parameter.
     * <p>
     * Returns -1 if there is no intersection.
     */
    public static int getCommonReferencePoint(ERDChopboxAnchor anchor1, ERDChopboxAnchor anchor2, Point cPoint) {
        Rectangle box1 = anchor1.getBox().getCopy();
        // Copies are needed because intersect changes the rectangle it is called on, which is also
        // why box1 is copied again before the second scan.
        Rectangle box2 = anchor2.getBox().getCopy();
        
        Point box2L = box2.getLocation().getCopy();
        
        // Search horizontal (vertical reference) line
        box2.setLocation(box1.x, box2L.y);
        
        // Example: box1 (10, 10, 100, 40) and box2 (200, 30, 80, 60) moved to x 10 overlap in (10,
        // 30, 80, 20), so cPoint.y becomes 40 and 0 is returned.
        Rectangle iRect = box1.intersect(box2);
        
        if (iRect.x != 0 && iRect.right() != 0) {
            cPoint.y = iRect.y + (iRect.height / 2);
            return 0;
        } else {
            // Vertical scan
            box1 = anchor1.getBox().getCopy();
            box2.setLocation(box2L.x, box1.y);
            
            iRect = box1.intersect(box2);
            
            if (iRect.x != 0 && iRect.right() != 0) {
                cPoint.x = iRect.x + (iRect.width / 2);
                return 1;
            } else {
                return -1;
            }
        }
    }

}
