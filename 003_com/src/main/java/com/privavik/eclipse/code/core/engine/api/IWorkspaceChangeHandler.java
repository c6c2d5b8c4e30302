package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.ConfigurationSettingsChange;
import com.privavik.eclipse.code.core.engine.model.OutputStreamEntry;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.ReplItem;
import com.privavik.eclipse.code.core.engine.model.StatusBarItemOptions;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;

/**
 * IWorkspaceChangeHandler is an interface to handle the changes in workspace.
 * 
 *
 */
public interface IWorkspaceChangeHandler {

	void supportedLanguagesAdded(List<SupportedLanguage> supportedNow);

	void willOpenResource(String remotePath);

	void willOpenReadOnlyResource(String remotePath);

	void willCloseResource(String remotePath);

	void onFileSaved(String remotePath);

	void changeLanguageForFile(String remotePath, String language1, String language2);

	void terminalsChanged(List<String> terminals);

	void terminalContent(String terminal, String content);

	void terminalTitleChanged(String terminal, String content);

	/**
	 * Called when a terminal has been created.
	 * 
	 * @param name    given preliminary name for the terminal
	 * @param project the project the terminal belongs to
	 * @return current terminal size
	 */
	TerminalSize terminalInitialized(String name, IProject project);

	/**
	 * Entry ids are boxed Integers. The same id is later passed to statusbarServiceDisposeEntry.
	 */
	void statusbarServiceAddEntry(Integer entryId, StatusBarItemOptions entry);

	void statusbarServiceDisposeEntry(Integer entryId);

	void browserDownloadedFile(String filePath);

	/**
	 * Called by backend whenever a new REPL entry is available.
	 * 
	 * @param item
	 */
	void onNewReplItem(ReplItem item);

	/**
	 * Called by backed whenever new output streams are registered.
	 * 
	 * @param streams
	 */
	void outputStreamsRegistered(List<OutputStreamEntry> streams);

	/**
	 * Called when an output stream is unregistered.
	 * 
	 * @param streamId
	 */
	void outputStreamUnregistered(String streamId);

	/**
	 * Called when preferred output stream is changed
	 * 
	 * @param streamId
	 */
	void outputStreamActivated(String streamId);

	/**
	 * Called whenever one ore more changes in the textual content of a given
	 * output stream occur.
	 * 
	 * @param streamId
	 * @param changes
	 */
	void outputStreamTextChanged(String streamId, List<Change> changes);

	/**
	 * Called when server notifies us when / if the workspace is ready.
	 */
	void notifyReady();

	/**
	 * Called when the server returns with a failure.
	 * 
	 * @param code    the failure code
	 * @param message the error string (for display purposes)
	 */
	void engineLaunchFailure(int code, String message);

	/**
	 * Markers for one resource path are grouped under string keys, and each key maps to its own
	 * list.
	 */
	void markersChanged(String resourcePath, Map<String, List<ProblemMarker>> problemsMarkers);

	void taskMarkersChanged(String source, List<ProblemMarker> problemMarkers);

	/**
	 * The begin and end calls carry both session id and source, while taskMarkersChanged between
	 * them carries only the source.
	 */
	void beginReportingTaskMarkers(String sessionId, String source);

	void endReportingTaskMarkers(String sessionId, String source);

	/**
	 * taskStarted and taskEnded share a signature, so a start and its end can be matched on taskId
	 * and processId.
	 */
	void taskStarted(String taskId, int processId, ViperTaskOutputType taskOutputType);

	void taskEnded(String taskId, int processId, ViperTaskOutputType taskOutputType);

	void tasksUpdated(List<TaskDefinition> tasks, int processId);

	void configurationChanges(ConfigurationSettingsChange configurationSettingsChange);

	/**
	 * This is the only callback here that returns a future, so callers can wait until the token
	 * colors are applied.
	 */
	CompletableFuture<Void> tokenColorsDidChange(List<String> tokenColors);

	void engineConnectionDisposed();
}
