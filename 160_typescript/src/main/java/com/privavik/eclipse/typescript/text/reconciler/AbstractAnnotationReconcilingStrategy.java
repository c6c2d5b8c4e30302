/*
 * Computes annotations through a subclass hook on the calling thread, then applies them on the SWT
 * UI thread by swapping out the previously applied set in one replaceAnnotations call. The
 * document and model come either straight from the constructor or from a source viewer.
 * lastAnnotations holds what was last applied, so each apply removes exactly that set.
 * annotationsQueued records whether a non-empty set was last queued, so reconcile(false) posts a
 * clearing pass only once after annotations were shown.
 */
package com.privavik.eclipse.typescript.text.reconciler;

import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractAnnotationReconcilingStrategy {

    private final IDocument document;
    private final IAnnotationModel annotationModel;
    private final ISourceViewer viewer;
    /**
     * Annotations handed to the model by the last apply, written only inside updateAnnotations on
     * the UI thread; starts null before the first apply.
     */
    private Annotation[] lastAnnotations;
    /**
     * Volatile so that a write in reconcile is seen by the next reconcile call on another thread.
     */
    private volatile boolean annotationsQueued;

    public AbstractAnnotationReconcilingStrategy(IDocument document, IAnnotationModel annotationModel) {
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(annotationModel);
        this.document = document;
        this.annotationModel = annotationModel;
        this.viewer = null;
    }

    public AbstractAnnotationReconcilingStrategy(ISourceViewer viewer) {
        Preconditions.checkNotNull(viewer);
        this.viewer = viewer;
        this.document = null;
        this.annotationModel = null;
    }

    public void reconcile(boolean update, final FileLanguageService languageService) {
        Preconditions.checkNotNull(languageService);

        // Without an update, any previously applied annotations are cleared by replacing them with
        // an empty map. If none were queued for applying, nothing is queued.
        if (!update) {
            if (!annotationsQueued) {
                return;
            }
            annotationsQueued = false;
            final Map<Annotation, Position> annotationsToAdd = Collections.emptyMap();
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    updateAnnotations(annotationsToAdd);
                }
            });
            return;
        }

        final Map<Annotation, Position> annotationsToAdd;
        // A TreeMap keeps keys in comparator order, which also fixes the order of lastAnnotations;
        // keys the comparator calls equal collapse into one entry.
        if (getAnnotationComparator() != null) {
            annotationsToAdd = new TreeMap<>(getAnnotationComparator());
        } else {
            annotationsToAdd = new HashMap<>();
        }

        addAnnotations(languageService, annotationsToAdd);
        // Only a non-empty result marks annotations as queued, so an empty result followed by
        // reconcile(false) posts nothing.
        annotationsQueued = !annotationsToAdd.isEmpty();

        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                updateAnnotations(annotationsToAdd);
            }
        });
    }

    protected abstract void addAnnotations(FileLanguageService languageService,
            Map<Annotation, Position> annotationsToAdd);

    protected IDocument getDocument() {
        if (document != null) {
            return document;
        }
        return viewer.getDocument();
    }

    /**
     * Prefers the model passed to the constructor and falls back to the viewer's model; null means
     * neither supports replaceAnnotations, and applying is then skipped.
     */
    protected IAnnotationModelExtension getAnnotationModelExtension() {
        if (annotationModel instanceof IAnnotationModelExtension) {
            return (IAnnotationModelExtension) annotationModel;
        }
        if (viewer.getAnnotationModel() instanceof IAnnotationModelExtension) {
            return (IAnnotationModelExtension) viewer.getAnnotationModel();
        }
        return null;
    }

    protected ISourceViewer getSourceViewer() {
        return viewer;
    }

    private void updateAnnotations(Map<Annotation, Position> annotationsToAdd) {
        IAnnotationModelExtension model = getAnnotationModelExtension();
        if (model != null) {
            // Removes the previous batch and adds the new one in a single model change; with an
            // empty map this only removes.
            model.replaceAnnotations(lastAnnotations, annotationsToAdd);
            lastAnnotations = annotationsToAdd.keySet().toArray(new Annotation[annotationsToAdd.size()]);
        }
    }

    /**
     * Null selects an unordered HashMap in reconcile; subclasses override to give ordered
     * annotations.
     */
    protected Comparator<Annotation> getAnnotationComparator() {
        return null;
    }

}
