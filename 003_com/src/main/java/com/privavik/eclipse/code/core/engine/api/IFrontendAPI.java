/*
 * Frontend side of the engine bridge. It has synchronous file-system queries (stat, folder
 * listing, reads and writes), then per-file editor notifications keyed by a file name or id. After
 * those come task, terminal, debug, message, quick-open, status-bar, output-stream, progress,
 * code-lens and configuration events. IEngineAPI runs in the other direction, and the frontend
 * calls it to answer or act. One example is activateOutputStream after outputStreamsRegistered.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;
import com.privavik.eclipse.code.core.engine.model.ConfigurationSettingsChange;
import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.FileStat;
import com.privavik.eclipse.code.core.engine.model.IApiBase;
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
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SignatureHelp;
import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;
import com.privavik.eclipse.code.core.engine.model.SuggestionResult;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.TaskEnded;
import com.privavik.eclipse.code.core.engine.model.TaskStarted;
import com.privavik.eclipse.code.core.engine.model.TerminalData;
import com.privavik.eclipse.code.core.engine.model.ViperExtensionInvalid;
import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface IFrontendAPI extends IApiBase {
	
	/**
	 * Warning: will be run synchronously and always from a dedicated "cdnservice" thread,
	 * so must not wait for any synchronization event from the user-interface thread to avoid
	 * a deadlock.
	 */
	FileStat getFileStat(String path);

	/**
	 * Returns one FileStat per folder entry directly rather than as a future, so the caller blocks
	 * like getFileStat.
	 */
	List<FileStat> enumerateFolder(String path);

	/**
	 * Returns the whole content in one String with no future, so the caller waits for the complete
	 * read.
	 */
	String readWholeFile(String path);

	String readFileAsStream(String path);
	/**
	 * The only method here that returns a CompletableFuture, so the caller can wait until the
	 * frontend has applied the new token colors.
	 */
	CompletableFuture<Void> tokenColorsDidChange(List<String> colors);
	
	/**
	 * Sink with separate callbacks for a data chunk, a normal end and an error type. IEngineAPI's
	 * dataRead, dataEnd and dataError take the same three events keyed by a stream name.
	 */
	interface CharOutputStream {
		void data(String data);

		void end();

		void error(String errorType);
	}

	String writeFileAsStream(String path);

	void willOpenResource(String fileName);

	void willOpenReadOnlyResource(String fileName);

	void willCloseResource(String fileName);

	/**
	 * From here most methods are IChangeHandler callbacks with the file name or id added as the
	 * first argument.
	 */
	void onFileActivated(String fileName);

	void onFileLoaded(String fileName, boolean readonly, int version);

	void onIndentChanged(String fileName,boolean tabsAsSpaces, int tabSize);

	void onFileSaved(String fileName);

	void textChanged(String fileName, List<Change> changes);

	void dirtyFlagChanged(String fileName, boolean isDirty);

	/**
	 * Line-range token update. IChangeHandler.tokensChanged takes the same start and end without
	 * the file argument.
	 */
	void tokensChanged(String s, int startLineIndex, int endLineIndex);

	/**
	 * Groups marker lists under String keys, whereas taskMarkersChanged takes one flat list.
	 */
	void markersChanged(String fileName, Map<String, List<ProblemMarker>> markers);

	void taskMarkersChanged(String s, List<ProblemMarker> markers);

	void beginReportingTaskMarkers(String s, String owner);

	void endReportingTaskMarkers(String s, String owner);

	void bracketsHighlightChanged(String id, List<Range> ranges);

	void snippetPlaceholdersChanged(String fileName, List<Range> ranges);

	void wordHighlightChanged(String fileName, List<Range> ranges);

	void onCursorAndSelectionChanged(String fileName, Selection selection);

	void onTriggerSuggestion (String fileName);

	/**
	 * Takes an offset, while IChangeHandler.suggestionsOpened takes a line for the same
	 * SuggestionResult.
	 */
	void onShowSuggestion(String id, SuggestionResult suggest, int offset);

	void onCancelSuggestion(String fileName);

	void parametersHintsShowed(String fileName, SignatureHelp help);

	void parametersHintsCancelled(String fileName);
	void tasksUpdated(List<TaskDefinition> tasks, int i);

	void taskStarted(TaskStarted task);

	void taskEnded(TaskEnded event);
	void supportedLanguagesAdded(List<SupportedLanguage> languages);

	void languageChanged(String id, String from, String to);
	
	/**
	 * Same int[][] payload as IChangeHandler.onFoldingChanged, with the editor id added.
	 */
	void onFoldingChanged(String id, int[][] ranges);
	
	void onFoldingCollapseChanged(String id, int[][] ranges);
	
	///////////////ITerminalService
	
	void onTerminalsChanged(List<String> terminals);

	void onTerminalContent(String terminalId, String charOutputStream);

	void onTerminalTitleChanged(String terminalId, String title);
	
	//////////IDebugService
	void onDebugServiceInitialized();

	/**
	 * Each method in this debug block matches an IDebugEventHandler method in name and parameters.
	 */
	void onProcessStarting(ProcessHandle process);

	void onProcessStarted(ProcessHandle process);

	void onProcessStopped(ProcessHandle process);

	void onLaunchConfigChanged();

	void onCallStackChanged(List<DebugTargetHandle> ts);

	void onSessionBreakpointsChanged(List<BreakpointHandle> bs);
	
	/////////////Messages and Notifications
	
	/**
	 * @param severity 0 no icon, 1 error, 2 warning, 3 message
	 * @param source a label that could be optionally displayed as a heading
	 */
	void messageServiceshowMessage(String message, int severity, String source, MessageCommands[] buttons);
	
	void messageServiceShowMessage(String message, int severity, String source, MessageCommands[] buttons);
	
	void messageServiceShowMessageBox(MessageBoxOptions options);
	
	void messageServiceHideMessageById(String handle);
	
	/** Implements IQuickOpen API */
	void quickOpenServiceShow(String prefix, String placeHolder, QuickOpenResult[] results);
	
	void quickOpenServicePick(String message, QuickOpenResult[] options, QuickShowOptions quickShowOptions);
	
	
	/** Implements IStatusBarService API on the backend side */
	void statusbarServiceAddEntry(StatusBarItemOptions options, Integer handle);
	
	/**
	 * Uses the same Integer handle type as statusbarServiceAddEntry and
	 * IEngineAPI.statusbarServiceEntryClicked, which links the add, click and dispose of one
	 * entry.
	 */
	void statusbarServiceDisposeEntry(Integer handle);

	/////////////Browser
	
	void browserDownloadedFile(String contentTypeAndBase64Data);
	
	/////////REPL
	void onNewReplItem(ReplItem item);
	
	/////////OutputService
	
	/** Frontend is presented the list of output streams existing in the backend
	 * during startup only. Using it frontend can request to open a stream with
	 * {@link IEngineAPI#activateOutputStream(String)} */
	void outputStreamsRegistered(List<OutputStreamEntry> language);
	
	/**
	 * outputStreamUnregistered, outputStreamActivated and outputStreamTextChanged all address a
	 * stream by the String key received in outputStreamsRegistered.
	 */
	void outputStreamUnregistered(String language);
	
	void outputStreamActivated(String language);
	
	/**
	 * Takes the same Change list type as textChanged.
	 */
	void outputStreamTextChanged(String language,List<Change> changes);
	
	//////ExtensionsService
	void extensionsLoaded();
	
	///////ProgressService
	
	void progressServiceStartProgress(long taskId, ProgressOptions options);
	
	/**
	 * The three progress methods share a long taskId, which ties a report and an end to the
	 * progress started with that id.
	 */
	void progressServiceProgressReport(long taskId,ProgressStep progress);
	
	void progressServiceProgressEnd(long taskId);
	
	//////ExtensionDiagnosticsService
	void invalidExtensions(ViperExtensionInvalid[] invalid);
	
	////////ITerminalScreenMirror
	void terminalScreenMirror(int id, TerminalData data);
	
	/**
	 * Uses an int terminal id, as terminalScreenMirror does, whereas the ITerminalService
	 * callbacks above take String ids.
	 */
	void initializeTerminal(int id, boolean fromExisting, ViperInitialTerminalEnvironment info);

	/**
	 * Same payload shape as ICodeLensConsumer.consume: a path string and its list of lens entries.
	 */
	void codeLensChanged(String viperUri, List<CodeLensEntry> lenses);
	
	/**
	 * Editor-id form of IChangeHandler.onTimeoutCollectingSuggestions. The stop variant below also
	 * adds a column index.
	 */
	void onTimeoutCollectingSuggestions(String id, int currentLineIndex);
	
	void onStopCollectingSuggestions(String id, int currentLineIndex,
			int currentCharIndex);	
	
	void configurationChanges(ConfigurationSettingsChange change);
	
	/**
	 * Returns a String synchronously, like the file reads, so the caller gets the path directly.
	 */
	String getPathToGit();
	
	/**
	 * 
	 * @param type aligned with Eclipse's Log constants
	 */
	void logError(ErrorType type, String message, List<String> info);
	
	/**
	 * Constants are declared from ERROR down to DEBUG, so ordinal() increases as the level becomes
	 * less severe.
	 */
	enum ErrorType {
		
		ERROR,
		
		WARNING,
		
		INFO,
		
		DEBUG;
		
	}
}
