package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.IClFileStore;
import com.privavik.eclipse.codetogether.api.IFileResolvedContent;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileEditService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
import com.privavik.eclipse.codetogether.idetoide.filesystem.ClFileStore;
import com.privavik.eclipse.codetogether.idetoide.ui.ClAnnotationsHandler;
import com.privavik.eclipse.codetogether.services.IEditDelegate;
import com.privavik.eclipse.codetogether.ui.views.EmptyEditor;
import com.privavik.eclipse.codetogether.ui.visuals.DriverShellTracker;
import com.privavik.eclipse.codetogether.ui.visuals.PseudoAloneManager;
import com.privavik.eclipse.codetogether.utils.ClChangeCollectingTextWrapper;
import com.privavik.eclipse.codetogether.utils.DiffMatchPatch;
import com.privavik.eclipse.codetogether.utils.DocWrapperFactory;
import com.privavik.eclipse.codetogether.utils.DocumentTextWrapper;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.NodeCRC32;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import com.privavik.eclipse.lsp4j.RangeContext;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filebuffers.FileBuffersPlugin;
import org.eclipse.core.internal.filebuffers.TextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ISynchronizable;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.Bundle;

public class ClEditingEventsHandler
		implements IClEditingEvents, IClRoomService.IRoomLocationListener {
	
	public static interface EmitRunnable{
		void run(IClEditingService service);
	}
	
	/**
	 * When the system property codetogether.edits.detectmode is "auto", the default is null,
	 * leaving direct apply undecided. Otherwise it is true.
	 */
	private static final Boolean APPLY_DIRECT_DEFAULT = "auto".equals(System.getProperty("codetogether.edits.detectmode")) ? null : true; 
	
	/**
	 * Each handle holds per-uri editor state. Its flags are read and written while synchronized on
	 * the handle itself.
	 */
	public static class EditorHandle{
		public Boolean directApply = APPLY_DIRECT_DEFAULT;
		public boolean processingEdit;
		public boolean processingExternalEdit;
		/**
		 * This counts deferred changes still expected as document change events. While it is above
		 * zero, queued runs wait.
		 */
		int applyingChanges = 0;
		public boolean waitingForFuture;
		List<RunOnEditor> pendingRun = Collections.synchronizedList(new ArrayList<>());
		public boolean closeWhenDeactivated = false;
		public boolean modifiedDuringSession = false;
		public IEditorPart editor;
		public SourceViewer sourceViewer;
	}
	
	private Map<String, EditorHandle> editorForPath = Collections.synchronizedMap(new HashMap<String, EditorHandle>());
	
	private IPartListener partListener = new EditorCloseListener();
	
	private boolean handlingEvent;
	private ClEditorMonitor editorsMonitor;
	private IClEditingService eventEmitter;
	private IClPresenceServiceClient presenceService;
	private CompletableFuture<ClAnnotationsHandler> annotationsHandler = new CompletableFuture<>();
	private boolean checkedCodeMix;
	private IEditDelegate codemixEditDelegate;
	private IClBackendConnection connection;
	private IClRoomService roomService;
	private IClFileEditService editService;
	private Map<String, Boolean> directApplyEditors = new HashMap<>();
	private Method firePropertyChange;
	private Method fireDirtyStateChange;
	private PseudoAloneManager pseudoAlone;
	private String lastMyRoom;
	/**
	 * This maps a uri to the epoch millisecond until which further sync requests are ignored.
	 */
	private Map<String, Long> syncingUntil = Collections.synchronizedMap(new HashMap<>());
	private ITextFileBufferManager fileBufferManager;

	private boolean forceApplyAt = Boolean.getBoolean("codetogether.force.apply.at");

	protected DriverShellTracker shellTracker;


	@Override
	public void init(IClBackendConnection connection) {
		directApplyEditors.put("org.eclipse.jdt.ui.CompilationUnitEditor", true);
		
		// set up translation layer for dispatch events in/out of editor parts in the ui
		this.editorsMonitor = new ClEditorMonitor(this, connection);
		
		// we'll hold on to this
		this.connection = connection;
		
		// get the subset of services we need
		CompletableFuture<IClEditingService> editingFuture = connection.getService(IClEditingService.class);
		CompletableFuture<IClPresenceServiceClient> presenceFuture = connection.getService(IClPresenceServiceClient.class);
		
		// wait for all the services to be available
		CompletableFuture.allOf(editingFuture, presenceFuture).thenRun(() -> {
			// emit() drops events until this is set.
			this.eventEmitter = editingFuture.join();
			// set up the part synchronizer in the ui
			runInUIAsync(() -> editorsMonitor.connected(editingFuture.join(), presenceFuture.join()));
		});
		
		// when we get the room service, start handling notifications from it
		connection.getService(IClRoomService.class).thenAccept((IClRoomService service) -> {
			this.roomService = service;
			
			// we just grab a presence handle. it will be used to request some presentation changes
			connection.getService(IClPresenceServiceClient.class).thenAccept((IClPresenceServiceClient pclient) -> {
				this.presenceService = pclient;

				// The handler is created on the UI thread. dispose() finds nothing to remove if
				// this has not completed yet.
				runInUIAsync(() -> this.annotationsHandler.complete(new ClAnnotationsHandler(connection, presenceService, this, this.roomService)));
			});

			// now we hook rooms activity in the shared rooms service to this
			this.roomService.addRoomLocationListener(this);

			// we also hook the 'rooms-changed' event to know when to open and close the empty editor placeholder
			this.roomService.addRoomsChangedListener((Room[] changed) -> {
				// Only rooms containing this participant matter. The placeholder is shown only
				// with no location and other participants present.
				for (Room next : changed) {
					if (next.containsParticipant(connection.getParticipantID())) {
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
			
			// hook us in to the room's event emission signals
			this.roomService.hookEditing(this);
		});
		
		this.pseudoAlone = new PseudoAloneManager(false, connection.getPermissions().canDrive()) {

			private boolean driving = true;

			@Override
			public void roomLocationChanged(Room room) {
				ClEditingEventsHandler.this.roomLocationChanged(room);
			}

			@Override
			public void isActiveChanged(boolean isActive, boolean isDriving) {
				driving = isDriving;
				if(isActive) {
					if(shellTracker == null) {
						// The tracker is created once and restarted on each activation.
						shellTracker = new DriverShellTracker() {
							@Override
							public void emitStillActive(int maintainInMS, boolean codingAction) {
								// A still-driving signal is sent only while driving. Coding
								// actions also count as activity without driving.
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
				} else {
					if(shellTracker != null) {
						shellTracker.stop();
					}
				}
			}
		};

		runInUIAsync(() ->{ createHandleForOpenEditors(); });
	}

	private void createHandleForOpenEditors() {
		IEditorReference[] editorReferences=null;
		try{
			// If there is no active window or page yet, nothing is registered.
			editorReferences=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		}catch(NullPointerException npe){
			return;
		}
		for (IEditorReference nextRef : editorReferences) {
			IEditorPart editor = nextRef.getEditor(false);
			if (editor != null) {
				IFile file = getFileInEditor(editor);
				if (file != null) {
					String uri = null;
					try {
						uri = connection.toURI(file);
					}
					catch (IllegalArgumentException e) {
						continue;
					}
					EditorHandle handle = editorForPath.get(uri);
					// Handles created for editors already open at startup keep
					// closeWhenDeactivated false and get no part listener here.
					if (handle == null) {
						handle = new EditorHandle();
						handle.editor = editor;
						ISourceViewer viewer = getSourceViewer(editor);
						if (viewer instanceof SourceViewer) {
							handle.sourceViewer = (SourceViewer) viewer;
						}
						editorForPath.put(uri, handle);
					}
				}
			}
		}
	}
	private IFile getFileInEditor(IEditorPart editor) {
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
		ClAnnotationsHandler annotation = this.annotationsHandler.getNow(null);
		if (annotation != null) {
			annotation.removeAnnotations();
		}
		
		if (this.editorsMonitor != null) {
			this.editorsMonitor.disconnected();
		}
		
		runInUIAsync(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					page.removePartListener(partListener);
				}
			}
		});
	}

	@Override
	public void saved(String uri, String authorID) throws FileNotFoundException {
		runInEditor(uri, false, (EditorHandle handle, IFile file) -> {
			IDocument doc = getDocumentFor((ITextEditor) handle.editor);
			ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(doc);
			setDirty(handle, buffer, false);
			return null;
		});
	}

	@Override
	public void closed(String uri, String authorId) throws FileNotFoundException {
		Room myRoom = this.roomService.getMyRoom();
		if (myRoom != null) {
			// Closes from a participant in my room close the local editor. A close by the host
			// instead re-syncs a dirty local editor.
			if (Arrays.asList(myRoom.participants).contains(authorId) && !pseudoAlone.shouldIgnoreRoomChangeFromAnother(myRoom)) {
				runInEditor(uri, false, (EditorHandle handle, IFile file) -> {
					handle.editor.getSite().getPage().closeEditor(handle.editor, false);
					return null;
				});
			} else if(authorId.equals("host")) {
				runInEditor(uri, false, (EditorHandle handle, IFile file) -> {
					if(handle.editor.isDirty()) {
						sync(uri);
					}
					return null;
				});
			}
		}
	}

	@Override
	public void closedAndReverted(String uri, String authorId) throws FileNotFoundException {
		if(authorId.equals("host")) {
			// The close decision is fixed before the run executes later. When no editor is open,
			// the file is synced directly.
			Room myRoom = this.roomService.getMyRoom();
			boolean close = myRoom != null && Arrays.asList(myRoom.participants).contains(authorId) && !pseudoAlone.shouldIgnoreRoomChangeFromAnother(myRoom);
			runInEditor(uri, false, false, (EditorHandle handle, IFile file) -> {
				if(close) {
					handle.editor.getSite().getPage().closeEditor(handle.editor, false);
					return null;
				}
				sync(uri, close);
				return null;
			}, () -> {
				sync(uri);
			}, false);
		}
	}

	/**
	 * Backoff is not triggered by edits this handler is applying itself.
	 */
	public void triggerBackoff(boolean requestDriver) {
		if (isHandlingEvents()) {
			return;
		}

		pseudoAlone.emittingEvents(requestDriver);
	}

	@Override
	public void roomLocationChanged(Room room) {
		if (room.containsParticipant(this.connection.getParticipantID())) {
			boolean firstTime = lastMyRoom == null;
			// Moving to a different room resets the backoff.
			if(lastMyRoom != null && !lastMyRoom.equals(room.id)) {
				pseudoAlone.resetBackoff();
			}
			lastMyRoom = room.id;
			
			// after the first update, the driver ignores its own room changes
			if(!firstTime && connection.getParticipantID().equals(room.driver())) {
				return;
			}

			if (pseudoAlone.shouldIgnoreRoomChangeFromAnother(room)) {
				return;
			}
			
			// Alone in a room without a location, nothing is opened.
			if (!room.containsLocation()) {
				if (room.participants.length > 1) {
					EmptyEditor.openEditor();
				} else {
					return;
				}
			} else {
				try {
					String uri = room.location.location;
					Range range = room.location.selection;
					int middleLine = room.location.middleLine;
					// run this after we can activate the editor 
					runInEditor(uri, true, (EditorHandle handle, IFile file) -> {
						// The check is repeated because the run executes later, after the editor
						// is opened.
						if (pseudoAlone.shouldIgnoreRoomChangeFromAnother(room)) {
							return null;
						}
						ensureEditorActive(handle);
						if (range != null) {
							EditorUtils.getTextEditor(handle.editor, file).ifPresent(textEditor -> {
								IDocument doc = getDocumentFor(textEditor);
								if (doc == null) {
									return;
								}
								// A negative middle line means the driver sent no scroll position.
								if(middleLine >= 0) {
									scrollToMiddleLine(textEditor, middleLine);
								}
								Range currentRange = ClEditorMonitor.toRange(
										doc, textEditor.getSelectionProvider().getSelection());
								if (range != null && currentRange.equals(range)) {
									return;
								}
								Range newRange = range == null ? currentRange : range;
								if(this.presenceService != null) {
									this.presenceService.trackEdittingLocation(uri, range);
								}
	
								// select the range 
								try {
									// Exceptions from invalid offsets are swallowed, leaving the
									// selection unchanged.
									int start = doc.getLineOffset(newRange.getStart().getLine()) + newRange.getStart().getCharacter();
									int end = doc.getLineOffset(newRange.getEnd().getLine()) + newRange.getEnd().getCharacter();
									textEditor.selectAndReveal(start, (end - start));
								} catch (Exception e) {
								}
							});
						}
	
						return null;
					});
				} catch (FileNotFoundException fnfe) {
					CodeTogetherCore.log(fnfe);
				}
			}
		}
	}
	
	private void scrollToMiddleLine(ITextEditor textEditor, int driverMiddleLine) {

		ITextViewer viewer = getTextViewer(textEditor);
		ILineRange visibleRange = JFaceTextUtil.getVisibleModelLines(viewer);

		int topLineShift = 0;
		if(visibleRange != null) {
			// This is integer division. For example, 41 visible lines give a shift of 20.
			topLineShift = Math.round(visibleRange.getNumberOfLines() / 2);
		}

		// A driver middle line of 100 with a shift of 20 gives top index 80. The result is clamped
		// at 0.
		viewer.setTopIndex(Math.max(0,driverMiddleLine - topLineShift));
	}

	@Override
	public void triggerPartActivated(IEditorPart editor) {
		if (this.editorsMonitor != null) {
			try {
				this.editorsMonitor.partActivated(editor.getEditorSite().getPage().getReference(editor));
			} catch (Exception e) {
				
			}
		}
		
		if (editor.getEditorSite().getActionBarContributor() != null) {
			editor.getEditorSite().getActionBarContributor().setActiveEditor(editor);
		}
	}
	
	@Override
	public void formatted(String uri) throws FileNotFoundException {
	}
	
	public static IDocument getDocumentFor(ITextEditor textEditor) {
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

	private static Method getSourceViewerMethod;
	/**
	 * The lookup order is the ISourceViewer adapter, then the ITextViewer adapter, then the
	 * protected getSourceViewer of AbstractTextEditor. The reflected method is cached in a static
	 * field. Any reflection failure yields null.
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
				if (getSourceViewerMethod==null) {
					getSourceViewerMethod = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
					getSourceViewerMethod.setAccessible(true);
				}
				return (ITextViewer)getSourceViewerMethod.invoke(textEditor);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	public IClPresenceServiceClient getPresenceService() {
		return presenceService;
	}
	
	public 	ClRevisionManager getRevisionManager() {
		return connection.getRevisionManager();
	}
	
	public PseudoAloneManager getPseudoAloneManager() {
		return pseudoAlone;
	}
	
	@Override
	public void patched(String uri, RevisionId before, RevisionId after, String patchesEnc, String author)
			throws FileNotFoundException {
		// Patches from this participant already exist in the local document.
		if (author.equals(this.connection.getParticipantID())) {
			return;
		}
		
		// Patches for a file whose remote store is not loaded yet are dropped. Any failure
		// resolving the store drops them too.
		try {
			IFile file = this.connection.toFile(uri);
			IFileStore store = EFS.getStore(file.getLocationURI());
			if (store instanceof ClFileStore) {
				ClFileStore clstore = (ClFileStore) store;
				if (!clstore.isLoaded()) {
					return;
				}
			}
		} catch (Exception e) {
			return;
		}

		// The payload has the form "<sender document length>|<encrypted patch text>". For example,
		// "120|..." means the sender's document was 120 characters long before the patch.
		int loc = patchesEnc.indexOf('|');
		int originalDocLength = Integer.parseInt(patchesEnc.substring(0, loc));
		DiffMatchPatch patcher = new DiffMatchPatch();
		String patchTxt = this.connection.decrypt(patchesEnc.substring(loc+1), false);
		
		CodeTogetherCore.debug(patchTxt);
		
		LinkedList<DiffMatchPatch.Patch> patches = patcher.patch_fromText(patchTxt);

		// patches are applied in the editor's document as follows:
		//
		// - multiple patches: apply all, shifted by half the change in document length,
		//   with a match distance scaled to that change
		// - a single patch with at most 5 changed characters: apply directly
		// - a single patch with more changes (or when forced): match it at its original and
		//   its shifted location and apply at the better match
		// - if a single patch fails, apply again with a large match distance
		// - if everything fails, the file is synced

		// we need to access the handle in a synchronized way here so we can prevent the local events as well
		runInEditor(uri, false, true, (EditorHandle handle, IFile file) -> {

			// edits from a participant of our room mark the file as modified in this session
			if(roomService.getMyRoom().containsParticipant(author)){
				handle.modifiedDuringSession = true;
			}

			boolean completeEdit = true;
			try {
				// the future that will complete the editor
				CompletableFuture<Void> future = new CompletableFuture<>();

				if(!this.roomService.getMyRoom().containsParticipant(author)) {
					this.presenceService.trackEdittingLocation(uri, null);
				}

				// codemix editors apply the edit through their own delegate
				boolean isCodeMix = handleCodeMixEdit(handle);

				if (isCodeMix) {
					// the edit is released only once the delegate has finished
					completeEdit = false;
				}

				boolean[] applying = { false };
				EditorUtils.getTextEditor(handle.editor, file).ifPresent(textEditor -> {
					IDocument doc = getDocumentFor(textEditor);
					if (doc == null) {
						return;
					}
					applying[0] = true;

					// we'll use this to indicate whether we actually succeeded in applying the patches
					boolean success = false;

					// completes once the applied edit has been finished by the wrapper
					CompletableFuture<DocumentTextWrapper.DoReplaceResult> appliedFuture = new CompletableFuture<>();

					// the factory abstracts over a direct document edit and a codemix edit
					DocWrapperFactory factory = isCodeMix ? () -> new ClChangeCollectingTextWrapper(uri,
							this, handle, doc, after, codemixEditDelegate) : () -> new DocumentTextWrapper(doc);

					patcher.Match_Distance = 20;
					patcher.Match_Threshold = 0.2f;

					// calculate number of characters the document changed
					int docLengthShift = doc.getLength() - originalDocLength;

					// if we have more than one patch, we try this first
					if (patches.size() > 1) {
						// The distance scales with the drift but is at least 100. A shift of 200
						// gives 300, and a shift of 10 gives 100. The patches are then moved by
						// half the drift, which is 5 for a shift of 10.
						patcher.Match_Distance = Math.max(Math.abs((int) (docLengthShift * 1.5)), 100);

						DocWrapperFactory.TextWrapper wrapper = factory.newDocumentWrapper();
						if (applyPatches(patcher, patches, wrapper, docLengthShift / 2)) {
							// finish the edit
							wrapper.finish(appliedFuture);
							success = true;
						}
					} else {
						// small changes (at most 5 characters) are applied directly,
						// larger ones are matched first
						DocWrapperFactory.TextWrapper wrapper = factory.newDocumentWrapper();
						try {
							// The 5-character test compares the local and sender document lengths,
							// not the size of the patch. A drift of 6 or more takes the matching
							// path.
							if (forceApplyAt || Math.abs(doc.getLength() - originalDocLength) > 5) {
								// The patch is matched once at its original position and once
								// moved by the full drift, and both candidates are compared below.
								DiffMatchPatch.MatchResult match1 = matchPatch(patcher, patches.get(0), wrapper, 0);
								DiffMatchPatch.MatchResult match2 = matchPatch(patcher, patches.get(0), wrapper, docLengthShift);

								// choose the match which looks pretty good, it might not be the best one
								DiffMatchPatch.MatchResult match = match1.loc >= 0
										&& (match1.score < match2.score || match2.loc < 0) ? match1 : match2;

								if (match.loc >= 0 && applyPatchAt(patcher, patches.get(0), wrapper, match.loc)) {
									// finish the edit
									wrapper.finish(appliedFuture);

									success = true;
								}
							} else {
								if (applyPatches(patcher, patches, wrapper, 0)) {
									// finish the edit
									wrapper.finish(appliedFuture);

									success = true;
								}
							}
						} catch (Exception e) {
							// something went wrong when working with patches
							CodeTogetherCore.log("Unable to match or apply patch", e);
						}

						// if that fails, give the global apply another shot with a higher match distance
						if (!success) {
							// The retry uses a fresh wrapper, so nothing written by the failed
							// attempt is finished. It applies with distance 1000 and half the
							// drift.
							patcher.Match_Distance = 1000;
							wrapper = factory.newDocumentWrapper();
							if (applyPatches(patcher, patches, wrapper, docLengthShift / 2)) {
								// finish the edit
								wrapper.finish(appliedFuture);

								success = true;
							}
						}
					}

					// A failed apply reports an unclean result with no caret, which ends in a sync
					// of the whole file.
					if (!success) {
						// report a failed apply so the file gets synced
						appliedFuture.complete(new DocumentTextWrapper.DoReplaceResult(false, -1));
					}

					// wait for completion and rev update
					appliedFuture.thenAccept(doReplaceResult -> {
						if (doReplaceResult.isCleanApply) {

							// if the driver set a new caret position, move the remotes
							if (doReplaceResult.caretOffset != -1) {
								// The caret is moved only in rooms where the patch author is the
								// driver, so followers track the driver's cursor.
								Arrays.stream(this.roomService.getKnownRooms()).filter(room -> room.driver().equals(author)).findAny().ifPresent(room -> {
									RoomLocation roomLocation = RoomLocation.copy(room.location);
									roomLocation.selection = ClEditorMonitor.toRange(doc, doReplaceResult.caretOffset, 0);
									this.roomService.roomLocationChanged(room.id, roomLocation);
								});
							}

							// if we have a clean apply, update the rev here
							connection.getRevisionManager().update(uri, after);

							// if the edit was applied, fire activity for any gutter icons
							if(this.presenceService != null) {
								this.presenceService.trackEdittingActivity(uri);
							}

						} else {
							// if we don't have a clean apply, ask for a sync
							sync(uri);
						}

						// if we are a codemix edit, then this means we can release the edit
						if (isCodeMix) {
							synchronized (handle) {
								handle.processingEdit = false;
							}
						}

						// when done, we can let the runner know we're done
						future.complete(null);
					});
				});

				// without a text editor or document there is nothing to wait for
				if (!applying[0]) {
					completeEdit = true;
					future.complete(null);
				}

				// the editor queue waits for this future before running further work
				return future;
			} finally {
				// codemix edits are released once their result has arrived
				if (completeEdit) {
					synchronized (handle) {
						handle.processingEdit = false;
					}
				}
			}
		},

		() -> {
			// no editor is open: show the author's last known position in this file
			Range range = null;
			Room[] rooms = this.roomService.getKnownRooms();
			if(rooms != null){
				for (Room room : rooms) {
					if (room.containsParticipant(author)) {
						if(room.containsLocation() && uri.equals(room.location.location)){
							range = room.location.selection;
						}
						break;
					}
				}
			}

			this.presenceService.trackEdittingRemote(uri, range);
		}, true);
	}

	private DiffMatchPatch.MatchResult matchPatch(DiffMatchPatch patcher, DiffMatchPatch.Patch patch, DiffMatchPatch.Text text, int shift) {
		if (shift != 0) {
			patch = patcher.patch_deepCopy(new LinkedList<>(Collections.singletonList(patch))).get(0);
			patch.start1 += shift;
			patch.start2 += shift;
		}

		String pattern = patcher.diff_text1(patch.diffs);
		try {
			return patcher.match_main(text, pattern, patch.start2);
		} catch (Exception e) {
			return new DiffMatchPatch.MatchResult();
		}
	}

	private boolean applyPatchAt(DiffMatchPatch patcher, DiffMatchPatch.Patch patch, DiffMatchPatch.Text text, int start_loc) {
		return patcher.patch_apply_at(patch, text, start_loc);
	}

	private boolean applyPatches(DiffMatchPatch patcher, LinkedList<DiffMatchPatch.Patch> patches, DiffMatchPatch.Text text, int shift) {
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
	
	@Override
	public boolean isModifiedDuringThisSession(String uri) {
		EditorHandle handle = editorForPath.get(uri);
		if (handle != null) {
			return handle.modifiedDuringSession;
		}
		return false;
	}

	@Override
	public void syncMulti(String[] uris) {
		if (uris.length > 0) {
			// Duplicate uris are synced once.
			Set<String> uriSet = new HashSet<>(Arrays.asList(uris));
			uriSet.forEach(uri -> sync(uri));
		}
	}
	
	@Override
	public void sync(String uri) {
		sync(uri, false);
	}
	/**
	 * Repeat requests for the same uri are ignored for 15 seconds after a sync starts. The entry
	 * is removed once the editor run completes. If no editor is open, the run never executes, so
	 * the entry stays until it expires.
	 */
	public void sync(String uri, boolean close) {
		try {
			Long syncingExpiresAt = this.syncingUntil.get(uri);
			if(syncingExpiresAt != null && System.currentTimeMillis() < syncingExpiresAt) {
				return;
			}
			// For example, a sync at t=1000 ms blocks further syncs of that uri until t=16000 ms.
			this.syncingUntil.put(uri, System.currentTimeMillis() + 15_000);

			URI remoteURI = connection.toFile(uri).getLocationURI();
			IClFileStore file = (IClFileStore) EFS.getStore(remoteURI);
			file.refreshContent().thenAccept(content -> {
				try {
					runInEditor(uri, false, false, (handle, f) -> {
						try {
							if(close && handle.editor != null) {
								handle.editor.getSite().getPage().closeEditor(handle.editor, false);
							}
							initializeEditor(handle, content);
						} catch (Exception e) {
							CodeTogetherCore.log(e);
						}

						this.syncingUntil.remove(uri);
						return null;
					});
				} catch (FileNotFoundException e)
				{}
			});
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * The selection is captured before the document is replaced and restored only if it still
	 * fits. The dirty flag is touched only when the buffer state differs from the fetched content.
	 */
	public void initializeEditor(EditorHandle handle, IFileResolvedContent content) {
		IDocument doc = getDocumentFor((ITextEditor) handle.editor);
		if(doc != null) {
			ITextViewer viewer = getTextViewer(handle.editor);
			Point selection = viewer != null ? viewer.getSelectedRange() : null;
			doc.set(content.getContent());
			ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(doc);
			// This is true exactly when buffer.isDirty() differs from content.isDirty().
			if(buffer != null && (!buffer.isDirty()) == content.isDirty()) {
				setDirty(handle, buffer, content.isDirty());
			}
			// The end of the selection must lie strictly before the document length. A selection
			// ending exactly at the end is not restored.
			if(selection != null && selection.x >= 0 && selection.y >= 0 && ((selection.x + selection.y) < doc.getLength())) {
				viewer.setSelectedRange(selection.x, selection.y);
			}
		}
	}

	/**
	 * The buffer flag is set first. The protected editor event and the internal buffer-manager
	 * event are then fired through reflection so the title and listeners see the change.
	 * Reflection failures are only debug-logged.
	 */
	public void setDirty(EditorHandle handle, ITextFileBuffer buffer, boolean dirty) {
		buffer.setDirty(dirty);
		if(handle.editor instanceof AbstractTextEditor) {
			try {
				if(firePropertyChange == null) {
					 firePropertyChange = AbstractTextEditor.class.getDeclaredMethod("firePropertyChange", int.class);
					 firePropertyChange.setAccessible(true);
				}
				firePropertyChange.invoke(handle.editor, IEditorPart.PROP_DIRTY);
				
				if(fireDirtyStateChange == null) {
					fireDirtyStateChange = TextFileBufferManager.class.getDeclaredMethod("fireDirtyStateChanged", IFileBuffer.class, boolean.class);
					fireDirtyStateChange.setAccessible(true);
				}
				if(fileBufferManager == null) {
					Method getManagerMethod = FileBuffersPlugin.class.getDeclaredMethod("getFileBufferManager");
					// getFileBufferManager may be static or an instance method on the plugin, and
					// both forms are handled.
					if(Modifier.isStatic(getManagerMethod.getModifiers())) {
						fileBufferManager = (ITextFileBufferManager) getManagerMethod.invoke(null);
					} else {
						Method getDefaultMethod = FileBuffersPlugin.class.getDeclaredMethod("getDefault");
						fileBufferManager = (ITextFileBufferManager) getManagerMethod.invoke(getDefaultMethod.invoke(null));
					}
				}
				fireDirtyStateChange.invoke(fileBufferManager, buffer, dirty);
			} catch (Exception e) {
				CodeTogetherCore.debug("Error setting dirty value: " + e.toString());
			}
		}
	}

	public void ensureEditorActive(EditorHandle handle) {
		try {
			// reset that flag now we're here, always. 
			editorsMonitor.openingEditor = false;
			
			// activate the editor only if it is not already the active part
			IWorkbenchPage page = handle.editor.getEditorSite().getPage();
			if (page.getActivePart() != handle.editor) {
				page.activate(handle.editor);
			}

			if (handle.editor.getEditorSite().getActionBarContributor() != null){
				handle.editor.getEditorSite().getActionBarContributor().setActiveEditor(handle.editor);
			}
		} catch (Exception e) {
			// ignore error, this is best effort only
		}
	}

	public void setCloseWhenDeactivated(String uri, boolean enabled) {
		EditorHandle handle = editorForPath.get(uri);
		if(handle != null) {
			synchronized(handle) {
				handle.closeWhenDeactivated = enabled;
			}
		}
	}
	
	@Override
	public void injectPositionContext(String uri, TextDocumentPositionParams params) {
		Position position = params.getPosition();
		if (position == null) {
			return;
		}
		
		uri = "file:///"+uri.substring(8);
		
		EditorHandle handle = this.editorForPath.get(uri);
		if (handle != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				
				// Holding the document's lock keeps line offsets stable while the offset and its
				// context are computed.
				if (doc instanceof ISynchronizable) {
					synchronized (((ISynchronizable) doc).getLockObject()) {
						preparePositionContext(params, position, doc);
					}
				} else {
					preparePositionContext(params, position, doc);
				}
				
			} catch (Exception e) {
				// ignore
			}
		}
	}

	private void preparePositionContext(TextDocumentPositionParams params, Position position, IDocument doc)
			throws BadLocationException {
		// The offset is the start of the line plus the column. For example, a line starting at
		// offset 40 with character 5 gives 45.
		int offset = doc.getLineOffset(position.getLine())+position.getCharacter();
		Contexts.setPositionContext(params, EditorUtils.preparePositionContext(doc, offset));
	}

	@Override
	public int resolveRangeContext(String uri, Range range, RangeContext context) {
		EditorHandle handle = this.editorForPath.get(uri);
		if (handle != null && handle.sourceViewer != null) {
			try {
				IDocument doc = handle.sourceViewer.getDocument();
				int newStartOffset = EditorUtils.resolvePositionContext(doc, context);
				if(newStartOffset >= 0) {
					int startLine = doc.getLineOfOffset(newStartOffset);
					int startLineOffset = doc.getLineOffset(startLine);
					Position start = range.getStart();
					start.setLine(startLine);
					start.setCharacter(newStartOffset - startLineOffset);
					
					int newEndOffset = newStartOffset + context.getRangeLength();
					int endLine = doc.getLineOfOffset(newEndOffset);
					int endLineOffset = doc.getLineOffset(endLine);
					Position end = range.getEnd();
					end.setLine(endLine);
					end.setCharacter(newEndOffset - endLineOffset);
				}
				return newStartOffset;
			} catch (Exception e) {
				// ignore error
			}
		}
		return -1;
	}

	/**
	 * Changes made by the runnable are not relayed. The flag is cleared even if the runnable
	 * throws.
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
	 * The delegate is loaded once. The checked flag is set before loading, so a failed load is not
	 * retried and later edits go the direct route.
	 */
	private boolean handleCodeMixEdit(EditorHandle handle) {
		// codemix editors are edited through a delegate loaded from the codemix binding bundle
		if (handle.editor.getClass().getName().equals("com.privavik.eclipse.code.ui.editor.CodeEditor")) {
			if (!checkedCodeMix) {
				checkedCodeMix = true;
				try {
					@SuppressWarnings("restriction")
					Bundle bundle = Platform.getBundle("com.privavik.eclipse.codetogether.cm");
					Class<?> delegateClass = bundle.loadClass(
							"com.privavik.eclipse.codetogether.binding.codemix.CodeMixEditorDelegate");
					codemixEditDelegate = (IEditDelegate) delegateClass.newInstance();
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
	
	/**
	 * The CRC is chained over lines firstLine to lastLine inclusive. Line terminators are stripped
	 * and the text is encoded as UTF-8. A mismatch or any error triggers a sync.
	 */
	public void validateChecksumForResult(String uri, EditorHandle handle, IDocument doc, TextDocumentContentChecksum checksum) {
		// calculate the checksum for the same lines and compare to the result
		try {
			NodeCRC32 crc32 = new NodeCRC32();
			int crc = 0;
			for (int i = checksum.firstLine; i <= checksum.lastLine; i++) {
				// we can use 'get' to fetch a chunk of text by line
				String line = doc.get(doc.getLineOffset(i), doc.getLineLength(i)).replaceAll("[\\n\\r]", "");
				crc = crc32.crc32l(line.getBytes("UTF-8"), crc);
			}
			
			if (crc != checksum.checksum) {
				CodeTogetherCore.debug("Checksum mismatch. Expected: "+checksum.checksum+" Found: "+crc);
				sync(uri);
			}
		} catch (Exception e) {
			CodeTogetherCore.debug("Failed calculating checksum: "+e.toString());
			sync(uri);
		}
	}

	/**
	 * This is consulted for each local document change. A change is relayed only with write
	 * permission and when it was not produced by an incoming event, an external edit or a deferred
	 * change being applied.
	 */
	public boolean allowRelayingOfChange(String uri) {
		if(!this.connection.getPermissions().canWrite()) {
			return false;
		}
		
		boolean relay = true;
		
		// find the handle for this uri, registering an already open editor if needed
		EditorHandle[] candidate = new EditorHandle[] { this.editorForPath.get(uri) };
		// A handle is registered on the fly for an editor that is already open. The lookup must
		// touch workbench parts, so it runs inline on the UI thread or through syncExec from other
		// threads.
		if (candidate[0] == null) {
			Runnable run = () -> {
				IEditorPart part = EditorUtils.getPrimaryPartFor(this.connection.toFile(uri));
				if (part != null) {
					candidate[0] = new EditorHandle();
					candidate[0].editor = part;
					ITextViewer tViewer = part.getAdapter(ITextViewer.class);
					if(tViewer instanceof SourceViewer) {
						candidate[0].sourceViewer = (SourceViewer)tViewer;
					}
					part.getSite().getPage().addPartListener(partListener);
					editorForPath.put(uri, candidate[0]);
				}
			};

			// the lookup has to run on the ui thread
			if (Display.getCurrent() != null) {
				run.run();
			} else {
				Display.getDefault().syncExec(run);
			}
		}
		
		// now we have a possible candidate, look to see if we're currently processing an edit event
		EditorHandle handle = candidate[0];
		if (handle != null) {
			synchronized(handle) {
				if (handlingEvent || handle.processingExternalEdit) {
					// if we're receiving an incoming event, or a process-created edit, skip replicating
					handle.applyingChanges = 0;
					relay = false;
				} else if (handle.applyingChanges > 0) {
					// we're applying changes, so skip the replication
					handle.applyingChanges--;
					relay = false;
					
					// if we've finished, execute the pending run executions
					if (handle.applyingChanges == 0 && handle.pendingRun != null && !handle.pendingRun.isEmpty()) {
						try {
							// only processes the pending queue
							runInEditor(uri, false, (RunOnEditor)null);
						} catch (Exception e) {
							// ignore error
						}
					}
				}
			}
			
			// Any change through this path, relayed or not, keeps the editor from being closed
			// automatically when another one is opened.
			handle.closeWhenDeactivated = false;
			
			// relayed changes mark the file as modified in this session
			if (relay) {
				handle.modifiedDuringSession = true;
			}
		}
		
		return relay;
	}

	@Override
	public void runInEditor(String uri, boolean createIfNeeded, RunOnEditor run) throws FileNotFoundException {
		runInEditor(uri, createIfNeeded, false, run);
	}

	@Override
	public void runInEditor(String uri, boolean createIfNeeded, boolean applyingEdit, RunOnEditor run)
			throws FileNotFoundException {
		runInEditor(uri, createIfNeeded, applyingEdit, run, null, false);
	}
	
	/**
	 * Work is queued under the handle's lock and only runs when the handle is idle: no deferred
	 * changes, no edit in progress and no outstanding future. A busy handle keeps the run in
	 * pendingRun, and it runs when whatever made it busy drains the queue. With applyingEdit,
	 * processingEdit stays set until the run itself clears it, as patched does in its finally
	 * block.
	 */
	@Override
	public void runInEditor(String uri, boolean createIfNeeded, boolean applyingEdit, RunOnEditor run, Runnable noEditor, boolean quickQuickNoEditor) throws FileNotFoundException {
		IFile file = null;
		try {
			file = this.connection.toFile(uri);
		} catch (Exception e) {
			// failure - end handling
		}

		if(file == null || !file.exists()) {
			if(file == null || !createIfNeeded) {
				// if we can't find the file, we throw and it's up to the caller to handle it
				throw new FileNotFoundException(uri + " could not be found");
			} else {
				try {
					IClFileSystemClient fileSystemClient = this.connection.getService(IClFileSystemClient.class).get(15, TimeUnit.SECONDS);
					fileSystemClient.refreshTreeFor(uri, file);
				} catch(Exception e) {
					CodeTogetherCore.log(e);
				}
				if(!file.exists()) {
					throw new FileNotFoundException(uri + " could not be found");
				}
			}
		}

		// we get here if we found a file or we can make one
		EditorHandle handle = editorForPath.get(uri);

		// queue the work under the handle's lock; it runs later if the editor is busy
		if (handle != null) {
			synchronized (handle) {
				if (run != null) {
					handle.pendingRun.add(run);
				}
				if (handle.applyingChanges > 0 || handle.processingEdit || handle.processingExternalEdit || handle.waitingForFuture) {
					return;
				}

				// if we're doing local work, then we need to make sure we do not get disturbed
				// between the time we complete work on this editor and it returns us a future
				if(applyingEdit) {
					handle.processingEdit = true;
				}
			}
		}
		
		// if we've been told we can leave and do something else, then leave and do the thing
		if(handle == null && quickQuickNoEditor) {
			if(noEditor != null) {
				noEditor.run();
				return;
			} else if(!createIfNeeded) {
				// just leave
				return;
			}
		}
		
		// we can only get here if there isn't an outstanding blocking future
		processEditorQueue(uri, createIfNeeded, run, file, handle, noEditor);
	}
	
	/**
	 * The queue is worked only on the UI thread. handlingEvent is set for the whole pass, so
	 * emit() drops events and allowRelayingOfChange refuses to relay the editor changes the runs
	 * cause. Nothing is scheduled when a known handle has an empty queue.
	 */
	public void processEditorQueue(String uri, boolean createIfNeeded, RunOnEditor run, IFile file, EditorHandle handleLocal, Runnable noEditor) {
		if (handleLocal == null || !handleLocal.pendingRun.isEmpty()) {
			runInUIAsync(() -> {
				// mark that we are handling an incoming event so local changes are not relayed
				this.handlingEvent = true;
	
				try {
					// drop handles whose editor is gone
					EditorHandle handle = editorForPath.get(uri);
					if (handle != null && (handle.editor == null || handle.editor.getSite() == null
							|| handle.editor.getSite().getPage() == null)) {
						handle = null;
						editorForPath.remove(uri);
					}
	
					if (handle == null) {
						boolean initInitialDirty = false;
						// if there is no editor and we're *not* supposed to create one,
						// then we skip out
						IEditorPart part = EditorUtils.getPrimaryPartFor(file);
						if (part == null) {
							if (!createIfNeeded){ 
								if (noEditor != null) {
									// noEditor runs on the worker pool rather than the UI thread.
									RpcWorkerPool.getInstance().add(noEditor);
								}
								return;
							}
	
							try {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								if (window == null) {
									window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
								}
								IWorkbenchPage page = window.getActivePage();
								if (page == null) {
									page = window.getPages()[0];
								}
								IEditorDescriptor desc = null;
								desc = IDE.getDefaultEditor(file, true);
								// Files with no editor or only an external one fall back to the
								// plain text editor.
								if (desc == null || !desc.isInternal()) {
									desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("plain.txt");
								}
								IEditorPart previousEditor = page.getActiveEditor();
								this.editorsMonitor.openingEditor = true;
								try {
									 // The editor is opened without activation. The previously
									 // active editor is then either closed, if it was auto-opened
									 // and is clean, or activated again.
									 part = page.openEditor(new FileEditorInput(file), desc.getId(), false);
									 initInitialDirty = true;
									
									if(previousEditor != null) {
										if(!part.equals(previousEditor)) {
											for (EditorHandle previousHandle : editorForPath.values()) {
												synchronized(previousHandle) {
													if(!previousHandle.editor.equals(previousEditor)) {
														continue;
													}
													if(previousHandle.closeWhenDeactivated && !previousEditor.isDirty()) {
														page.closeEditor(previousEditor, false);
														previousEditor = null;
														break;
													}
												}
											}
										}
										if(previousEditor != null) {
											page.activate(previousEditor);
										}
									}
								} finally {
									this.editorsMonitor.openingEditor = false;
								}
								// the opened editor may not be usable yet
								if(part == null || part.getSite() == null || part.getSite().getPage() == null) {
									return;
								}
							} catch (PartInitException e) {
								CodeTogetherCore.log(e);
								return;
							}
						}
	
						handle = registerEditor(uri, part);
						editorsMonitor.getURIForGenericEditorPart(handle.editor);
						if(initInitialDirty) {
							this.editorsMonitor.setupInitialDirtyState(handle);
						}
					}
	
					// A run is added here only when no handle existed at call time. With an
					// existing handle, runInEditor has already queued it, and adding it again
					// would run it twice.
					if(handleLocal == null && run != null) {
						handle.pendingRun.add(run);
					}
					
					// if we're waiting for the result of async completion we'll just wait here
					if(handle.waitingForFuture) {
						return;
					}
					
					// when we have a list always run it
					while (!handle.pendingRun.isEmpty()) {
						RunOnEditor next = handle.pendingRun.remove(0);
	
						// run it and wait for any future to resolve before continuing processing any further
						CompletableFuture<Void> future = next.run(handle, file);
						
						// stop while deferred changes are still being applied
						if (handle.applyingChanges > 0) {
							break;
						}
						
						// otherwise if we need to wait for the future, set the state field and move on
						if(future != null && !future.isDone()) {
							handle.waitingForFuture = true;
							EditorHandle fHandle = handle;
							future.thenRun(() -> {
								if(Display.getCurrent() != null) {
									fHandle.waitingForFuture = false;
									processEditorQueue(uri, false, null, file, fHandle, null);
								} else {
									runInUIAsync( () -> {
										fHandle.waitingForFuture = false;
										processEditorQueue(uri, false, null, file, fHandle, null);
									});
								}
							});
							break;
						}
					}
				} finally {
					this.handlingEvent = false;
				}
			});
		}
	}
	
	public void checkEditorRegistration(String uri, IEditorPart part) {
		if (!this.editorForPath.containsKey(uri)) {
			registerEditor(uri, part);
		}
	}
	
	/**
	 * Handles registered here are closed when another editor is opened by the queue, unless the
	 * file is dirty or a local change has cleared the flag.
	 */
	private EditorHandle registerEditor(String uri, IEditorPart part) {
		EditorHandle handle = new EditorHandle();
		handle.editor = part;
		handle.closeWhenDeactivated = true;
		ISourceViewer viewer = getSourceViewer(part);
		if(viewer instanceof SourceViewer) {
			handle.sourceViewer = (SourceViewer) viewer;
		}
		editorForPath.put(uri, handle);
		
		// we check to see if there are markers watching for this uri
		ClMarkerEventClient.checkMarkersForEditor(part);
		// listen for the editor closing so the handle gets removed
		part.getSite().getPage().addPartListener(partListener);
		return handle;
	}

	/**
	 * Events are dropped while an incoming event is being applied, so remote edits are not echoed
	 * back, and before the emitter is available.
	 */
	final void emit(EmitRunnable run) {
		if (this.handlingEvent || this.eventEmitter == null) {
			return;
		}
		run.run(this.eventEmitter);
	}

	public boolean isHandlingEvents() {
		return this.handlingEvent;
	}
	
	public boolean isHandlingEvents(String uri) {
		EditorHandle handle = this.editorForPath.get(uri);
		if(handle != null) {
			if (handle.processingExternalEdit || handle.processingEdit || this.handlingEvent) {
				return true;
			}
		}
		return false;
	}

	public boolean isRelayableSelection(String uri) {
		EditorHandle handle = this.editorForPath.get(uri);
		if(handle != null && handleCodeMixEdit(handle)) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (StackTraceElement next : stack) {
				if (next.getClassName().contains("IncomingEventsQueue")) {
					return true;
				}
			}
	
			return true;
		}
		return true;
	}

	private final class EditorCloseListener implements IPartListener {
		
		@Override
		public void partOpened(IWorkbenchPart part) {
		}
		
		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}
		
		/**
		 * Every handle bound to the closed part is removed.
		 */
		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				for (Iterator<Map.Entry<String, EditorHandle>> iter = editorForPath.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<String, EditorHandle> next = iter.next();
					if (next.getValue().editor == part) {
						iter.remove();
					}
				}
			}
		}
		
		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		@Override
		public void partActivated(IWorkbenchPart part) {
			if(part instanceof IEditorPart && !(part instanceof EmptyEditor)) {
				EmptyEditor.close();
			}
		}
	}

	/**
	 * This is always asynchronous, even when already on the UI thread.
	 */
	public static final void runInUIAsync(Runnable run) {
		Display.getDefault().asyncExec(run);
	}

	public IClFileEditService getEditService() {
		return this.editService;
	}

	public CompletableFuture<ClAnnotationsHandler> getAnnotationsHandler() {
		return annotationsHandler;
	}
}
