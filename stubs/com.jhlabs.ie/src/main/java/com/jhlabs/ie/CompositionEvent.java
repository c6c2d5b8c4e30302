/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.CompositionEvent): a change of a composition; its id says
 * what changed. */
package com.jhlabs.ie;

import java.util.EventObject;

public class CompositionEvent extends EventObject {
	/** The pixels or the layers changed. */
	public static final int IMAGE_CHANGED = 1;
	/** Another layer became the active one. */
	public static final int ACTIVE_LAYER_CHANGED = 4;

	private final int id;

	public CompositionEvent(Composition source, int id) {
		super(source);
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public Composition getComposition() {
		return (Composition) getSource();
	}
}
