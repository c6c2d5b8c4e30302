/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.ImageTask): an undoable change of a composition's
 * layer images; the images before and after the change are kept. */
package com.jhlabs.ie;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import com.jhlabs.app.Task;
import com.jhlabs.ie.layer.Layer;

public class ImageTask extends Task {
	private final Composition composition;
	private final String name;
	private Object[][] before, after;
	private Rectangle touched;

	public ImageTask(Composition composition) {
		this(composition, "Edit");
	}

	public ImageTask(Composition composition, String name) {
		this.composition = composition;
		this.name = name;
		before = composition.snapshot();
	}

	public Composition getComposition() { return composition; }

	/** Notes an area the task changes. */
	public void touchRectangle(Rectangle r) {
		if (touched == null)
			touched = new Rectangle(r);
		else
			touched.add(r);
	}

	public Rectangle getTouchedRectangle() { return touched; }

	/** Subclasses change the images, then call this (or completeTask) to record the state after. */
	public void doTask() {
		after = null;
	}

	public void undo() {
		super.undo();
		if (after == null)
			after = composition.snapshot();
		composition.restore(before);
	}

	public void redo() {
		super.redo();
		composition.restore(after);
	}

	public String getPresentationName() { return name; }
}
