/*
 * Marks a list of ranges as occurrence annotations in a source viewer's annotation model. Each
 * update converts the ranges to document positions and swaps them in for the annotations from the
 * previous update, so only the latest set stays visible. The document and annotation model come
 * from the viewer, because the constructor leaves both fields null.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.engine.model.Range;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;

public class WordHighligher {

	private static final String OCCURRENCES_TYPE = "com.privavik.eclipse.code.ui.occurrences";

	private final IDocument document;

	private final IAnnotationModel annotationModel;

	private final ISourceViewer viewer;

	/**
	 * Annotations added by the last replacement, removed on the next one; null before the first
	 * update.
	 */
	private Annotation[] lastAnnotations;

	public WordHighligher(ISourceViewer viewer) {
		this.viewer = viewer;
		this.document = null;
		this.annotationModel = null;
	}

	public void update(List<Range> ranges) {
		IDocument doc = getDocument();
		if (doc == null) {
			return;
		}

		Map<Annotation, Position> annotationsToAdd;
		// A subclass comparator gives a sorted map, where annotations it ranks equal keep only the
		// last position put.
		if (getAnnotationComparator() != null) {
			annotationsToAdd = new TreeMap<Annotation, Position>(getAnnotationComparator());
		} else {
			annotationsToAdd = new HashMap<Annotation, Position>();
		}
		for (Range range : ranges) {
			try {
				// Each range gets a fresh annotation, so in the hash map no two ranges share a
				// key.
				Annotation annotation = new Annotation(OCCURRENCES_TYPE, false, null);
				// A range that cannot be mapped onto the document throws and is skipped; the other
				// ranges are still added.
				Region region = CodeDocumentUtil.rangeToRegion(doc, range);
				Position position = new Position(region.getOffset(), region.getLength());
				annotationsToAdd.put(annotation, position);
			} catch (BadLocationException e) {
			}
		}
		updateAnnotations(annotationsToAdd);
	}

	protected IDocument getDocument() {
		if (document != null) {
			return document;
		}
		if (viewer == null) {
			return null;
		}
		return viewer.getDocument();
	}

	protected IAnnotationModelExtension getAnnotationModelExtension() {
		if (annotationModel instanceof IAnnotationModelExtension) {
			return (IAnnotationModelExtension) annotationModel;
		} else if (viewer.getAnnotationModel() instanceof IAnnotationModelExtension) {
			return (IAnnotationModelExtension) viewer.getAnnotationModel();
		} else {
			return null;
		}
	}

	protected ISourceViewer getSourceViewer() {
		return viewer;
	}

	private void updateAnnotations(Map<Annotation, Position> annotationsToAdd) {
		IAnnotationModelExtension model = getAnnotationModelExtension();
		if (model != null) {
			// One call both removes the old set and adds the new one.
			model.replaceAnnotations(lastAnnotations, annotationsToAdd);
			// Recorded only when a model exists; otherwise the previous array is kept.
			lastAnnotations = annotationsToAdd.keySet().toArray(new Annotation[annotationsToAdd.size()]);
		}
	}

	/**
	 * Subclasses return a comparator here to get a sorted map.
	 */
	protected Comparator<Annotation> getAnnotationComparator() {
		return null;
	}

}
