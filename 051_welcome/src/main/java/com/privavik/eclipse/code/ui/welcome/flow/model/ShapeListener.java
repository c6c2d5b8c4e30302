package com.privavik.eclipse.code.ui.welcome.flow.model;

/**
 * Has a single method, so a lambda or method reference can implement it.
 */
public interface ShapeListener {

	/**
	 * Notified when a shape is in the center.
	 */
	public void shapeInCenter(ShapeEvent e);
}
