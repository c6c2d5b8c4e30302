/*
 * Base for tools driven by mouse drags on a CompositionView. mousePressed turns marching ants off,
 * makes an XOR graphics context, records the start point through tweakX/tweakY and, only if
 * doStartDrag agrees, registers the tool on the component for motion and release events.
 * mouseDragged clamps the point to pinRect, calls doDrag(true) for the previous point and then
 * doDrag(false) for the new one. mouseReleased unregisters, finishes with doEndDrag, disposes the
 * graphics and turns marching ants back on. Subclasses override the boolean queries, the
 * coordinate hooks and the customizer.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.awt.Dragger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * Tool is the base class for image editing tools. Tools are specialized draggers
 * which respond to mouse events in the CompositionView.
 */
public class Tool extends Dragger implements KeyListener {
	protected CompositionView view;
	protected Graphics2D graphics;
	
	/**
	 * Static, so every tool shares one cursor image, loaded the first time any tool calls
	 * setCursor.
	 */
	private static Cursor cursor;

	public Tool() {
	}

	public void setView( CompositionView view ) {
		this.view = view;
	}

	public boolean hasCustomizer() {
		return false;
	}

	public Component getCustomizer() {
		return null;
	}

	public boolean isSelectionTool() {
		return false;
	}

	public boolean isDrawingTool() {
		return false;
	}

	public boolean isPaintingTool() {
		return false;
	}

	public boolean usesFloatingSelection() {
		return false;
	}

	public boolean needsMouseMovedEvents() {
		return false;
	}

	public String getToolTipText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "";
	}

	public void setActive( boolean active ) {
	}

	public void paint( Graphics2D g ) {
	}

	public void makeGraphics( Component c ) {
		// Any context left from an earlier press is disposed before a new one is taken, so only
		// one is held at a time.
		if ( graphics != null )
			graphics.dispose();
		graphics = (Graphics2D) c.getGraphics();
		// In XOR mode, drawing the same shape twice over the background color restores the pixels
		// underneath.
		graphics.setXORMode( c.getBackground() );
	}

	/*
	 * MouseListener
	 */

	public void mousePressed( MouseEvent e ) {
		view.setMarchingAntsEnabled( false );

		makeGraphics( view );

		event = e;
		currX = lastX = startX = tweakX( e.getX() );
		currY = lastY = startY = tweakY( e.getY() );
		dragged = false;

		// The listeners are added only when the drag is accepted, and mouseReleased removes them
		// again.
		if (doStartDrag()) {
			component.addMouseListener( this );
			component.addMouseMotionListener( this );
		}
	}

	public void mouseReleased( MouseEvent e ) {
		component.removeMouseListener( this );
		component.removeMouseMotionListener( this );
		// doDrag(true) is called for the last drawn position only if a drag step happened, before
		// the final point is recorded.
		if (dragged)
			doDrag( true );
		event = e;
		currX = tweakX( e.getX() );
		currY = tweakY( e.getY() );
		doEndDrag();

		if ( graphics != null )
			graphics.dispose();
		graphics = null;

		view.setMarchingAntsEnabled( true );
	}

	/*
	 * MouseMotionListener
	 */
	public void mouseDragged( MouseEvent e ) {
		int x = tweakX( e.getX() );
		int y = tweakY( e.getY() );
		event = e;
		
		if ( pinRect != null ) {
			// The point is clamped to pinRect's edges, inclusive. For example, with x=10 and
			// width=100, a mouse x of 150 becomes 110 and a mouse x of 5 becomes 10.
			if ( x < pinRect.x )
				x = pinRect.x;
			else if ( x > pinRect.x+((Rectangle)pinRect).width )
				x = pinRect.x+((Rectangle)pinRect).width;
			if ( y < pinRect.y )
				y = pinRect.y;
			else if ( y > pinRect.y+((Rectangle)pinRect).height )
				y = pinRect.y+((Rectangle)pinRect).height;
		}

		// Events that land on the same clamped point are ignored, so doDrag runs only when the
		// position actually moves.
		if (x != currX || y != currY) {
			if (dragged)
				doDrag( true );
			dragged = true;

			lastX = currX;
			lastY = currY;
			currX = x;
			currY = y;

		    doDrag( false );
		}
	}
	
	/*
	 * KeyListener
	 */
	
	public void keyTyped( KeyEvent e ) {
	}

	public void keyPressed( KeyEvent e ) {
	}

	public void keyReleased( KeyEvent e ) {
	}

	/**
	 * Hook for subclasses to adjust coordinates. The base version returns them unchanged.
	 */
	public int tweakX( int x ) {
		return x;
	}

	public int tweakY( int y ) {
		return y;
	}
	
	public void setCursor( Component c ) {
		if ( cursor == null )
			cursor = IMECompositionApplication.getCustomCursorImage( "DefaultCursor.gif", new Point(10,10) );
		c.setCursor( cursor );
	}
}
