/*
 * Watches Eclipse workbench windows, pages, editor parts, text viewers and documents, and turns
 * local activity in text editors into collaboration events: cursor and scroll positions, text
 * patches, saves, closes and problem diagnostics. Each text editor gets an EditorReferences record
 * when its URI is first resolved, and that resolution hooks the document, caret, selection,
 * viewport and annotation listeners that feed debounced emitter jobs and a per-editor
 * StateController. Edits are captured in two steps: documentAboutToBeChanged builds a patch or
 * keeps the old text, keyed by the DocumentEvent, and documentChanged finishes it and emits it
 * with a new revision. connected() supplies the presence service and reports the first location,
 * while disconnected() clears the connected flag that most handlers check and detaches listeners
 * on the UI thread.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IEditingEvents;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeDelta;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.binding.pdt.EclipseMarkerDltk;
import com.privavik.eclipse.codetogether.external.files.ExternalFileManager;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.ui.views.EmptyEditor;
import com.privavik.eclipse.codetogether.utils.AbstractDeferredJob;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.NodeCRC32;
import com.privavik.eclipse.codetogether.utils.RevisionManager;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.texteditor.quickdiff.DiffRegion;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;

/**
 * The restriction warning is suppressed because DiffRegion comes from an org.eclipse.ui.internal
 * package. One instance serves as the listener for windows, pages, parts, workbench selections,
 * viewer selections, carets, documents, editor properties and vertical scroll bars.
 */
