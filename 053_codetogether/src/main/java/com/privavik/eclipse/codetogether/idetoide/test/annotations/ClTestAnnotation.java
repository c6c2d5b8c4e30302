/*
 * Base for run-test annotations: all share one annotation type and the text "Run Test", are
 * created non-persistent, and keep the handler that starts test runs.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.idetoide.test.TestElement;
import org.eclipse.lsp4j.Location;

import org.eclipse.jface.text.source.Annotation;

public abstract class ClTestAnnotation extends Annotation {

	public static final String ANNOTATION_TYPE = "com.privavik.eclipse.codetogether.client.annotation.runTest";
	final ClTestAnnotationHandler handler;

	public ClTestAnnotation(ClTestAnnotationHandler handler) {
		super(ANNOTATION_TYPE, false, "Run Test");
		this.handler = handler;
	}

	public abstract void triggerTest();
	abstract TestElement.Status getStatus();
	abstract Location getLocation();
	/**
	 * Clears any cached state so the next read computes it again.
	 */
	protected abstract void reset();
}
