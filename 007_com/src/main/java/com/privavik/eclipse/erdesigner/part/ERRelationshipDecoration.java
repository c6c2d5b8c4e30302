package com.privavik.eclipse.erdesigner.part;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.RotatableDecoration;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Class represents the decoration that would be in the transition figure
 *
 */
public class ERRelationshipDecoration extends PolylineDecoration {

	/**
	 * List containing the decoration 
	 */
	private List decorationList = new ArrayList();
	
	/**
	 * Constructor
	 */
	public ERRelationshipDecoration() {
	}

	/**
	 * Add decoration object to the list
	 * 
	 * @param shape
	 */
	public void addDecoration (Shape shape) {
		// Decorations are outlined in the order added, so a later one is drawn over an earlier
		// one.
		decorationList.add(shape);
	}
	
	/**
	 * Outline the shape
	 */
	protected void outlineShape(Graphics g) {
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			// Only PolylineDecoration and RotatableEllipse entries are drawn. Other Shape types
			// are kept in the list but not outlined.
			if (decoration instanceof PolylineDecoration) {
				g.drawPolyline(((PolylineDecoration)decoration).getPoints());				
			} else if (decoration instanceof RotatableEllipse) {
				((RotatableEllipse)decoration).outlineShape(g);
			}
		}
	}	

	/**
	 * Sets the location
	 * 
	 * @see org.eclipse.draw2d.RotatableDecoration#setLocation(org.eclipse.draw2d.geometry.Point)
	 */
	public void setLocation(Point p) {
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			// All decorations move to the same point, so they stay anchored together at the
			// connection end.
			decoration.setLocation(p);
		}
	}

	/**
	 * Sets the scale
	 * 
	 * @see org.eclipse.draw2d.RotatableDecoration#setScale(double, double)
	 */
	public void setScale(double x, double y) {
		// may be called from the superclass constructor before the list exists
		if (decorationList == null ) {
			return;
		}
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			// Only polyline decorations are scaled; other shapes keep their size.
			if (decoration instanceof PolylineDecoration) {
				((PolylineDecoration)decoration).setScale(x, y);				
			} 
		}
	}

	/**
	 * Sets the reference point
	 * 
	 * @see org.eclipse.draw2d.RotatableDecoration#setReferencePoint(org.eclipse.draw2d.geometry.Point)
	 */	
	public void setReferencePoint(Point ref) {
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			if (decoration instanceof RotatableDecoration) {				
				((RotatableDecoration)decoration).setReferencePoint(ref);
			} 
		}
	}

	/**
	 * Check if the point is inside the shape
	 * 
	 * @see org.eclipse.draw2d.PolygonShape#containsPoint(int, int)
	 */		
	public boolean containsPoint(int x, int y) {
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			// A point hits the decoration if any part contains it. An empty list never hits.
			if (decoration.containsPoint(x, y)) return true;
		}
		return false;
	}

	/**
	 * Returns bounds of a decoration figure
	 * 
	 * @see org.eclipse.draw2d.Shape#getBounds()
	 */
	public Rectangle getBounds() {
		
		
		Rectangle bounds = new Rectangle();
		
		// The same guard as in setScale: this may be called before the list field is initialised.
		if (decorationList == null ) {
			return bounds;
		}

		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			bounds =bounds.union(decoration.getBounds());			
		}
		//+1 to avoid residuals on fill
		bounds.expand(1,1);
		// expand(1,1) grows each side by one. For example, (10,10) 20x20 becomes (9,9) 22x22.
		return bounds;		
	}
	
	/**
	 * Sets the line width
	 * 
	 * @see org.eclipse.draw2d.Shape#setLineWidth(int)
	 */
	public void setLineWidth(int w) {
		for (int i = 0; i < decorationList.size(); i++) {
			Shape decoration = (Shape) decorationList.get(i);
			decoration.setLineWidth(w);
		}
	}
	
}
