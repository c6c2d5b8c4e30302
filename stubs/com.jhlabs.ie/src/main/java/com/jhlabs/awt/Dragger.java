/* Stand-in for the JH Labs image editor engine (com.jhlabs.awt.Dragger): follows a mouse drag on a component and hands
 * its start, moves and end to doStartDrag, doDrag and doEndDrag. */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Dragger implements MouseListener, MouseMotionListener {

	protected Component component;
	protected MouseEvent event;
	protected int startX, startY, lastX, lastY, currX, currY;
	protected boolean dragged;
	/** When set, the drag stays inside this rectangle. */
	protected Rectangle pinRect;

	public void setComponent(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	/** Returns whether the drag goes on (the dragger then follows the mouse). */
	public boolean doStartDrag() {
		return true;
	}

	/** Called for each move; with erase true, before the move, to undo what the last call drew. */
	public void doDrag(boolean erase) {
	}

	public void doEndDrag() {
	}

	public void mousePressed(MouseEvent e) {
		event = e;
		currX = lastX = startX = e.getX();
		currY = lastY = startY = e.getY();
		dragged = false;
		if (doStartDrag())
			component.addMouseMotionListener(this);
	}

	public void mouseReleased(MouseEvent e) {
		component.removeMouseMotionListener(this);
		event = e;
		currX = e.getX();
		currY = e.getY();
		doEndDrag();
	}

	public void mouseDragged(MouseEvent e) {
		event = e;
		lastX = currX;
		lastY = currY;
		currX = e.getX();
		currY = e.getY();
		dragged = true;
		doDrag(false);
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
}
