/*
 * Runs as a background system job for one editor and replaces all run-test annotations in the
 * editor's annotation model with the latest set. update stores the new set under a lock and
 * schedules the job. refresh resets each annotation's cached state and schedules it again. On its
 * first run the job also adds the ruler column that draws these annotations.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class CLTestAnnotationUpdater extends Job {

	private final ITextEditor editor;
	/**
	 * Last set passed to update; doUpdate and refresh read it, and it is only ever replaced as a
	 * whole.
	 */
	private Collection<ClTestAnnotation> incomingAnnotations;
	private boolean isRulerInstalled = false;
	/**
	 * Guards incomingAnnotations so a new set is not swapped in while doUpdate reads it.
	 */
	private final Object mutex = new Object();

	public CLTestAnnotationUpdater(ITextEditor editor) {
		super("Run Test Annotation Updater...");
		setSystem(true);
		setUser(false);

		this.editor = editor;
	}

	void update(Collection<ClTestAnnotation> incomingAnnotations) {
		synchronized (mutex) {
			this.incomingAnnotations = incomingAnnotations;
		}

		schedule();
	}

	public void refresh() {
		for (ClTestAnnotation next : incomingAnnotations) {
			next.reset();
		}
		
		schedule();
	}
	
	private void doUpdate() {
		IDocumentProvider documentProvider = editor.getDocumentProvider();

		if (documentProvider == null)
			return;

		IAnnotationModel annotationModel = documentProvider.getAnnotationModel(editor.getEditorInput());
		IDocument document = documentProvider.getDocument(editor.getEditorInput());
		if (annotationModel instanceof IAnnotationModelExtension) {
			IAnnotationModelExtension ame = (IAnnotationModelExtension) annotationModel;

			// Every ClTestAnnotation in the model is removed, including those from earlier
			// updates, so old markers vanish even when the new set is empty.
			Iterator<Annotation> annotationsIterator = annotationModel.getAnnotationIterator();
			List<Annotation> testAnnotations = new ArrayList<>();
			while (annotationsIterator.hasNext()) {
				Annotation ann = annotationsIterator.next();
				if (ann instanceof ClTestAnnotation) {
					testAnnotations.add(ann);
				}
			}

			Annotation[] annotationsToRemove = testAnnotations.stream().toArray(Annotation[]::new);
			Map<Annotation, Position> annotationsToAdd = new HashMap<>();
			collectAnnotationsToAdd(document, annotationsToAdd, incomingAnnotations);
			// A single replaceAnnotations call performs both the removal and the addition in one
			// step.
			ame.replaceAnnotations(annotationsToRemove, annotationsToAdd);
		}
	}

	private void collectAnnotationsToAdd(IDocument document, Map<Annotation, Position> annotationsToAdd,
			Collection<ClTestAnnotation> incomingAnnotations) {
		incomingAnnotations.forEach(ann -> {
			Location location = ann.getLocation();
			Range range = location.getRange();
			try {
				Position position = new Position(document.getLineOffset(range.getStart().getLine()));
				annotationsToAdd.put(ann, position);
			} catch (BadLocationException e) {
				// annotation is skipped when its line is not in the document
			}
		});
	}

	/** helper to install the annotation ruler */
	private void registerRuler() {
		ITextViewer viewer = editor.getAdapter(ITextViewer.class);
		if (viewer instanceof SourceViewer) {
			SourceViewer sourceViewer = (SourceViewer) viewer;
			AnnotationRulerColumn column = new ClTestAnnotationRulerColumn(
					editor.getAdapter(IAnnotationAccess.class));
			// Adding the column changes a widget, so the work is posted to the UI thread rather
			// than done on the job's thread.
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				sourceViewer.addVerticalRulerColumn(column);
			});
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The flag is set before registering, and a job instance runs one at a time, so each
		// updater installs its ruler once.
		if (!this.isRulerInstalled) {
			this.isRulerInstalled = true;
			registerRuler();
		}
		synchronized (mutex) {
			doUpdate();
		}
		return Status.OK_STATUS;
	}
}
