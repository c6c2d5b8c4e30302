// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): an annotation that a
// reconciler puts on a document for a problem, with its position, key, attributes and fix info.
package org.eclipse.wst.sse.ui.internal.reconcile;

import java.util.Map;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

public class TemporaryAnnotation extends Annotation implements IAnnotationPresentation {

	private final Position position;
	private final ReconcileAnnotationKey key;
	private final int problemId;
	private Object additionalFixInfo;
	private Map<String, ?> attributes;

	public TemporaryAnnotation(Position p, String type, String message, ReconcileAnnotationKey key) {
		this(p, type, message, key, -1);
	}

	public TemporaryAnnotation(Position p, String type, String message, ReconcileAnnotationKey key, int problemId) {
		super(type, false, message);
		this.position = p;
		this.key = key;
		this.problemId = problemId;
	}

	public Position getPosition() {
		return position;
	}

	public ReconcileAnnotationKey getKey() {
		return key;
	}

	public int getProblemId() {
		return problemId;
	}

	public Object getAdditionalFixInfo() {
		return additionalFixInfo;
	}

	public void setAdditionalFixInfo(Object info) {
		this.additionalFixInfo = info;
	}

	public Map<String, ?> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, ?> attributes) {
		this.attributes = attributes;
	}

	private boolean quickFixable;

	/** Fixable when its reconciler marked it so. */
	public boolean isQuickFixable() {
		return quickFixable;
	}

	public void setQuickFixable(boolean quickFixable) {
		this.quickFixable = quickFixable;
	}

	@Override
	public int getLayer() {
		return IAnnotationPresentation.DEFAULT_LAYER;
	}

	@Override
	public void paint(GC gc, Canvas canvas, Rectangle bounds) {
	}
}
