/*
 * Adds a narrow annotation ruler column that starts launches on click: clicking a ruler line calls
 * triggerLaunch on every CodeLaunchAnnotation in the model whose position starts on that line.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationAccess;

/**
 * CodeMix editor ruler.
 * 
 */
public class CodeLaunchRulerColumn extends AnnotationRulerColumn {

	/**
	 * Column width in pixels.
	 */
	private static final int COLUMN_DEFAULT_WIDTH = 15;

	public CodeLaunchRulerColumn(IAnnotationAccess annotationAccess) {
		super(COLUMN_DEFAULT_WIDTH, annotationAccess);
		// Only annotations of this type are drawn in the column.
		addAnnotationType("com.privavik.eclipse.code.debug.triggerCodeLaunchAnnotation");
	}

	@Override
	protected void mouseClicked(int rulerLine) {
		IDocument doc = getCachedTextViewer().getDocument();
		// Walks every annotation in the model, so several launch annotations on one line all
		// trigger.
		for (final Iterator<Annotation> annotations = getModel().getAnnotationIterator(); annotations.hasNext();) {
			final Annotation annotation = annotations.next();
			if (annotation instanceof CodeLaunchAnnotation) {
				final CodeLaunchAnnotation codeLaunchAnnotation = (CodeLaunchAnnotation) annotation;
				final Position position = getModel().getPosition(codeLaunchAnnotation);
				try {
					final int line = doc.getLineOfOffset(position.getOffset());
					if (line == rulerLine) {
						codeLaunchAnnotation.triggerLaunch();
					}
				} catch (final BadLocationException e) {
					// A stale position is logged and the loop moves on to the next annotation.
					CodeDebug.getDefault().log(e);
				}
			}
		}
	}

	@Override
	protected boolean isPropagatingMouseListener() {
		// Returning false keeps this column from propagating its mouse events to the enclosing
		// ruler's listeners.
		return false;
	}

}
