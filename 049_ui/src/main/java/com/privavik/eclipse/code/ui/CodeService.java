/*
 * A single shared service links Eclipse text editors to an engine reached through EngineService.
 * It keeps a registry from each open IDocument to its editor and turns document-based UI requests
 * (edits, cursor moves, hovers, definitions, formatting, undo) into file-based engine calls. As
 * the IWorkspaceChangeHandler passed to the engine, it also routes the engine's callbacks to
 * editors, markers, consoles, the status bar, tasks and an optional terminal delegate. Each new
 * engine session runs an InitializeConnection, and work that needs a ready engine is queued with
 * runWhenReady until notifyReady drains it. Callbacks that open editors or touch consoles are
 * posted to the display thread with Display.asyncExec.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.EditorNotReady;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.MessageLoopWaiter;
import com.privavik.eclipse.code.core.engine.api.ICodeLensConsumer;
import com.privavik.eclipse.code.core.engine.api.IWorkspaceChangeHandler;
import com.privavik.eclipse.code.core.engine.app.EngineManager;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.ConfigurationSettingsChange;
import com.privavik.eclipse.code.core.engine.model.DefinitionLocation;
import com.privavik.eclipse.code.core.engine.model.EditingResult;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.engine.model.OutputStreamEntry;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.ReplItem;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;
import com.privavik.eclipse.code.core.engine.model.Suggestion;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstallResult;
import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.console.CodeConsoleManager;
import com.privavik.eclipse.code.ui.dialogs.EngineLaunchDialog;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.ReadOnlyEditorInput;
import com.privavik.eclipse.code.ui.editor.SyntaxHighlighter;
import com.privavik.eclipse.code.ui.extensions.ExtensionsUIService;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.code.ui.problem.CodeBuilder;
import com.privavik.eclipse.code.ui.problem.MarkersResolver;
import com.privavik.eclipse.code.ui.problem.ValidationService;
import com.privavik.eclipse.code.ui.quickopen.ViperQuickInputApi;
import com.privavik.eclipse.code.ui.statusbar.CodeStatusBarManager;
import com.privavik.eclipse.code.ui.statusbar.CodeStatusBarService;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.ui.themes.ThemeMappings;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.ui.util.SettingsTreeService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.Bundle;

/**
 * Instances come only from getService, because the private constructor has side effects: it
 * registers a new-session handler, installs a workbench listener and sets the quick input API on
 * the engine.
 */
public class CodeService implements IWorkspaceChangeHandler{
	/**
	 * Created lazily by the synchronized getService, so at most one instance is built per class
	 * loader.
	 */
	private static CodeService service;
	private EngineService engine;
	/**
	 * Registry of the editors this service drives, keyed by document; most document-based methods
	 * look up the editor here, so a document never passed to registerEditor gives a null editor.
	 * Collections.synchronizedMap guards only single put, get and remove calls.
	 */
	private Map<IDocument, ITextEditor> documentsEditors = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Paths for which engine callbacks about language, opening, closing, saving and markers are
	 * dropped; the set is changed only through addIgnoredPath and removeIgnoredPath.
	 */
	private Set<String> ignoredPaths = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Language id to language info, filled by supportedLanguagesAdded; a later language with the
	 * same id replaces the earlier entry.
	 */
	private Map<String, SupportedLanguage> langById = new HashMap<>();
	/**
	 * Set at most once by initTerminalDelegate, through reflection; it stays null when the
	 * terminal bundle is absent or loading fails.
	 */
	private ITerminalDelegate terminalDelegate;
	/**
	 * Set to true before the load is attempted, so a failed or missing delegate is never looked up
	 * a second time.
	 */
	private boolean terminalDelegateInited = false;
	/**
	 * Files reopened by connectOpenEditors; shouldIgnoreActivation only checks the mark, while
	 * activationIgnored removes it, so each reopen suppresses one activation.
	 */
	private Set<File> ignoreActivationFiles = Collections.synchronizedSet(new HashSet<>());
	private AllInOneWorkbenchListener listener;
	/**
	 * Path to the time in milliseconds of the last download notice, used by browserDownloadedFile
	 * to drop repeats within 15 seconds.
	 */
	private Map<String, Long> recentDownloads = new HashMap<>();
	/**
	 * Cached engine request; cleared at each new session by initOnConnectJob so the next
	 * getSettingsDefinitions call asks the new session.
	 */
	private CompletableFuture<List<SettingsDefinition>> settingsDefinitions;
	/**
	 * Actions deferred until notifyReady; access is guarded by synchronizing on this list itself,
	 * in both runWhenReady and the notify job.
	 */
	private List<Runnable> runWhenReady = new ArrayList<>();
	/**
	 * File to a future that validationFinished completes; openFile chains onto it, so opening a
	 * file waits for a validation that is still running.
	 */
	private Map<File, CompletableFuture<Void>> filesBeingValidated = Collections.synchronizedMap(new HashMap<>());
	/**
	 * System UI job that asks the engine to refresh its tasks, but only once the engine is ready
	 * and the first workbench window's shell is visible.
	 */
	private class RefreshTasks extends UIJob{
		RefreshTasks(){
			super("Detect Tasks");
			setSystem(true);
		}
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// Not ready yet: the job reschedules itself 250 ms later and returns OK so no failure
			// is reported; it keeps polling with no limit until isReady holds.
			if(!isReady()){
				schedule(250);
				return Status.OK_STATUS;
			}
			EngineService.getEngine().refreshTasks();
			return Status.OK_STATUS;
		}
		
