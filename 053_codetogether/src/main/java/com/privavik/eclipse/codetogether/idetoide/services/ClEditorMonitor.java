/*
 * Tracks the workbench's text editors during a shared session and relays local activity through
 * the backend connection. Document edits become encrypted patches with revision ids, and caret,
 * selection, scroll and active-editor changes become room-location updates. Window, page, part and
 * selection listeners are attached on the UI thread and lead each editor to
 * getURIForResolvedTextEditor, which maps it to a URI, creates its EditorReferences record and
 * hooks document, caret, viewport and selection listeners. Widget callbacks find their editor
 * through the text widget's data, then pass through short UI jobs and a per-editor StateController
 * that decides whether selection and scroll events go out. documentAboutToBeChanged prepares each
 * patch and documentChanged sends it, and disconnected clears the connected flag that most entry
 * points check.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import static com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler.getDocumentFor;
import static com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler.getSourceViewer;
import static com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler.getTextViewer;
import static com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler.runInUIAsync;
import static com.privavik.eclipse.codetogether.utils.EditorUtils.getTextEditor;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.IClFileStore;
import com.privavik.eclipse.codetogether.api.IFileResolvedContent;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeDelta;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult.ChangeApplied;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditorLifecycleListener;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.views.EmptyEditor;
import com.privavik.eclipse.codetogether.utils.AbstractDeferredJob;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch.Diff;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch.Operation;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch.Patch;
import com.privavik.eclipse.codetogether.utils.NodeCRC32;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.IAnnotationModel;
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
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Each instance is bound to one backend connection and registers itself as every listener type it
 * implements, so all callbacks share the maps and flags below.
 */
