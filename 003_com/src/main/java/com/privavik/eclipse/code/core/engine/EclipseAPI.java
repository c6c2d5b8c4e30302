/*
 * Bridges the editor engine's frontend callbacks to the Eclipse workspace and to plug-in services.
 * Paths from the engine are resolved to workspace files or folders, and whole-file reads run
 * synchronously. Streamed reads run in a background job that pushes chunks to the engine under a
 * handle key. Streamed writes buffer chunks under a handle until the stream ends. Per-editor
 * events go to the handler that ChangeHandlerManager holds for that path, workspace-wide events go
 * to the workspace change handler, and debug events go to DebugEventHandler. Message, quick-open,
 * terminal and git services are looked up when a call needs them, and a missing service is mostly
 * skipped.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.ICodeLensConsumer;
import com.privavik.eclipse.code.core.engine.api.IEngineAPI;
import com.privavik.eclipse.code.core.engine.api.IFrontendAPI;
import com.privavik.eclipse.code.core.engine.api.IInvalidExtensionsConsumer;
import com.privavik.eclipse.code.core.engine.api.IMessageServiceDelegate;
import com.privavik.eclipse.code.core.engine.api.IWorkspaceChangeHandler;
import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;
import com.privavik.eclipse.code.core.engine.model.ConfigurationSettingsChange;
import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.FileStat;
import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.MessageBoxOptions;
import com.privavik.eclipse.code.core.engine.model.MessageCommands;
import com.privavik.eclipse.code.core.engine.model.OutputStreamEntry;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.engine.model.ProgressOptions;
import com.privavik.eclipse.code.core.engine.model.ProgressStep;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.ReplItem;
import com.privavik.eclipse.code.core.engine.model.ScreenMirror;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.TaskEnded;
import com.privavik.eclipse.code.core.engine.model.TaskStarted;
import com.privavik.eclipse.code.core.engine.model.TerminalData;
import com.privavik.eclipse.code.core.engine.model.TerminalInitialized;
import com.privavik.eclipse.code.core.engine.model.ViperExtensionInvalid;
import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.core.quickopen.internal.IQuickOpenFilterEventBus;
import com.privavik.eclipse.code.core.quickopen.internal.QuickOpenChangeEventImpl;
import com.privavik.eclipse.code.core.terminal.IGitBashInstaller;
import com.privavik.eclipse.code.core.terminal.ITerminalConsumer;
import com.privavik.eclipse.code.core.terminal.ITerminalInitializer;
import com.google.common.base.Joiner;
import com.google.common.io.CharStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EclipseAPI implements IFrontendAPI {
	/**
	 * Counter shared by read and write streams, so both kinds draw keys from one sequence; the
	 * first handle issued is "1", the next "2", and so on.
	 */
	private long nextOpenStreamHandle = 1;
	/**
	 * Open write streams keyed by handle: writeFileAsStream adds an entry, the stream's end()
	 * removes it, and getOutputFile looks it up so the engine's chunks reach the right buffer.
	 */
	private final Map<String, IFrontendAPI.CharOutputStream> outputFiles = new HashMap<String, IFrontendAPI.CharOutputStream>();
	/**
	 * Engine side that receives streamed file content through dataRead, dataEnd and dataError.
	 */
	private IEngineAPI remoteApi;
	private IWorkspaceChangeHandler workspaceHandler;
	/**
	 * Filled lazily by the message methods below; if no service is registered it stays null, and
	 * the lookup is tried again on the next call.
	 */
	private IMessageServiceDelegate messageService;

	/**
	 * The fileTracker argument becomes the handler for every workspace-wide event forwarded below.
	 */
	public EclipseAPI(IEngineAPI remoteApi, IWorkspaceChangeHandler fileTracker) {
		this.remoteApi = remoteApi;
		this.workspaceHandler = fileTracker;
	}

	@Override
	public FileStat getFileStat(String path) {
		// Null when the path maps to no existing workspace file or folder.
		IResource resource = findResource(path);
		if (resource != null) {
			// Anything that is not a file, such as a folder or project, is reported as a
			// directory.
			boolean isDirectory = resource.getType() != IResource.FILE;
			String name = resource.getName();
			int size = 5000; // fixed size; the real length is not computed
			return new FileStat(name, isDirectory, size);
		}
		return null;
	}

	@Override
	public List<FileStat> enumerateFolder(String path) {
		CodeCore.debug("ENUMERATING PATH: " + path);
		List<FileStat> members = new ArrayList<>();
		IResource resource = findResource(path);
		if (resource instanceof IContainer) {
			IContainer container = (IContainer) resource;
			try {
				for (IResource child : container.members()) {
					boolean isDirectory = child.getType() != IResource.FILE;
					String name = child.getName();
					int size = 5000; // fixed size; the real length is not computed
					members.add(new FileStat(name, isDirectory, size));
				}
				CodeCore.debug("ENUMERATING PATH returned " + members.size() + " members");
				return members;
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return members;
	}

	@Override
	public String readWholeFile(String path) {
		CodeCore.debug("READ WHOLE: " + path);
		try {
			IFile file = (IFile) findResource(path);
			try (InputStreamReader inputStreamReader = new InputStreamReader(file.getContents(true), file.getCharset())) {
				return CharStreams.toString(inputStreamReader);
			}
		} catch (Throwable e) {
			e.printStackTrace(System.err);
			return "";
		}
	}

	@Override
	public String readFileAsStream(String path) {
		CodeCore.debug("READ STREAM: " + path);
		IFile file = (IFile) findResource(path);
		// The key is fixed before the job starts, so the caller already holds it when the first
		// chunk arrives.
		final String key = String.valueOf(nextOpenStreamHandle++);
		try {
			Job job = new Job("send file content") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// An unresolved path is turned into a CoreException so that it reaches the
						// engine through dataError instead of escaping the job.
						if (file == null) {
							throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
									"File not found: " + path));
						}
						try (InputStreamReader inputStreamReader = new InputStreamReader(file.getContents(true),
								file.getCharset())) {
							// Each chunk holds at most 131072 chars, so a 300000-char file needs
							// at least three dataRead calls before read returns -1.
							char[] buf = new char[128 * 1024];
							while (true) {
								int read = inputStreamReader.read(buf, 0, buf.length);
								// A zero-length read sends nothing but does not stop the loop;
								// only -1 ends it, and then dataEnd follows.
								if (read > 0) {
									remoteApi.dataRead(key, new String(buf, 0, read));
								}
								if (read < 0) {
									break;
								}
							}
							remoteApi.dataEnd(key);
						}
					} catch (IOException | CoreException e) {
						remoteApi.dataError(key, e.getMessage());
						e.printStackTrace();
					}

					// OK is returned even after a failure, because the failure was already
					// reported through dataError.
					return Status.OK_STATUS;
				}
			};
			// A system job is hidden from the progress views.
			job.setSystem(true);
			job.schedule();
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}
		return key;
	}

	@Override
	public CompletableFuture<Void> tokenColorsDidChange(List<String> colors) {
		return workspaceHandler.tokenColorsDidChange(colors);
	}

	@Override
	public String writeFileAsStream(String path) {
		IFile file = (IFile) findResource(path);
		final StringBuilder bldr = new StringBuilder();
		final String handle = String.valueOf(nextOpenStreamHandle++);
		outputFiles.put(handle, new IFrontendAPI.CharOutputStream() {
			@Override
			public void data(String s) {
				bldr.append(s);
			}

			@Override
			public void end() {
				try {
					if (file == null) {
						throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
								"File not found: " + path));
					}
					// The buffer is encoded with the file's own charset and written with force and
					// keep-history both set.
					file.setContents(new ByteArrayInputStream(bldr.toString().getBytes(file.getCharset())), true, true,
							new NullProgressMonitor());
				} catch (UnsupportedEncodingException | CoreException e) {
					e.printStackTrace();
				}
				// Removal runs after the write attempt even if it failed, so the handle stops
				// resolving once end() returns.
				outputFiles.remove(handle);
			}

			@Override
			public void error(String s) {
				CodeCore.debug("---- error ----");
			}
		});

		return handle;
	}

	@Override
	public void willOpenResource(String path) {
		// The engine records the opening before the workspace handler is told.
		EngineService.getEngine().trackOpening(path);
		workspaceHandler.willOpenResource(path);
	}

	@Override
	public void willOpenReadOnlyResource(String path) {
		workspaceHandler.willOpenReadOnlyResource(path);
	}

	@Override
	public void willCloseResource(String path) {
		// The engine records the closing before the workspace handler is told, in the same order
		// as opening.
		EngineService.getEngine().trackClosing(path);
		workspaceHandler.willCloseResource(path);
	}

	@Override
	public void onFileActivated(String path) {
		// The event goes further only when the engine's check returns true for this path.
		if (EngineService.getEngine().acceptFileActivateOrIgnoreDueToClose(path)) {
			if (ChangeHandlerManager.hasHandler(path)) {
				ChangeHandlerManager.getHandler(path).onFileActivated();
			}
		}
	}

	@Override
	public void onFileLoaded(final String path, boolean insertSpaces, int tabSize) {
		// Per-file events like this one reach only the handler registered for the exact path
		// string; if none is registered, the event is dropped.
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onFileLoaded(insertSpaces, tabSize);
		}
	}

	@Override
	public void onIndentChanged(String path, boolean insertSpaces, int tabSize) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onIndentChanged(insertSpaces, tabSize);
		}
	}

	@Override
	public void onFileSaved(String path) {
		workspaceHandler.onFileSaved(path);
	}

	@Override
	public void textChanged(final String path, final List<Change> changes) {
		CodeCore.debug("PATH:" + path);
		// Per-change lines are built only in debug mode; a change at 3:5 to 3:9 with text "x"
		// prints as "Text change : 3:5-3:9 => x".
		if (CodeCore.isDebug()) {
			for (Change c : changes) {
				CodeCore.debug("Text change : " + c.getPosition().getStartLineNumber() + ':'
						+ c.getPosition().getStartColumn() + '-' + c.getPosition().getEndLineNumber() + ':'
						+ c.getPosition().getEndColumn() + " => " + c.getText());
			}
		}
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).textChanged(changes);
		}
	}

	@Override
	public void dirtyFlagChanged(String path, boolean dirtyNow) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).dirtyFlagChanged(dirtyNow);
		}
	}

	@Override
	public void tokensChanged(String path, int startLine, int endLine) {
		CodeCore.debug("PATH:" + path);
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).tokensChanged(startLine, endLine);
		}
	}

	@Override
	public void onCursorAndSelectionChanged(String path, Selection selection) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).cursorAndSelectionChanged(selection);
		}
	}

	@Override
	public void markersChanged(String path, final Map<String, List<ProblemMarker>> markers) {
		CodeCore.debug(markers.size() + " markers for " + path + " at time " + System.currentTimeMillis());
		// If an open-file handler exists it takes the markers; otherwise the workspace handler
		// gets them, so markers for files with no editor are still delivered.
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).markersChanged(markers);
		} else {
			workspaceHandler.markersChanged(path, markers);
		}
	}

	@Override
	public void taskMarkersChanged(String path, final List<ProblemMarker> markers) {
		CodeCore.debug(markers.size() + " markers for " + path + " at time " + System.currentTimeMillis());
		// Same split as markersChanged: the open-file handler if present, else the workspace
		// handler.
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).taskMarkersChanged(markers);
		} else {
			workspaceHandler.taskMarkersChanged(path, markers);
		}
	}

	@Override
	public void beginReportingTaskMarkers(String projectPath, String taskId) {
		// Begin and end calls pass straight through; the workspace handler pairs them by project
		// path and task id.
		workspaceHandler.beginReportingTaskMarkers(projectPath, taskId);
	}
	
	@Override
	public void endReportingTaskMarkers(String projectPath, String taskId) {
		workspaceHandler.endReportingTaskMarkers(projectPath, taskId);
	}

	@Override
	public void bracketsHighlightChanged(final String path, final List<Range> ranges) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).bracketsHighlightChanged(ranges);
		}
	}

	@Override
	public void snippetPlaceholdersChanged(final String path, final List<Range> ranges) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).snippetPlaceholdersChanged(ranges);
		}
	}

	@Override
	public void wordHighlightChanged(final String path, final List<Range> ranges) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).wordHighlightChanged(ranges);
		}
	}

	@Override
	public void onTriggerSuggestion(String path) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onTriggerSuggestion();
		}
	}

	@Override
	public void onShowSuggestion(final String path, final SuggestionResult result, final int suggId) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).suggestionsOpened(result, suggId);
		}
	}

	@Override
	public void onCancelSuggestion(String path) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).cancelSuggestion();
		}
	}

	@Override
	public void parametersHintsShowed(String path, SignatureHelp hints) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).parametersHintsShowed(hints);
		}
	}

	@Override
	public void parametersHintsCancelled(String path) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).parametersHintsCancelled();
		}
	}

	@Override
	public void onFoldingChanged(String path, int[][] foldings) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onFoldingChanged(foldings);
		}
	}

	@Override
	public void onFoldingCollapseChanged(String path, int[][] collapsed) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onFoldingCollapseChanged(collapsed);
		}
	}

	/**
	 * Null for a handle that was never issued or whose stream has already ended.
	 */
	public IFrontendAPI.CharOutputStream getOutputFile(String key) {
		return outputFiles.get(key);
	}

	/**
	 * The path is made absolute and turned into a file URI. A file match wins over a folder match,
	 * only the first match of each kind is considered, and a match that no longer exists is
	 * ignored.
	 */
	private IResource findResource(String path) {
		URI fileURI = URIUtil.toURI(new Path(path).makeAbsolute());
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileURI);
		if (files.length != 0 && files[0].exists()) {
			return files[0];
		}
		IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(fileURI);
		if (containers.length != 0 && containers[0].exists()) {
			return containers[0];
		}
		return null;
	}

	@Override
	public void supportedLanguagesAdded(List<SupportedLanguage> languages) {
		workspaceHandler.supportedLanguagesAdded(languages);
	}

	@Override
	public void languageChanged(String path, String langId, String langName) {
		workspaceHandler.changeLanguageForFile(path, langId, langName);
	}

	@Override
	public void extensionsLoaded() {
		// Loading of extensions is the signal that marks the engine ready.
		EngineService.getEngine().notifyReady();
	}
	
	@Override
	public void onTerminalsChanged(List<String> terminalIds) {
		workspaceHandler.terminalsChanged(terminalIds);
	}
	
	@Override
	public void onTerminalContent(String terminalId, String content) {
		workspaceHandler.terminalContent(terminalId,content);
	}

	@Override
	public void onTerminalTitleChanged(String terminalId, String title) {
		workspaceHandler.terminalTitleChanged(terminalId,title);
	}

	@Override
	public void onDebugServiceInitialized() {
		// Debug lifecycle events here and below all go to the shared DebugEventHandler instance.
		DebugEventHandler.getDefault().onDebugServiceInitialized();
	}
		
	@Override
	public void onProcessStarting(ProcessHandle processHandle) {
		DebugEventHandler.getDefault().onProcessStarting(processHandle);
	}
	
	@Override
	public void onProcessStarted(ProcessHandle processHandle) {
		DebugEventHandler.getDefault().onProcessStarted(processHandle);
	}
	
	@Override
	public void onProcessStopped(ProcessHandle processHandle) {
		DebugEventHandler.getDefault().onProcessStopped(processHandle);
	}

	@Override
	public void onLaunchConfigChanged() {
		DebugEventHandler.getDefault().onLaunchConfigChanged();
	}
	
	@Override
	public void onCallStackChanged(List<DebugTargetHandle> debugTargetHandles) {
		DebugEventHandler.getDefault().onCallStackChanged(debugTargetHandles);		
	}

	@Override
	public void onSessionBreakpointsChanged(List<BreakpointHandle> breakpointHandles) {
		DebugEventHandler.getDefault().onSessionBreakpointsChanged(breakpointHandles);		
	}
	
	@Override
	public void messageServiceshowMessage(String id, int severity, String message, MessageCommands[] commands) {
		if (messageService == null) {
			messageService = CodeCore.getService(IMessageServiceDelegate.class);
		}
		if (messageService != null) {
			messageService.showMessage(id, severity, message, commands);
		}
	}
	
	@Override
	public void messageServiceShowMessage(String id, int severity, String message, MessageCommands[] commands) {
		// This differently cased entry point delegates, so both names behave the same.
		messageServiceshowMessage(id, severity, message, commands);
	}
	
	@Override
	public void messageServiceHideMessageById(String id) {
		
		if (messageService == null) {
			messageService = CodeCore.getService(IMessageServiceDelegate.class);
		}
		
		if (messageService != null) {
			messageService.hideMessage(id);
		}
	}
	
	@Override
	public void messageServiceShowMessageBox(MessageBoxOptions options) {
		if (messageService == null) {
			messageService = CodeCore.getService(IMessageServiceDelegate.class);
		}
		if (messageService != null) {
			messageService.showMessageBox(options);
		}
	}
	
	@Override
	public void quickOpenServiceShow(String descriptorId,String initialValue, QuickOpenResult[] entries) {
		IQuickOpenFilterEventBus quickOpenEventBus = QuickOpenDelegateFactory.getInstance().getFilterDelegate(IQuickOpenFilterEventBus.class);
		for (QuickOpenResult next : entries) {
			next.setDescriptorId(descriptorId);
		}
		
		if (quickOpenEventBus != null) {
			quickOpenEventBus.setLatestQuickOpenEntries(entries);
			quickOpenEventBus.emmit(descriptorId,initialValue,entries);
		}	
	}
	
	@Override
	public void quickOpenServicePick(String descriptorId,QuickOpenResult[] entries, QuickShowOptions options) {
		IQuickOpenFilterEventBus quickOpenEventBus = QuickOpenDelegateFactory.getInstance().getFilterDelegate(IQuickOpenFilterEventBus.class);
		for (QuickOpenResult next : entries) {
			next.setDescriptorId(descriptorId);
		}
		if (quickOpenEventBus != null) {
			quickOpenEventBus.setLatestQuickOpenEntries(entries);
			options.setDescriptorId(descriptorId);
			quickOpenEventBus.emmit(options, entries);
		}	
	}
	
	/**
	 * Sends the new input value and its selection to the bus as a change event; nothing happens
	 * when no bus is available.
	 */
	public void quickOpenServiceSetValue(String value, int [] valueSelection) {
		
		IQuickOpenFilterEventBus quickOpenEventBus = QuickOpenDelegateFactory.getInstance().getFilterDelegate(IQuickOpenFilterEventBus.class);
		if (quickOpenEventBus != null) {
			IQuickOpenChangeEvent event = new QuickOpenChangeEventImpl(value, valueSelection);
			quickOpenEventBus.emmit(event);
		}	
	}
	
	/**
	 * Emits a placeholder-only change event through the same bus.
	 */
	public void quickOpenServiceSetPlaceHolder(String placeholder) {
		IQuickOpenFilterEventBus quickOpenEventBus = QuickOpenDelegateFactory.getInstance().getFilterDelegate(IQuickOpenFilterEventBus.class);
		if (quickOpenEventBus != null) {
			IQuickOpenChangeEvent event = new QuickOpenChangeEventImpl(placeholder);
			quickOpenEventBus.emmit(event);
		}	
		
	}
	
	@Override
	public void statusbarServiceAddEntry(StatusBarItemOptions options, Integer id) {
		// The handler takes the id first, so the arguments are swapped here.
		workspaceHandler.statusbarServiceAddEntry(id, options);			
	}
	
	@Override
	public void statusbarServiceDisposeEntry(Integer id) {
		workspaceHandler.statusbarServiceDisposeEntry(id);
		
	}

	@Override
	public void browserDownloadedFile(String path) {
		workspaceHandler.browserDownloadedFile(path);
	}
	
	@Override
	public void onNewReplItem(ReplItem item) {
		workspaceHandler.onNewReplItem(item);
	}

	@Override
	public void outputStreamActivated(String outputId) {
		workspaceHandler.outputStreamActivated(outputId);		
	}
	
	@Override
	public void outputStreamsRegistered(List<OutputStreamEntry> streams) {
		workspaceHandler.outputStreamsRegistered(streams);		
	}

	@Override
	public void outputStreamTextChanged(String outputId, List<Change> changes) {
		workspaceHandler.outputStreamTextChanged(outputId, changes);		
	}
	
	@Override
	public void outputStreamUnregistered(String outputId) {
		workspaceHandler.outputStreamUnregistered(outputId);
	}
	
	@Override
	public void invalidExtensions(ViperExtensionInvalid[] invalidExtensions) {
		// Dropped when no consumer service is registered.
		IInvalidExtensionsConsumer invalidExtensionsConsumer = CodeCore.getService(IInvalidExtensionsConsumer.class);		
		if (invalidExtensionsConsumer != null) {
			invalidExtensionsConsumer.handleInvalidExtensions(invalidExtensions);			
		}
	}

	@Override
	public void terminalScreenMirror(int terminalId, TerminalData data) {
		try{
		ITerminalConsumer terminalConsumer = CodeCore.getService(ITerminalConsumer.class);
		if (terminalConsumer != null) {
			terminalConsumer.processScreenMirror(terminalId, new ScreenMirror(data));
		}
		else {
			try {
				Thread.sleep(3000);
			}
			finally {
				EngineService.getEngine().terminalDataProcessed(terminalId);
			}
		}
		 
		}
		catch(Throwable t) {
			CodeCore.getDefault().log(t);
		}
		
	}
	@Override
	public void initializeTerminal(int terminalId, boolean tailoredShell, ViperInitialTerminalEnvironment environment) {
		try{
		ITerminalInitializer terminalInitalizer = CodeCore.getService(ITerminalInitializer.class);
		if (terminalInitalizer != null) {
			terminalInitalizer.initializeTerminal(terminalId, tailoredShell, environment);
		}
		else {
			try {
				Thread.sleep(1500);
			}
			finally {
				TerminalInitialized data = new TerminalInitialized();
				data.setEnv(environment.getEnvironment());
				EngineService.getEngine().terminalInitialized(terminalId, data);
			}
		}
		 
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void progressServiceStartProgress(long handle, ProgressOptions options) {
		
	}
	
	@Override
	public void progressServiceProgressReport(long handle, ProgressStep step) {
		
	}
	
	@Override
	public void progressServiceProgressEnd(long handle) {
		
	}

	@Override
	public void codeLensChanged(String path, List<CodeLensEntry> entries) {
		if(entries == null || entries.isEmpty()) {
			return;
		}
		Iterator<CodeLensEntry> iter = entries.iterator();
		while (iter.hasNext()) {
			CodeLensEntry entry = iter.next();
			if (entry.getLabel() == null) {
				iter.remove();
			}
		}
		if(entries.isEmpty()) {
			return;
		}
		ICodeLensConsumer consumer = EngineService.getEngine().getCodeLensConsumer();
		if (consumer != null) {
			consumer.consume(path, entries);
		}
	}

	@Override
	public void tasksUpdated(List<TaskDefinition> tasks, int seq) {
		workspaceHandler.tasksUpdated(tasks, seq);
		
	}

	@Override
	public void taskStarted(TaskStarted taskStarted) {
		// The engine's custom-task check runs before the workspace handler hears of the start.
		EngineService.getEngine().checkCustomTaskStart(taskStarted.getTaskID(), taskStarted.getOutputID(),taskStarted.getOutputType());
		workspaceHandler.taskStarted(taskStarted.getTaskID(),taskStarted.getOutputID(),taskStarted.getOutputType());
		
	}

	@Override
	public void taskEnded(TaskEnded taskEnded) {
		// As with task start, the engine's check comes before the workspace handler.
		EngineService.getEngine().checkCustomTaskEnd(taskEnded.getTaskID());
		workspaceHandler.taskEnded(taskEnded.getTaskID(), taskEnded.getOutputID(), taskEnded.getOutputType());
		
	}

	@Override
	public void onTimeoutCollectingSuggestions(String path, int msPassed) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onTimeoutCollectingSuggestions(msPassed);
		}		
	}

	@Override
	public void onStopCollectingSuggestions(String path, int count, int msPassed) {
		if (ChangeHandlerManager.hasHandler(path)) {
			ChangeHandlerManager.getHandler(path).onStopCollectingSuggestions(count, msPassed);
		}			
	}

	@Override
	public void configurationChanges(ConfigurationSettingsChange configurationChanges) {
		workspaceHandler.configurationChanges(configurationChanges);
	}

	@Override
	public String getPathToGit() {

		IGitBashInstaller installer =  CodeCore.getService(IGitBashInstaller.class);
		
		if(installer != null) {
			return installer.installGitBash();
		}
		else {
			CodeCore.getDefault().log(new CoreException(new Status(IStatus.ERROR,"com.privavik.eclipse.code.core","Can't find git bash installer service")));
		}
		
		return "error";
	}
	
	@Override
	public void logError(ErrorType severity, String msg, List<String> callstack) {

		// errors about already disposed terminals are not logged
		if(msg.contains("Terminal with ID") && msg.contains("does not exist (has it already been disposed?)")) {
			return;
		}
		
		// DEBUG maps to OK and any unlisted severity falls back to ERROR. The logged text is the
		// message followed by one call-stack line per entry, so "boom" with stack ["a","b"]
		// becomes "boom\na\nb".
		int status;
		switch(severity)
		{
			case ERROR:
				status = IStatus.ERROR;
				break;
			case WARNING:
				status = IStatus.WARNING;
				break;
			case INFO:
				status = IStatus.INFO;
				break;
			case DEBUG:
				status = IStatus.OK;
				break;
			default:
				status = IStatus.ERROR;
				break;
		}
		
		CodeCore.getDefault().log(new CoreException(new Status(status,"com.privavik.eclipse.code.core",msg + "\n" + Joiner.on("\n").join(callstack))));
		
	}
}
