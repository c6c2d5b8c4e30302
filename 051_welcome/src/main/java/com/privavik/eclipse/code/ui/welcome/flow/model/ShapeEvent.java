package com.privavik.eclipse.code.ui.welcome.flow.model;

import java.util.EventObject;

/**
 * Sent to ShapeListeners when a shape has become the centre shape of its source.
 */
public class ShapeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient Shape shape;

	public ShapeEvent(Object source, Shape shape) {
		super(source);
		this.shape = shape;
	}

	public Shape getShape() {
		return shape;
	}
}
