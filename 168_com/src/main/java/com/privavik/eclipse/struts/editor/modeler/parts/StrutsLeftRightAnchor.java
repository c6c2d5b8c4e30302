/*
 * Anchors a connection beside the icon of a label figure, on the side facing the other end.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class StrutsLeftRightAnchor extends AbstractConnectionAnchor
{	
	/**
	 * Gap in pixels between the icon edge and the anchor point.
	 */
	private int offset;
	
	public StrutsLeftRightAnchor(IFigure source, int offset){
		super(source);
		this.offset = offset;
	}

	public Point getLocation(Point reference)
	{
		try{
			// The bounds are copied because translateToAbsolute changes the rectangle in place,
			// which would otherwise move the label's own icon bounds.
			Rectangle r = (((Label) getOwner()).getIconBounds()).getCopy();
	
			getOwner().translateToAbsolute(r);
			int hOff = r.height / 2;
			// With icon bounds at x=100, y=40, 16 by 16 and an offset of 3, a reference at x=50
			// gives (97, 48) and one at x=200 gives (119, 48).
			if (reference.x < r.x)
				return new Point(r.x - offset, r.y + hOff);
			else
				return new Point(r.right() + offset, r.y + hOff);
		}catch(ClassCastException e){
			// A figure that is not a Label gets its top-left corner as the anchor.
			return ((RectangleFigure) getOwner()).getLocation();
		}
	}
	
	
}