@SuppressWarnings("restriction")
public class EclipseEditorMonitor implements IWindowListener, IPageListener,
        IPartListener2, ISelectionListener, ISelectionChangedListener,
        CaretListener, IDocumentListener, IPropertyListener, SelectionListener {
    /**
     * Gives access to emit(), the backoff trigger, the checks for incoming remote edits and the
     * annotations handler that every outgoing event passes through.
     */
    private EclipseEditingService editing;

    /**
     * Per text editor state: the debounced cursor and scroll jobs, the resolved URI, the
     * annotation model and its listener, the marker refresh job, the state controller, and the
     * document with its marker-refresh listener. uri stays null until one of the lookups in
     * getURIForResolvedTextEditor succeeds, and a cached non-null uri is what lets later calls
     * skip re-hooking.
     */
    private class EditorReferences {
        UIJob cursorEmitter;
        UIJob scrollEmitter;
        String uri;
        IAnnotationModel model;
        IAnnotationModelListener modelListener;
        Job refreshMarkers;
        StateController stateController;
        IDocument document;
        IDocumentListener documentListener;
        IViewportListener viewportListener;
    }

    /**
     * Cached reflective handle to a private fPosition field of an annotation class; it stays null
     * when the class has no such field, so the failed lookup is still cached and not retried.
     */
    private class FieldLookup {
        public Field fPosition;
    }

    /**
     * Carries one edit from documentAboutToBeChanged to documentChanged. Exactly one of patch
     * (small-edit fast path) or patchSrc (full text before the edit) is set before the change
     * completes; documentChanged turns patchSrc into a patch. delta is read only by
     * calculateChecksumForChange.
     */
    private class DocumentChange {
        public TextDocumentContentChangeDelta delta;
        public String uri;
        public String patch;
        public String patchSrc;
    }

    /**
     * Reports viewport scrolling by reading the editor back from the widget data key set in
     * hookEditorListeners; widgets without that key give null and are ignored.
     */
    private class ViewportListener implements IViewportListener {
        private ITextViewer viewer;

        public ViewportListener(ITextViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public void viewportChanged(int verticalOffset) {
            try {
                IEditorPart part = (IEditorPart) viewer.getTextWidget()
                        .getData("codetogether.editor");
                if (part != null) {
                    queueScrollEvent(part);
                }
            } catch (Exception e) {
                // ignore here
            }

        }
    }

    /**
     * Per-editor mode switch that keeps cursor relays from competing with edit relays. Edits put
     * it in ACTIVE_EDITING, which makes selection and scroll relays refuse; selections and scrolls
     * put it in ACTIVE_BROWSING. Every state change calls trigger() from AbstractDeferredJob, and
     * when the deferred run finally executes, the state falls back to IDLE.
     */
    private final class StateController extends AbstractDeferredJob {
        private final IEditorPart editorPart;
        /**
         * Read and written both from UI listeners and from the job's run method, with no
         * synchronization.
         */
        private int state;
        /**
         * Set only for the duration of ensureSelectionRelayed so the nested queueSelectionEvent
         * call passes relaySelectionEvent whatever the state is.
         */
        private boolean ignoreState = false;
        private static final int IDLE = 0;
        private static final int ACTIVE_BROWSING = 1;
        private static final int ACTIVE_EDITING = 2;

        public StateController(IEditorPart editorPart) {
            super("Idle state dispatcher...", 200);
            this.editorPart = editorPart;
            this.state = IDLE;
        }

        /**
         * On the first edit of a burst, the current selection is relayed before the state flips to
         * editing, so peers see the caret where the edit is about to happen.
         * ensureSelectionRelayed runs after setActiveState here, which works only because
         * ignoreState bypasses the ACTIVE_EDITING refusal.
         */
        public void relayDocumentAboutToBeChanged() {
            if (getCurrentState() != ACTIVE_EDITING) {
                setActiveState(ACTIVE_EDITING);
                ensureSelectionRelayed(); // make sure the relay position is
                                          // correct prior to document change
            }
        }

        /**
         * Re-arms the deferred job on each completed edit, so IDLE is reached only after edits
         * stop arriving.
         */
        public void relayDocumentChanged() {
            setActiveState(ACTIVE_EDITING);
        }

        /**
         * Returns whether queueSelectionEvent may go on to schedule the cursor job. The
         * relayImmediate argument does not affect the result.
         */
        public boolean relaySelectionEvent(boolean relayImmediate) {
            if (ignoreState) {
                return true;
            }
            // While typing, cursor moves are not relayed on their own; the run method sends one
            // selection once editing goes quiet.
            if (getCurrentState() == ACTIVE_EDITING) {
                return false;
            }
            // Leaving IDLE relays the current selection right away, then the state becomes
            // browsing. Without ignoreState this nested relay would re-enter relaySelectionEvent
            // still in IDLE and recurse without end.
            if (getCurrentState() == IDLE) {
                ensureSelectionRelayed(); // prefetch the first selection when
                                          // browse state is about to be entered
            }
            setActiveState(ACTIVE_BROWSING);
            return true;
        }

        /**
         * Returns true only when not editing and the host room's driver is "host"; otherwise the
         * caller skips the location update, though the state still moves to browsing.
         */
        public boolean relayScrollEvent() {
            if (getCurrentState() == ACTIVE_EDITING) {
                return false;
            }
            setActiveState(ACTIVE_BROWSING);
            Room myRoom = roomService.getHostRoom();
            // roomService is assumed non-null here because the only caller checks it first.
            if (myRoom != null && "host".equals(myRoom.driver())) {
                return true;
            }
            return false;
        }

        /**
         * queueSelectionEvent runs synchronously up to scheduling or immediately running the
         * cursor job, so clearing the flag straight afterwards is enough.
         */
        private void ensureSelectionRelayed() {
            ignoreState = true;
            queueSelectionEvent(editorPart);
            ignoreState = false;
        }

        /**
         * Each call restarts the deferred idle timer held by the parent class.
         */
        private void setActiveState(int state) {
            this.state = state;
            trigger();
        }

        private int getCurrentState() {
            return this.state;
        }

        /**
         * Fires once activity stops. If the last activity was editing, the final caret position is
         * relayed on the UI thread, since selection relays were suppressed during the edit burst.
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if (this.state == ACTIVE_EDITING) {
                PlatformUI.getWorkbench().getDisplay()
                        .asyncExec(() -> ensureSelectionRelayed());
            }
            // Reset to IDLE after the UI relay is posted, so by the time the async
            // ensureSelectionRelayed runs the state is normally IDLE and the relay goes through.
            state = IDLE;
            return Status.OK_STATUS;

        }

    }

    // intentionally using weak retainers
    private Map<ITextEditor, EditorReferences> textEditorToReferences = Collections
            .synchronizedMap(new WeakHashMap<ITextEditor, EditorReferences>());
    /**
     * Maps an editor part to the text editors found inside it, so partClosed and partInputChanged
     * can reach every EditorReferences record of a part. Both this map and the one above have weak
     * keys and are wrapped by Collections.synchronizedMap, so iterating either one needs a
     * synchronized block on the map itself.
     */
    private Map<IEditorPart, List<ITextEditor>> editorPartToTextEditors = Collections
            .synchronizedMap(new WeakHashMap<>());
    /**
     * Lets document events, which only carry the IDocument, find the URI to relay under; filled
     * when listeners are hooked and refreshed when an editor's input changes.
     */
    private Map<IDocument, String> documentToURICache = new WeakHashMap<IDocument, String>();
    /**
     * Pending edits between the two document callbacks; the same DocumentEvent instance is the key
     * in both, and every access is synchronized on the map.
     */
    private Map<DocumentEvent, DocumentChange> documentChanges = new WeakHashMap<DocumentEvent, DocumentChange>();
    /**
     * One entry per annotation class seen by the reflective fallback in extractDiagnostics,
     * guarded by synchronizing on the map.
     */
    private Map<Class<?>, FieldLookup> annotationsCache = new HashMap<Class<?>, FieldLookup>();
    /**
     * Cleared only by disconnected(); there is no path that sets it back to true.
     */
    private boolean connected = true;
    private IPresenceService presenceService;
    /**
     * Both decoder flags start from whether the matching plug-in bundle is installed, and
     * extractDiagnostics clears a flag for good the first time its decoder throws.
     */
    private boolean tryJavaProblem = Platform
            .getBundle("org.eclipse.jdt.core") != null;
    private boolean tryDltkProblem = Platform
            .getBundle("org.eclipse.dltk.ui") != null;

    private EclipseMarkerMonitor markersMonitor;
    private RevisionManager revisionManager = RevisionManager.INSTANCE;
    private IBackendConnection connection;

    private IRoomService roomService;

    /**
     * URIs whose next selection event bypasses the 50 ms debounce; documentChanged adds the URI
     * and queueSelectionEvent removes it on the next call.
     */
    private Set<String> relayNextSelectionImmediately = Collections
            .synchronizedSet(new HashSet<>());

    /**
     * While true, partActivated does not report a host location, so another component can open
     * editors without each activation being relayed.
     */
    public boolean openingEditor = false;

    /**
     * roomService arrives asynchronously and stays null until the service future completes, which
     * is why every use below checks it for null. Listener registration is posted to the UI thread
     * because the workbench APIs it calls need it.
     */
    public EclipseEditorMonitor(EclipseEditingService editing,
            EclipseMarkerMonitor markersMonitor, IBackendConnection connection) {
        this.editing = editing;
        this.markersMonitor = markersMonitor;
        this.connection = connection;
        connection.getService(IRoomService.class)
                .thenAccept(service -> roomService = service);
        EclipseEditingService.runInUIAsync(() -> {
            setupEventHandling();
        });
    }

    /**
     * Registers for every window and page already open; windows and pages opened later are picked
     * up in windowOpened and pageOpened.
     */
    private void setupEventHandling() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.addWindowListener(this);
        for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
            window.addPageListener(this);
            for (IWorkbenchPage page : window.getPages()) {
                page.addPartListener(this);
                page.addSelectionListener(this);
            }
        }
        // Resolving the active editor's URI hooks its listeners now, since no partActivated event
        // arrives for an editor that is already active. Any failure, such as no active window
        // during startup, is only logged.
        try {
            IEditorPart editor = workbench.getActiveWorkbenchWindow()
                    .getActivePage().getActiveEditor();
            EditorUtils.getTextEditor(editor, null)
                    .ifPresent(textEditor -> getURIForResolvedTextEditor(textEditor));
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * Stores the presence service and reports the active editor's URI, middle visible line,
     * selection and dirty flag as the host's starting location.
     */
    public void connected(IEditingEvents eventEmitter,
            IPresenceService presenceService) {
        try {
            this.presenceService = presenceService;
            IEditorPart editor = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage()
                    .getActiveEditor();
            EditorUtils.getTextEditor(editor, null).ifPresent(textEditor -> {
                String uri = getURIForResolvedTextEditor(textEditor);
                if (uri != null) {
                    Range range = null;
                    IDocument doc = EclipseEditingService
                            .getDocumentFor(textEditor);
                    if (doc != null) {
                        range = toRange(doc,
                                textEditor.getSelectionProvider().getSelection());
                    }
                    // Without a room service yet, the initial location is simply not sent here;
                    // later activations and selections report it once the service is set.
                    if (roomService != null) {
                        // initial load
                        this.editing.triggerBackoff(true);
                        roomService.confirmHostRoomLocation(uri,
                                getMiddleLine(editor), range, editor.isDirty());
                    }
                }
            });
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * The flag is cleared first so event handlers stop relaying at once, before the UI-thread
     * cleanup runs.
     */
    public void disconnected() {
        this.connected = false;

        EclipseEditingService.runInUIAsync(() -> {
            IWorkbench workbench = PlatformUI.getWorkbench();
            // Holding the synchronizedMap's lock is required while iterating its entry set. This
            // detaches the per-editor listeners and this monitor's own document listener, which
            // unhookEditorListeners leaves in place.
            synchronized (textEditorToReferences) {
                for (Map.Entry<ITextEditor, EditorReferences> entry : textEditorToReferences.entrySet()) {
                    EditorReferences ref = entry.getValue();
                    unhookEditorListeners(entry.getKey(), ref);
                    if (ref.document != null) {
                        ref.document.removeDocumentListener(this);
                    }
                }
            }
            workbench.removeWindowListener(this);
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                window.removePageListener(this);
                for (IWorkbenchPage page : window.getPages()) {
                    page.removePartListener(this);
                    page.removeSelectionListener(this);
                    // Editors never resolved by this monitor may have no text viewer; the
                    // resulting exception is swallowed so the loop over pages carries on.
                    try {
                        for (IEditorReference next : page.getEditorReferences()) {
                            IEditorPart part = next.getEditor(false);
                            if (part != null) {
                                part.removePropertyListener(this);
                                ITextViewer viewer = EclipseEditingService
                                        .getTextViewer(part);
                                viewer.getSelectionProvider()
                                        .removeSelectionChangedListener(this);
                                viewer.getTextWidget()
                                        .removeCaretListener(this);
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });
    }

    /**
     * Returns the cached URI when one exists; otherwise it registers the editor, its part and a
     * StateController under the map lock, then tries these lookups in order: an external-file
     * hook, an IFile adapted from the editor, an IFile adapted from the input, and a workspace
     * file at the input's filesystem path. The first success hooks listeners once. An
     * IllegalArgumentException from toURI returns null and leaves the record without a URI, so a
     * later call tries again.
     */
    public String getURIForResolvedTextEditor(ITextEditor editor) {
        EditorReferences ref;
        synchronized (this.textEditorToReferences) {
            ref = this.textEditorToReferences.get(editor);
            if (ref != null && ref.uri != null) {
                return ref.uri;
            }
            if (ref == null) {
                ref = new EditorReferences();
                this.textEditorToReferences.put(editor, ref);
            }
            // Registering the part here is what lets partClosed find this text editor even when
            // URI resolution fails.
            IEditorPart part = (IEditorPart) editor.getEditorSite().getPart();
            List<ITextEditor> partEditors = this.editorPartToTextEditors
                    .get(part);
            if (partEditors == null) {
                partEditors = new ArrayList<>(1);
                this.editorPartToTextEditors.put(part, partEditors);
            }
            if (!partEditors.contains(editor)) {
                partEditors.add(editor);
            }
            // Created once per text editor and kept when the URI is cleared on an input change, so
            // the browsing or editing state carries across inputs.
            if (ref.stateController == null) {
                ref.stateController = new StateController(part);
            }
        }

        // URI resolution runs outside the map lock, so the external-file manager and workspace
        // lookups do not block other threads that use the map.
        ref.uri = ExternalFileManager.getInstance().tryToHook(editor,
                this.connection);
        if (ref.uri != null) {
            hookEditorListeners(editor, ref);
            return ref.uri;
        }

        // An IFile from the editor itself is preferred; the editor input is consulted only when
        // the editor gives none.
        IFile candidate = editor.getAdapter(IFile.class);
        if (candidate != null) {
            try {
                ref.uri = EclipseFileSystem.toURI(candidate);
            } catch (IllegalArgumentException iae) {
                return null;
            }
        } else {
            IEditorInput input = editor.getEditorInput();
            candidate = input.getAdapter(IFile.class);
            if (candidate != null) {
                try {
                    ref.uri = EclipseFileSystem.toURI(candidate);
                } catch (IllegalArgumentException iae) {
                    return null;
                }
            } else if (input instanceof IPathEditorInput) {
                IPath path = ((IPathEditorInput) input).getPath();
                if (path != null) {
                    candidate = ResourcesPlugin.getWorkspace().getRoot()
                            .getFileForLocation(path);
                    // The path is a file system location; one outside the workspace gives null
                    // and is skipped.
                    if (candidate != null && candidate.exists()) {
                        try {
                            ref.uri = EclipseFileSystem.toURI(candidate);
                        } catch (IllegalArgumentException iae) {
                            return null;
                        }
                    }
                }
            }
        }

        // When no lookup succeeds, nothing is hooked and null is returned, so callers treat the
        // editor as not shared.
        if (ref.uri != null) {
            hookEditorListeners(editor, ref);
        }

        return ref.uri;
    }

    /**
     * Returns null for parts that contain no text editor, such as form or image editors.
     */
    public String getURIForGenericEditorPart(IEditorPart part) {
        ITextEditor editor = EditorUtils.getTextEditor(part, null)
                .orElse(null);
        if (editor == null) {
            return null;
        }
        return getURIForResolvedTextEditor(editor);
    }

    /**
     * Detaches the listeners hooked per editor, except this monitor as document and property
     * listener, and cancels its pending marker refresh.
     */
    private void unhookEditorListeners(ITextEditor editor, EditorReferences ref) {
        // Removes the marker-refresh document listener, not this monitor, which stays registered
        // on the document until disconnected() removes it.
        if (ref.document != null && ref.documentListener != null) {
            ref.document.removeDocumentListener(ref.documentListener);
        }
        // Widget listeners are removed only while the text widget is still alive, because a
        // disposed StyledText would throw.
        ITextViewer viewer = EclipseEditingService.getTextViewer(editor);
        if (viewer != null && viewer.getTextWidget() != null
                && !viewer.getTextWidget().isDisposed()) {
            viewer.getSelectionProvider().removeSelectionChangedListener(this);
            viewer.getTextWidget().removeCaretListener(this);
            if (ref.viewportListener != null) {
                viewer.removeViewportListener(ref.viewportListener);
            }
            ScrollBar verticalBar = viewer.getTextWidget().getVerticalBar();
            if (verticalBar != null) {
                verticalBar.removeSelectionListener(this);
            }
        }
        if (ref.refreshMarkers != null) {
            ref.refreshMarkers.cancel();
        }
        if (ref.model != null && ref.modelListener != null) {
            ref.model.removeAnnotationModelListener(ref.modelListener);
        }
    }

    /**
     * Returns null for anything that is not a text selection, such as a structured selection.
     */
    static Range toRange(IDocument doc, ISelection selection) {
        if (selection instanceof ITextSelection) {
            ITextSelection text = (ITextSelection) selection;
            return toRange(doc, text.getOffset(), text.getLength());
        }
        return null;
    }

    static Range toRange(IDocument doc, int offset, int length) {
        // A -1 offset or length from the selection provider becomes an empty range built from
        // default Position objects instead of an error.
        if (offset == -1 || length == -1) {
            return new Range(new Position(), new Position());
        }

        try {
            Range range = new Range();

            // The column is the distance from the start of the line containing the offset.
            int line = doc.getLineOfOffset(offset);
            range.setStart(new Position(line, offset - doc.getLineOffset(line)));

            // The end is computed from offset + length, so a selection that spans a newline ends
            // on a later line.
            line = doc.getLineOfOffset(offset + length);
            range.setEnd(new Position(line,
                    offset + length - doc.getLineOffset(line)));

            return range;
        } catch (Exception e) {
            CodeTogetherCore.log(e);
            return null;
        }
    }

    /**
     * Attaches everything one editor needs for relaying: this monitor as document and property
     * listener, caret, viewer-selection, viewport and scroll-bar listeners, and for source viewers
     * a connection to the annotations handler plus a debounced marker refresh job.
     */
    private void hookEditorListeners(ITextEditor editor,
            EditorReferences ref) {
        IDocument doc = EclipseEditingService.getDocumentFor(editor);
        ref.document = doc;
        if (doc != null) {
            doc.addDocumentListener(this);
            this.documentToURICache.put(doc, ref.uri);
        }
        editor.addPropertyListener(this);

        ITextViewer viewer = EclipseEditingService.getTextViewer(editor);
        if (viewer != null && viewer.getTextWidget() != null) {
            // Caret, viewer-selection and viewport callbacks read this key to find which editor
            // the widget belongs to.
            viewer.getTextWidget().setData("codetogether.editor", editor);
            viewer.getSelectionProvider().addSelectionChangedListener(this);
            viewer.getTextWidget().addCaretListener(this);
            ref.viewportListener = new ViewportListener(viewer);
            viewer.addViewportListener(ref.viewportListener);
            ScrollBar verticalBar = viewer.getTextWidget().getVerticalBar();
            if (verticalBar != null) {
                verticalBar.addSelectionListener(this);
            }
            // Diagnostics come only from source viewers, since only they expose an annotation
            // model.
            if (viewer instanceof ISourceViewer) {
                ISourceViewer sourceViewer = (ISourceViewer) viewer;
                this.editing.getAnnotationsHandler().thenAccept(
                        service -> service.connect(ref.uri, sourceViewer));
                ref.model = sourceViewer.getAnnotationModel();
                // Sends the editor's diagnostics to the markers monitor only when the set differs
                // from the previous run's, so repeated refreshes with no new problems send
                // nothing. When the monitor is disconnected or the widget is disposed the run does
                // nothing.
                ref.refreshMarkers = new Job("Refresh Markers") {
                    Set<Diagnostic> lastDiags;

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        if (EclipseEditorMonitor.this.connected && viewer != null
                                && viewer.getTextWidget() != null
                                && !viewer.getTextWidget().isDisposed()
                                && doc != null && ref.model != null) {
                            Set<Diagnostic> diagnostics = extractDiagnostics(
                                    ref, doc);
                            // Set equality relies on Diagnostic's equals, so the same problems
                            // found in a different order still count as unchanged.
                            if (lastDiags == null || !lastDiags.equals(diagnostics)) {
                                markersMonitor.sendEditorMarkers(ref.uri,
                                        diagnostics);
                                lastDiags = diagnostics;
                            }
                            return Status.OK_STATUS;
                        } else {
                            return Status.OK_STATUS;
                        }
                    }
                };
                // A system job is hidden from the progress views. The first refresh runs 1000 ms
                // after hooking.
                ref.refreshMarkers.setSystem(true);
                ref.refreshMarkers.schedule(1000);
                // Any change to the annotation model pushes the refresh back another 1000 ms, so a
                // burst of annotation updates yields one send.
                ref.modelListener = m -> {
                    ref.refreshMarkers.cancel(); // debounce
                    ref.refreshMarkers.schedule(1000);
                };
                if (doc != null) {
                    // A second, per-editor document listener, separate from this monitor, so
                    // typing also postpones the marker refresh.
                    ref.documentListener = new IDocumentListener() {
                        @Override
                        public void documentAboutToBeChanged(
                                DocumentEvent event) {
                            // ignore
                        }

                        @Override
                        public void documentChanged(DocumentEvent event) {
                            if (EclipseEditorMonitor.this.connected) {
                                ref.refreshMarkers.cancel(); // debounce
                                ref.refreshMarkers.schedule(1000);
                            }
                        }
                    };
                    doc.addDocumentListener(ref.documentListener);
                }
                ref.model.addAnnotationModelListener(ref.modelListener);
            }
        }
    }

    /**
     * Collects error diagnostics, and warnings only while the presence edit history holds an edit
     * of this URI, from the editor's annotation model. Each annotation goes through the
     * marker-based check, then the JDT decoder, then the DLTK decoder, then a reflective fallback
     * based on the annotation type name; the first decoder that produces a diagnostic ends
     * processing of that annotation with continue. Warnings added are capped at 250 per call.
     */
    public Set<Diagnostic> extractDiagnostics(EditorReferences ref,
            IDocument doc) {
        Set<Diagnostic> diagnostics = new HashSet<Diagnostic>();
        // AnnotationModel provides a lock object for safe iteration; other models get a fresh
        // object, which does not exclude other threads.
        Object lock = (ref.model instanceof AnnotationModel)
                ? ((AnnotationModel) ref.model).getLockObject()
                : new Object();
        // Example: if the presence history holds edits only of other URIs, showWarnings is false
        // and only errors are returned for this editor.
        boolean showWarnings = this.presenceService != null ? presenceService
                .getEditHistory()
                .stream()
                .anyMatch(
                        edit -> edit.uri.equals(ref.uri))
                : false;
        synchronized (lock) {
            Iterator<Annotation> iter = ref.model.getAnnotationIterator();
            int reportedWarnings = 0;
            while (iter.hasNext()) {
                Annotation next = iter.next();
                // Quick-diff regions are annotations but not problems.
                if (next instanceof DiffRegion) {
                    continue; // filter out diff regions
                }
                if (next.isMarkedDeleted()) {
                    continue; // filter out deleted annotations
                }
                // Errors always pass; warnings pass only while showWarnings holds and fewer than
                // 250 have been added. The marker branch does not continue, so the same annotation
                // still goes to the decoders below.
                if (next instanceof SimpleMarkerAnnotation) {
                    IMarker marker = ((SimpleMarkerAnnotation) next)
                            .getMarker();
                    int severity = marker.getAttribute(IMarker.SEVERITY, 0);
                    if (severity == IMarker.SEVERITY_ERROR
                            || (showWarnings
                                    && severity == IMarker.SEVERITY_WARNING
                                    && reportedWarnings < 250)) {
                        Diagnostic diagnostic = EclipseMarkerMonitor
                                .convertToDiagnostic(marker, doc);
                        if (diagnostic != null && diagnostic
                                .getMessage() != null) {
                            diagnostics.add(diagnostic);
                            if (diagnostic
                                    .getSeverity() == DiagnosticSeverity.Warning) {
                                reportedWarnings++;
                            }
                        }
                    }
                }
                // Throwable is caught so a missing JDT class, such as a linkage error, disables
                // this decoder for all later calls instead of breaking the refresh job.
                try {
                    if (tryJavaProblem) {
                        Diagnostic diagnostic = EclipseMarkerJava.decode(next,
                                doc);
                        if (diagnostic != null
                                && diagnostic.getMessage() != null) {
                            DiagnosticSeverity severity = diagnostic
                                    .getSeverity();
                            if (severity == DiagnosticSeverity.Error
                                    || (showWarnings && severity == DiagnosticSeverity.Warning && reportedWarnings < 250)) {
                                diagnostics.add(diagnostic);
                                if (severity == DiagnosticSeverity.Warning) {
                                    reportedWarnings++;
                                }
                            }
                            continue; // successfully decoded annotation
                        }
                    }
                } catch (Throwable t) {
                    // Once cleared, the JDT decoder is skipped for the life of this monitor.
                    tryJavaProblem = false;
                }
                try {
                    if (tryDltkProblem) {
                        Diagnostic diagnostic = EclipseMarkerDltk.decode(next,
                                doc);
                        if (diagnostic != null
                                && diagnostic.getMessage() != null) {
                            DiagnosticSeverity severity = diagnostic
                                    .getSeverity();
                            if (severity == DiagnosticSeverity.Error
                                    || (showWarnings && severity == DiagnosticSeverity.Warning && reportedWarnings < 250)) {
                                diagnostics.add(diagnostic);
                                if (severity == DiagnosticSeverity.Warning) {
                                    reportedWarnings++;
                                }
                            }
                            continue; // successfully decoded annotation
                        }
                    }
                } catch (Throwable t) {
                    tryDltkProblem = false;
                }
                // Last resort for annotation types no decoder recognised: the type name is
                // lowercased and checked for "error" or "problem" (error) or "warning" (warning),
                // and the position is read through reflection.
                try {
                    String type = next.getType().toLowerCase();
                    if (!next.isMarkedDeleted()) {
                        boolean isError = type.contains("error")
                                || type.contains("problem");
                        boolean isWarning = !isError && type.contains("warning");
                        if (isError
                                || (showWarnings && isWarning && reportedWarnings < 250)) {
                            FieldLookup lookup;
                            // The lookup is created and stored under the cache lock, so concurrent
                            // refresh jobs do not both run getDeclaredField for the same class.
                            synchronized (this.annotationsCache) {
                            lookup = this.annotationsCache
                                    .get(next.getClass());
                            if (lookup == null) {
                                lookup = new FieldLookup();
                                this.annotationsCache.put(next.getClass(),
                                        lookup);
                                try {
                                    lookup.fPosition = next.getClass()
                                            .getDeclaredField("fPosition");
                                    lookup.fPosition.setAccessible(true);

                                } catch (Exception e) {
                                    // ignore, nothing to do
                                }
                            }
                            }
                            if (lookup.fPosition != null) {
                                Diagnostic d = new Diagnostic();
                                org.eclipse.jface.text.Position p = (org.eclipse.jface.text.Position) lookup.fPosition
                                        .get(next);
                                int line = doc.getLineOfOffset(p.getOffset());
                                int col = p.getOffset()
                                        - doc.getLineOffset(line);
                                d.setRange(new Range(new org.eclipse.lsp4j.Position(line, col), new org.eclipse.lsp4j.Position(line, col + p.getLength())));
                                d.setSource("eclipse");
                                d.setMessage(next.getText());
                                if (isError) {
                                    d.setSeverity(DiagnosticSeverity.Error);
                                } else if (isWarning) {
                                    d.setSeverity(DiagnosticSeverity.Warning);
                                    reportedWarnings++;
                                }
                                diagnostics.add(d);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // ignored
                }
            }
            return diagnostics;
        }
    }

    /**
     * Workbench-level selection changes inside editor parts go through the same debounced path as
     * caret moves.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        if (!this.connected) {
            return;
        }
        if (part instanceof IEditorPart) {
            queueSelectionEvent((IEditorPart) part);
        }
    }

    private int getMiddleLine(IEditorPart part) {
        ISourceViewer viewer = EclipseEditingService.getSourceViewer(part);
        if (viewer != null) {
            StyledText editorTextWidget = viewer.getTextWidget();
            int editorTopIndex = JFaceTextUtil.widgetLine2ModelLine(viewer,
                    JFaceTextUtil.getPartialTopIndex(editorTextWidget)),
                    editorBottomIndex = JFaceTextUtil.widgetLine2ModelLine(
                            viewer, JFaceTextUtil.getPartialBottomIndex(
                                    editorTextWidget));
            return Math.round(
                    (editorTopIndex + editorBottomIndex) / 2);
        }
        return 0;
    }

    /**
     * True only when the selection's start line lies between the first and last partly visible
     * model lines; without a source viewer the answer is false.
     */
    private boolean isSelectionInViewport(Range selectionRange,
            IEditorPart part) {
        int selectionLine = selectionRange.getStart().getLine();
        ISourceViewer viewer = EclipseEditingService.getSourceViewer(part);
        if (viewer != null) {
            StyledText editorTextWidget = viewer.getTextWidget();
            int editorTopIndex = JFaceTextUtil.widgetLine2ModelLine(viewer,
                    JFaceTextUtil.getPartialTopIndex(editorTextWidget)),
                    editorBottomIndex = JFaceTextUtil.widgetLine2ModelLine(
                            viewer, JFaceTextUtil.getPartialBottomIndex(
                                    editorTextWidget));
            if (selectionLine >= editorTopIndex
                    && selectionLine <= editorBottomIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first text editor whose record has this URI; with several editors on one URI,
     * which one is returned depends on map iteration order.
     */
    private IEditorPart findEditorPart(String uri) {
        return this.textEditorToReferences.entrySet().stream()
                .filter(e -> uri.equals(e.getValue().uri)).map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    /**
     * Debounces scroll and viewport changes by 50 ms into one location update per text editor.
     * Remote edits being applied, or a URI not relayable for selections, stop it before any job is
     * created.
     */
    private void queueScrollEvent(IEditorPart part) {
        if (!this.connected) {
            return;
        }
        if (this.editing.isHandlingEvents()) {
            return; // ignore incoming edits
        }
        EditorUtils.getTextEditor(part, null).ifPresent(textEditor -> {

            String uri = getURIForResolvedTextEditor(textEditor);
            if (uri != null) {
                if (this.editing.isHandlingEvents(uri)) {
                    return; // ignore incoming edits
                }
                if (!this.editing.isRelayableSelection(uri)) {
                    return;
                }
                EditorReferences ref = this.textEditorToReferences
                        .get(textEditor);
                if (ref != null) {
                    // The job is created once per editor and reused; the captured part and ref are
                    // the ones from the first scroll.
                    if (ref.scrollEmitter == null) {
                        ref.scrollEmitter = new UIJob(
                                "Monitor scroll changes") {
                            @Override
                            public IStatus runInUIThread(
                                    IProgressMonitor monitor) {

                                String uri = getURIForResolvedTextEditor(
                                        textEditor);
                                if (uri != null) {
                                    Range range = null;
                                    IDocument doc = EclipseEditingService
                                            .getDocumentFor(textEditor);
                                    if (doc != null) {
                                        range = toRange(doc,
                                                textEditor
                                                        .getSelectionProvider()
                                                        .getSelection());
                                    }
                                    if (roomService != null) {
                                        // Scrolling is relayed only when the caret has left the
                                        // visible area; while it is still visible, the selection
                                        // relay already describes the position.
                                        if (!isSelectionInViewport(range,
                                                part)) {
                                            editing.triggerBackoff(false);
                                            // Backoff is triggered even when relayScrollEvent then
                                            // refuses to send, such as while editing or when the
                                            // host is not the driver.
                                            if (ref.stateController
                                                    .relayScrollEvent()) {
                                                roomService.confirmHostRoomLocation(
                                                        uri,
                                                        getMiddleLine(part),
                                                        range, part.isDirty());
                                            }
                                        }
                                    }
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        ref.scrollEmitter.setSystem(true);
                    }
                    // Cancel-then-schedule restarts the 50 ms delay, so only the last of several
                    // fast scroll events runs the job.
                    ref.scrollEmitter.cancel(); // debounce
                    ref.scrollEmitter.schedule(50);
                }
            }
        });
    }

    /**
     * Central path for caret and selection relays from viewer, widget, workbench and
     * state-controller sources. It skips remote edits being applied and non-relayable URIs, asks
     * the StateController for permission, then either runs the cursor job at once (right after a
     * local edit) or debounces it by 50 ms.
     */
    private void queueSelectionEvent(IEditorPart part) {
        if (!this.connected) {
            return;
        }
        if (this.editing.isHandlingEvents()) {
            return; // ignore incoming edits
        }
        EditorUtils.getTextEditor(part, null).ifPresent(textEditor -> {

            String uri = getURIForResolvedTextEditor(textEditor);
            if (uri != null) {
                // The flag is consumed before the handling checks, so an event that is then
                // ignored still uses up the immediate relay.
                boolean relayImmediate = this.relayNextSelectionImmediately
                        .remove(uri);
                if (this.editing.isHandlingEvents(uri)) {
                    return; // ignore incoming edits
                }
                if (!this.editing.isRelayableSelection(uri)) {
                    return;
                }
                EditorReferences ref = this.textEditorToReferences
                        .get(textEditor);
                if (ref != null) {
                    // Called before the cursor job exists, so a refused first event creates no
                    // job.
                    if (!ref.stateController
                            .relaySelectionEvent(relayImmediate)) {
                        return;
                    }
                    if (ref.cursorEmitter == null) {
                        ref.cursorEmitter = new UIJob(
                                "Monitor cursor changes") {
                            // Kept per job instance, so an unchanged selection reported by both
                            // caret and selection events is sent once.
                            ISelection lastSelection;

                            @Override
                            public IStatus runInUIThread(
                                    IProgressMonitor monitor) {

                                ISelectionProvider selecitonProvider = textEditor
                                        .getSelectionProvider();
                                if (selecitonProvider == null) {
                                    return Status.OK_STATUS;
                                }
                                String uri = getURIForResolvedTextEditor(
                                        textEditor);
                                ISelection selection = selecitonProvider
                                        .getSelection();
                                // ISelection equality depends on the implementation; a selection
                                // that compares equal to the previous one sends nothing.
                                if (selection != null
                                        && !selection.equals(lastSelection)) {
                                    lastSelection = selection;
                                    IDocument doc = EclipseEditingService
                                            .getDocumentFor(textEditor);
                                    if (doc != null) {
                                        Range range = toRange(doc, selection);
                                        if (range != null) {
                                            if (presenceService != null) {
                                                presenceService
                                                        .trackEdittingLocation(
                                                                uri, range);
                                            }
                                            if (roomService != null) {

                                                // Cursor moves report -1 as the line, unlike scroll
                                                // and activation reports, which send the middle
                                                // visible line.
                                                editing.triggerBackoff(true);
                                                roomService
                                                        .confirmHostRoomLocation(
                                                                uri, -1,
                                                                range,
                                                                part.isDirty());
                                            }
                                        }
                                    }
                                }

                                return Status.OK_STATUS;
                            }
                        };
                        ref.cursorEmitter.setSystem(true);
                    }
                    // After a local edit the cursor is sent synchronously on the calling thread so
                    // it follows the patch without the debounce delay; runInUIThread is called
                    // directly with a null monitor.
                    if (relayImmediate) {
                        // cancel job if pending and run immediatley
                        ref.cursorEmitter.cancel();
                        ref.cursorEmitter.runInUIThread(null);
                    } else {
                        ref.cursorEmitter.cancel(); // debounce
                        ref.cursorEmitter.schedule(50);
                    }
                }
            }
        });
    }

    /**
     * Reports the newly active editor's URI, middle line, selection and dirty flag as the host
     * location, unless openingEditor is set or remote edits are being applied. getEditor(true)
     * restores the editor if needed.
     */
    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
        if (!this.connected) {
            return;
        }
        if (partRef instanceof IEditorReference) {
            IEditorReference editorRef = (IEditorReference) partRef;
            IEditorPart part = editorRef.getEditor(true);
            String uri = getURIForGenericEditorPart(part);
            ITextEditor textEditor = EditorUtils
                    .getTextEditor(part, null).orElse(null);
            // Resolving the URI here also hooks listeners on editors seen for the first time.
            if (!this.openingEditor && textEditor != null && uri != null) {
                IDocument doc = EclipseEditingService
                        .getDocumentFor(textEditor);
                Range range = null;
                if (doc != null) {
                    range = toRange(doc,
                            textEditor.getSelectionProvider().getSelection());
                }
                if (this.roomService != null
                        && !this.editing.isHandlingEvents()) {
                    this.editing.triggerBackoff(true);
                    this.roomService.confirmHostRoomLocation(uri,
                            getMiddleLine(part), range, part.isDirty());
                }
            }
        }
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    /**
     * Removes the closed part from both maps and, for each of its text editors with a URI, ends
     * marker tracking, disconnects annotations, emits a close event and updates the host location.
     * Any exception is logged, so a failure mid-loop leaves later nested editors untouched.
     */
    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (!this.connected) {
            return;
        }
        try {
            if (partRef instanceof IEditorReference) {
                IEditorReference editorRef = (IEditorReference) partRef;
                IEditorPart part = editorRef.getEditor(false);
                if (part != null) {
                    // getEditor(false) does not restore the part; a part that was never restored
                    // has no records to clean up.
                    List<ITextEditor> nestedEditors = this.editorPartToTextEditors
                            .remove(part);
                    ExternalFileManager.getInstance().tryToUnhook(part,
                            this.connection);
                    if (nestedEditors != null) {
                        for (ITextEditor next : nestedEditors) {
                            EditorReferences ref = this.textEditorToReferences
                                    .remove(next);
                            if (ref != null) {
                                if (ref.uri != null) {
                                    this.markersMonitor.doneEditing(ref.uri);
                                    this.editing.getAnnotationsHandler()
                                            .thenAccept(service -> service
                                                    .disconnect(ref.uri));
                                    CodeTogetherCore.debug(
                                            "editor closed: " + ref.uri);
                                    IFile file = EclipseFileSystem
                                            .toFile(ref.uri);
                                    // Close events are emitted only for files that still exist in
                                    // the workspace; a deleted or external file sends no close.
                                    if (file == null || !file.exists()) {
                                        // do nothing
                                    } else {
                                        // The dirty flag is read before emitting: a dirty close is
                                        // reported as closed-and-reverted, since the unsaved edits
                                        // are being dropped.
                                        boolean dirty = part.isDirty();
                                        this.editing.emit(emitter -> {
                                            if (dirty) {
                                                emitter.closedAndReverted(
                                                        ref.uri, "host");
                                            } else {
                                                emitter.closed(ref.uri, "host");
                                            }
                                        });
                                    }
                                    // With no active editor left on the page, the host reports no
                                    // location, and when more than one participant is in the room
                                    // an empty editor is opened.
                                    if (this.roomService != null
                                            && part.getSite().getPage()
                                                    .getActiveEditor() == null) {
                                        this.editing.triggerBackoff(true);
                                        this.roomService.confirmHostRoomLocation(
                                                null, -1, null, false);
                                        Room hostRoom = this.roomService.getHostRoom();
                                        if (hostRoom != null && hostRoom.participants.length > 1) {
                                            EmptyEditor.openEditor();
                                        }
                                    } else if (this.editing.isHandlingEvents()) {
                                        try {
                                            partActivated(part.getSite()
                                                    .getPage()
                                                    .getActivePartReference());
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                } else {
                                    if (this.roomService != null
                                            && part.getSite().getPage()
                                                    .getActiveEditor() == null) {
                                        this.editing.triggerBackoff(true);
                                        this.roomService.confirmHostRoomLocation(
                                                null, -1, null, false);
                                        Room hostRoom = this.roomService.getHostRoom();
                                        if (hostRoom != null && hostRoom.participants.length > 1) {
                                            EmptyEditor.openEditor();
                                        }
                                    }
                                }
                                // Dropping the model reference ends the annotation-model link. The
                                // refresh job is not cancelled here and stops by itself once the
                                // widget is disposed.
                                if (ref.model != null) {
                                    if (ref.modelListener != null) {
                                        ref.model.removeAnnotationModelListener(ref.modelListener);
                                    }
                                    ref.model = null;
                                    ref.modelListener = null;
                                }
                                if (ref.document != null && ref.documentListener != null) {
                                    ref.document.removeDocumentListener(ref.documentListener);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
    }

    /**
     * Handles an editor switching its input: the old URI's listeners are detached, the URI is
     * cleared so getURIForResolvedTextEditor resolves and hooks the new one, the host location is
     * reported, and the annotations handler is moved from the old URI to the new one.
     */
    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
        // the editor switched inputs
        if (!this.connected) {
            return;
        }
        if (partRef instanceof IEditorReference) {
            IEditorReference editorRef = (IEditorReference) partRef;
            IEditorPart part = editorRef.getEditor(false);
            if (part != null) {
                // Only parts already registered through URI resolution are handled; untracked
                // parts are left to partActivated.
                if (this.editorPartToTextEditors.get(part) == null) {
                    return;
                }
                EditorUtils.getTextEditor(part, null).ifPresent(editor -> {
                    EditorReferences ref = this.textEditorToReferences
                            .get(editor);
                    // Kept so the annotations handler can be moved from the old URI to the new
                    // one.
                    String oldURI = ref.uri;
                    if (ref.uri != null) {
                        unhookEditorListeners(editor, ref);
                        ref.uri = null;
                    }
                    // Because uri was cleared above, this call re-resolves and re-hooks listeners
                    // instead of returning the cached value.
                    String uri = getURIForResolvedTextEditor(editor);
                    if (uri != null) {
                        IDocument doc = EclipseEditingService
                                .getDocumentFor(editor);
                        if (doc != null) {
                            this.documentToURICache.put(doc, uri);
                            Range range = toRange(doc, editor
                                    .getSelectionProvider().getSelection());
                            if (this.roomService != null) {
                                this.editing.triggerBackoff(true);
                                this.roomService.confirmHostRoomLocation(uri,
                                        getMiddleLine(part), range,
                                        part.isDirty());
                            }
                            ITextViewer viewer = EclipseEditingService
                                    .getTextViewer(editor);
                            if (viewer instanceof ISourceViewer) {
                                // The annotations handler is moved from the old URI to the new one
                                // with the same viewer, not connected fresh.
                                this.editing.getAnnotationsHandler()
                                        .thenAccept(service -> service.reconnect(
                                                oldURI, uri,
                                                (ISourceViewer) viewer));
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void pageActivated(IWorkbenchPage page) {
        // ignore
    }

    @Override
    public void pageClosed(IWorkbenchPage page) {
        // ignore
    }

    /**
     * Only the part listener is added here; windowOpened registers both the part and selection
     * listeners for a new window's pages.
     */
    @Override
    public void pageOpened(IWorkbenchPage page) {
        if (!this.connected) {
            return;
        }
        page.addPartListener(this);
    }

    @Override
    public void windowActivated(IWorkbenchWindow window) {
        // ignore
    }

    @Override
    public void windowDeactivated(IWorkbenchWindow window) {
        // ignore
    }

    @Override
    public void windowClosed(IWorkbenchWindow window) {
        // ignore
    }

    /**
     * Listens to windows opened after setupEventHandling, including their current pages.
     */
    @Override
    public void windowOpened(IWorkbenchWindow window) {
        if (!this.connected) {
            return;
        }
        window.addPageListener(this);
        for (IWorkbenchPage page : window.getPages()) {
            page.addPartListener(this);
            page.addSelectionListener(this);
        }
    }

    /**
     * Captures each local edit before it is applied, while the old text is still readable. Small
     * edits get a patch built here from the event and surrounding context; larger ones keep the
     * whole old text for a diff in documentChanged. The result is stored under the event for
     * documentChanged to pick up.
     */
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {
        if (!this.connected) {
            return;
        }

        IDocument document = event.getDocument();
        String uri = this.documentToURICache.get(document);
        // Documents without a cached URI, and URIs for which the editing service refuses relaying,
        // are not captured, so documentChanged finds nothing and emits nothing.
        if (uri != null && this.editing.allowRelayingOfChange(uri)) {
            EditorUtils.getTextEditor(findEditorPart(uri), null)
                    .ifPresent(textEditor -> {
                        EditorReferences ref = this.textEditorToReferences
                                .get(textEditor);
                        if (ref != null) {
                            ref.stateController.relayDocumentAboutToBeChanged();
                        }
                    });
            // Both paths prefix the patch with the document length before the change, followed by
            // "|" and the encrypted patch text.
            DocumentChange change = new DocumentChange();
            change.uri = uri;
            if (event.getLength() < 24 && event.getText().length() < 24) {
                // small text update, fastpath patch version
                try {
                    // suck in some context around the change
                    int prePaddingMax = 16;
                    int postPaddingMax = 16;
                    // With a deletion of length L, the context is rebalanced so the old span is
                    // about 32 characters. Example: L=6 gives 13 before and 32-6-13=13 after; L=23
                    // gives 5 before and 4 after. A pure insertion keeps 16 on each side.
                    if (event.getLength() > 0) {
                        // deletion is involved. balance out additional reduction
                        prePaddingMax -= event.getLength() / 2;
                        postPaddingMax = 32 - event.getLength() - prePaddingMax;
                    }
                    // At least 4 characters of context are kept on each side, even after the
                    // rebalancing above.
                    prePaddingMax = Math.max(4, prePaddingMax);
                    postPaddingMax = Math.max(4, postPaddingMax);

                    // Near the start of the document the prefix is clipped at offset 0.
                    int beforeStartInclusive = Math.max(0,
                            event.getOffset() - prePaddingMax);
                    int beforePreLength = event.getOffset()
                            - beforeStartInclusive;
                    // Unused prefix room moves to the suffix. Example: an insertion at offset 5
                    // takes 5 characters before, so the suffix grows from 16 to 27.
                    postPaddingMax += (prePaddingMax - beforePreLength);
                    // Near the end the suffix is clipped to the document length. Example:
                    // inserting "x" at offset 100 in a 1000-character document gives start 84, end
                    // 116, length1 32 and length2 33.
                    int beforeEndExclusive = Math.min(document.getLength(),
                            event.getOffset() + event.getLength()
                                    + postPaddingMax);
                    int beforePostLength = beforeEndExclusive - event.getOffset()
                            - event.getLength();
                    int beforeTotalLength = beforeEndExclusive
                            - beforeStartInclusive;
                    // The fast path fills the Patch by hand with the same start and length fields
                    // that patch_make would produce: context, deleted text, inserted text,
                    // context.
                    DiffMatchPatch.Patch patch = new DiffMatchPatch.Patch();
                    patch.start1 = beforeStartInclusive;
                    patch.length1 = beforeTotalLength;
                    patch.start2 = beforeStartInclusive;
                    patch.length2 = beforeTotalLength - event.getLength()
                            + event.getText().length();
                    
                    // Only the delimiter of the first line is checked; if it is longer than one
                    // character, the document is treated as using CR LF.
                    boolean winLineEnds = false;
                    try {
                        // check if we need to adjust the NL count                    
                        winLineEnds = document.getLineDelimiter(0)
                                .length() > 1;
                    } catch (Exception e) {
                        // ignore
                    }
                    
                    // With CR LF line ends the context window could start between CR and LF; a
                    // leading "\n" is dropped and the start and both lengths are shifted by one so
                    // the patch never holds half a line break.
                    if (beforePreLength > 0) {
                        String txt = document.get(beforeStartInclusive,
                                beforePreLength);
                        if (winLineEnds) {
                            if (txt.startsWith("\n")) {
                                txt = txt.substring(1);
                            	patch.start1++;
                            	patch.start2++;
                            	patch.length1--;
                            	patch.length2--;
                            }
                        }
                        patch.diffs
                                .add(new DiffMatchPatch.Diff(DiffMatchPatch.Operation.EQUAL, txt));
                    }
                    // The deleted text is read from the document, which still holds the old
                    // content at this point.
                    if (event.getLength() > 0) {
                        patch.diffs.add(new DiffMatchPatch.Diff(DiffMatchPatch.Operation.DELETE, document
                                .get(event.getOffset(), event.getLength())));
                    }
                    if (event.getText().length() > 0) {
                        patch.diffs.add(
                                new DiffMatchPatch.Diff(DiffMatchPatch.Operation.INSERT, event.getText()));
                    }
                    // A trailing "\r" at the end of the context is dropped for the same reason,
                    // shortening both lengths by one.
                    if (beforePostLength > 0) {
                        String txt = document.get(
                                event.getOffset() + event.getLength(),
                                beforePostLength);
                        if (winLineEnds) {
                            if (txt.endsWith("\r")) {
                                txt = txt.substring(0, txt.length() - 1);
                            	patch.length1--;
                            	patch.length2--;
                            }
                        }
                        patch.diffs
                                .add(new DiffMatchPatch.Diff(DiffMatchPatch.Operation.EQUAL, txt));
                    }
                    
                    if (winLineEnds) {
                        int line = document.getLineOfOffset(patch.start1);
                        winLineEnds = true;
                        patch.start1Unix = patch.start1 - line;
                        patch.start2Unix = patch.start1Unix;
                    } else {
                        patch.start1Unix = patch.start1;
                        patch.start2Unix = patch.start1;
                    }
                    
                    // Any failure in building the fast patch is logged and leaves patch null, so
                    // the full-text fallback below is used instead.
                    String patchTxt = patch.toString();
                    change.patch = document.getLength() + "|"
                            + this.connection.encrypt(patchTxt, false);
                } catch (Exception e) {
                   CodeTogetherCore.log("Unable to calculate optimized Patch for application", e);
                }
            }
             // Covers both edits too large for the fast path and fast-path failures.
             if (change.patch == null) {
                // more complicated changes, prep the source for further reference after the change
                change.patchSrc = event.getDocument().get();
           }  

            // Stored only after every field is set, so documentChanged never sees a half-built
            // change.
            synchronized (this.documentChanges) {
                this.documentChanges.put(event, change);
            }
        }
    }

    /**
     * Completes the change stored by documentAboutToBeChanged for this same event and emits it. It
     * does not check the connected flag; a change exists only if it was captured while connected.
     */
    @Override
    public void documentChanged(DocumentEvent event) {
        DocumentChange change;
        // remove() consumes the entry, so each event emits at most once.
        synchronized (this.documentChanges) {
            change = this.documentChanges.remove(event);
        }
        if (change != null) {
            EditorUtils.getTextEditor(findEditorPart(change.uri), null)
                    .ifPresent(textEditor -> {
                        EditorReferences ref = this.textEditorToReferences
                                .get(textEditor);
                        if (ref != null) {
                            ref.stateController.relayDocumentChanged();
                        }
                    });
            // Full-text fallback: the old and new texts are diffed, cleaned up for efficiency and
            // turned into patches.
            if (change.patchSrc != null) {
                String after = event.getDocument().get();
                DiffMatchPatch dmp = new DiffMatchPatch();
                LinkedList<DiffMatchPatch.Diff> diffs = dmp.diff_main(change.patchSrc, after);
                dmp.diff_cleanupEfficiency(diffs);
                // The length prefix is the pre-edit length, matching what the fast path writes.
                LinkedList<DiffMatchPatch.Patch> patches = dmp.patch_make(change.patchSrc, diffs);
                    change.patch = change.patchSrc.length() + "|"
                            + this.connection.encrypt(dmp.patch_toText(patches), false);
            }
            // Emission order matters: backoff, flagging the next selection as immediate so the
            // caret follows the patch, ensuring host control of the URI, then reserving a revision
            // pair, tracking activity and sending the patch.
            Runnable work = () -> {
                this.editing.emit(emitter -> {
                    this.editing.triggerBackoff(true);
                    this.relayNextSelectionImmediately.add(change.uri);
                    this.editing.getEditService().ensureHostHasControl(change.uri);
                    RevisionId before;
                    RevisionId revisionAfter;
                    // Reading the current revision and incrementing it under one lock keeps
                    // concurrent changes to the same URI from getting the same before revision.
                    synchronized (this.revisionManager) {
                        before = this.revisionManager.current(change.uri);
                        revisionAfter = this.revisionManager.increment(change.uri);
                    }
                    if (this.presenceService != null) {
                        this.presenceService.trackEdittingActivity(change.uri);
                    }
                    emitter.patched(change.uri, before, revisionAfter, change.patch, "host");
                });
            };
            // On a display thread the work runs inline, so the patch is emitted before any later
            // edit's patch; from other threads it is posted to the default display.
            if (Display.getCurrent() != null) {
                work.run();
            } else {
                Display.getDefault().asyncExec(work);
            }
        }
    }

    public TextDocumentContentChecksum calculateChecksumForChange(
            DocumentChange change, IDocument doc) {
        TextDocumentContentChecksum checksum = new TextDocumentContentChecksum();

        checksum.firstLine = Math.max(1,
                change.delta.range.getStart().getLine() - 1);
        checksum.lastLine = Math.min(doc.getNumberOfLines() - 1,
                change.delta.range.getEnd().getLine() + 1);

        NodeCRC32 crc32 = new NodeCRC32();
        int crc = 0;
        // Lines that cannot be read are skipped and the running CRC carries on unchanged.
        for (int i = checksum.firstLine; i <= checksum.lastLine; i++) {
            try {
                crc = crc32.crc32l(doc
                        .get(doc.getLineOffset(i), doc.getLineLength(i))
                        .replaceAll("[\\n\\r]", "").getBytes("UTF-8"), crc);
            } catch (BadLocationException | UnsupportedEncodingException e) {
                // ignore
            }
        }
        checksum.checksum = crc;
        return checksum;
    }

    /**
     * The widget data key from hookEditorListeners identifies the editor; widgets without it are
     * ignored.
     */
    @Override
    public void caretMoved(CaretEvent event) {
        try {
            IEditorPart part = (IEditorPart) event.widget
                    .getData("codetogether.editor");
            if (part != null) {
                queueSelectionEvent(part);
            }
        } catch (Exception e) {
            // ignore here
        }
    }

    /**
     * The event source is expected to be a text viewer; any cast failure or a widget without the
     * editor key is swallowed.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        try {
            ITextViewer viewer = (ITextViewer) event.getSource();
            IEditorPart part = (IEditorPart) viewer.getTextWidget()
                    .getData("codetogether.editor");
            if (part != null) {
                queueSelectionEvent(part);
            }
        } catch (Exception e) {
            // ignore here
        }
    }

    @Override
    public void propertyChanged(Object source, int propId) {
        // PROP_DIRTY fires both when an editor becomes dirty and when it is saved. URIs from the
        // custom mapper and the text editor's uri are reported as saved only once the editor is
        // no longer dirty.
        if (propId == ITextEditor.PROP_DIRTY && source instanceof IEditorPart) {
            // Mapped URIs are marked saved with the external-file manager and then sent together
            // in one emit call.
            List<String> uris = CustomProjectTypeMapper.resolveAllURIsFor((IEditorPart) source);
            if (uris != null && !uris.isEmpty() && !((IEditorPart) source).isDirty()) {
                for (String uri : uris) {
                    ExternalFileManager.getInstance().onFileSave(uri);
                }
                this.editing.emit(emitter -> {
                    for (String savedUri : uris) {
                        emitter.saved(savedUri);
                    }
                });
            }
            
            
            // The text editor's own URI is reported separately from the mapped ones, once the
            // editor is no longer dirty.
            EditorUtils.getTextEditor((IEditorPart) source, null).ifPresent(editor -> {
                if (!editor.isDirty()) {
                    String savedUri = getURIForResolvedTextEditor(editor);
                    if (savedUri != null) {
                        CodeTogetherCore.debug(
                                "editor saved: " + savedUri);
                        ExternalFileManager.getInstance().onFileSave(savedUri);
                        this.editing.emit(emitter -> emitter.saved(savedUri));
                    }
                } 
            });
        }
    }

    /**
     * The monitor is registered on vertical scroll bars, but scroll-bar selection does nothing
     * here; scrolling is relayed through the viewport listener instead.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }
}
