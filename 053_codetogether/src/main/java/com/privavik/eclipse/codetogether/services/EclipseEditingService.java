/*
 * Applies a shared editing session's remote actions (patches, saves, closes, formatting, driver
 * location changes) to Eclipse editors and decides which local document changes are relayed back.
 * Each URI maps to an EditorHandle in editorForPath that holds a queue of RunOnEditor callbacks
 * plus busy flags. runInEditor queues a callback, and processEditorQueue drains the queue on the
 * UI thread, opening an editor when allowed. Draining pauses while a callback's future is
 * unfinished and resumes when it completes. allowRelayingOfChange counts down applyingChanges so
 * that changes produced by incoming edits are not sent back. init must run first, because the
 * services it wires up arrive asynchronously, and the injectRangeContext and
 * resolvePositionContext methods read documents through the handles' source viewers.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IEditingEvents;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.IFileEditService;
import com.privavik.eclipse.codetogether.apis.IMarkerEvents;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.external.files.ExternalFileManager;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.views.EmptyEditor;
import com.privavik.eclipse.codetogether.ui.visuals.AnnotationsHandler;
import com.privavik.eclipse.codetogether.ui.visuals.DriverShellTracker;
import com.privavik.eclipse.codetogether.ui.visuals.PseudoAloneManager;
import com.privavik.eclipse.codetogether.utils.ChangeCollectingTextWrapper;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch;
import com.privavik.eclipse.codetogether.utils.DocWrapperFactory;
import com.privavik.eclipse.codetogether.utils.DocumentTextWrapper;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.NodeCRC32;
import com.privavik.eclipse.codetogether.utils.RevisionManager;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4j.CallHierarchyItem;
import com.privavik.eclipse.lsp4j.InsertContext;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.Bundle;

/**
 * Registered as a room-location listener in init; the PseudoAloneManager built there also forwards
 * its room changes to roomLocationChanged.
 */
public class EclipseEditingService implements IEditingService, IRoomService.IRoomLocationListener {

	/**
	 * Default direct-apply mode for new editor handles: null when the
	 * "codetogether.edits.detectmode" system property is "auto", otherwise true.
	 */
	private static final Boolean APPLY_DIRECT_DEFAULT = "auto".equals(System.getProperty("codetogether.edits.detectmode"))
			? null
			: Boolean.TRUE;

	private static final String C_EDITOR_ID = "org.eclipse.cdt.ui.editor.CEditor"; //$NON-NLS-1$
	private static final String CDT_FORMAT_COMMAND_ID = "org.eclipse.cdt.ui.edit.text.c.format"; //$NON-NLS-1$
	/**
	 * CDT preference key that format forces to "false" while the CDT format command runs, then
	 * restores to its saved value or removes if it was unset.
	 */
	private static final String PREF_FORMATTING_CONFIRM_SCOPE_FOR_EMPTY_SELECTION = "formattingConfirmScopeForEmptySelection"; //$NON-NLS-1$
	private static final String GENERIC_EDITOR_ID = "org.eclipse.ui.genericeditor.GenericEditor"; //$NON-NLS-1$
	private static final String WST_FORMAT_COMMAND_ID = "org.eclipse.wst.sse.ui.format.document"; //$NON-NLS-1$


	/**
	 * Reflective handles to protected AbstractTextEditor methods, looked up on first use and then
	 * reused by every caller.
	 */
	private static Method getSourceViewerMethod;
	private static Method getSourceViewerConfigurationMethod;

	/**
	 * Per-URI state: the editor, its source viewer if there is one, the callback queue, and the
	 * flags that decide when that queue may drain.
	 */
	public static class EditorHandle {
		public Boolean directApply = APPLY_DIRECT_DEFAULT;
		public boolean processingEdit, // while incoming edit is actually being applied
				processingExternalEdit, // while incoming/outgoing changes are in progress
				waitingForFuture;
		int applyingChanges = 0; // number of incoming changes being applied
		/**
		 * FIFO of callbacks waiting to run on this editor; runInEditor appends under the handle
		 * lock and processEditorQueue removes from the front.
		 */
		List<RunOnEditor> pendingRun = Collections.synchronizedList(new ArrayList<RunOnEditor>());
		/**
		 * True for editors opened or adopted by processEditorQueue; such an editor may be closed
		 * when another editor is opened over it, unless it is dirty or modified during the
		 * session.
		 */
		public boolean closeWhenDeactivated = false;
		/**
		 * Set by allowRelayingOfChange on any document change; blocks the automatic close in close
		 * and processEditorQueue.
		 */
		public boolean modifiedDuringSession = false;
		public IEditorPart editor;
		public SourceViewer sourceViewer;
	}

	/**
	 * Handles keyed by URI; EditorCloseListener removes entries whose editor closes, so a later
	 * run creates a fresh handle.
	 */
	private final Map<String, EditorHandle> editorForPath = Collections.synchronizedMap(new HashMap<>());
	private final IPartListener partListener = new EditorCloseListener();
	/**
	 * True while processEditorQueue runs callbacks on the UI thread; emit stays silent and
	 * allowRelayingOfChange refuses to relay during that time.
	 */
	private boolean handlingEvent;
	private EclipseEditorMonitor editorsMonitor;
	private IEditingEvents eventEmitter;
	private EclipseMarkerMonitor markersMonitor;
	private IMarkerEvents markersEmitter;
	private CodeLensMonitor codeLensMonitor;

	private IPresenceService presenceService;

	private RevisionManager revisionManager;

	/**
	 * Completed on the UI thread in init once both the room service and the presence service have
	 * arrived.
	 */
	private CompletableFuture<AnnotationsHandler> annotationsHandler = new CompletableFuture<>();
	private boolean checkedCodeMix;
	private IEditDelegate codemixEditDelegate;
	private IBackendConnection connection;
	private IRoomService roomService;
	private IFileEditService editService;
	/**
	 * Only filled in init, with the Java editor id mapped to true.
	 */
	private Map<String, Boolean> directApplyEditors = new HashMap<>();
	private PseudoAloneManager pseudoAlone;
	/**
	 * When the system property is true, patch always searches for a single patch's best match
	 * location instead of applying it at its stated offset.
	 */
	private boolean forceApplyAt = Boolean.getBoolean("codetogether.force.apply.at");
	protected DriverShellTracker shellTracker;
	/**
	 * Id of the last host room seen in roomLocationChanged, used to detect a switch to a different
	 * room.
	 */
	private String lastMyRoom;

