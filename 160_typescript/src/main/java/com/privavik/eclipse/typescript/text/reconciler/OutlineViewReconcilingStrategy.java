/*
 * Refreshes the outline page and the code folding annotations of a TypeScript editor from the
 * language service's navigation bar items. reconcile runs off the UI thread: it fetches the items,
 * snapshots the current projection annotations together with the document modification stamp under
 * the document lock, and works out which item spans cover more than one line. A UI-thread runnable
 * then feeds the items to the outline page if it is visible and, when the text is not scrolled
 * sideways, diffs new positions against the snapshot. The diff is applied only if the modification
 * stamp still matches, so an edit in between discards that folding update.
 */
package com.privavik.eclipse.typescript.text.reconciler;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.NavigationBarItem;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.OutlinePage;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public final class OutlineViewReconcilingStrategy {

    private final OutlinePage outlinePage;
    private ProjectionViewer sourceViewer;
    private TypeScriptEditor editor;

    /**
     * Both casts throw ClassCastException unless the editor's outline adapter is an OutlinePage
     * and the viewer a ProjectionViewer.
     */
    public OutlineViewReconcilingStrategy(TypeScriptEditor editor, ISourceViewer viewer) {
        Preconditions.checkNotNull(editor);
        Preconditions.checkNotNull(viewer);
        this.outlinePage = (OutlinePage) editor.getAdapter(IContentOutlinePage.class);
        this.sourceViewer = (ProjectionViewer) viewer;
        this.editor = editor;
    }

    public void reconcile(final FileLanguageService languageService) {
        Preconditions.checkNotNull(languageService);

        List<NavigationBarItem> navigationBarItems = languageService.updateNavigationBarItemsType(false);
        // The same list is passed to the outline page and to the folding computation, through a
        // view that rejects changes.
        final List<NavigationBarItem> pinnedNavigationBarItems = Collections.unmodifiableList(navigationBarItems);

        Map<Position, Annotation> currentAnnotations = Maps.newHashMap();

        long timestamp = -1L;
        // Taking the stamp and the annotation snapshot under one lock ties them to the same
        // document state, which updateAnnotations later checks.
        synchronized (languageService.getDocumentLock()) {
            timestamp = getDocumentTimestamp();
            ProjectionAnnotationModel model = sourceViewer.getProjectionAnnotationModel();
            if (model != null) {
                currentAnnotations.clear();
                Iterator<Annotation> iterator = model.getAnnotationIterator();
                while (iterator.hasNext()) {
                    Annotation annotation = iterator.next();
                    // Keyed by Position, which compares by offset and length; annotations sharing
                    // an equal position collapse to one entry.
                    currentAnnotations.put(model.getPosition(annotation), annotation);
                }
            }
        }
        final long documentTimesamp = timestamp;

        final Set<Position> positions = getCodeFoldingPositions(pinnedNavigationBarItems);
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The widget may have been disposed between queueing and running, e.g. when the
                // editor closed.
                if (sourceViewer == null || sourceViewer.getTextWidget() == null ||
                        sourceViewer.getTextWidget().isDisposed()) {
                    return;
                }

                if (isVisible()) {
                    outlinePage.setInput(pinnedNavigationBarItems);
                }

                // Folding annotations are only updated while the text is not horizontally scrolled
                if (sourceViewer.getTextWidget().getHorizontalIndex() == 0) {
                    updateAnnotations(positions, currentAnnotations, documentTimesamp, languageService);
                }
            }
        });
    }

    private Set<Position> getCodeFoldingPositions(List<NavigationBarItem> navigationBarItems) {
        Set<Position> positions = Sets.newHashSet();
        IDocument document = editor.getDocument();
        if (document != null) {
            List<NavigationBarItem> items = new ArrayList<NavigationBarItem>(navigationBarItems);
            if (items.size() > 0) {
                NavigationBarItem firstItem = items.get(0);
                List<NavigationBarItem> firstChildren = firstItem.getChildItems();
                // The first top-level item and its children are always dropped; the rest are
                // walked only if that item has children or others follow it. Example: a lone item
                // with no children gives no positions, and [A, B] walks only B.
                if ((firstChildren != null && !firstChildren.isEmpty()) || items.size() > 1) {
                    items.remove(0);
                    collectPositions(items, positions, document);
                }
            }
        }
        return positions;
    }

    private void collectPositions(List<NavigationBarItem> items, Set<Position> positions, IDocument document) {
        for (NavigationBarItem item : items) {
            // Spans can be null
            List<TextSpan> spans = item.getSpans();
            if (spans != null && !spans.isEmpty()) {
                for (TextSpan span : spans) {
                    try {
                        // Spans ending past the document end come from an older text and are
                        // skipped.
                        int endOffset = span.getStart() + span.getLength();
                        if (endOffset > document.getLength()) {
                            continue;
                        }
                        int lineStart = document.getLineOfOffset(span.getStart());
                        int lineEnd = document.getLineOfOffset(endOffset);
                        if (lineStart != lineEnd) {
                            positions.add(new Position(span.getStart(), span.getLength()));
                        }
                    } catch (BadLocationException e) {
                        // A bad offset is logged and only that span is skipped; the walk goes on.
                        TypeScriptPlugin.getDefault().log(e);
                    }
                }
            }
            List<NavigationBarItem> children = item.getChildItems();
            // Children can be null
            if (children != null && !children.isEmpty()) {
                collectPositions(children, positions, document);
            }
        }
    }

    /**
     * Positions found in the snapshot keep their existing annotation and leave the map, so what
     * remains in oldAnnotations is what gets removed, and only unmatched positions get a new
     * ProjectionAnnotation.
     */
    private void updateAnnotations(Set<Position> newPositions, Map<Position, Annotation> oldAnnotations,
            long timestamp, FileLanguageService languageService) {
        ProjectionAnnotationModel model = sourceViewer.getProjectionAnnotationModel();
        if (model != null) {
            Map<Annotation, Position> annotationsToAdd = Maps.newHashMap();
            for (Position position : newPositions) {
                if (oldAnnotations.remove(position) == null) {
                    annotationsToAdd.put(new ProjectionAnnotation(), position);
                }
            }

            // If there aren't any changes just return now
            if (oldAnnotations.isEmpty() && annotationsToAdd.isEmpty()) {
                return;
            }

            synchronized (languageService.getDocumentLock()) {
                // Modify if the document timestamp is still the same
                if (getDocumentTimestamp() == timestamp) {
                    model.modifyAnnotations(oldAnnotations.values().toArray(new Annotation[oldAnnotations.size()]),
                            annotationsToAdd, new Annotation[0]);
                }
            }
        }
    }

    /**
     * Reads the page's visibility on the UI thread and waits for the answer; when already on the
     * UI thread, syncExec runs the runnable directly.
     */
    private boolean isVisible() {
        final AtomicBoolean outlinePageVisible = new AtomicBoolean();
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                outlinePageVisible.set(outlinePage.isVisible());
            }
        });
        return outlinePageVisible.get();
    }

    private long getDocumentTimestamp() {
        IDocument doc = editor.getDocument();
        // Gives -1 for a null document or one without modification stamps; two such reads then
        // always compare equal, so the staleness check always passes.
        return doc instanceof IDocumentExtension4 ? ((IDocumentExtension4) doc).getModificationStamp() : -1;
    }

}