		/**
		 * All checks run on the UI thread; only the first workbench window's shell is inspected,
		 * and a null or hidden shell counts as not ready.
		 */
		private boolean isReady(){
			if(!EngineService.getEngine().isReady()){
				return false;
			}
			if(!PlatformUI.isWorkbenchRunning()){
				return false;
			}
			IWorkbench workbench = PlatformUI.getWorkbench();	
			if (workbench == null){
				return false;
			}
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			if (windows == null || windows.length == 0){
				return false;
			}
			if (windows[0].getShell() == null || !windows[0].getShell().isVisible()){
				return false;
			}
			return true;
		}
	}
	
	/**
	 * One instance per engine session. startInitialization queues initOnReady and then starts the
	 * theme step; the Job itself, whose run does session setup, is scheduled only after the theme
	 * coloring future completes.
	 */
	private class InitializeConnection extends Job{
		public InitializeConnection() {
			super("Connecting to Engine");
		}

		public void startInitialization(){
			// Queued before the theme step; if the engine is already ready, runWhenReady runs
			// connectOpenEditors right here on the calling thread.
			runWhenReady(() -> this.initOnReady());
			
			initOnConnectImmediate();
		}
		
		protected void initOnConnectImmediate(){
			// schedule runs inside thenAccept, so the setup job starts only if
			// setAdditionalThemeColoring completes normally; if that future fails, run is never
			// scheduled for this session.
			EngineService.getEngine().setAdditionalThemeColoring(ThemeMappings.getInstance().getThemeColoringSettings(), ThemeMappings.getInstance().getCustomColorSettings()).thenAccept((_void) -> this.schedule());
		}
		
		protected void initOnConnectJob(){
			// Drops the previous session's cached definitions so the next request reaches the new
			// session.
			settingsDefinitions = null;
			SettingsTreeService.getInstance().prepareSettingsForSession();
			
			CodeConsoleManager.getManager().createDebugConsole();
		}
		
		protected void initOnReady(){
			connectOpenEditors();
		}
		
		/**
		 * Re-attaches every registered editor to the engine: unregister, remove markers, read the
		 * current selection, reopen the file in the engine, then register again. The entry set is
		 * copied first because unregisterEditor and registerEditor change the map during the loop.
		 */
		protected void connectOpenEditors() {
			Set<Entry<IDocument, ITextEditor>> set = new HashSet<Entry<IDocument, ITextEditor>>(documentsEditors.entrySet());
			List<String> openedFiles = new ArrayList<String>();
			for(Entry<IDocument, ITextEditor> entry: set){
				// Each registered editor is cast to CodeEditor, so only CodeEditor instances may
				// be passed to registerEditor; any other ITextEditor would throw
				// ClassCastException here.
				CodeEditor editor = (CodeEditor)entry.getValue();
				if(editor == null){
					continue;
				}
				// unregisterEditor removes the file state; registerEditor at the end of the loop
				// calls getFileState again for the same file.
				unregisterEditor(editor.getOpenedDocument(), editor);
				editor.removeMarkers();
				File file = entry.getValue().getAdapter(File.class);
				if(file != null){
					// A one-element array lets the UI-thread lambda hand the range back; it stays
					// null when there is no selection provider or the offsets are out of range,
					// and openFile then receives a null range.
					Range[] selectionRange = new Range[1];
					// syncExec blocks this job thread until the UI thread has read the selection,
					// so the range is set before openFile is called.
					Display.getDefault().syncExec(() -> {
						try {
							ISelectionProvider provider = editor.getSelectionProvider();
							if(provider == null){
								return;
							}

							ITextSelection selection =
									(ITextSelection) provider.getSelection();

							int startLineNumber = selection.getStartLine() + 1;
							int startColumn = selection.getOffset() - entry.getKey().getLineOffset(selection.getStartLine()) + 1;
							int endLineNumber = selection.getEndLine() + 1;
							int endColumn = selection.getOffset() + selection.getLength() - entry.getKey().getLineOffset(selection.getEndLine()) + 1;
							selectionRange[0] = new Range(startColumn, startLineNumber, endColumn, endLineNumber);
						} catch (Exception e) {
							// A BadLocationException, a selection outside the document, is dropped
							// silently; any other exception is logged.
							if(!(e instanceof BadLocationException)){
								CodeUI.getDefault().log(e);
							}
						}
					});
					
					// Marks the file so the activation caused by reopening can be recognised and
					// skipped once through activationIgnored.
					ignoreActivationFiles.add(file);
					
					IFile workspaceFile = editor.getAdapter(IFile.class);
					if(workspaceFile != null){
						// For workspace files the project is registered first, then the file is
						// opened with the project file's charset, then marked opened, each step
						// chained on the previous future. Files outside the workspace are opened
						// with a null encoding.
						engine.registerProject(workspaceFile.getProject())
						.thenAccept((_void) -> 
						engine.openFile(file, selectionRange[0], CodeEditor.getCharset(workspaceFile).orElse(null))
						.thenAccept((content) -> engine.markAsOpened(file.toURI())));
					}else{
						engine.openFile(file, selectionRange[0], null).thenAccept((content) -> engine.markAsOpened(file.toURI()));
					}
					openedFiles.add(EngineService.getPath(file));
				}
				registerEditor(editor.getOpenedDocument(), editor);
			}
		}
	
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Runs on the Job's worker thread, after the theme coloring has been applied.
			initOnConnectJob();
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * engine is captured once; the session handler creates a fresh InitializeConnection for every
	 * new engine session.
	 */
	private CodeService() {
		engine = EngineService.getEngine();
		engine.addNewSessionHandler(() -> new InitializeConnection().startInitialization());
		listener = new AllInOneWorkbenchListener(true) {
			
			@Override
			public void partActivated(IWorkbenchPartReference part) {
				// Only editors registered here are reported. The selection is converted to an
				// engine Selection and sent with the file, or with the URI for non-file inputs;
				// the default Selection(1, 1, 1, 1) is kept when the offset is negative or
				// conversion fails.
				ITextEditor editor = getActiveCodeEditor();
				if(editor != null){
					File file = getFile(editor);
					URI uri = getURI(editor);
					Selection initialSelection = new Selection(1, 1, 1, 1);
					ITextSelection selection = (ITextSelection)editor.getSelectionProvider().getSelection();
					// A negative offset means there is no usable selection, so the
					// start-of-document default is kept.
					if(selection.getOffset() >= 0){
						IDocument doc = ((CodeEditor)editor).getOpenedDocument();
						try {
							Range range = CodeDocumentUtil.getRange(selection, doc);
							initialSelection = new Selection(range.getStartLineNumber(), range.getStartColumn(), range.getEndLineNumber(), range.getEndColumn());
						} catch (BadLocationException e) {
							CodeUI.getDefault().log(e);
						}
					}
					if(file != null){
						engine.activateEditor(file, initialSelection);
					}else if(uri != null){
						engine.activateEditor(uri, initialSelection);
					}
				}
			}
			
		};
		// initialize installs the listener that partActivated belongs to; before this call no
		// activations are forwarded.
		listener.initialize();
		CodeStatusBarService.getInstance();
		EngineService.getEngine().setQuickInputAPI(new ViperQuickInputApi());
	}

	/**
	 * Long.MAX_VALUE means no save has been recorded; trackLastSaveAt replaces it with the current
	 * time. Static, so it is shared by the whole process.
	 */
	private static long lastSaveAt = Long.MAX_VALUE;
	
	/**
	 * The first call runs the constructor and its registrations; synchronized so two threads
	 * cannot both build an instance.
	 */
	public synchronized static CodeService getService() {
		if (service == null)
			service = new CodeService();
		return service;
	}
	
	public void addIgnoredPath(String path) {
		ignoredPaths.add(path);
	}
	
	public void removeIgnoredPath(String path) {
		ignoredPaths.remove(path);
	}
	
	/**
	 * Checks the mark without removing it.
	 */
	public boolean shouldIgnoreActivation(File file){
		return ignoreActivationFiles.contains(file);
	}
	
	/**
	 * Removes the mark and returns whether it was present, so only the first call after a reopen
	 * returns true.
	 */
	public boolean activationIgnored(File file){
		return ignoreActivationFiles.remove(file);
	}
	
	/**
	 * ValidationService is added as a state handler before start, so it is in place when the
	 * engine starts; this service is passed as the workspace change handler.
	 */
	public void start(){
		engine.addEngineStateHandler(ValidationService.getService());
		engine.start(this, new NullProgressMonitor());
	}
	
	/**
	 * Stores the known languages before the engine is stopped.
	 */
	public void stop(){
		LanguagesService.getInstance().storeSupportedLanguages();
		engine.stop();
	}
	
	/**
	 * A second call for the same document replaces the earlier editor; getFileState is called for
	 * editors backed by a File.
	 */
	public void registerEditor(IDocument document, ITextEditor editor){
		documentsEditors.put(document, editor);		
		File file = editor.getAdapter(File.class);
		if(file != null) {
			CodeFileStateManager.INSTANCE.getFileState(file);
		}
	}
	
	/**
	 * Returns false when the window has no active page or its active editor is not a CodeEditor;
	 * any Throwable is logged and also gives false.
	 */
	public boolean isCodeMixActiveEditor(IWorkbenchWindow windowContext){
		boolean activeCodeMixEditor = false;
		try {
			IWorkbenchPage activePage = windowContext.getActivePage();
			if (activePage != null){
				IEditorPart activeEditor = activePage.getActiveEditor();
				activeCodeMixEditor = activeEditor instanceof CodeEditor;
			}
		} catch (Throwable t) {
			CodeUI.getDefault().log(t);
		}
		return activeCodeMixEditor;
	}
	
	/**
	 * Reads the file state's language id; changeLanguageForFile writes these fields when the
	 * engine reports a language.
	 */
	public String getLangId(File file) {
		return CodeFileStateManager.INSTANCE.getFileState(file).languageId;
	}
	
	public String getLangName(File file) {
		return CodeFileStateManager.INSTANCE.getFileState(file).languageName;
	}
	
	/**
	 * Removes by document only; the editor argument is used just to find the File whose state is
	 * removed.
	 */
	public void unregisterEditor(IDocument document, ITextEditor editor){
		documentsEditors.remove(document);
			
		File file = editor.getAdapter(File.class);
		if(file != null) {
			CodeFileStateManager.INSTANCE.removeFileState(file);
		}
	}
	
	/**
	 * Matching uses File.equals, which compares abstract path names, so the same file reached by a
	 * differently spelled path does not match.
	 */
	public boolean isOpen(File file){
		return documentsEditors.values().stream().anyMatch((editor) -> {
			return file.equals(editor.getAdapter(File.class));
		});
	}
	
	public Optional<ITextEditor> getCodeEditor(File file){
		return documentsEditors.values().stream().filter((editor) -> {
			return file.equals(editor.getAdapter(File.class));
		}).findFirst();
	}
	
	public List<ITextEditor> getDirtyEditors(){
		return documentsEditors.values().stream().filter(editor -> editor.isDirty()).collect(Collectors.toList());
	}
	
	/**
	 * Returns the synchronized map's values view, not a copy, so later register and unregister
	 * calls show through.
	 */
	public Collection<ITextEditor> getOpenEditors() {
		return documentsEditors.values();
	}
	
	public Optional<ITextEditor> getCodeEditor(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		return editor != null ? Optional.of(editor) : Optional.empty();
	}
	
	/**
	 * No file is passed; the keystroke goes to whatever the engine currently has focused.
	 */
	public CompletableFuture<Void> performKeystroke(String text){
		return engine.performKeystroke(text);
	}
	
	/**
	 * This and the following editing methods share one pattern: document to registered editor,
	 * editor to File through its adapter, then an engine call. For an unregistered document the
	 * editor is null and getFile throws NullPointerException.
	 */
	public CompletableFuture<Void> edit(IDocument document,String text){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.edit(file,text);
	}
	
	public CompletableFuture<Void> deleteLeft(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.deleteLeft(file);
	}
	
	public CompletableFuture<Void> deleteRight(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.deleteRight(file);
	}
	
	public CompletableFuture<Void> deleteWordLeft(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.deleteWordLeft(file);
	}
	
	public CompletableFuture<Void> deleteWordRight(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.deleteWordRight(file);
	}

	public CompletableFuture<Void> tab(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.tab(file);
	}
	
	public CompletableFuture<Void> outdent(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.outdent(file);
	}
	
	public CompletableFuture<Void> indent(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.indent(file);
	}
	
	public CompletableFuture<Void> reset(IDocument document, String newContent) throws BadLocationException{
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		document.replace(0, document.getLength(), newContent);
		engine.setCursorPosition(file,new Selection(1,1,1,1),Collections.<Selection>emptyList());
		return engine.saveFile(file);
	}
	

	/**
	 * A File is preferred; URI-backed editors fall back to the URI call, and editors with neither
	 * get an already completed future.
	 */
	public CompletableFuture<Void> setCursorAndSelection(ITextEditor editor, Selection sel, List<Selection> additionalSels){
		File file = getFile(editor);
		URI uri = getURI(editor);
		if(file != null) {
			return engine.setCursorPosition(file,sel,additionalSels);
		} else if(uri != null) {
			return engine.setCursorPosition(uri, sel, additionalSels);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}
	
	/**
	 * Only File-backed editors are reported; a URI-only editor gets an already completed future.
	 */
	public CompletableFuture<Void> setCursorAndSelectionAndReport(ITextEditor editor, Selection sel, List<Selection> additionalSels){
		File file = getFile(editor);
		if(file != null) {
			return engine.setCursorPositionAndReport(file,sel,additionalSels);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}
	
	// replaces the document content, then formats and saves the file in the engine;
	// the returned future completes once this is done or has failed
	public CompletableFuture<Void> setDocumentContent(IDocument document, String newContent) {
		// Always completed with null, on success and on every failure path, so callers can wait on
		// it but cannot tell whether it succeeded.
		CompletableFuture<Void> outResult = new CompletableFuture<>();
		try {
			ITextEditor editor = documentsEditors.get(document);
			File file = getFile(editor);
			// The whole local document is replaced before the engine is told to format, and the
			// engine cursor is reset to the start.
			document.replace(0, document.getLength(), newContent);
			engine.setCursorPosition(file,new Selection(1,1,1,1),Collections.<Selection>emptyList());
			
			CompletableFuture<EditingResult> format = format(file);
			format.thenRun(() -> {
				// The save request is posted to the UI thread once formatting completes normally.
				Display.getDefault().asyncExec(() -> {
					CompletableFuture<Void> doSaveFile = engine.doSaveFile(file);
					doSaveFile.thenRun(() -> {
						Display.getDefault().asyncExec(() -> {
							// Completion is also posted to the UI thread, so dependent actions
							// added before completion run there.
							outResult.complete(null);
						});
					});
					
					// A failed save is logged and still completes the result.
					doSaveFile.exceptionally((e) -> {
						CodeUI.getDefault().log(e);
						outResult.complete(null);
						return null;
					});
					
				});
			});
			// A failed format is logged and completes the result without any save request.
			format.exceptionally((e) -> {
				CodeUI.getDefault().log(e);
				outResult.complete(null);
				return null;
			});
			
		} catch (Throwable t) {
			outResult.complete(null);
			CodeUI.getDefault().log(t);
		}
		return outResult;
	}
	
	/**
	 * The single change and list forms differ only in which engine overload is used;
	 * EditorNotReady from the engine propagates to the caller.
	 */
	public CompletableFuture<List<Change>> applyChanges(IDocument document, Change change) throws EditorNotReady{
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.applyChange(file, change);
	}
	
	public CompletableFuture<List<Change>> applyChanges(IDocument document, List<Change> change) throws EditorNotReady{
		ITextEditor editor = documentsEditors.get(document);
		File file = getFile(editor);
		return engine.applyChange(file, change);
	}
	
	
	public void showSuggestion(IDocument document)throws BadLocationException{
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			ITextSelection selection = (ITextSelection)editor.getSelectionProvider().getSelection();
			int caretOffset = selection.getOffset();
			int caretLine = selection.getStartLine() + 1;
			int caretColumn = caretOffset - document.getLineOffset(selection.getStartLine()) + 1;
	
			engine.showSuggestion(getFile(editor),caretLine,caretColumn);
		}
	}
	

	public List<DefinitionLocation> getDefinitionAtOffset(IDocument document, int offset)throws BadLocationException,
	InterruptedException, ExecutionException, TimeoutException{
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			Control control = editor.getAdapter(Control.class);
			if (!(control instanceof StyledText)){
				return null;
			}
			int line = document.getLineOfOffset(offset) + 1;
			int column = offset - document.getLineOffset(line - 1) + 1;
			File file = getFile(editor);
			if(file != null){
				return engine.getDefinitionSync(file, line, column);
			}
		}
		return null;
	}

	/**
	 * Same conversion as getDefinitionAtOffset, but the File from getFile is passed on without a
	 * null check.
	 */
	public CompletableFuture<CodePreview> getDefinitionPreviewAtOffset(IDocument document, int offset) throws BadLocationException,
	InterruptedException, ExecutionException, TimeoutException {
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			Control control = editor.getAdapter(Control.class);
			if (!(control instanceof StyledText)){
				return null;
			}

			int line = document.getLineOfOffset(offset) + 1;
			int column = offset - document.getLineOffset(line - 1) + 1;

			return engine.getDefinitionPreview(getFile(editor), line, column);
		}
		return null;
	}

	
	/**
	 * No position is passed; the engine uses the cursor it last received for this file.
	 */
	public void jumpToDefinition(IDocument document) throws BadLocationException {
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			engine.goToDefinition(getFile(editor));
		}
	}
	
	public void jumpToTypeDefinition(IDocument document) throws BadLocationException {
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			engine.goToTypeDefinition(getFile(editor));
		}
	}
	
	/**
	 * Returns null for an unregistered document, a non-StyledText control or an editor without a
	 * File; otherwise the engine's hover future.
	 */
	public CompletableFuture<List<HoverData>> getHoverAfOffset(IDocument document, int offset)throws BadLocationException,
	InterruptedException, ExecutionException, TimeoutException {
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			Control control = editor.getAdapter(Control.class);
			if (!(control instanceof StyledText)){
				return null;
			}
			int line = document.getLineOfOffset(offset) + 1;
			int column = offset - document.getLineOffset(line - 1) + 1;
			File file = editor.getAdapter(File.class);
			if(file != null){
				return engine.getHoverData(file, line, column);
			}
		}
		return null;
	}
	
	/**
	 * Blocks the caller for up to 1000 ms; a slower engine raises TimeoutException to the caller.
	 */
	public List<String> getQuickFixes(IDocument document, Range selection)throws BadLocationException,
	InterruptedException, ExecutionException, TimeoutException {
		ITextEditor editor = documentsEditors.get(document);
		if(editor != null){
			return engine.getQuickFixes(getFile(editor), selection).get(1000, TimeUnit.MILLISECONDS);
		}
		return null;
	}

	public CompletableFuture<List<OutlineItem>> getOutline(ITextEditor editor) {
		return engine.getOutline(getFile(editor));
	}
	
	/**
	 * Runs on the UI thread: reads the word under the caret and, when it ends in .css or .html and
	 * the editor has a workspace IFile, passes that IFile to IDE.openEditor on the editor's page.
	 */
	private  void tryOpenFile(IDocument document, int caretOffset, ITextEditor editor) {
		Display.getDefault().asyncExec(()->{
			try {
				String text = getWordUnderCaret(document, caretOffset);
				IFile file = editor.getAdapter(IFile.class);
				if (file != null && (text.endsWith(".css") || text.endsWith(".html"))){
					try {
						IDE.openEditor(editor.getSite().getPage(), file);
					} catch (PartInitException e) {
						CodeUI.getDefault().log(e);
					}
				}
			} catch (BadLocationException e) {
				CodeUI.getDefault().log(e);
			}
		});
	}
	
	/**
	 * Runs on the UI thread and opens only the first location; a null or empty list does nothing.
	 */
	private void revealLocations(List<DefinitionLocation> definitionLocations, ITextEditor editor){
		Display.getDefault().asyncExec(()->{
			if (definitionLocations!= null && !definitionLocations.isEmpty()){
				DefinitionLocation definition = definitionLocations.get(0);
				openSymbol(definition);
			}
		});
	}

	/**
	 * Returns the empty string when the region is empty or would run past the document's end.
	 */
	private String getWordUnderCaret(IDocument document, int caretOffset)
			throws BadLocationException  {
		IRegion region = getWordRegion(document, caretOffset);
    	if (region.getLength() > 0 && region.getOffset() + region.getLength() <= document.getLength()){
    		return document.get(region.getOffset(), region.getLength());
    	}
		return "";
	}

	/**
	 * Scans both ways from the caret over identifier characters and dots. Example: in "a foo.bar
	 * b" with the caret at 4, start stops on the space at 1 and end stops on the space at 9,
	 * giving Region(2, 7), which is "foo.bar". A caret on a non-word character gives a zero-length
	 * region at the caret.
	 */
	public static IRegion getWordRegion(IDocument document, int caretOffset) throws BadLocationException {
		int start = caretOffset;
		int end= caretOffset;
        while(start > 0 && (Character.isUnicodeIdentifierPart(document.getChar(start)) || document.getChar(start) == '.')){
        	start--;
        }
        while(end < document.getLength() && (Character.isUnicodeIdentifierPart(document.getChar(end))|| document.getChar(end) == '.')){
        	end++;
        }
        if (start < end){
        	return new Region(start+1, end-start-1);
        }
        return new Region(start, 0);
	}
	
	/**
	 * index and suggId are passed to the engine unchanged; their meaning is set by the engine's
	 * suggestion list.
	 */
	public CompletableFuture<Void> applySuggestions(IDocument document, int index, int suggId){
		ITextEditor editor = documentsEditors.get(document); 
		return engine.applySuggestion(getFile(editor), index, suggId);
	}
	
	public CompletableFuture<Void> applyQuickFix(IDocument document, int index){
		ITextEditor editor = documentsEditors.get(document); 
		return EngineService.getEngine().applyQuickFix(getFile(editor),index);
	}
	
	public CompletableFuture<Suggestion> getSuggestionDetails(IDocument document, int selection, int suggId){
		ITextEditor editor = documentsEditors.get(document); 
		return EngineService.getEngine().getSuggestionDetails(getFile(editor), selection, suggId);
	}
	
	/**
	 * When a validation for this file is running, the open is chained after it completes;
	 * otherwise the engine is asked directly. No selection is passed.
	 */
	public CompletableFuture<Void> openFile(File file, String encoding){
		CompletableFuture<Void> inValidation = filesBeingValidated.get(file);
		if(inValidation != null) {
			return inValidation.thenCompose((v) -> {
				return engine.openFile(file,null, encoding);
			});
		}
		
		return engine.openFile(file, null, encoding);
	}
	
	/**
	 * The engine's future is not returned, so callers cannot wait for the open.
	 */
	public void openURI(URI uri, String encoding) {
		engine.openFile(uri, null, encoding);
	}
	
	/**
	 * Asks the engine to save the file of the registered editor; an unregistered document throws
	 * NullPointerException in getFile.
	 */
	public CompletableFuture<Void> saveFile(IDocument document) {
		ITextEditor editor = documentsEditors.get(document);
		return engine.saveFile(getFile(editor));
	}
	
	/**
	 * The File form returns the engine future; the URI form does not.
	 */
	public CompletableFuture<Void> closeFile(File file){
		return engine.closeFile(file);
	}

	public void closeFile(URI uri){
		engine.closeFile(uri);
	}

	/**
	 * Reverts by asking the engine; the local document is not touched here.
	 */
	public void revertFile(ITextEditor editor) {
		engine.revertFile(getFile(editor));
	}
	
	public CompletableFuture<Void> paste(IDocument document, String text){
		ITextEditor editor = documentsEditors.get(document);
		return engine.paste(getFile(editor),text);
	}
	
	public CompletableFuture<Void> undo(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		return engine.undo(getFile(editor));
	}
	
	/**
	 * Formats only the given range; the one-argument form formats the whole document. Both return
	 * the engine's EditingResult future.
	 */
	public CompletableFuture<EditingResult> format(File file, Range range) {
		return EngineService.getEngine().formatSelection(file, range);
	}
	
	public CompletableFuture<EditingResult> format(File file) {
		return EngineService.getEngine().formatDocument(file);
	}
	
	public CompletableFuture<Void> redo(IDocument document){
		ITextEditor editor = documentsEditors.get(document);
		return engine.redo(getFile(editor));
	}
	
	/**
	 * The registered editor is cast to CodeEditor; an unregistered document makes the call throw
	 * NullPointerException.
	 */
	public void updateSyntaxColoring(IDocument document, int lineStart, int lineEnd) {
		CodeEditor editor = (CodeEditor)documentsEditors.get(document);
		editor.updateSyntaxHighlighting(lineStart, lineEnd);
	}
	
	public CompletableFuture<Void> registerProject(IProject project){
		return engine.registerProject(project);
	}
	
	public CompletableFuture<Void> registerProjects(IProject... projects) {
		return engine.registerProjects(projects);
	}
	
	/**
	 * Both helpers rely on the editor's adapters; a null result means the editor has no File or
	 * URI form.
	 */
	public static File getFile(IEditorPart editor){
		return editor.getAdapter(File.class);
	}
	
	public static URI getURI(IEditorPart editor) {
		return editor.getAdapter(URI.class);
	}
	
	/**
	 * Line range values are passed to the engine unchanged.
	 */
	public CompletableFuture<List<LineToken>> requestLineTokens(IDocument openedDocument, int startLine, int endLine) {
		ITextEditor editor = documentsEditors.get(openedDocument);
		return EngineService.getEngine().requestLineTokens(getFile(editor), startLine, endLine);
	}
	
	/**
	 * With no active registered editor the file is null and the engine filters without a file
	 * context.
	 */
	public CompletableFuture<List<QuickOpenResult>> filterQuickOpen(String text, String id){
		File file = null;
		IEditorPart editor = getActiveCodeEditor();
		if (editor != null) {
			file = getFile(editor);
		}
		return EngineService.getEngine().filterQuickOpen(file,text,id);
	}
	
	/**
	 * Collects caret line and column and the selection range from a StyledText-backed editor;
	 * otherwise the defaults 0, 0 and null go to the engine.
	 */
	public void executeQuickOpenCommand(String id){
		IEditorPart editor = getActiveCodeEditor();
		File file = null;
		int caretLine = 0;
		int caretColumn = 0;
		Range selectionRange = null;
		if(editor instanceof ITextEditor){
			ITextEditor textEditor = (ITextEditor)editor;
			Control control = editor.getAdapter(Control.class);
			ResourceUtil.getFile(editor.getEditorInput());
			if (control instanceof StyledText) {
				try{
					file = getFile(editor);
					int caretOffset = ((StyledText)control).getCaretOffset();
					
					IDocument document = editor.getAdapter(CodeDocument.class);
					caretLine = document.getLineOfOffset(caretOffset) + 1;
					caretColumn = caretOffset - document.getLineOffset(caretLine - 1) + 1;
					
					ITextSelection selection =
							(ITextSelection) textEditor.getSelectionProvider().getSelection();
			
					int startLineNumber = selection.getStartLine() + 1;
					int startColumn = selection.getOffset() - document.getLineOffset(selection.getStartLine()) + 1;
					int endLineNumber = selection.getEndLine() + 1;
					int endColumn = selection.getOffset() + selection.getLength() - document.getLineOffset(selection.getEndLine()) + 1;
					selectionRange = new Range(startColumn, startLineNumber, endColumn, endLineNumber);
				}catch(BadLocationException e){
					CodeUI.getDefault().log(e);
				}
			}
		}
		EngineService.getEngine().executeQuickOpenCommand(file,id,caretLine,caretColumn,selectionRange);
	}
	
	/**
	 * Extension calls go straight to the engine; the boolean chooses the workspace-level setting
	 * over the global one.
	 */
	public CompletableFuture<InstallResult> installEntensions(String path){
		return EngineService.getEngine().installExtension(path);
	}
	
	public CompletableFuture<Boolean> enableEntension(String extensionId, boolean workspace){
		return EngineService.getEngine().enableExtension(extensionId, workspace);
	}
	
	public CompletableFuture<Boolean> disableEntension(String extensionId, boolean workspace){
		return EngineService.getEngine().disableExtension(extensionId, workspace);
	}
	
	/**
	 * Languages are handed to LanguagesService and also indexed by id for
	 * getSupportedLanguageInfo.
	 */
	public void supportedLanguagesAdded(List<SupportedLanguage> languages){
		LanguagesService.getInstance().registerLanguages(languages);
		for(SupportedLanguage l : languages) {
			langById.put(l.getId(), l);
		}
	}
	
	public SupportedLanguage getSupportedLanguageInfo(String langId) {
		return langById.get(langId);
	}
	
	/**
	 * Only paths that resolve to a workspace file are handled; an empty path or null definition
	 * does nothing. If the active editor already shows the file the selection moves in place,
	 * otherwise an existing editor is activated or a new one opened, and only a CodeEditor gets
	 * the selection.
	 */
	public void openSymbol(DefinitionLocation definition){
		if (definition == null){
			return;
		}
		String path = definition.getPath();
		if (!path.isEmpty()){
			CodeUIUtil.findWorkspaceFile(path).ifPresent(file -> {
				CodeEditor editor = (CodeEditor) getActiveCodeEditor();
				if(editor != null) {
					IEditorInput input = editor.getEditorInput();
					if (input instanceof FileEditorInput && file.equals(((FileEditorInput) input).getFile())){
						openDefinitionInEditor(definition, editor);
						return;
					}
				}
				try {
					IEditorPart openedEditor = CodeUIUtil.getEditorForFile(file);
					if(openedEditor == null){
						IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
						if (page != null){
							openedEditor = IDE.openEditor(page, file);
						}
					}else{
						openedEditor.getSite().getPage().activate(openedEditor);
					}
					if (openedEditor instanceof CodeEditor){
						openDefinitionInEditor(definition, (CodeEditor) openedEditor);
					}
				} catch (PartInitException e) {
					CodeUI.getDefault().log(e);
				}
			});
		}
	}

	/**
	 * Selects the range and records it in the page's navigation history, so backward navigation
	 * can return to it; offsets outside the document are logged.
	 */
	private void openDefinitionInEditor(DefinitionLocation definition, CodeEditor editor) {
		IDocument document = editor.getOpenedDocument();
		try {
			Region region = CodeDocumentUtil.rangeToRegion(document, definition.getLocation());
			editor.selectAndReveal(region.getOffset(), region.getLength());
			IEditorSite site = editor.getEditorSite();
			if (site != null){
				IWorkbenchPage page = site.getPage();
				page.getNavigationHistory().markLocation(editor);
			}
		} catch (BadLocationException e) {
			CodeUI.getDefault().log(e);
		}
	}
	
	public static String getDefinitionText(IDocument document, DefinitionLocation location) throws BadLocationException{
		Range textRange = location.getLocation();
		int offset = document.getLineOffset(textRange.getStartLineNumber() - 1) + textRange.getStartColumn() -  1;
		int length = document.getLineOffset(textRange.getEndLineNumber() - 1) + textRange.getEndColumn() -  1 - offset;
		return document.get(offset, length);
	}

	/**
	 * Same arithmetic as getDefinitionText, returned as a Region instead of text.
	 */
	public static IRegion getDefinitionRegion(IDocument document, DefinitionLocation location) throws BadLocationException{
		Range textRange = location.getLocation();
		int offset = document.getLineOffset(textRange.getStartLineNumber() - 1) + textRange.getStartColumn() -  1;
		int length = document.getLineOffset(textRange.getEndLineNumber() - 1) + textRange.getEndColumn() -  1 - offset;
		return new Region(offset, length);
	}
	
	/**
	 * The first call after each session reset asks the engine; later calls share that one future,
	 * including one that failed.
	 */
	public CompletableFuture<List<SettingsDefinition>> getSettingsDefinitions(){
		if (settingsDefinitions == null){
			settingsDefinitions = EngineService.getEngine().getSettingsDefinitions();
		}
		return settingsDefinitions;
	}

	/**
	 * getFileState is called for the path, and the language fields are then written on the state
	 * it returns.
	 */
	@Override
	public void changeLanguageForFile(String path, String langId, String langName) {
		if (ignoredPaths.contains(path)){
			return;
		}
		CodeFileStateManager.FileState fileState = CodeFileStateManager.INSTANCE.getFileState(new File(path));
		fileState.languageId = langId;
		fileState.languageName = langName;
	}

	/**
	 * Each terminal callback first tries to load the delegate; without one, content and changes
	 * are dropped and terminalInitialized returns null.
	 */
	@Override
	public void terminalContent(String terminalId, String content) {
		initTerminalDelegate();
		if (terminalDelegate != null){
			terminalDelegate.onContentReceived(terminalId, content);
		}
	}

	@Override
	public void terminalsChanged(List<String> terminalIds) {
		initTerminalDelegate();
		if (terminalDelegate != null){
			terminalDelegate.onTerminalsChanged(terminalIds);
		}
	}

	@Override
	public void terminalTitleChanged(String terminalId, String title) {
		initTerminalDelegate();
		if (terminalDelegate != null){
			terminalDelegate.onTerminalTitleChanged(terminalId, title);
		}
	}

	@Override
	public TerminalSize terminalInitialized(String terminalId, IProject project) {
		initTerminalDelegate();
		if (terminalDelegate != null){
			return terminalDelegate.terminalInitialized(terminalId, project);
		}
		return null;
	}

	/**
	 * Does not trigger loading; returns false when the delegate was never loaded.
	 */
	public boolean hasRunningTerminal(){
		if (terminalDelegate != null){
			if(terminalDelegate.hasRunningTerminal()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Synchronized so concurrent callbacks load the bundle at most once; the class is found by
	 * name and its static getInstance is invoked through reflection.
	 */
	private synchronized void initTerminalDelegate() {
		if (!terminalDelegateInited)
		{
			terminalDelegateInited =true;
			try {
				Bundle b = Platform.getBundle("com.privavik.eclipse.code.ui.terminal.plus"); //$NON-NLS-1$
				if (b != null){
					Class<?> c = b.loadClass("com.privavik.eclipse.code.ui.terminal.plus.TerminalPlusService");
					terminalDelegate = (ITerminalDelegate)c.getDeclaredMethod("getInstance").invoke(null);
				}
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}	
		}
	}
	
	/**
	 * Returns the active page's editor only when it is a text editor registered here; otherwise
	 * null.
	 */
	public ITextEditor getActiveCodeEditor(){
		IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
		if(page != null) {
			IEditorPart editor = page.getActiveEditor();
			return (editor instanceof ITextEditor && documentsEditors.containsValue(editor)) ? (ITextEditor) editor : null;
		}
		return null;
	}

	public CompletableFuture<Void> sendStringToTerminal(String terminalId, String val) {
		return EngineService.getEngine().sendStringToTerminal(terminalId,val);
	}

	/**
	 * Runs on the UI thread. A workspace file is opened only when no editor shows it yet; other
	 * paths are opened from the local file system when the file exists.
	 */
	public void willOpenResource(String path) {
		if (ignoredPaths.contains(path)){
			return;
		}
		Display.getDefault().asyncExec(()->{
			Optional<IFile> file = CodeUIUtil.findWorkspaceFile(path);
			if (file.isPresent()){
				IEditorPart part = CodeUIUtil.getEditorForFile(file.get());
				if (part == null){
					try {
						IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
						if (page != null){
							IDE.openEditor(page, file.get());
						}
					} catch (PartInitException e) {
						CodeUI.getDefault().log(e);
					}
				}
			}else{
				try {
					IPath location = Path.fromOSString(path);
					IFileStore fileStore = EFS.getLocalFileSystem().getStore(location);
					if (fileStore != null){
						IFileInfo fetchInfo = fileStore.fetchInfo();
						if (fetchInfo.exists()){
							IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
							if (page != null){
								IDE.openEditorOnFileStore(page, fileStore);
							}
						}
					}
				} catch (PartInitException e) {
					CodeUI.getDefault().log(e);
				}
				
			}
		});
	}
	
	/**
	 * Tries an exact FileEditorInput match first, then compares file locations of editors already
	 * created; getEditor(false) does not restore editors that were never instantiated.
	 */
	public static IEditorPart findEditor(IWorkbenchPage page, IFile file){
		IEditorPart editor = page.findEditor(new FileEditorInput(file));
		if (editor != null){
			return editor;
		}
		for (IEditorReference ref : page.getEditorReferences()) {
            IEditorPart part = ref.getEditor(false);
            if (part != null) {
            	IFile editorFile = ResourceUtil.getFile(part.getEditorInput());
                if (editorFile != null && file.getLocation() != null && file.getLocation().equals(editorFile.getLocation())) {
                    return part;
                }
            }
        }
		return null;
	}

	/**
	 * Opens the URI in a read-only input unless an editor for it exists; the registry's default
	 * editor for the name is used, else IDE picks one without interactive prompts. A malformed URI
	 * is logged.
	 */
	@Override
	public void willOpenReadOnlyResource(String uri) {
		Display.getDefault().asyncExec(()->{
			try {
				ReadOnlyEditorInput input = new ReadOnlyEditorInput(new URI(uri));
				IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
				if(page != null){
					if (page.findEditor(input) == null){
						try {
							IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(input.getName());
							if (desc == null){
								desc = IDE.getEditorDescriptor(input.getName(), true, false);
							}
							String id = desc.getId();
							page.openEditor(input, id);
						} catch (PartInitException e) {
							CodeUI.getDefault().log(e);
						}
					}
				}
			} catch (URISyntaxException e) {
				CodeUI.getDefault().log(e);
			}
		});
	}

	/**
	 * Tells the open CodeEditor that its resource is closing, then drops the file state kept for
	 * the workspace file.
	 */
	@Override
	public void willCloseResource(String path) {
		if (ignoredPaths.contains(path)){
			return;
		}
		CodeUIUtil.findWorkspaceFile(path).ifPresent(file ->  {
			getCodeEditor(file.getLocation().toFile()).ifPresent(editor -> ((CodeEditor)editor).willCloseResource());
			
			//notify model was closed
			CodeUI.debug("Model was closed for " + file);
			
			CodeFileStateManager.INSTANCE.removeFileState(file);
		});
	}

	/**
	 * Refreshes just the saved resource at depth zero so the workspace sees the new content;
	 * failures are logged.
	 */
	@Override
	public void onFileSaved(String path) {
		if (ignoredPaths.contains(path)){
			return;
		}
		CodeUIUtil.findWorkspaceFile(path).ifPresent(file ->  {
			try {
				file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				IProject project = file.getProject();
				if (project != null){
					CodeBuilder.isEnabled(file.getProject());
				}
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		});
	}

	/**
	 * Engine status bar entries are wrapped in StatusBarItem and keyed by the engine's integer id,
	 * which removal uses.
	 */
	@Override
	public void statusbarServiceAddEntry(Integer id, StatusBarItemOptions options) {
		CodeStatusBarManager.getInstance().addContribution(new StatusBarItem(id, options));
	}

	@Override
	public void statusbarServiceDisposeEntry(Integer id) {
		CodeStatusBarManager.getInstance().removeContribution(id);
	}

	/**
	 * Repeats within 15 seconds are dropped. Example: notices for the same path at 0 s and 10 s
	 * show once; a third at 16 s, which is 6 s after the last recorded time, is also dropped,
	 * because each accepted notice resets the time and ignored ones do not.
	 */
	@Override
	public void browserDownloadedFile(String pathTxt) {
		Long recent = recentDownloads.get(pathTxt);
		if(recent != null && System.currentTimeMillis() - recent <15 * 1000) {
			return;
		}
		recentDownloads.put(pathTxt, System.currentTimeMillis());
		final Path path = new Path(pathTxt);
		NotificationManager.getInstance().show(
				1,
				null,
				"Downloaded " + path.lastSegment() + " to " + path.removeLastSegments(1).toOSString(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new IMessageCommand[0]);
		
		final String fileName = path.lastSegment();
		// The .vsix check ignores case; a non-OK status from the install is logged and reported as
		// a multiple-instances error.
		if(fileName.toLowerCase().endsWith(".vsix")) {
			IStatus lockStatus = ExtensionsService.getInstance().installExtension(path.toOSString(), true);
			if(!lockStatus.isOK()) {
				CodeUI.getDefault().log(lockStatus);
				ExtensionsUIService.getInstance().showMultipleInstancesError();
			}
		}
	}

	@Override
	public void onNewReplItem(ReplItem item) {
		CodeConsoleManager.getManager().printToDebugConsole(item);
	}

	@Override
	public void outputStreamsRegistered(List<OutputStreamEntry> outputs) {
		// Console creation and updates are posted to the UI thread in arrival order.
		Display.getDefault().asyncExec(()->{
			for(OutputStreamEntry entry : outputs) {
				CodeConsoleManager.getManager().createOutputConsole(entry.getId(), entry.getLabel());
			}
		});
	}

	@Override
	public void outputStreamUnregistered(String outputId) {
		Display.getDefault().asyncExec(()->{
			CodeConsoleManager.getManager().removeOutputConsole(outputId);
		});
	}

	@Override
	public void outputStreamActivated(String outputId) {
		Display.getDefault().asyncExec(()->{
			CodeConsoleManager.getManager().activateOutputConsole(outputId);
		});
	}

	@Override
	public void outputStreamTextChanged(String outputId, List<Change> changes) {
		Display.getDefault().asyncExec(()->{
			CodeConsoleManager.getManager().printToOutputConsole(outputId, changes);
		});
	}

	@Override
	public void notifyReady() {
		// Languages load synchronously on the calling thread; the rest runs in a system job.
		LanguagesService.getInstance().loadLanguagesFromEngine();
		
		Job j = new Job("Notify ready") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<Runnable> toRun;
				// The queue is copied and cleared under the lock, then run outside it, so an
				// action may call runWhenReady again without deadlock.
				synchronized (runWhenReady) {
					toRun = new ArrayList<>(runWhenReady);
					runWhenReady.clear();
				}
				for(Runnable next : toRun){
					next.run();
				}
				getSettingsDefinitions();
				// Extensions the engine manager flagged as problematic are downloaded again once
				// the engine is ready.
				Set<String> idsToReinstall = EngineManager.getManager().getAndClearProblematicExtensionsToReinstall();
				if(idsToReinstall != null && !idsToReinstall.isEmpty()) {
					ExtensionsService.getInstance().downloadExtensions(new ArrayList<>(idsToReinstall));
				}
				return Status.OK_STATUS;
			}
		};
		
		j.setSystem(true);
		j.schedule();
		
		ValidationService.getService().resumeValidationOnReady();
		// Task detection starts 500 ms later and then polls until the workbench is visible.
		new RefreshTasks().schedule(500);
	}
	
	/**
	 * Readiness is checked and the action queued under the same lock notifyReady uses, so an
	 * action cannot be queued after the queue was drained. A ready engine runs the action
	 * immediately on the caller's thread.
	 */
	public void runWhenReady(Runnable doWhenReady){
		boolean runImmediately = false;
		synchronized(runWhenReady){
			if(EngineService.getEngine().isReady()){
				runImmediately = true;
			}else{
				runWhenReady.add(doWhenReady);
			}
		}
		if(runImmediately){
			doWhenReady.run();
		}
	}
	
	/**
	 * Compares class names as strings rather than types; any launch or process matching them
	 * counts.
	 */
	public boolean hasRunningLaunches(){
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for(ILaunch nextLaungh : launches){
			if(nextLaungh.getClass().getName().equals("com.privavik.eclipse.code.debug.model.CodeLaunch")){
				return true;
			}
		}
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		for(IProcess process : processes) {
			if(process.getClass().getName().startsWith("com.privavik.eclipse.code")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void engineLaunchFailure(int exitValue, String output) {
		EngineLaunchDialog.showError(exitValue, output);
	}

	/**
	 * Markers are skipped for ignored paths, for files with validation disabled, and for files
	 * built by a pipeline while that pipeline watches external output.
	 */
	@Override
	public void markersChanged(String path, Map<String, List<ProblemMarker>> markers) {
    	if (ignoredPaths.contains(path)){
    		return;
    	}
		
		CodeUIUtil.findWorkspaceFile(path).ifPresent(file ->  {
			IProject project = file.getProject();
			if (!ValidationService.getService().isEnabled(project, file, false)){
				return;
			}
			BuildTaskParticipant taskParticipant = TasksService.getInstance().getBuildTaskParticipantFor(file.getProject());
			if(taskParticipant.isBuiltByPipeline(file) && taskParticipant.isWatchingExternal()) {
				return;
			}
			MarkersResolver.resolve(markers, file);
		});
	}

	@Override
	public void taskMarkersChanged(String path, List<ProblemMarker> markers) {
		Optional<IFile> file = CodeUIUtil.findWorkspaceFile(path);
		if(file.isPresent()) {
			MarkersResolver.createTaskMarkers(file.get(), markers);
		}
	}

	@Override
	public void beginReportingTaskMarkers(String projectPath, String taskId) {
		Optional<IProject> project = CodeUIUtil.findWorkspaceProject(projectPath);
		if(project.isPresent()) {
			TasksService.getInstance().getBuildTaskParticipantFor(project.get()).beginReportingTaskMarkers(taskId);
		}
	}

	@Override
	public void endReportingTaskMarkers(String projectPath, String taskId) {
		Optional<IProject> project = CodeUIUtil.findWorkspaceProject(projectPath);
		if(project.isPresent()) {
			TasksService.getInstance().getBuildTaskParticipantFor(project.get()).endReportingTaskMarkers(taskId);
		}
	}

	@Override
	public void tasksUpdated(List<TaskDefinition> tasks, int seq) {
		TasksService.getInstance().tasksUpdated(tasks, seq);
	}

	/**
	 * Terminal-type output is also handed to the terminal delegate, loading it if needed.
	 */
	@Override
	public void taskStarted(String taskId, int outputId, ViperTaskOutputType outputType) {
		TasksService.getInstance().taskStarted(taskId, outputId, outputType);
		if(outputType != null && outputType == ViperTaskOutputType.terminal) {
			initTerminalDelegate();
			if(terminalDelegate != null) {
				terminalDelegate.taskStarted(taskId, outputId);
			}
		}
	}

	@Override
	public void taskEnded(String taskId, int outputId, ViperTaskOutputType outputType) {
		TasksService.getInstance().taskEnded(taskId);
		if(outputType != null && outputType == ViperTaskOutputType.terminal) {
			initTerminalDelegate();
			if(terminalDelegate != null) {
				terminalDelegate.taskEnded(taskId, outputId);
			}
		}
	}

	/**
	 * Sends an empty code lens list for each open file, which clears code minings when no engine
	 * lens consumer is set; nothing happens without a consumer.
	 */
	public void clearCodeMiningFromEditors() {
		ICodeLensConsumer consumer = EngineService.getEngine().getCodeLensConsumer();
		if(consumer != null) {
			documentsEditors.values().forEach(editor -> {
				File file = editor.getAdapter(File.class);
				if(file != null) {
					consumer.consume(file.getPath(), Collections.emptyList());
				}
			});
		}
		
	}

	/**
	 * A second start for the same file replaces the earlier future, which is then never completed
	 * by validationFinished.
	 */
	public void validationStarted(IFile file){
		filesBeingValidated.put(file.getLocation().toFile(), new CompletableFuture<>());
	}
	
	/**
	 * A finish without a matching start does nothing.
	 */
	public void validationFinished(IFile file){
		CompletableFuture<Void> future = filesBeingValidated.remove(file.getLocation().toFile());
		if(future != null) {
			future.complete(null);
		}
	}
	
	public boolean hasOpenCodeMixEditors(){
		return !documentsEditors.isEmpty();
	}

	@Override
	public void configurationChanges(ConfigurationSettingsChange configurationChanges) {
		// A null change or a null settings list is ignored.
		if(configurationChanges == null || configurationChanges.getSettings() == null){
			return;
		}
		for(SettingDefaultValue next : configurationChanges.getSettings()){
			SettingsTreeService.getInstance().changeDefaultValue(next);
		}
	}
	
	public CompletableFuture<Void> tokenColorsDidChange(List<String> colors) {
		// Runs in the engine message loop: colors are updated, then each editor's presentation is
		// invalidated so visible text is painted with the new colors.
		return MessageLoopWaiter.runInMessageLoop(()->{
			SyntaxHighlighter.updateColors(colors.toArray(new String[0]));
			SyntaxHighlighter.updateColors(colors.toArray(new String[0]));
			for(Entry<IDocument, ITextEditor> e : documentsEditors.entrySet()) {
				CodeEditor ce = (CodeEditor) e.getValue();
				if(ce != null && ce.getViewer() != null) {
					ce.getViewer().invalidateTextPresentation();
				}
			}
		});
	}

	public static void trackLastSaveAt(){
		lastSaveAt = System.currentTimeMillis();
	}
	
	public static long getLastSaveAt(){
		return lastSaveAt;
	}

	/**
	 * Prefers the active editor when its file name matches, else the first dirty registered editor
	 * with that name. The dialog's first button, index 0, reverts through the engine.
	 */
	public void notifyFileChangedOnDisk(String filename) {
		ITextEditor match =  getActiveCodeEditor();
		if(match != null && !filenameMatches(filename, match)) {
			match = null;
		}
		if(match == null) {
			Optional<ITextEditor> result = documentsEditors.values().stream().filter((editor) -> {
				return filenameMatches(filename, editor) && ((CodeEditor)editor).isDirty();
			}).findFirst();
			if(result.isPresent()) {
				match = result.get();
			}
		}
		if(match != null) {
			int result = PlatformUIUtil.openMessageDialog(6, PlatformUIUtil.getActiveShell(), "File Modified On Disk", "The contents of '" + filename + "' have changed on disk. Revert this file to continue working with it. Click cancel to review any local modifications.", 6, "Revert Now", "Cancel");
			if(result == 0) {
				EngineService.getEngine().revertFile(match.getAdapter(File.class));
			}
		}
	}

	/**
	 * Compares only File.getName, so files with the same name in different folders match.
	 */
	private boolean filenameMatches(String filename, ITextEditor match) {
		File file = match.getAdapter(File.class);
		if(file != null && filename.equals(file.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Only a delegate that was already loaded is told about the disconnect.
	 */
	public void engineConnectionDisposed() {
		if(terminalDelegate != null) {
			terminalDelegate.engineDisconnected();
		}
	}
}