	@Override
	public void init(final IBackendConnection connection) {
		// Java editors are recorded as direct-apply before any service is requested.
		directApplyEditors.put("org.eclipse.jdt.ui.CompilationUnitEditor", true); //$NON-NLS-1$
		this.markersMonitor = new EclipseMarkerMonitor(connection);
		this.codeLensMonitor = new CodeLensMonitor(connection);
		this.editorsMonitor = new EclipseEditorMonitor(this, markersMonitor, connection);

		this.revisionManager = RevisionManager.INSTANCE;
		this.connection = connection;
		CompletableFuture<IEditingEvents> editingFuture = connection.getService(IEditingEvents.class);
		CompletableFuture<IPresenceService> presenceFuture = connection.getService(IPresenceService.class);
		// eventEmitter is set only after both the editing and presence services resolve; until
		// then emit does nothing and the editor monitor is connected later on the UI thread.
		CompletableFuture.allOf(editingFuture, presenceFuture).thenRun(() -> {
			this.eventEmitter = editingFuture.join();
			runInUIAsync(() -> {
				this.editorsMonitor.connected(editingFuture.join(), presenceFuture.join());
			});
		});
		// The marker monitor gets its emitter separately, but still waits on the presence future
		// inside the UI runnable.
		connection.getService(IMarkerEvents.class).thenAccept(eventEmitter -> {
			this.markersEmitter = eventEmitter;
			runInUIAsync(() -> {
				markersMonitor.connected(this.markersEmitter, presenceFuture.join());
			});
		});
		connection.getService(IRoomService.class).thenAccept(service -> {
			roomService = service;
			// The annotations handler needs both the room and presence services, so it is built
			// only after both futures resolve, and on the UI thread.
			connection.getService(IPresenceService.class).thenAccept(s -> {
				presenceService = s;
				Display.getDefault().asyncExec(() -> {
					annotationsHandler.complete(new AnnotationsHandler(presenceService, this, roomService));
				});
			});
			roomService.addRoomLocationListener(this);
			// For each changed room that contains the host: with no location and more than one
			// participant the placeholder editor opens; in every other case it closes.
			roomService.addRoomsChangedListener(changed -> {
				for (Room next : changed) {
					if (next.containsHost()) {
						if (next.location == null) {
							if (next.participants.length > 1) {
								EmptyEditor.openEditor();
							} else {
								EmptyEditor.close();
							}
						} else {
							EmptyEditor.close();
						}
					}
				}
			});
			// Lets the room service route editing through this object once it is available.
			roomService.hookEditing(this);
		});
		connection.getService(IFileEditService.class).thenAccept(s -> {
			editService = s;
		});
		// The driving flag remembers the last isDriving value so the tracker's callback can decide
		// whether to emit driving keep-alives.
		pseudoAlone = new PseudoAloneManager(true, true) {
			private boolean driving = true;

			@Override
			public void roomLocationChanged(Room room) {
				EclipseEditingService.this.roomLocationChanged(room);
			}

			@Override
			public void isActiveChanged(boolean isActive, boolean isDriving) {
				driving = isDriving;
				if (isActive) {
					// The shell tracker is created on first activation and reused, so later
					// activations only restart it.
					if (shellTracker == null) {
						shellTracker = new DriverShellTracker() {

							@Override
							public void emitStillActive(int maintainInMS, boolean codingAction) {
								// A coding action, or any activity while driving, tells
								// pseudoAlone that events are going out; only a driver also renews
								// its driving claim for maintainInMS.
								if (codingAction || driving) {
									pseudoAlone.emittingEvents(false);
								}
								if (driving) {
									roomService.emitStillDriving(maintainInMS);
								}
							}

						};
					}
					shellTracker.start();
				} else if (shellTracker != null) {
					shellTracker.stop();
				}
			}
		};
		// Handles for editors already open are built on the UI thread, because workbench access
		// must happen there.
		runInUIAsync(() -> {
			createHandleForOpenEditors();
		});
	}

	public IBackendConnection getConnection() {
		return connection;
	}

	/**
	 * Setup editors ready to be "managed" by CodeTogether for editors already open
	 * when the plugin activates.
	 */
	private void createHandleForOpenEditors() {
		// Any null along the workbench, window or page chain means there is nothing to inspect
		// yet, so the method quietly returns.
		IEditorReference[] editorReferences = null;
		try {
			editorReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		} catch (final NullPointerException npe) {
			// Eclipse not in usable state for examining open editors
			return;
		}
		for (IEditorReference nextRef : editorReferences) {
			IEditorPart editor = nextRef.getEditor(false);
			if (editor != null) {
				IFile file = getFileInEditor(editor);
				if (file != null) {
					String uri = null;
					// A path that cannot become a URI is skipped, and the loop goes on to the next
					// editor.
					try {
						uri = EclipseFileSystem.toURI(file.getFullPath());
					} catch (IllegalArgumentException e) {
						continue;
					}
					EditorHandle handle = editorForPath.get(uri);
					// An existing handle is kept, so a handle created earlier through runInEditor
					// keeps its queue and flags.
					if (handle == null) {
						handle = new EditorHandle();
						handle.editor = editor;
						ISourceViewer viewer = getSourceViewer(editor);
						if (viewer instanceof SourceViewer) {
							handle.sourceViewer = (SourceViewer) viewer;
						}
						editor.getSite().getPage().addPartListener(partListener);
						editorForPath.put(uri, handle);
					}
				}
			}
		}
	}

	public RevisionManager getRevisionManager() {
		return revisionManager;
	}

	public IPresenceService getPresenceService() {
		return presenceService;
	}

	public PseudoAloneManager getPseudoAloneManager() {
		return pseudoAlone;
	}

	/**
	 * Tries the editor's IFile adapter first, then its input's adapter; returns null for editors
	 * with no workspace file, such as external files.
	 */
	private IFile getFileInEditor(IEditorPart editor) {
		// try the editor's adapter first, then its input's
		IFile file = editor.getAdapter(IFile.class);
		if (file != null) {
			return file;
		}
		IEditorInput input = editor.getEditorInput();
		file = input.getAdapter(IFile.class);
		if (file != null) {
			return file;
		}
		return null;
	}