public class ClEditorMonitor implements IWindowListener, IPageListener, IPartListener2,
		ISelectionListener, ISelectionChangedListener, CaretListener,
		IDocumentListener, SelectionListener {

	/**
	 * Per-text-editor state, created on first URI resolution; the emitter jobs and viewport
	 * listener are built lazily and reused, and uri stays null until the editor's input maps to a
	 * workspace file.
	 */
	private class EditorReferences {
		UIJob cursorEmitter;
		UIJob scrollEmitter;
		String uri;
		IAnnotationModel model;
		StateController stateController;
		IViewportListener viewportListener;
	}

	/**
	 * Carries one pending edit from documentAboutToBeChanged to documentChanged: either patch is
	 * already built from a small pre-change window, or patchSrc holds the whole pre-change text so
	 * the patch can be diffed afterwards.
	 */
	private class DocumentChange{
		public TextDocumentContentChangeDelta delta;
		public String uri;
		public String patch;
		public String patchSrc;
	}
	
	/**
	 * Forwards viewport movement of one viewer to queueScrollEvent, finding the editor through the
	 * widget data set in hookEditorListeners; widgets without that data are ignored.
	 */
	private class ViewportListener implements IViewportListener {

		private ITextViewer viewer;

		public ViewportListener(ITextViewer viewer) {
			this.viewer = viewer;
		}

		@Override
		public void viewportChanged(int verticalOffset) {
			try {
				IEditorPart part = (IEditorPart) viewer.getTextWidget().getData("codetogether.editor");
				if( part != null )
				queueScrollEvent(part);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Per-editor state machine over IDLE, ACTIVE_BROWSING and ACTIVE_EDITING that gates selection
	 * and scroll relaying; each state change calls trigger() on the deferred-job base, and when
	 * the job runs the state drops back to IDLE.
	 */
	private final class StateController extends AbstractDeferredJob {

		private final IEditorPart editorPart;
		private final boolean legacyHost;
		private int state;
		private boolean ignoreState = false;
		
		public StateController(IEditorPart editorPart, String hostVersion) {
			super("Idle state dispatcher...", 200);
			this.editorPart = editorPart;
			// Hosts with no version, or one starting with "5.0" or "4.", count as legacy; for them
			// selection changes are still relayed while editing.
			this.legacyHost = (hostVersion==null || hostVersion.startsWith("5.0") || hostVersion.startsWith("4."));
			this.state = IDLE;
		}

		/**
		 * Called before each relayed document change; the first change after browsing or idle also
		 * pushes the current selection, so the remote side gets the caret position the edit starts
		 * from.
		 */
		public void relayDocumentAboutToBeChanged() {
			if( getCurrentState() != ACTIVE_EDITING ) {
				setActiveState(ACTIVE_EDITING);
				ensureSelectionRelayed();
			}
		}

		public void relayDocumentChanged() {
			setActiveState(ACTIVE_EDITING);
		}

		/**
		 * Returns whether queueSelectionEvent may go on; while editing, only legacy hosts get
		 * selection updates, and an idle editor first has its current selection forced out before
		 * moving to browsing.
		 */
		public boolean relaySelectionEvent(boolean relayImmediate) {
			if( ignoreState )
				return true;
			
			if( getCurrentState() == ACTIVE_EDITING ) {
				if( legacyHost )
					return true;
				else
					return false;
			}
			
			if( getCurrentState() == IDLE) // pushed to active browsing, make sure we didn't miss initial selection
				ensureSelectionRelayed();
			
			setActiveState(ACTIVE_BROWSING);
			return true;
		}

		/**
		 * Scrolls are never relayed while editing; otherwise they mark the editor as browsing and
		 * go out only when this participant's ID equals the room's driver, so with no room yet
		 * nothing is sent.
		 */
		public boolean relayScrollEvent() {
			if( getCurrentState() == ACTIVE_EDITING )
				return false;
			setActiveState(ACTIVE_BROWSING);
			
			// scroll events only get forwarded if we are the driver
			Room myRoom = roomService.getMyRoom();
			if( myRoom != null && connection.getParticipantID().equals( myRoom.driver() ) )
				return true;
			
			return false;
		}

		/**
		 * Raises ignoreState around the call so relaySelectionEvent returns true at once and the
		 * forced selection passes without being blocked by, or changing, the current state.
		 */
		private void ensureSelectionRelayed() {
			ignoreState = true;
			queueSelectionEvent(editorPart);
			ignoreState = false;
		}

		private void setActiveState(int state) {
			this.state = state;
			trigger();
		}
		
		private int getCurrentState() {
			return state;
		}

		/**
		 * State values; setActiveState only ever moves to browsing or editing, and only run()
		 * returns to IDLE.
		 */
		private static final int IDLE = 0;
		private static final int ACTIVE_BROWSING = 1;
		private static final int ACTIVE_EDITING = 2;
		
		/**
		 * If the editor was still editing when the job ran, the selection is re-sent on the UI
		 * thread so the caret position after typing is relayed; the state is reset to IDLE in
		 * every case.
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if( state == ACTIVE_EDITING )
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> ensureSelectionRelayed()  );

			this.state = IDLE;
			return Status.OK_STATUS;
		}
	}
	
	private ClEditingEventsHandler editing;
	/**
	 * Weak keys let closed editors drop out without explicit removal; the synchronized wrapper
	 * guards single calls, and compound lookups below also lock on the map itself.
	 */
	private Map<ITextEditor,EditorReferences> textEditorToReferences = Collections.synchronizedMap( new WeakHashMap<>() );
	/**
	 * Maps a workbench part to the text editors found inside it, so partClosed can release every
	 * nested editor's references.
	 */
	private Map<IEditorPart,List<ITextEditor>> editorPartToTextEditors = Collections.synchronizedMap( new WeakHashMap<>() );
	/**
	 * Document to URI lookup used by the document listener callbacks, filled when listeners are
	 * hooked and refreshed on input change.
	 */
	private Map<IDocument,String> documentToURICache = new WeakHashMap<> ();
	/**
	 * Pending changes keyed by event object and touched only inside synchronized blocks; this
	 * relies on the same DocumentEvent instance reaching documentAboutToBeChanged and
	 * documentChanged.
	 */
	private Map<DocumentEvent,DocumentChange> documentChanges = new WeakHashMap<>();
	/**
	 * Cleared by disconnected and never set again, so the monitor stays inert after disconnecting.
	 */
	private boolean connected = true;
	protected IClPresenceServiceClient presenceServiceClient;
	private IClBackendConnection connection;
	private IClRoomService roomService;
	/**
	 * URIs whose next selection is sent synchronously instead of after the 50 ms delay;
	 * documentChanged adds the URI after emitting a patch and queueSelectionEvent removes it.
	 */
	private Set<String> relayNextSelectionImmediately = Collections.synchronizedSet( new HashSet<>() );
	
	/**
	 * While true, partActivated skips the room-location update but still updates the
	 * file-extension context.
	 */
	public boolean openingEditor = false;

	private IContextService contextService;
	private IContextActivation abapContextActive;

	/**
	 * Static, so lifecycle listeners are shared by all monitors and receive editorOpened and
	 * editorClosed from each of them.
	 */
	private static final ListenerList<IClEditorLifecycleListener> editorLifecycleListeners = new ListenerList<>();
	private final String hostVersion;

	/**
	 * roomService arrives asynchronously from the connection, so it is null until that future
	 * completes and callers check it before use; the host version read here is handed to every
	 * StateController, and listener setup is posted to the UI thread.
	 */
	public ClEditorMonitor( ClEditingEventsHandler editing, IClBackendConnection connection ) {
		this.editing = editing;
		this.connection = connection;
		this.hostVersion = ClIDEClientService.getClientFor(connection.getSessionID()).getHostVersion();
		connection.getService(IClRoomService.class)
						.thenAccept((s)->this.roomService = s);
		runInUIAsync(() -> setupEventHandling());
		contextService = PlatformUI.getWorkbench().getService(IContextService.class);
	}

	/**
	 * Attaches to the windows and pages existing now, while later ones are covered by windowOpened
	 * and pageOpened; the active editor is resolved right away, which hooks its listeners without
	 * waiting for a part event.
	 */
	private void setupEventHandling() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.addWindowListener(this);
		for( IWorkbenchWindow window : workbench.getWorkbenchWindows() ) {
			window.addPageListener(this);
			for( IWorkbenchPage page : window.getPages() ) {
				page.addPartListener(this);
				page.addSelectionListener(this);
			}
		}

		// setup the currently opened editor
		try {
			IEditorPart editor = workbench.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			getTextEditor(editor, null).ifPresent(
				textEditor -> getURIForResolvedTextEditor( textEditor )
			);
		}catch (Exception e) {
			CodeTogetherCore.log(e);
		}		
	}

	/**
	 * Stores the presence client used to track editing locations and activity; until this runs
	 * those calls are skipped.
	 */
	public void connected( IClEditingService eventEmitter, IClPresenceServiceClient presenceServiceClient ) {
		try {
			this.presenceServiceClient = presenceServiceClient;
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}
	
	/**
	 * Clears the flag first so callbacks arriving during teardown return early, then on the UI
	 * thread closes every resolved editor without saving and removes the workbench and viewer
	 * listeners.
	 */
	public void disconnected() {
		this.connected = false;
		runInUIAsync(() -> {
			for( Entry<ITextEditor,EditorReferences> next : textEditorToReferences.entrySet() ) {
				if( next.getValue().uri != null ) {
					// try to close editor and inhibit events
					IEditorPart part = next.getKey();
					try {
						part.getSite().getPage().closeEditor(((IEditorPart)part.getEditorSite().getPart()), false);
					}catch (Exception e) {
						CodeTogetherCore.debug("Unable to close leftover editor: " + e);
					}
				}
			}
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.removeWindowListener(this);
			for( IWorkbenchWindow window : workbench.getWorkbenchWindows() ) {
				window.removePageListener(this);
				for( IWorkbenchPage page : window.getPages() ) {
					page.removePartListener(this);
					page.removeSelectionListener(this);
					
					// explicitly close any leftover client editor
					try {
						// Editors with the client editor id are closed, and each open editor also
						// loses the selection and caret listeners hooked on its viewer.
						for( IEditorReference next : page.getEditorReferences() ) {
							try {
								if( next.getId().equals("com.privavik.eclipse.codetogether.ui.client.editor") ) {
									page.closeEditors(new IEditorReference[] {next}, false);
								}
							}catch (Exception e) {
								CodeTogetherCore.debug("Unable to close leftover editor: " + e);
							}
							IEditorPart part = next.getEditor(false);
							if( part != null ) {
								ITextViewer viewer = getTextViewer(part);
								if( viewer != null ) {
									viewer.getSelectionProvider().removeSelectionChangedListener( this );
									viewer.getTextWidget().removeCaretListener( this );
								}
							}
						}
					}catch (Exception e) {
						// ignore
					}
				}
			}
		});
	}
	
	public static void addEditorLifecycleListener( IClEditorLifecycleListener listener ) {
		editorLifecycleListeners.add(listener);
	}
	
	public static void removeEditorLifecycleListener( IClEditorLifecycleListener listener ) {
		editorLifecycleListeners.remove(listener);
	}
	
	/**
	 * Returns the cached URI when known; otherwise, under the map lock, it makes sure the editor
	 * has a references record, is listed under its part and has a state controller, then resolves
	 * outside the lock from the editor's IFile adapter, then the input's, then a workspace file at
	 * the IPathEditorInput path if that file exists.
	 */
	public String getURIForResolvedTextEditor( ITextEditor editor ) {
		EditorReferences ref;

		synchronized( textEditorToReferences) {
			ref = textEditorToReferences.get(editor);
			if( ref != null && ref.uri != null )
				return ref.uri;
	
			if( ref == null ) {
				ref = new EditorReferences();
				textEditorToReferences.put(editor, ref);
			}
			
			IEditorPart part = (IEditorPart) editor.getEditorSite().getPart();
			List<ITextEditor> partEditors = editorPartToTextEditors.get(part);
			if( partEditors == null ) {
				partEditors = new ArrayList<>(1);
				editorPartToTextEditors.put( part, partEditors );
			}
			if( !partEditors.contains(editor) )
				partEditors.add( editor );
			
			if( ref.stateController == null )
				ref.stateController = new StateController(part, hostVersion);
		}

		// this editor is not yet registered, from an UI thread access IResource
		IFile candidate = editor.getAdapter(IFile.class);
		if( candidate != null ) {
			try {
				ref.uri = connection.toURI(candidate);
			}catch (IllegalArgumentException iae) {
				// An input the connection cannot map gives null without caching anything, so the
				// next call tries again.
				return null;
			}
		}else {
			IEditorInput input = editor.getEditorInput();
			candidate = input.getAdapter(IFile.class);
			if( candidate != null ) {
				try {
					ref.uri = connection.toURI(candidate);
				}catch (IllegalArgumentException iae) {
					return null;
				}
			}else if( input instanceof IPathEditorInput ) {
				IPath path = ((IPathEditorInput)input).getPath();
				if( path != null ) {
					candidate = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
					if( candidate.exists() ) {
						try {
							ref.uri = connection.toURI(candidate);
						}catch (IllegalArgumentException iae) {
							return null;
						}
					}
				}
			}
		}
			
		// Listeners are hooked only once a URI is found; because a cached URI returns early,
		// hooking repeats only after partInputChanged clears the URI.
		if( ref.uri != null ) {
			hookEditorListeners( editor, ref );
			editing.checkEditorRegistration( ref.uri, (IEditorPart)editor.getEditorSite().getPart() );
		}
		return ref.uri;
	}
	
	/**
	 * Gives null for parts with no text editor inside, otherwise delegates to the resolved-editor
	 * lookup.
	 */
	public String getURIForGenericEditorPart( IEditorPart part ) {
		ITextEditor editor = getTextEditor(part, null).orElse(null);
		if( editor == null )
			return null;
		return getURIForResolvedTextEditor(editor);
	}
	
	/**
	 * Non-text selections give null, which callers pass on as the range.
	 */
	static Range toRange(IDocument doc, ISelection selection) {
		if( selection instanceof ITextSelection) {
			ITextSelection text = (ITextSelection)selection;
			return toRange(doc, text.getOffset(), text.getLength());
		}
		return null;
	}
	
	/**
	 * Turns an offset and length into zero-based line and column positions; for document "ab\ncd",
	 * offset 3 and length 2 give start (1,0) and end (1,2). A -1 offset or length yields an empty
	 * range at (0,0), and a bad location is logged and gives null.
	 */
	static Range toRange(IDocument doc, int offset, int length) {
		if( offset == -1 || length == -1 )
			return new Range(new Position(), new Position());
		
		try {
			Range range = new Range();
			int line = doc.getLineOfOffset(offset);
			range.setStart(new Position( line, offset - doc.getLineOffset( line ) ));
			line = doc.getLineOfOffset(offset + length);
			range.setEnd(new Position( line, (offset + length) - doc.getLineOffset( line )));
			return range;
		}catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return null;
	}

	/**
	 * Attaches this monitor to the editor's document and viewer and stores the editor in the text
	 * widget's data, which is how widget callbacks find their editor; listeners are then told the
	 * editor opened.
	 */
	private void hookEditorListeners( ITextEditor editor, EditorReferences ref ) {
		IDocument doc = getDocumentFor(editor);
		if( doc != null ) {
			// Only editable editors, or editors not derived from AbstractTextEditor, get the
			// document listener, so read-only editors send no patches; the URI cache is filled
			// either way.
			if (!(editor instanceof AbstractTextEditor)
					|| ((AbstractTextEditor) editor).isEditable()) {
				doc.addDocumentListener(this);
			}
			documentToURICache.put(doc, ref.uri);
		}
		
		ITextViewer viewer = getTextViewer(editor);
		if (viewer != null && viewer.getTextWidget() != null) {
			viewer.getTextWidget().setData("codetogether.editor", editor);
			viewer.getSelectionProvider().addSelectionChangedListener( this );
			// Removing before adding keeps a single caret listener and a single scroll bar
			// listener when hooking repeats for the same widget.
			viewer.getTextWidget().removeCaretListener( this );
			viewer.getTextWidget().addCaretListener( this );
			// Stored in the record so the viewport listener is added once per editor record.
			if( ref.viewportListener == null ) {
				ref.viewportListener = new ViewportListener(viewer);
				viewer.addViewportListener( ref.viewportListener );
			}
			ScrollBar verticalBar = viewer.getTextWidget().getVerticalBar();
			if( verticalBar != null ) {
				verticalBar.removeSelectionListener(this);
				verticalBar.addSelectionListener(this);
			}

			if( viewer instanceof ISourceViewer ) {
				ISourceViewer sourceViewer = (ISourceViewer) viewer;
				// Annotation connection happens when the handler future completes, and only source
				// viewers have an annotation model to remember.
				editing.getAnnotationsHandler().thenAccept( (service)-> service.connect( ref.uri, sourceViewer) );
				ref.model = sourceViewer.getAnnotationModel();
			}
		}
		
		editorLifecycleListeners.forEach( listener-> listener.editorOpened(ref.uri, editor) );
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if( !connected )
			return;
		
		if( part instanceof IEditorPart ) {
			queueSelectionEvent((IEditorPart) part);
		}
	}

	private int getMiddleLine( IEditorPart part ) {
		ISourceViewer viewer = getSourceViewer(part);
		if (viewer != null) {
			StyledText editorTextWidget = viewer.getTextWidget();
			int editorTopIndex = JFaceTextUtil.widgetLine2ModelLine(viewer, JFaceTextUtil.getPartialTopIndex(editorTextWidget));
			int editorBottomIndex = JFaceTextUtil.widgetLine2ModelLine(viewer, JFaceTextUtil.getPartialBottomIndex(editorTextWidget));
			return Math.round((editorTopIndex+editorBottomIndex)/2);
		}
		return 0;
	}
	
	/**
	 * True when the selection's start line lies between the top and bottom partially visible model
	 * lines, both inclusive; without a source viewer it returns false.
	 */
	private boolean isSelectionInViewport(Range selectionRange, IEditorPart part) {
		int selectionLine = selectionRange.getStart().getLine();
		ISourceViewer viewer = getSourceViewer(part);
		if (viewer != null) {
			StyledText editorTextWidget = viewer.getTextWidget();
			int editorTopIndex = JFaceTextUtil.widgetLine2ModelLine(viewer, JFaceTextUtil.getPartialTopIndex(editorTextWidget));
			int editorBottomIndex = JFaceTextUtil.widgetLine2ModelLine(viewer, JFaceTextUtil.getPartialBottomIndex(editorTextWidget));
			if( selectionLine >= editorTopIndex && selectionLine <= editorBottomIndex )
				return true;
		}
		return false;
	}
	
	/**
	 * Linear search for the first registered text editor whose URI matches; gives null when none
	 * does.
	 */
	private IEditorPart findEditorPart( String uri ) {
		synchronized( textEditorToReferences ) {
			return textEditorToReferences.entrySet().stream()
					.filter((e)->uri.equals(e.getValue().uri))
					.map(Entry::getKey)
					.findFirst()
					.orElse(null);
		}
	}

	/**
	 * Scroll updates are coalesced per editor: each call cancels the pending job and reschedules
	 * it 50 ms ahead, so a burst of viewport changes ends in one update.
	 */
	private void queueScrollEvent( IEditorPart part ) {
		if( !connected || editing.isHandlingEvents())
			return;

		getTextEditor(part, null).ifPresent( textEditor -> {
			String uri = getURIForResolvedTextEditor(textEditor);
			if( uri == null || editing.isHandlingEvents(uri) || !editing.isRelayableSelection(uri) )
				return;
			
			EditorReferences ref = textEditorToReferences.get(textEditor);
			if (ref != null) {
				if (ref.scrollEmitter == null) {
					ref.scrollEmitter = new UIJob("Monitor scroll changes") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							String uri = getURIForResolvedTextEditor(textEditor);
							if(uri != null ) {
								Range range = null;
								IDocument doc = getDocumentFor(textEditor);
								if( doc != null ) {
									range = toRange( doc, textEditor.getSelectionProvider().getSelection() );
								}
								// only fire if scroll position falls outside of selection
								if( roomService != null && !isSelectionInViewport( range, part )) {
									// Scroll passes false to triggerBackoff where selection,
									// activation and edits pass true, and the room location
									// carries the middle visible line.
									editing.triggerBackoff(false);
									// if scroll and selection tracked together then force all open editors to scroll with this one
									if( ref.stateController.relayScrollEvent() )
										roomService.updateParticipantRoomLocation(uri, getMiddleLine( part ), range, part.isDirty());
								}
							}
							return Status.OK_STATUS;
						}
					};
					ref.scrollEmitter.setSystem(true);
				}
				ref.scrollEmitter.cancel();
				ref.scrollEmitter.schedule(50);
			}
		});
	}

	/**
	 * Selection updates are gated by the editor's StateController and coalesced through a
	 * per-editor job that runs 50 ms after the last call, unless the URI was flagged by
	 * documentChanged for immediate relaying.
	 */
	private void queueSelectionEvent( IEditorPart part ) {
		if( !connected || editing.isHandlingEvents())
			return;

		getTextEditor(part, null).ifPresent( textEditor -> {
			String uri = getURIForResolvedTextEditor(textEditor);
			if( uri == null)
				return;
			
			// The flag is consumed before the other checks, so it applies only to the first
			// selection event after an edit, even when that event is dropped.
			boolean relayImmediate = relayNextSelectionImmediately.remove(uri);
			if( editing.isHandlingEvents(uri) || !editing.isRelayableSelection( uri ))
				return;
			
			EditorReferences ref = textEditorToReferences.get(textEditor);
			if (ref != null) {
				if( !ref.stateController.relaySelectionEvent(relayImmediate) )
					return;
							
				if (ref.cursorEmitter == null) {
					ref.cursorEmitter = new UIJob("Monitor cursor changes") {
						// Remembers the last selection sent, so a rerun with an unchanged
						// selection sends nothing.
						ISelection lastSelection;
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							ISelectionProvider selecitonProvider = textEditor.getSelectionProvider();
							if( selecitonProvider == null )
								return Status.OK_STATUS;
							
							String uri = getURIForResolvedTextEditor(textEditor);
							ISelection selection = selecitonProvider.getSelection();
							if( selection != null && !selection.equals(lastSelection) ) {
								lastSelection = selection;
								IDocument doc = getDocumentFor(textEditor);
								if( doc != null ) {
									Range range = toRange( doc, selection );
									if( range != null ) {
										if( presenceServiceClient != null )
											presenceServiceClient.trackEdittingLocation(uri, range);
										if( roomService != null ) {
											editing.triggerBackoff(true);
											// Uses -1 for the line where scroll and activation
											// pass the middle visible line.
											roomService.updateParticipantRoomLocation(uri, -1, range, part.isDirty());
										}
									}
								}
							}
							return Status.OK_STATUS;
						}
					};
					ref.cursorEmitter.setSystem(true);
				}
				
				// Immediate relaying cancels any pending run and executes the job body now on the
				// calling thread with no progress monitor.
				if( relayImmediate ) {
					ref.cursorEmitter.cancel();
					ref.cursorEmitter.runInUIThread(null);
				}else {
					ref.cursorEmitter.cancel();
					ref.cursorEmitter.schedule(50);
				}
			}			
		});
	}

	/**
	 * getEditor(true) restores the part if needed; the room location is then updated with the
	 * middle line and selection unless an editor is being opened or remote events are being
	 * handled.
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		if( !connected )
			return;
		
		if (partRef instanceof IEditorReference) {
			IEditorReference editorRef = (IEditorReference) partRef;
			IEditorPart part = editorRef.getEditor(true);
			String uri = getURIForGenericEditorPart(part);
			ITextEditor textEditor = getTextEditor(part,null).orElse(null);

			if (!openingEditor && textEditor != null && uri != null ) {
				IDocument doc = getDocumentFor(textEditor);
				Range range = null;
				if( doc != null ) {
					range = toRange( doc, textEditor.getSelectionProvider().getSelection() );
				}
				if (roomService != null && !editing.isHandlingEvents() ) {
					editing.triggerBackoff(true);
					roomService.updateParticipantRoomLocation(uri, getMiddleLine( part ), range, part.isDirty());
				}
			}
			// Every activated editor part updates the extension context, and parts without a
			// resolved text editor deactivate it.
			if( uri != null && textEditor != null )
				updateFileExtensionContext(uri);
			else
				updateFileExtensionContext(null);
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {

	}

	/**
	 * Releases every text editor of a closed part: disconnects annotations, tells the backend the
	 * file is closed when it still exists, and either clears the room location when the page has
	 * no active editor or re-runs activation for the editor now in front while remote events are
	 * being handled.
	 */
	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if( !connected )
			return;
		
		try {
			if (partRef instanceof IEditorReference) {
				IEditorReference editorRef = (IEditorReference) partRef;
				IEditorPart part = editorRef.getEditor(false);
				if (part != null) {
					List<ITextEditor> nestedEditors = editorPartToTextEditors.remove(part);
					if( nestedEditors != null ) {
						for( ITextEditor next : nestedEditors ) {
							EditorReferences ref = textEditorToReferences.remove(next);
							if( ref != null ) {
								if (ref.uri != null) {
									editing.getAnnotationsHandler().thenAccept( (service)-> service.disconnect(ref.uri) );
									CodeTogetherCore.debug("editor closed: " + ref.uri);

									IFile file = connection.toFile(ref.uri);
									if (file != null && file.exists()) {
										editing.emit((emitter) -> {
											try {
												emitter.close(ref.uri, connection.getParticipantID() );
											} catch (Exception e) {
												// ignore
											}
										});
									}

									if (roomService != null && part.getSite().getPage().getActiveEditor() == null) {
										editing.triggerBackoff(true);
										roomService.updateParticipantRoomLocation(null, -1, null, false);
										updateFileExtensionContext(null);

										// With another participant in the room, an empty
										// placeholder editor is opened once no editor is left.
										if( roomService.getMyRoom() != null && roomService.getMyRoom().participants.length > 1 )
											EmptyEditor.openEditor();

									} else if (editing.isHandlingEvents()) {
										try {
											partActivated(part.getSite().getPage().getActivePartReference());
										} catch (Exception e) {
											// ignore
										}
									}
									
									editorLifecycleListeners.forEach( listener-> listener.editorClosed(ref.uri, next) );

								} else if (roomService != null && part.getSite().getPage().getActiveEditor() == null) {
									editing.triggerBackoff(true);
									roomService.updateParticipantRoomLocation(null, -1, null, false);

									if( roomService.getMyRoom() != null && roomService.getMyRoom().participants.length > 1 )
										EmptyEditor.openEditor();
								}
								if (ref.model != null) {
									ref.model = null;
								}
							}
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			// Failures anywhere in the release are logged rather than thrown back to the
			// workbench.
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Keeps at most one activation of the context tied to the .abap suffix: it is activated on the
	 * first such URI and deactivated when a URI with another suffix, or none, follows.
	 */
	private void updateFileExtensionContext(String uri) {
		if( uri != null && uri.endsWith(".abap") ) {
			if( abapContextActive == null )
				abapContextActive = contextService.activateContext("com.privavik.eclipse.abap.editor");
		}else if( abapContextActive != null ) {
			contextService.deactivateContext(abapContextActive);
			abapContextActive = null;
		}
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {

	}

	/**
	 * Unlike most callbacks this does not check the connected flag; for a resolved URI it runs
	 * setupInitialDirtyState through the editing handler, and a FileNotFoundException from it is
	 * ignored.
	 */
	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		if( partRef instanceof IEditorReference ) {
			IEditorReference editorRef = (IEditorReference) partRef;
			IEditorPart part = editorRef.getEditor(false);
			if( part != null ) {
				String uri = getURIForGenericEditorPart(part);
				if( uri != null ) {
					try {
						editing.runInEditor(uri, false, false, (h,f)->{
							setupInitialDirtyState(h);
							return null;
						});
					}catch (FileNotFoundException e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * For files whose store is an IClFileStore, waits up to 2 seconds for the content and, when it
	 * is reported dirty, marks the editor's file buffer dirty; any failure or timeout leaves the
	 * state as it is.
	 */
	public void setupInitialDirtyState( ClEditingEventsHandler.EditorHandle handle ) {
		IFile file = handle.editor.getEditorInput().getAdapter(IFile.class);
		if( file != null ) {
			try {
				IFileStore store = EFS.getStore(file.getLocationURI());
				if( store instanceof IClFileStore ) {
					IClFileStore clstore = (IClFileStore) store;
					IFileResolvedContent result = clstore.loadContent().get(2, TimeUnit.SECONDS);
					if( result.isDirty() ) {
						IDocument doc = getDocumentFor( (ITextEditor) handle.editor );
						ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(doc);
						if( buffer != null )
							editing.setDirty( handle, buffer, true );
					}
				}
			}catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {

	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {

	}

	/**
	 * Handles an editor whose input was replaced: the URI is cleared to force resolution against
	 * the new input, then the cache, room location and annotations move from the old URI to the
	 * new one.
	 */
	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		if( !connected )
			return;

		if (partRef instanceof IEditorReference) {
			IEditorReference editorRef = (IEditorReference) partRef;
			IEditorPart part = editorRef.getEditor(false);
			if (part != null) {
				// if no nested editors pay attention, no connected editors
				// have yet been resolved
				if( editorPartToTextEditors.get(part) == null )
					return;
				
				getTextEditor(part, null).ifPresent( editor -> {
					EditorReferences ref = textEditorToReferences.get(editor);
					String oldURI = ref.uri;
					if (ref.uri != null) {
						// URI must have changed so that also annotations get removed properly
						ref.uri = null;
					}
					String uri = getURIForResolvedTextEditor(editor);
					if( uri != null ) {
						IDocument doc = getDocumentFor(editor);
						if( doc != null ) {
							documentToURICache.put(doc, uri);
							
							Range range = toRange( doc, editor.getSelectionProvider().getSelection() );
							if (roomService != null) {
								editing.triggerBackoff(true);
								roomService.updateParticipantRoomLocation(uri, getMiddleLine( part ), range, part.isDirty());
							}
							// re-wire annotations
							ITextViewer viewer = getTextViewer(editor);
							if (viewer instanceof ISourceViewer) {
								editing.getAnnotationsHandler().thenAccept(
										(service) -> service.reconnect(oldURI, uri,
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

	}

	@Override
	public void pageClosed(IWorkbenchPage page) {

	}

	/**
	 * New pages get the part listener so their editors are tracked.
	 */
	@Override
	public void pageOpened(IWorkbenchPage page) {
		if( !connected )
			return;

		page.addPartListener(this);
	}

	@Override
	public void windowActivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowDeactivated(IWorkbenchWindow window) {

	}

	@Override
	public void windowClosed(IWorkbenchWindow window) {
	}

	/**
	 * New windows get the same page, part and selection listeners as those present at setup.
	 */
	@Override
	public void windowOpened(IWorkbenchWindow window) {
		if( !connected )
			return;
		
		window.addPageListener(this);
		for( IWorkbenchPage page : window.getPages() ) {
			page.addPartListener(this);
			page.addSelectionListener(this);
		}
	}

	/**
	 * Edits replacing fewer than 24 characters with fewer than 24 characters get one hand-built
	 * patch with about 32 characters of surrounding context; larger edits, or a failure while
	 * building, fall back to storing the whole pre-change text for a diff in documentChanged.
	 */
	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		if( !connected )
			return;

		IDocument document = event.getDocument();
		String uri = documentToURICache.get(document);
		if (uri != null && editing.allowRelayingOfChange(uri) ) {
			getTextEditor(findEditorPart(uri), null).ifPresent( (textEditor)-> {
				EditorReferences ref = textEditorToReferences.get(textEditor);
				if( ref != null )
					ref.stateController.relayDocumentAboutToBeChanged();
			});
			
			DocumentChange change = new DocumentChange();
			change.uri = uri;
			
			if( event.getLength() < 24 && event.getText().length() < 24 ) {
				try {
					// Create a Patch (a single one in this case) containing the "diff" vs. original content, instead of blatantly transmitting all the content.
					int prePaddingMax = 16;
					int postPaddingMax = 16;
					// Half the deleted length comes off the leading context and the rest balances
					// the window: for a 10-character deletion, pre is 16-5=11 and post is
					// 32-10-11=11.
					if( event.getLength() > 0 ) {
						prePaddingMax -= event.getLength()/2;
						postPaddingMax = 32 - event.getLength() - prePaddingMax;
					}
					// Each side keeps at least 4 characters of context.
					prePaddingMax = Math.max(4, prePaddingMax);
					postPaddingMax = Math.max(4, postPaddingMax);
					// Leading context lost at the document start moves to the trailing side: at
					// offset 5 with pre 11, the window starts at 0, keeps 5 leading characters and
					// post grows by 6 to 17.
					int beforeStartInclusive = Math.max(0, event.getOffset()-prePaddingMax);
					int beforePreLength = event.getOffset() - beforeStartInclusive;
					postPaddingMax += prePaddingMax - beforePreLength;
					int beforeEndExclusive = Math.min( document.getLength(), event.getOffset() + event.getLength() + postPaddingMax );
					int beforePostLength = beforeEndExclusive - event.getOffset() - event.getLength();
					// Continuing the example with a 3-character insert in a long document, the
					// window spans 0 to 32, so length1 is 32 and length2 is 32-10+3=25.
					int beforeTotalLength = beforeEndExclusive - beforeStartInclusive;
					DiffMatchPatch.Patch patch = new DiffMatchPatch.Patch();
					patch.start1 = beforeStartInclusive;
					patch.length1 = beforeTotalLength;
					patch.start2 = beforeStartInclusive;
					patch.length2 = beforeTotalLength - event.getLength() + event.getText().length();
					// CRLF line ends are inferred from the first line's delimiter being longer
					// than one character; if that line has no delimiter the lookup fails and this
					// stays false.
					boolean winLineEnds = false;
					try {
						winLineEnds = (document.getLineDelimiter(0).length()>1);
					}catch (Exception e) {
						//ignore
					}
					
					// before chunk
					if( beforePreLength > 0) {
						String txt = document.get(beforeStartInclusive, beforePreLength);
						// A leading "\n" would be the tail of a CRLF pair cut by the window, so it
						// is dropped, both starts move one forward and both lengths shrink by one.
						if( winLineEnds && txt.startsWith("\n") ) {
							txt = txt.substring(1);
							patch.start1++;
							patch.start2++;
							patch.length1--;
							patch.length2--;
						}
						patch.diffs.add( new DiffMatchPatch.Diff(Operation.EQUAL, txt) );
					}
					// deleted chunk
					if( event.getLength() > 0 )
						patch.diffs.add( new DiffMatchPatch.Diff(Operation.DELETE, document.get(event.getOffset(), event.getLength())) );
					// new chunk
					if( event.getText().length()>0 )
						patch.diffs.add( new DiffMatchPatch.Diff(Operation.INSERT, event.getText()) );
					// after chunk
					if( beforePostLength > 0) {
						String txt = document.get(event.getOffset()+event.getLength(), beforePostLength);
						// Likewise a trailing "\r" split from its "\n" is dropped, shortening both
						// lengths.
						if( winLineEnds && txt.endsWith("\r") ) {
							txt = txt.substring(0, txt.length()-1);
							patch.length1--;
							patch.length2--;
						}
						patch.diffs.add( new DiffMatchPatch.Diff(Operation.EQUAL, txt) );
					}
					if( winLineEnds ) {
						int line = document.getLineOfOffset(patch.start1);
						winLineEnds = true;
						patch.start1Unix = patch.start1 - line; // IMPORTANT: this is the patched position on a unix client, but needs to patch there correctly
														   // this is relative to the document.
														   // the calculation is only correct if all changes are ONLY taking place on the line IDENTIFIED in the patch location, as
														   // otherwise it will choke
						patch.start2Unix = patch.start1Unix;
					}else
						patch.start1Unix = patch.start2Unix = patch.start1;
					// The payload is the pre-change document length, a "|", then the encrypted
					// patch text.
					change.patch = document.getLength() + "|" + connection.encrypt(patch.toString(), false);
				}catch (Exception e) {
					CodeTogetherCore.log("Unable to calculate optimized Patch for application", e);
				}
			}
			// Snapshot of the whole document before it changes, so documentChanged can diff before
			// and after.
			if( change.patch==null ) {
				change.patchSrc = event.getDocument().get();
			}
			
			synchronized (documentChanges) {
				documentChanges.put( event, change );
			}
			
		}
	}
	
	/**
	 * Only changes prepared by documentAboutToBeChanged are sent; it marks the editor as editing,
	 * builds the patch by diffing the snapshot when needed, then emits it with a before and after
	 * revision id and reacts to the backend's result.
	 */
	@Override
	public void documentChanged(DocumentEvent event) {
		DocumentChange change;
		synchronized (documentChanges) {
			change = documentChanges.remove( event );
		}
		
		if( change != null ) {
			getTextEditor(findEditorPart(change.uri), null).ifPresent( (textEditor)-> {
				EditorReferences ref = textEditorToReferences.get(textEditor);
				if( ref != null )
					ref.stateController.relayDocumentChanged();
			} );
			
			if( change.patchSrc != null ) {
				String after = event.getDocument().get();
				DiffMatchPatch patcher = new DiffMatchPatch();
				// Diffs are cleaned for efficiency before patches are made, and the payload uses
				// the same length, "|", encrypted text format as the small-edit path.
				LinkedList<Diff> diffs = patcher.diff_main( change.patchSrc, after );
				patcher.diff_cleanupEfficiency(diffs);
				
				LinkedList<Patch> patches = patcher.patch_make(change.patchSrc, diffs);
				change.patch = change.patchSrc.length() + "|" + connection.encrypt(patcher.patch_toText(patches), false);
			}

			// emit directly on the UI thread, otherwise schedule it there
			Runnable work = () -> editing.emit((emitter)->{
				editing.triggerBackoff(true);
				// Flags the URI so the selection after this edit is sent at once instead of after
				// the delay.
				relayNextSelectionImmediately.add( change.uri );
				ClRevisionManager revisionManager = connection.getRevisionManager();
				RevisionId before;
				RevisionId after;
				// Reading the current revision and incrementing it under the manager's lock keeps
				// the before and after ids a matching pair against other code that locks the
				// manager.
				synchronized( revisionManager ) {
					before = revisionManager.current(change.uri);
					after = revisionManager.increment(change.uri);
				}
				if( presenceServiceClient != null )
					presenceServiceClient.trackEdittingActivity(change.uri);
				emitter.patch(change.uri, before, after, change.patch, connection.getParticipantID()).thenAccept((result) -> {
					// Lock failures and unavailable files show a warning on the UI thread; any
					// outcome other than a clean apply, these included, asks the editing handler
					// to sync the file.
					if (result.result == ChangeApplied.lockfailed) {
						Display.getDefault().asyncExec(() -> {
							String title = "Locking Resource Failed";
							String message = "The given file could not be locked at this time. Check with your session Host to confirm.";
							MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), title, message);
						});
					}

					if (result.result == ChangeApplied.unavailable) {
						Display.getDefault().asyncExec(() -> {
							String title = "Resource Unavailable";
							String message = "The given file could not be written to at this time. Check with your session Host to confirm.";
							MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), title, message);
						});
					}
					if (result.result != ChangeApplied.appliedclean) {
						// relay to diff handler to investigate
						editing.sync(change.uri);
					}
				});
			});
			// Display.getCurrent() is non-null only on a UI thread.
			if( Display.getCurrent()!=null )
				work.run();
			else
				Display.getDefault().asyncExec(work);
		}
	}

	public TextDocumentContentChecksum calculateChecksumForChange(DocumentChange change, IDocument doc ) {
		TextDocumentContentChecksum checksum = new TextDocumentContentChecksum();
		checksum.firstLine = Math.max( 1, change.delta.range.getStart().getLine()-1);
		checksum.lastLine = Math.min( doc.getNumberOfLines()-1, change.delta.range.getEnd().getLine()+1 );
		NodeCRC32 crc32 = new NodeCRC32();
		int crc = 0;
		for( int i=checksum.firstLine; i<=checksum.lastLine; i++ ) {
			try {
				crc = crc32.crc32l( doc.get(doc.getLineOffset(i), doc.getLineLength(i)).replaceAll("[\\n\\r]", "").getBytes("UTF-8"), crc );
			} catch (BadLocationException | UnsupportedEncodingException e) {
				// ignore
			}
		}
		checksum.checksum = crc;
		return checksum;
	}
	
	/**
	 * Caret moves in a hooked widget map back to their editor through the widget data and take the
	 * selection path; other widgets and any errors are ignored.
	 */
	@Override
	public void caretMoved(CaretEvent event) {
		try {
			IEditorPart part = (IEditorPart) event.widget.getData("codetogether.editor");
			if( part != null )
				queueSelectionEvent(part);
		}catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Viewer selection changes take the same path; a source that is not a text viewer fails the
	 * cast and falls into the ignored exception.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		try {
			ITextViewer viewer = (ITextViewer) event.getSource();
			IEditorPart part = (IEditorPart) viewer.getTextWidget().getData("codetogether.editor");
			if( part != null )
				queueSelectionEvent(part);
		}catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}
}