	@Override
	public void dispose() {
		// getNow(null) leaves annotations alone if the handler was never built, for example when
		// the services never arrived.
		AnnotationsHandler annotations = this.annotationsHandler.getNow(null);
		if (annotations != null)
			annotations.removeAnnotations();
		this.editorsMonitor.disconnected();
		if (this.markersMonitor != null)
			this.markersMonitor.disconnected();
		if (shellTracker != null) {
			shellTracker.stop();
		}
		// The part listener may have been added to any page, so it is removed from every page of
		// every window.
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				page.removePartListener(partListener);
			}
		}
	}

	@Override
	public void save(String uri) throws FileNotFoundException {
		// Runs through the queue without opening an editor. The saved event is emitted before the
		// save, and the future completes even if the save throws, so the queue always resumes.
		runInEditor(uri, false, (handle, file) -> {
			CompletableFuture<Void> future = new CompletableFuture<>();
			Display.getDefault().asyncExec(() -> {
				try {
					this.eventEmitter.saved(uri);
					handle.editor.getSite().getPage().saveEditor(handle.editor, false);
					future.complete(null);
				} catch (Exception e) {
					CodeTogetherCore.log(e);
					future.complete(null);
				}
			});
			return future;
		});
	}

	@Override
	public void close(String uri, String authorId) throws FileNotFoundException {
		// Remote close requests are ignored when only the host may drive, and also when the author
		// is not in the host's room.
		SessionPermissions.DriveMode driveMode = this.connection.getPermissions().drive();
		if (driveMode == SessionPermissions.DriveMode.HOST_ONLY) {
			return;
		}
		Room hostRoom = roomService.getHostRoom();
		if (hostRoom == null || !Arrays.asList(hostRoom.participants).contains(authorId)) {
			// relaying close from teammate not on host
			return;
		}

		runInEditor(uri, false, (handle, file) -> {
			// Only an editor that is clean and was not changed during the session is closed;
			// otherwise the request has no effect.
			if (!handle.editor.isDirty() && !handle.modifiedDuringSession) {
				handle.editor.getSite().getPage().closeEditor(handle.editor, false);
			}
			return null;
		});

	}

	/**
	 * Does nothing while queued callbacks are running, so actions done on behalf of remote users
	 * do not count as local activity.
	 */
	public void triggerBackoff(boolean requestDriver) {
		if (isHandlingEvents()) {
			return;
		}
		this.pseudoAlone.emittingEvents(requestDriver);
	}

	@Override
	public void roomLocationChanged(Room room) {
		// Only rooms containing the host matter here; moving into a different room id resets the
		// backoff before anything else is checked.
		if (!room.containsHost())
			return;

		if (this.lastMyRoom != null && !this.lastMyRoom.equals(room.id)) {
			// started filling a new room, reset backoff
			this.pseudoAlone.resetBackoff();
		}
		this.lastMyRoom = room.id;

		// When the host itself is the driver, its own editor is not moved.
		if ("host".equals(room.driver()))
			return;

		if (pseudoAlone.shouldIgnoreRoomChangeFromAnother(room))
			return;

		// A host room with no location only opens the placeholder editor, and only when someone
		// other than the host is present.
		if (!room.containsLocation()) {
			if (room.participants.length > 1) {
				// someone joined an empty host
				EmptyEditor.openEditor();
			}
			return;
		}
		try {
			final String uri = room.location.location;
			final Range range = room.location.selection;
			final int middleLine = room.location.middleLine;
			// createIfNeeded is true, so following the driver may open the file in a new editor.
			runInEditor(uri, true, (handle, file) -> {

				// Checked again inside the callback, because the callback may run later than it
				// was queued, after the pseudo-alone state changed.
				if (pseudoAlone.shouldIgnoreRoomChangeFromAnother(room))
					return null;
				// ensure iteration between drivers is recognized
				ensureEditorActive(handle, file);
				if (range != null) {

					EditorUtils.getTextEditor(handle.editor, file).ifPresent(textEditor -> {
						IDocument doc = getDocumentFor(textEditor);
						if (doc == null)
							return;
						// A negative middleLine means no scroll hint, so only the selection is
						// applied.
						if (middleLine >= 0) {
							setTopIndex(textEditor, middleLine);
						}
						Range currentRange = EclipseEditorMonitor
								.toRange(doc, textEditor.getSelectionProvider().getSelection());
						// If the local selection already equals the driver's range, nothing is
						// revealed again.
						if (range != null && currentRange.equals(range)) {
							return;
						}
						Range newRange = range == null ? currentRange : range;
						if (presenceService != null) {
							presenceService.trackEdittingLocation(uri, range);
						}
						try {
							int start = doc.getLineOffset(newRange.getStart().getLine())
									+ newRange.getStart().getCharacter();

							int end = doc.getLineOffset(newRange.getEnd().getLine())
									+ newRange.getEnd().getCharacter();
							textEditor.selectAndReveal(start, end - start);
						} catch (Exception e) {
							// ignore
						}
					});
				}
				return null;
			});

		} catch (FileNotFoundException fnfe) {
			CodeTogetherCore.log(fnfe);
		}
	}

	private void setTopIndex(ITextEditor textEditor, int driverMiddleLine) {
		ITextViewer viewer = getTextViewer(textEditor);
		int topLineShift = 0;
		ILineRange visibleRange = JFaceTextUtil.getVisibleModelLines(viewer);
		if (visibleRange != null) {
			topLineShift = Math.round(visibleRange.getNumberOfLines() / 2);
		}
		viewer.setTopIndex(Math.max(0, driverMiddleLine - topLineShift));
	}

	@Override
	public void triggerPartActivated(IEditorPart editor) {
		if (this.editorsMonitor != null) {
			try {
				// Notifies the editor monitor as if the part had been activated; any failure is
				// swallowed so action-bar setup still happens.
				this.editorsMonitor.partActivated(editor.getEditorSite().getPage().getReference(editor));
			} catch (Exception e) {
				// ignore;
			}
		}
		if (editor.getEditorSite().getActionBarContributor() != null) {
			editor.getEditorSite().getActionBarContributor().setActiveEditor(editor);
		}

	}

	@Override
	public void format(String uri) throws FileNotFoundException {

		// Formatting goes through the queue and may open the editor. Generic editors are skipped,
		// C editors use the CDT command, all others try the WST format command, and any exception
		// falls back to the viewer's FORMAT operation.
		runInEditor(uri, true, (handle, file) -> {

			String editorId = handle.editor.getSite() != null ? handle.editor.getSite().getId() : null;
			if (GENERIC_EDITOR_ID.equals(editorId)) {
				// generic editor is not formatted here
				return null;
			}
			IHandlerService handlerService = PlatformUI.getWorkbench()
					.getService(IHandlerService.class);
			boolean formated = false;

			try {
				if (C_EDITOR_ID.equals(editorId)) {
					IEclipsePreferences cdtPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.cdt.ui"); //$NON-NLS-1$
					String savedValue = cdtPrefs.get(PREF_FORMATTING_CONFIRM_SCOPE_FOR_EMPTY_SELECTION, null);
					// The preference is overridden only for the length of the command; the finally
					// block puts back the old value or removes the key.
					cdtPrefs.put(PREF_FORMATTING_CONFIRM_SCOPE_FOR_EMPTY_SELECTION, "false"); //$NON-NLS-1$
					try {
						handlerService.executeCommand(CDT_FORMAT_COMMAND_ID, null);
					} finally {
						if (savedValue != null) {
							cdtPrefs.put(PREF_FORMATTING_CONFIRM_SCOPE_FOR_EMPTY_SELECTION, savedValue);
						} else {
							cdtPrefs.remove(PREF_FORMATTING_CONFIRM_SCOPE_FOR_EMPTY_SELECTION);
						}
					}
				} else {
					handlerService.executeCommand(WST_FORMAT_COMMAND_ID, null);
				}
				formated = true;
			} catch (Exception e) {
				// Fallback for editors where the command is missing or fails; without a
				// SourceViewer the format is silently not done.
				if (handle.sourceViewer != null) {
					try {
						handle.sourceViewer.doOperation(ISourceViewer.FORMAT);
						formated = true;
					} catch (Exception e1) {
						// ignore;
					}
				}
			}
			// On success the queue waits on a future that completes after the formatted event is
			// emitted, or immediately if the service lookup fails.
			if (formated) {
				CompletableFuture<Void> result = new CompletableFuture<>();
				IDEClientService.getInstance().getService(IEditingEvents.class).thenAccept(service -> {
					service.formatted(uri);
					result.complete(null);
				}).exceptionally(exception -> {
					result.complete(null);
					return null;
				});
				return result;
			}
			return null;
		});
	}

	/**
	 * Looks for the primary editor of the workspace file first, then for an editor on an external
	 * file with that URI; returns null if neither is open.
	 */
	public static IEditorPart getEditorFor(String uri) {
		IEditorPart editor = EditorUtils.getPrimaryPartFor(EclipseFileSystem.toFile(uri));
		if (editor == null) {
			editor = ExternalFileManager.getInstance().getEditorForUri(uri);
		}
		return editor;
	}

	/**
	 * Uses the document provider's document for the editor input, falls back to the text viewer's
	 * document, and returns null if both are missing.
	 */
	public static IDocument getDocumentFor(ITextEditor textEditor) {
		IDocumentProvider provider = textEditor.getDocumentProvider();
		if (provider != null) {
			IDocument document = provider.getDocument(textEditor.getEditorInput());
			if (document != null) {
				return document;
			}
		}
		ITextViewer textViewer = getTextViewer(textEditor);
		if (textViewer != null) {
			return textViewer.getDocument();
		}
		return null;
	}

	public static ISourceViewer getSourceViewer(IEditorPart textEditor) {
		ITextViewer tv = getTextViewer(textEditor);
		if (tv instanceof ISourceViewer) {
			return (ISourceViewer) tv;
		}
		return null;
	}

	/**
	 * Calls the protected getSourceViewerConfiguration through reflection; non-AbstractTextEditor
	 * parts and any reflection failure give null.
	 */
	public static SourceViewerConfiguration getSourceViewerConfiguration(IEditorPart textEditor) {
		if (textEditor instanceof AbstractTextEditor) {
			try {
				if (getSourceViewerConfigurationMethod == null) {
					getSourceViewerConfigurationMethod = AbstractTextEditor.class
							.getDeclaredMethod("getSourceViewerConfiguration"); //$NON-NLS-1$
					getSourceViewerConfigurationMethod.setAccessible(true);
				}

				return (SourceViewerConfiguration) getSourceViewerConfigurationMethod.invoke(textEditor);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Tries the ISourceViewer adapter, then the ITextViewer adapter, then the protected
	 * getSourceViewer through reflection for AbstractTextEditor subclasses; returns null
	 * otherwise.
	 */
	public static ITextViewer getTextViewer(IEditorPart textEditor) {
		ISourceViewer viewer = textEditor.getAdapter(ISourceViewer.class);
		if (viewer != null) {
			return viewer;
		}
		ITextViewer textViewer = textEditor.getAdapter(ITextViewer.class);
		if (textViewer != null) {
			return textViewer;
		}
		if (textEditor instanceof AbstractTextEditor) {
			try {
				if (getSourceViewerMethod == null) {
					getSourceViewerMethod = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer"); //$NON-NLS-1$
					getSourceViewerMethod.setAccessible(true);
				}

				return (ITextViewer) getSourceViewerMethod.invoke(textEditor);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public CompletableFuture<TextDocumentContentChangeResult> patch(String uri, RevisionId before, RevisionId after,
			String patchesEnc, String authorID) throws FileNotFoundException {
		CompletableFuture<TextDocumentContentChangeResult> result = new CompletableFuture<>();
		// Edits that current permissions do not allow are reported as applied clean without
		// touching the document, so the sender does not resend them.
		SessionPermissions.EditMode editMode = this.connection.getPermissions().edit();
		if (editMode == SessionPermissions.EditMode.HOST_ONLY) {
			result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
			return result;
		}
		if (editMode == SessionPermissions.EditMode.TEAM_ONLY && (!TeamManager.getInstance().isEnabledConnectedAndHasTeams()
				|| !TeamManager.getInstance().getTeamStateTracker().isTeamMember(authorID))) {
			result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
			return result;
		}

		// The encoded payload is the sender's document length, a '|' and the encrypted patch text;
		// for "1234|..." originalDocLength is 1234.
		int loc = patchesEnc.indexOf('|');
		final int originalDocLength = Integer.parseInt(patchesEnc.substring(0, loc));

		final DiffMatchPatch patcher = new DiffMatchPatch();
		String patchTxt = connection.decrypt(patchesEnc.substring(loc + 1), false);
		// A patch that decrypts to nothing counts as applied clean.
		if (patchTxt == null || patchTxt.isEmpty()) {
			result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
			return result;
		}

		CodeTogetherCore.debug(patchTxt);

		final LinkedList<DiffMatchPatch.Patch> patches = patcher.patch_fromText(patchTxt);

		// applyingEdit is true, so runInEditor sets processingEdit on a known handle; the finally
		// block below clears it, except on the delegate path, where it is cleared once the apply
		// completes.
		runInEditor(uri, true, true, (handle, file) -> {

			// A custom project-type rule may refuse the edit; its result is reported and
			// processingEdit is cleared by hand because this return bypasses the try/finally.
			Optional<TextDocumentContentChangeResult.ChangeApplied> rejectEdit = CustomProjectTypeMapper
					.rejectEditsOn(handle.editor, file);
			if (rejectEdit.isPresent()) {
				result.complete(new TextDocumentContentChangeResult(rejectEdit.get()));
				synchronized (handle) {
					handle.processingEdit = false;
				}
				return null;
			}

			boolean completeEdit = true;
			try {

				Optional<ITextEditor> editorLookup = EditorUtils.getTextEditor(handle.editor, file);
				if (!editorLookup.isPresent()) {
					result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.unavailable));
					return null;
				}
				CompletableFuture<Void> future = new CompletableFuture<>();
				Room hostRoom = roomService.getHostRoom();
				if (hostRoom == null || !hostRoom.containsParticipant(authorID)) {
					// edits taking place outside the host, don't count it as driving
					presenceService.trackEdittingLocation(uri, null);
				}
				// For editors served by codemixEditDelegate, processingEdit must stay set until
				// the asynchronous apply finishes, so the finally block leaves it alone.
				boolean isCodeMix = handleCodeMixEdit(handle);
				if (isCodeMix)
					completeEdit = false;
				editorLookup.ifPresent(textEditor -> {
					IDocument doc = getDocumentFor(textEditor);
					if (doc == null) {
						result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
						if (isCodeMix) {
							synchronized (handle) {
								handle.processingEdit = false;
							}
						}
						future.complete(null);
						return;
					}
					boolean success = false;
					CompletableFuture<DocumentTextWrapper.DoReplaceResult> appliedFuture = new CompletableFuture<>();

					DocWrapperFactory factory;
					// Both wrappers write into the same document; the delegate variant passes the
					// target revision and handle so the delegate can apply the change itself.
					if (isCodeMix) {
						factory = () -> new ChangeCollectingTextWrapper(uri, this, handle, doc, after,
								codemixEditDelegate);
					} else {
						factory = () -> new DocumentTextWrapper(doc);
					}

					// Start with a tight search: match within 20 characters of the stated
					// location, with a low error threshold.
					patcher.Match_Distance = 20;
					patcher.Match_Threshold = 0.2f;

					// Drift between the sender's length and ours; for example, 1260 now against
					// 1234 sent gives 26.
					int docLengthShift = doc.getLength() - originalDocLength;
					// Several patches: the search window widens to max(|drift*1.5|, 100), which is
					// 100 for a drift of 26, and every patch is moved by half the drift, 13.
					if (patches.size() > 1) {
						patcher.Match_Distance = Math.max(Math.abs((int) (docLengthShift * 1.5)), 100);
						DocWrapperFactory.TextWrapper wrapper = factory.newDocumentWrapper();
						if (applyPatches(patcher, patches, wrapper, docLengthShift / 2)) {
							wrapper.finish(appliedFuture);
							success = true;
						}
					} else {
						DocWrapperFactory.TextWrapper wrapper = factory.newDocumentWrapper();
						try {
							// A drift of more than 5 characters, or forceApplyAt, switches to a
							// search for the best location of the single patch.
							if (forceApplyAt || Math.abs(doc.getLength() - originalDocLength) > 5) {
								// document length drifted, look for the best match location
								DiffMatchPatch.MatchResult match1 = matchPatch(patcher, patches.get(0), wrapper, 0);
								DiffMatchPatch.MatchResult match2 = matchPatch(patcher, patches.get(0), wrapper,
										docLengthShift);
								// Each candidate is searched for with the patch at its stated
								// place and with the patch moved by the full drift. The unshifted
								// match wins when it was found and has the lower score or the
								// shifted one failed; otherwise the shifted result is used, which
								// may still be a miss.
								DiffMatchPatch.MatchResult match = match1.loc >= 0
										&& (match1.score < match2.score || match2.loc < 0)
										? match1
										: match2;
								if (match.loc >= 0) {
									if (applyPatchAt(patcher, patches.get(0), wrapper, match.loc)) {
										wrapper.finish(appliedFuture);
										success = true;
									}
								}
							} else {
								if (applyPatches(patcher, patches, wrapper, 0)) {
									wrapper.finish(appliedFuture);
									success = true;
								}
							}
						} catch (Exception e) {
							CodeTogetherCore.log("Unable to match or apply patch", e); //$NON-NLS-1$
						}
						if (!success) {
							// Last attempt with a fresh wrapper, a 1000-character window and half
							// the drift, so changes made by a failed attempt are not reused.
							patcher.Match_Distance = 1000;
							wrapper = factory.newDocumentWrapper();
							if (applyPatches(patcher, patches, wrapper, docLengthShift / 2)) {
								wrapper.finish(appliedFuture);
								success = true;
							}
						}
					}
					// If every attempt failed, the result is completed as not clean with no caret,
					// which is reported as appliedbadchecksum.
					if (!success) {
						appliedFuture.complete(new DocumentTextWrapper.DoReplaceResult(false, -1));
					}
					appliedFuture.thenAccept(doReplaceResult -> {
						if (doReplaceResult.isCleanApply) {
							// With a known caret offset, the selection of the room driven by the
							// author is moved to an empty range at that caret and published.
							if (doReplaceResult.caretOffset != -1) {
								Arrays.stream(roomService.getKnownRooms()).filter(room -> room.driver().equals(authorID))
								.findAny().ifPresent(room -> {
									RoomLocation roomLocation = RoomLocation.copy(room.location);
									roomLocation.selection = EclipseEditorMonitor.toRange(doc, doReplaceResult.caretOffset, 0);
									roomService.roomLocationChanged(room.id, roomLocation);
								});
							}
							// The document's revision advances only after a clean apply.
							revisionManager.update(uri, after);
							if (presenceService != null) {
								presenceService.trackEdittingActivity(uri);
							}
						}
						if (isCodeMix) {
							synchronized (handle) {
								handle.processingEdit = false;
							}
						}
						if (doReplaceResult.isCleanApply) {
							result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
						} else {
							result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedbadchecksum));
						}
						// Completing this future lets processEditorQueue resume any runs queued
						// behind this patch.
						future.complete(null);
					});
				});

				return future;
			} finally {
				if (completeEdit) {
					synchronized (handle) {
						handle.processingEdit = false;
					}
				}
			}
		});
		return result;
	}

	/**
	 * Finds where a patch's original text best matches near start2. When shifted, a deep copy is
	 * moved so the caller's patch list is unchanged.
	 */
	private DiffMatchPatch.MatchResult matchPatch(DiffMatchPatch patcher, DiffMatchPatch.Patch patch,
			DiffMatchPatch.Text text, int shift) {
		if (shift != 0) {
			patch = patcher.patch_deepCopy(new LinkedList<>(Collections.singletonList(patch))).get(0);
			patch.start1 += shift;
			patch.start2 += shift;
		}
		// diff_text1 is the text before the patch, which is what must be found in the current
		// document.
		String pattern = patcher.diff_text1(patch.diffs);
		return patcher.match_main(text, pattern, patch.start2);
	}

	private boolean applyPatchAt(DiffMatchPatch patcher, DiffMatchPatch.Patch patch, DiffMatchPatch.Text text,
			int start_loc) {
		return patcher.patch_apply_at(patch, text, start_loc);
	}

	/**
	 * Applies every patch after an optional shift on a deep copy; returns true only when each
	 * patch reports success, and false on any exception.
	 */
	private boolean applyPatches(DiffMatchPatch patcher, LinkedList<DiffMatchPatch.Patch> patches,
			DiffMatchPatch.Text text, int shift) {
		if (shift != 0) {
			patches = patcher.patch_deepCopy(patches);
			for (DiffMatchPatch.Patch next : patches) {
				next.start1 += shift;
				next.start2 += shift;
			}
		}
		boolean success = true;
		try {

			for (boolean next : patcher.patch_apply(patches, text)) {
				if (!next) {
					success = false;
				}
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			success = false;
		}
		return success;
	}

	/**
	 * Resets the monitor's openingEditor flag, brings the editor to front only if it is not
	 * already active, and focuses the right page of multi-page editors; all errors are ignored.
	 */
	public void ensureEditorActive(EditorHandle handle, IFile file) {
		try {
			this.editorsMonitor.openingEditor = false;
			IWorkbenchPage page = handle.editor.getEditorSite().getPage();
			if (page.getActivePart() != handle.editor)
				page.activate(handle.editor);
			if (handle.editor.getEditorSite().getActionBarContributor() != null) {
				handle.editor.getEditorSite().getActionBarContributor().setActiveEditor(handle.editor);
			}
			if (handle.editor instanceof MultiPageEditorPart) {
				CustomProjectTypeMapper.focusPageIfNeeded((MultiPageEditorPart) handle.editor, file);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public void setCloseWhenDeactivated(String uri, boolean enabled) {
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			synchronized (handle) {
				handle.closeWhenDeactivated = enabled;
			}
		}
	}

	/**
	 * While run executes, processingExternalEdit makes isHandlingEvents(uri) true and
	 * allowRelayingOfChange refuse to relay; the finally block clears the flag even if run throws.
	 */
	public void applyingEditExternally(EditorHandle handle, Runnable run) {
		synchronized (handle) {
			handle.processingExternalEdit = true;
		}
		try {
			run.run();
		} finally {
			synchronized (handle) {
				handle.processingExternalEdit = false;
			}
		}
	}

	/**
	 * Matches the editor by exact class name. The delegate is loaded from its bundle at most once,
	 * even if loading failed, and the method returns true only for that editor class with a loaded
	 * delegate.
	 */
	private boolean handleCodeMixEdit(EditorHandle handle) {
		if (handle.editor.getClass().getName().equals("com.privavik.eclipse.code.ui.editor.CodeEditor")) {
			if (!checkedCodeMix) {
				checkedCodeMix = true;
				try {
					Bundle b = Platform.getBundle("com.privavik.eclipse.codetogether.cm"); //$NON-NLS-1$
					Class<?> o = b.loadClass("com.privavik.eclipse.codetogether.binding.codemix.CodeMixEditorDelegate"); //$NON-NLS-1$
					codemixEditDelegate = (IEditDelegate) o.newInstance();
				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}
			}
			if (codemixEditDelegate != null) {
				return true;
			}
		}
		return false;
	}

	public void validateChecksumForResult(CompletableFuture<TextDocumentContentChangeResult> result, IDocument doc,
			TextDocumentContentChecksum checksum) {
		try {
			NodeCRC32 crc32 = new NodeCRC32();
			int crc = 0;
			// CRC chained over lines firstLine to lastLine inclusive, with line delimiters
			// stripped and UTF-8 bytes; firstLine 2 and lastLine 4 hash three lines.
			for (int i = checksum.firstLine; i <= checksum.lastLine; i++) {
				String line = doc.get(doc.getLineOffset(i), doc.getLineLength(i)).replaceAll("[\\n\\r]", ""); //$NON-NLS-1$ //$NON-NLS-2$
				crc = crc32.crc32l(line.getBytes("UTF-8"), crc); //$NON-NLS-1$
			}
			if (crc == checksum.checksum) {
				result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedclean));
				return;
			}
			CodeTogetherCore.debug("Checksum mismatch. Expected: " + checksum.checksum + " Found: " + crc); //$NON-NLS-1$
			result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedbadchecksum));
		} catch (Exception e) {
			CodeTogetherCore.debug("Failed calculating checksum: " + e.toString()); //$NON-NLS-1$
			result.complete(new TextDocumentContentChangeResult(TextDocumentContentChangeResult.ChangeApplied.appliedbadchecksum));
		}
	}

	public boolean allowRelayingOfChange(String uri) {
		boolean relay = true;
		// One-element array so the lambda can hand a newly created handle back to this method.
		EditorHandle candidate[] = new EditorHandle[] { editorForPath.get(uri) };
		if (candidate[0] == null) {
			Runnable run = () -> {
				IEditorPart part = getEditorFor(uri);
				if (part != null) {
					candidate[0] = new EditorHandle();
					candidate[0].editor = part;
					ITextViewer tViewer = part.getAdapter(ITextViewer.class);
					if (tViewer instanceof SourceViewer) {
						candidate[0].sourceViewer = (SourceViewer) tViewer;
					}
					part.getSite().getPage().addPartListener(partListener);
					editorForPath.put(uri, candidate[0]);
				}
			};
			// Editor lookup needs the UI thread, so it runs inline when already on it and through
			// syncExec otherwise.
			if (Display.getCurrent() != null) {
				run.run();
			} else {
				Display.getDefault().syncExec(run);
			}
		}
		EditorHandle handle = candidate[0];
		if (handle != null) {
			synchronized (handle) {
				// Each change while applyingChanges is above zero is swallowed and counted down;
				// with 2 pending, the first two changes are not relayed and the third is. Reaching
				// zero restarts any runs that queued up meanwhile.
				if (!this.handlingEvent && !handle.processingExternalEdit) {
					if (handle.applyingChanges > 0) {
						handle.applyingChanges--;
						relay = false;
						if (handle.applyingChanges == 0 && handle.pendingRun != null && !handle.pendingRun.isEmpty()) {
							// schedule our runs back in the queue
							try {
								runInEditor(uri, false, null);
							} catch (Exception e) {
								// dont care
							}
						}
					}
				} else {
					// A change made while callbacks or an external edit are running is never
					// relayed, and the pending count is reset.
					handle.applyingChanges = 0;
					relay = false;
				}
			}
			// Written outside the lock: any change to a handled document makes its editor
			// permanent for the session.
			handle.closeWhenDeactivated = false;
			handle.modifiedDuringSession = true;
		}
		return relay;
	}

	@Override
	public void runInEditor(String uri, boolean createIfNeeded, RunOnEditor run) throws FileNotFoundException {
		runInEditor(uri, createIfNeeded, false, run);
	}

	/**
	 * Throws FileNotFoundException only when neither an external editor nor an existing workspace
	 * file backs the URI; the workspace lookup failing on its own is tolerated.
	 */
	@Override
	public void runInEditor(String uri, boolean createIfNeeded, boolean applyingEdit, RunOnEditor run)
			throws FileNotFoundException {
		IFile file = null;
		try {
			file = EclipseFileSystem.toFile(uri);
		} catch (Exception e) {
			// might not be a file in the workspace
		}
		if (ExternalFileManager.getInstance().getEditorForUri(uri) == null && (file == null || !file.exists())) {
			throw new FileNotFoundException(uri + " could not be found"); //$NON-NLS-1$
		}
		EditorHandle handleLocal = editorForPath.get(uri);
		if (handleLocal != null) {
			// For a known handle the run is queued first, so a busy handle keeps it, and the
			// current drain or resume picks it up later.
			synchronized (handleLocal) {
				if (run != null) {
					handleLocal.pendingRun.add(run);
				}
				if (handleLocal.applyingChanges > 0) {
					return;
				}
				if (handleLocal.processingEdit || handleLocal.processingExternalEdit || handleLocal.waitingForFuture)
					return;
				// processEditorQueue is reached only when the handle is idle, so processingEdit
				// marks the edit from here on.
				if (applyingEdit) {
					handleLocal.processingEdit = true;
				}
			}
		}
		processEditorQueue(uri, createIfNeeded, run, file, handleLocal);
	}

	public void processEditorQueue(String uri, boolean createIfNeeded, RunOnEditor run, IFile file,
			EditorHandle handleLocal) {
		// nothing queued for an already known editor
		if (handleLocal != null && handleLocal.pendingRun.isEmpty())
			return;
		// All editor work happens asynchronously on the UI thread, and nothing runs once the
		// workbench is closing.
		runInUIAsync(() -> {
			if (PlatformUI.getWorkbench().isClosing())
				return;
			this.handlingEvent = true;
			try {
				EditorHandle handle = editorForPath.get(uri);
				// A run already queued by runInEditor for a known handle must not be added a
				// second time.
				boolean addToRunnable = handleLocal == null;
				// A new handle is built when none exists, or when createIfNeeded is set and the
				// old viewer's widget has been disposed.
				if (handle == null || (createIfNeeded && (handle.sourceViewer != null
						&& handle.sourceViewer.getControl().isDisposed()))) { // editor for path is different
					addToRunnable = true;

					// editor for that path is not there yet
					IEditorPart part = getEditorFor(uri);
					if (part == null) {
						// Without an open editor and without permission to open one, the run is
						// not queued.
						if (!createIfNeeded)
							return;
						// ok, need to open it ourselves
						try {
							// Falls back to the first window and its first page when nothing is
							// active.
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window == null) {
								window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
							}
							IWorkbenchPage page = window.getActivePage();
							if (page == null) {
								page = window.getPages()[0];
							}
							// An external or missing default editor is replaced by the editor
							// registered for plain text files, so the file opens inside the
							// workbench.
							IEditorDescriptor desc = IDE.getDefaultEditor(file, true);
							if (desc == null || !desc.isInternal()) {
								desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("plain.txt"); //$NON-NLS-1$
							}
							IEditorPart previousEditor = page.getActiveEditor();
							EclipseEditingService.this.editorsMonitor.openingEditor = true;
							try {
								// Opened without activation; the previously active editor is then
								// re-activated or closed, so focus stays where the user had it.
								part = page.openEditor(new FileEditorInput(file), desc.getId(), false);
								if (previousEditor != null) {
									if (!part.equals(previousEditor)) {
										for (EditorHandle previousHandle : editorForPath.values()) {
											synchronized (previousHandle) {
												if (!previousHandle.editor.equals(previousEditor)) {
													continue;
												}
												// An earlier auto-opened editor that is still clean
												// and untouched is closed instead of re-activated,
												// so following a driver does not pile up tabs.
												if (previousHandle.closeWhenDeactivated
														&& !previousHandle.modifiedDuringSession
														&& !previousEditor.isDirty()) {
													page.closeEditor(previousEditor, false);
													previousEditor = null;
													break;
												}
											}
										}
									}
									if (previousEditor != null) {
										page.activate(previousEditor);
									}
								}
							} finally {
								EclipseEditingService.this.editorsMonitor.openingEditor = false;
							}
							if (part == null || part.getSite() == null || part.getSite().getPage() == null) {
								return;
							}
							part.getSite().getPage().addPartListener(partListener);
						} catch (PartInitException e) {
							CodeTogetherCore.log(e);
							return;
						}
					} else {
						part.getSite().getPage().addPartListener(partListener);
					}
					handle = new EditorHandle();
					handle.editor = part;
					// Editors reached here count as opened for the session and may be closed when
					// the driver moves on.
					handle.closeWhenDeactivated = true;
					ISourceViewer viewer = getSourceViewer(part);
					if (viewer instanceof SourceViewer) {
						handle.sourceViewer = (SourceViewer) viewer;
					}

					// register it
					editorForPath.put(uri, handle);

					editorsMonitor.getURIForGenericEditorPart(handle.editor);
				}
				if (addToRunnable && run != null)
					handle.pendingRun.add(run);
				// While paused on a future, the new run waits in the queue.
				if (handle.waitingForFuture)
					return;
				while (!handle.pendingRun.isEmpty()) {
					RunOnEditor next = handle.pendingRun.remove(0);
					CompletableFuture<Void> future = null;
					try {
						// A throwing callback is logged and the loop moves to the next one.
						future = next.run(handle, file);
					} catch (Throwable t) {
						CodeTogetherCore.log(t);
					}
					// Pending incoming changes stop draining; allowRelayingOfChange restarts it
					// when the count reaches zero.
					if (handle.applyingChanges > 0) {
						return;
					}
					// Draining pauses on an unfinished future and resumes on the UI thread when it
					// completes, which keeps callbacks for one URI strictly in order.
					if (future != null && !future.isDone()) {
						// if it is waiting for the future, give it up
						handle.waitingForFuture = true;
						EditorHandle fHandle = handle;
						future.thenRun(() -> {
							// ok, continue the whole process
							if (Display.getCurrent() != null) {
								fHandle.waitingForFuture = false;
								processEditorQueue(uri, false, null, file, fHandle);
							} else {
								runInUIAsync(() -> {
									fHandle.waitingForFuture = false;
									processEditorQueue(uri, false, null, file, fHandle);
								});
							}
						});
						return;
					}
				}
			} finally {
				this.handlingEvent = false;
			}
		});
	}

	/**
	 * Events are dropped while queued callbacks run and before the emitter arrives, so remote
	 * actions are not echoed back.
	 */
	final void emit(EmitRunnable run) {
		if (!this.handlingEvent && this.eventEmitter != null) {
			run.run(this.eventEmitter);
		}
	}

	public boolean isHandlingEvents() {
		return this.handlingEvent;
	}

	/**
	 * Returns false for URIs with no handle, even while handlingEvent is set.
	 */
	public boolean isHandlingEvents(String uri) {
		EditorHandle handle = this.editorForPath.get(uri);
		if (handle != null) {
			if (handle.processingExternalEdit || handle.processingEdit || this.handlingEvent) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void injectRangeContext(String uri, TextEdit edit, Position insertContextFor) {
		// The document comes from the handle's source viewer; a missing viewer or bad range just
		// leaves the edit without context.
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				// Under the document's lock when it has one, so the range and insert contexts come
				// from the same document state.
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						Contexts.setRangeContext(edit, EditorUtils.prepareRangeContext(doc, edit.getRange()));
						if (insertContextFor != null) {
							insertContext(doc, edit, insertContextFor);
						}
					}
				} else {
					Contexts.setRangeContext(edit, EditorUtils.prepareRangeContext(doc, edit.getRange()));
					if (insertContextFor != null) {
						insertContext(doc, edit, insertContextFor);
					}
				}
			} catch (Exception e) {
				// no context update is best effort
			}
		}
	}

	/**
	 * Stores the edit's start and end as offsets relative to pos; with pos at offset 100 and the
	 * edit spanning 104 to 110, the shifts are 4 and 10.
	 */
	private void insertContext(IDocument doc, TextEdit edit, Position pos) {
		int baseOffset;
		try {
			baseOffset = LSPEclipseUtils.toOffset(pos, doc);
			InsertContext context = new InsertContext();
			context.setStartShift(LSPEclipseUtils.toOffset(edit.getRange().getStart(), doc) - baseOffset);
			context.setEndShift(LSPEclipseUtils.toOffset(edit.getRange().getEnd(), doc) - baseOffset);
			Contexts.setInsertContext(edit, context);
		} catch (Throwable e) {
			// Any failure in LSPEclipseUtils falls back to plain line-offset arithmetic; a failure
			// there too leaves the edit without insert context.
			try {
				baseOffset = _toOffset(pos, doc);
				InsertContext context = new InsertContext();
				context.setStartShift(_toOffset(edit.getRange().getStart(), doc) - baseOffset);
				context.setEndShift(_toOffset(edit.getRange().getEnd(), doc) - baseOffset);
				Contexts.setInsertContext(edit, context);
			} catch (Throwable e1) {
				// insert context is best effort
			}
		}
	}

	/** Fallback offset computation used when LSPEclipseUtils fails. */
	private static int _toOffset(Position position, IDocument document) throws BadLocationException {
		return document.getLineInformation(position.getLine()).getOffset() + position.getCharacter();
	}

	/**
	 * Same best-effort, lock-aware context capture for a prepare-rename result's range.
	 */
	@Override
	public void injectRangeContext(String uri, PrepareRenameResult result) {
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						Contexts.setRangeContext(result, EditorUtils.prepareRangeContext(doc, result.getRange()));
					}
				} else {
					Contexts.setRangeContext(result, EditorUtils.prepareRangeContext(doc, result.getRange()));
				}
			} catch (Exception e) {
				// no context update is best effort
			}
		}
	}

	/**
	 * Captures both the full range and the selection range of the type hierarchy item, under one
	 * lock when the document has one.
	 */
	@Override
	public void injectRangeContext(TypeHierarchyItem item) {
		String uri = item.getUri();
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						Contexts.setRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getRange()));
						Contexts.setSelectionRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getSelectionRange()));
					}
				} else {
					Contexts.setRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getRange()));
					Contexts.setSelectionRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getSelectionRange()));
				}
			} catch (Exception e) {
				// no context update is best effort
			}
		}
	}

	/**
	 * Same as the type hierarchy case, for call hierarchy items.
	 */
	@Override
	public void injectRangeContext(CallHierarchyItem item) {
		String uri = item.getUri();
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						Contexts.setRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getRange()));
						Contexts.setSelectionRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getSelectionRange()));
					}
				} else {
					Contexts.setRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getRange()));
					Contexts.setSelectionRangeContext(item, EditorUtils.prepareRangeContext(doc, item.getSelectionRange()));
				}
			} catch (Exception e) {
				// no context update is best effort
			}
		}
	}

	/**
	 * Captures the location's range for a document held in editorForPath.
	 */
	@Override
	public void injectRangeContext(Location location) {
		String uri = location.getUri();
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						Contexts.setRangeContext(location, EditorUtils.prepareRangeContext(doc, location.getRange()));
					}
				} else {
					Contexts.setRangeContext(location, EditorUtils.prepareRangeContext(doc, location.getRange()));
				}
			} catch (Exception e) {
				// no context update is best effort
			}
		}
	}

	@Override
	public int resolvePositionContext(TextDocumentPositionParams params) {
		// Returns -1 when no position context is attached, when no handle or viewer exists for the
		// URI, or when resolving fails.
		PositionContext context = Contexts.getPositionContext(params);
		if (context == null) {
			return -1;
		}
		String uri;
		// The URI comes from the text document, or else from the "uri" entry of the additional
		// properties; a null URI finds no handle.
		if (params.getTextDocument() != null) {
			uri = params.getTextDocument().getUri();
		} else {
			Map<String, String> extras = Contexts.getAdditionalProperties(params);
			uri = extras == null ? null : extras.get("uri");
		}
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null && handle.sourceViewer != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				if (!(doc instanceof ISynchronizable)) {
					return resolvePositionContextSynchronized(params, context, doc);
				}
				synchronized (((ISynchronizable) doc).getLockObject()) {
					return resolvePositionContextSynchronized(params, context, doc);
				}
			} catch (Exception e) {
				// no exact position resolution is best effort
			}
		}
		return -1;
	}

	/**
	 * Delegates straight to EditorUtils with the handle's document and returns -1 when there is no
	 * handle, no viewer, or an error.
	 */
	@Override
	public int resolvePositionContext(String uri, PositionContext context) {
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null && handle.sourceViewer != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				return EditorUtils.resolvePositionContext(doc, context);
			} catch (Exception e) {
				// no exact position resolution is best effort
			}
		}
		return -1;
	}

	private int resolvePositionContextSynchronized(TextDocumentPositionParams params, PositionContext context,
			IDocument doc) throws BadLocationException {
		// On a match, params is rewritten to the matching line and column; offset 57 on a line
		// starting at 50 gives character 7.
		int match = EditorUtils.resolvePositionContextSynchronized(context, doc);
		if (match >= 0) {
			// update params position
			int line = doc.getLineOfOffset(match);
			int lineOffset = doc.getLineOffset(line);
			params.getPosition().setLine(line);
			params.getPosition().setCharacter(match - lineOffset);
			return match;
		}
		return -1;
	}

	/**
	 * For editors with the loaded delegate, when the call stack has a frame whose class name
	 * contains "IncomingEventsQueue", relaying depends on whether the host is in control; every
	 * other case relays.
	 */
	public boolean isRelayableSelection(String uri) {
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null && handleCodeMixEdit(handle)) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (StackTraceElement next : stack) {
				if (next.getClassName().contains("IncomingEventsQueue")) { //$NON-NLS-1$
					return this.editService.isHostInControl(uri);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Always queues on the default display, even when already on the UI thread, so the runnable
	 * runs after the current event.
	 */
	public static final void runInUIAsync(Runnable run) {
		Display.getDefault().asyncExec(run);
	}

	private final class EditorCloseListener implements IPartListener {

		@Override
		public void partOpened(IWorkbenchPart part) {
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {

		}

		/**
		 * Drops every mapping whose handle points at the closed editor, so a reopened file gets a
		 * new handle.
		 */
		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				Iterator<Map.Entry<String, EditorHandle>> iter = EclipseEditingService.this.editorForPath.entrySet()
						.iterator();
				while (iter.hasNext()) {
					if (iter.next().getValue().editor == part) {
						iter.remove();
					}
				}
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		/**
		 * Activating any real editor hides the placeholder editor.
		 */
		@Override
		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart && !(part instanceof EmptyEditor)) {
				EmptyEditor.close();
			}
		}

	}

	/**
	 * Callback that receives the editing-events emitter; emit calls it only when events are not
	 * suppressed.
	 */
	public static interface EmitRunnable {

		void run(IEditingEvents emitter);

	}

	public IFileEditService getEditService() {
		return editService;
	}

	/**
	 * Future completed once the annotations handler is built in init; callers should chain on it
	 * rather than assume it is done.
	 */
	public CompletableFuture<AnnotationsHandler> getAnnotationsHandler() {
		return annotationsHandler;
	}

	@Override
	public void closeAndRevert(String uri, String authorId) throws FileNotFoundException {
	}

}
