package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.Command;
import com.privavik.eclipse.code.core.engine.model.DebugHandle;
import com.privavik.eclipse.code.core.engine.model.DefinitionLocation;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.EditingResult;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.ExecuteCommandResult;
import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.core.engine.model.FileOpeningResult;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.core.engine.model.IApiBase;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.core.engine.model.Location;
import com.privavik.eclipse.code.core.engine.model.OcticonsDefinitions;
import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.ResourceEdit;
import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SettingConfigurations;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.Suggestion;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TerminalInitialized;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;
import com.privavik.eclipse.code.core.engine.model.ValidationResult;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.WordAtPosition;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.core.extensions.InstallResult;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.extensions.UninstallResult;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Calls into the engine. Every method returns a future, so the result or failure arrives
 * asynchronously. For Void futures, completion alone is the signal.
 */
public interface IEngineAPI extends IApiBase {

	// From Start Endpoint
	
	CompletableFuture<Void> initWorkspaceRoots(List<String> paths);

	CompletableFuture<Void> setAdditionalThemeColoring(String vsWorkbench, Map<String, String> colors);

	CompletableFuture<Void> reload();

	CompletableFuture<Void> shutdownNow();
	// From Editor Endpoint
	
	CompletableFuture<Void> activateEditor(String editorId, Selection selection);
	
	///////////////////////////////I Resource////////////////////////


	/**
	 * @param fileName
	 *            Filename to open.
	 * @param content
	 *            File content. If empty it will be read from the filesystem.
	 */
	CompletableFuture<FileOpeningResult> openFile(
			String fileName,
			Range ensureTabSize, 
			String content);
	
	/**
	 * 
	 * @param uri An absolute file, data or data variable URI.
	 */
	CompletableFuture<FileOpeningResult> openURI(
			String uri,
			Range ensureTabSize, 
			String content);
	
	/**
	 * Save the file in the internal storage.
	 */
	CompletableFuture<Void> saveFile(String fileName);

	/**
	 * Close the file.
	 * Discarding any changes that may have been written on the backend.
	 */
	CompletableFuture<Void> closeFile(String fileName);

	
	/** Revert the file.
	 * Discard all changes and reload the file from its current backing resource.
	 * If the current resource does not exist attempt to reload the original resource.
	 */
	CompletableFuture<Void> revertFile(String fileName);
	
	/**
	 * Create a new file or register a model associated  with an existing volatile resource.
	 */
	CompletableFuture<Void> registerFileModel(String fileName);
	
	/**
	 * Unregister a file or close a volatile resource.
	 */
	CompletableFuture<Void> unregisterFileModel(String fileName);


	CompletableFuture<ValidationResult> validateFile(String fileName, List<String> severities, int kinds);
	
	CompletableFuture<ValidationResult> findAllProblemCollectors(String str, int kinds);
	
	CompletableFuture<List<String>> findInWorkspace(String search);

	CompletableFuture<Void> performKeystroke(String keystroke);

	
	///////////////ITextContext///////////////////
	CompletableFuture<Void> edit(String fileName, String text);
	/**
	 * These editing commands take no position or range, so where they act is left to the engine's
	 * own cursor and selection state for the file (see setCursorAndSelection).
	 */
	CompletableFuture<Void> deleteLeft(String fileName);
	CompletableFuture<Void> deleteRight(String fileName);
	CompletableFuture<Void> deleteWordLeft(String fileName);
	CompletableFuture<Void> deleteWordRight(String fileName);
	
	CompletableFuture<Void> tab(String fileName);
	CompletableFuture<Void> outdent(String fileName);
	CompletableFuture<Void> indent(String fileName);
	
	/**
	 * Unlike the editing commands above, this one completes with a list of Change rather than
	 * Void.
	 */
	CompletableFuture<List<Change>> changeFile(String fileName, List<Change> changes);
	/**
	 * From here on, the document is passed as id rather than fileName.
	 */
	CompletableFuture<Void> paste(String id, String text);
	CompletableFuture<Void> undo(String id);
	CompletableFuture<Void> redo(String id);
	
	
	/**
	 * cursor is the primary selection and secondaries holds any further ones. The AndReport
	 * variant below takes the same arguments.
	 */
	CompletableFuture<Void> setCursorAndSelection(String id, Selection cursor, List<Selection> secondaries);
	
	CompletableFuture<Void> setCursorAndSelectionAndReport(String id,Selection cursor, List<Selection> secondaries);
	
	
	/**
	 * Returns a list of ResourceEdit, so one rename can touch several resources. getWordAtPosition
	 * supplies the word under the cursor.
	 */
	CompletableFuture<List<ResourceEdit>> getRenameEdits(String id, int line, int column, String newName);
	
	/**
	 * Get a word at the given position,
	 *  or null if cursor is not on a word.
	 * Used for renaming.
	 */
	CompletableFuture<WordAtPosition> getWordAtPosition(String id,int line,int column);
	
	/////////////////////////I Language Client /////////////////
	
	CompletableFuture<List<SupportedLanguage>> getSupportedLanguages();

	CompletableFuture<List<SettingsDefinition>> getSettingsDefinitions();
	/**
	 * getSettings returns raw Object values per key, while getSettingValue returns a single
	 * String.
	 */
	CompletableFuture<Map<String, Object>> getSettings(SettingsScope scope);
	
	CompletableFuture<String> getSettingValue(String key, SettingsScope scope);
	
	CompletableFuture<WorkspaceSettingEntry> getSettingsTree();
	CompletableFuture<Void> setSettings(SettingsScope scope, SettingsToChange sets);
	CompletableFuture<OcticonsDefinitions > getOcticonsDefinitions();

	CompletableFuture<InstallResult> installExtension(String vsix);
	/**
	 * A single UninstallResult covers every id in toUninstall.
	 */
	CompletableFuture<UninstallResult> uninstallExtensions(List<String> toUninstall, boolean forceUninstall);
	CompletableFuture<List<InstalledExtension>> getInstalledExtensions();
	CompletableFuture<Boolean> enableExtension(String id, boolean workspace);
	CompletableFuture<Boolean> disableExtension(String id, boolean workspace);

	/**
	 * Only labels come back, so applyQuickFix picks a fix by int rather than by object.
	 */
	CompletableFuture<List<String>> getQuickFixes(String id, Range range);
	CompletableFuture<Void> applyQuickFix(String id, int fixId);
	CompletableFuture<Void> dropQuickFix(String id);
	
	/**
	 * The argument order is id then action, the reverse of executeAction below. Both are Strings,
	 * so a swap still compiles.
	 */
	CompletableFuture<EditingResult> executeEditAction(String id, String action);
	
	CompletableFuture<EditingResult> executeEditActionWithPosition(String id, String action, int line, int  column);
	
	CompletableFuture<EditingResult> executeEditActionWithSelection(String id, String action, Range range);
	
	/**
	 * The argument order is action then id, the reverse of executeEditAction. Unlike the edit
	 * variants, these return no EditingResult.
	 */
	CompletableFuture<Void> executeAction(String action, String id);
	
	CompletableFuture<Void> executeActionWithPosition(String action, String id, int line, int  column);
	
	CompletableFuture<Void> executeActionWithSelection(String action, String id, Range range);
	
	
	
	/**
	 * Find all definitions of the symbol at the given position, both in files and libraries.
	 * Only editors need to provide definition providers.
	 */
	CompletableFuture<List<DefinitionLocation>> getDefinition(String id, int line, int column);
	
	/**
	 * Get the definition of the type for the symbol at the given position.
	 * Only editors need to provide definition providers.
	 */
	CompletableFuture<List<DefinitionLocation>> getTypeDefinition(String id, int line, int column);
	
	/**
	 * Get definition of a symbol at the given position, displayable by the frontend as a widget above the cursor line.
	 */
	CompletableFuture<CodePreview> getDefinitionPreview(String id, int line, int column);
	
	/**
	 * Provide relevant information about the given point at a code location.
	 * A code location is usually the currently hovered symbol in the document or under the cursor.
	 */
	CompletableFuture<List<HoverData>> getHover(String id, int line, int column);
	
	CompletableFuture<List<QuickOpenResult>> 
		filterQuickOpen(String type, String term, String docId);
	
	CompletableFuture<Void> executeQuickOpenCommand(String type, String command, int line, int column, Range range);
	
	/**
	 * Completes with Void, so the suggestions themselves arrive through a callback such as
	 * IFrontendAPI.onShowSuggestion.
	 */
	CompletableFuture<Void> showSuggestion(String id, int line, int column);
	CompletableFuture<Void> cancelSuggestion(String id);
	CompletableFuture<Void> applySuggestion(String id, int suggestionIndex, int offset);
	
	/**
	 * suggIndex and textOffset take the same roles as suggestionIndex and offset in
	 * applySuggestion.
	 */
	CompletableFuture<Suggestion> getSuggestionDetails(String id, int suggIndex, int textOffset);
	
	/**
	 * Takes the same startLineIndex and endLineIndex pair that IFrontendAPI.tokensChanged reports,
	 * so a changed range can be fetched directly.
	 */
	CompletableFuture<List<LineToken>> getTokens(String id, int startLineIndex, int endLineIndex);
	
	
	////////////////////IStreamReceiver and CharOutputStream must be implemented in a single action
	CompletableFuture<Void> dataRead(String stream, String data);
	/**
	 * Counterpart of IFrontendAPI.CharOutputStream's end and error, keyed by stream.
	 */
	CompletableFuture<Void> dataEnd(String stream);
	CompletableFuture<Void> dataError(String stream, String message);
	
	
	///////////////ITerminalEndpoint
	CompletableFuture<List<String>> getTerminalsIds();
	
	/**
	 * 
	 * @param id must be an unique identifier
	 */
	CompletableFuture<String> makeNewTerminal(String id);
	
	/**
	 * Terminals are keyed by a String id here but by an int id in terminalDataProcessed and the
	 * other terminal methods further down.
	 */
	CompletableFuture<Void> closeTerminal(String id);
	
	CompletableFuture<Void> resizeTerminal(String id, int cols, int rows);
	
	CompletableFuture<Void> sendStringToTerminal(String id, String input);
	
	CompletableFuture<List<LaunchHandle>> getLaunchHandles();
	
	CompletableFuture<List<ScopeHandle>> getScopeHandles(StackFrameHandle frame);
	
	CompletableFuture<List<ExpressionHandle>> getExpressionHandles(DebugHandle scope);
	
	/**
	 * The returned ProcessHandle is of the type stopProcess accepts.
	 */
	CompletableFuture<ProcessHandle> startDebugging(LaunchHandle config, boolean dontDebugMe);

	CompletableFuture<Void> tryDebug(String path, String expression, boolean dontDebugMe);
	
	/**
	 * The name parameter can be undefined.
	 * 
	 * If name is defined then it will automatically call the add configuration provider and create a new realized one.
	 * 
	 * If not defined you must manually add a configuration in the callback from IDebugService.onLaunchConfigChanged().
	 */
	CompletableFuture<Void> triggerAddConfiguration(String name);
	
	CompletableFuture<Void> stopProcess(ProcessHandle process);
	
	CompletableFuture<Void> performDebugAction(ThreadHandle session, int action);
	
	CompletableFuture<String> setExpressionValue(ExpressionHandle expr, String value);
	
	CompletableFuture<ExpressionHandle> evaluateWatchExpression(String term, DebugHandle top);
	
	/**
	 * Removal and enabling take a String id, not the returned BreakpointHandle.
	 */
	CompletableFuture<BreakpointHandle> addBreakpoint(String resoureURI, int line,boolean enabled);
	
	CompletableFuture<Void> removeBreakpoint(String id);
	
	CompletableFuture<Void> enableOrDisableBreakpoint(String id,boolean enabled);
	
	CompletableFuture<Void> skipAllBreakpoints(boolean enabled);
	
	/////////////Messages and Notifications
	
	/**
	 * Brings the whole VS Code webview to the front.
	 */
	CompletableFuture<Void> showVSCodeWindow();
	
	CompletableFuture<Void> openBrowser(String link, String path);
	
	CompletableFuture<Void> messageServiceCommandSelected(String handle, String commandId);
	
	/** Implements IQuickOpen API */
	CompletableFuture<Void> quickOpenServiceInputChanged(String value);
	CompletableFuture<Void> quickOpenServiceResultSelected(QuickOpenResult result);
	CompletableFuture<Void> quickOpenServiceResultFocused(QuickOpenResult result);
	CompletableFuture<Void> quickOpenServiceOpen(String prefix);
	CompletableFuture<Void> quickOpenServiceHide();
	
	/** Single method of IStatusBarService API on the backend side */
	CompletableFuture<Void> statusbarServiceEntryClicked(Integer handle);
	
	CompletableFuture<Void> addReplExpression(String expression);
	
	CompletableFuture<Void> removeReplExpressions();
	
	CompletableFuture<Void> activateOutputStream(String streamId);

CompletableFuture<String> readOnlyContents(String content);
	
	CompletableFuture<String> getUserSettingsJSONPath();
	
	CompletableFuture<String> getExtensionsPath();
	
	/**
	 * Arguments are Gson JsonElement values, so callers build each argument's JSON themselves.
	 */
	CompletableFuture<ExecuteCommandResult> executeCommand(String commandId, List<JsonElement> arguments);
	
	CompletableFuture<ExecuteCommandResult> executeCommandForFile(String commandId, String fileUri, DocumentPosition position);
	
	CompletableFuture<List<OutlineItem>> getOutline(String fileUri);
	
	CompletableFuture<String> getWorkspaceSettingsJSONPath();
	
	CompletableFuture<CodePreview> parseMarkDown(String markdown);
	
	CompletableFuture<String> runTask(String taskId);
	
	CompletableFuture<Void> refreshTasks();
	
	/**
	 * runCustomTask completes with an Integer, whereas runTask completes with a String.
	 */
	CompletableFuture<Integer> runCustomTask(ViperTaskDefinition adapted);
	
	/**
	 * Carries no value: only completion or failure of the future matters.
	 */
	CompletableFuture<Void> areYouAlive();
	
	CompletableFuture<Void> terminateTask(String id);
	
	CompletableFuture<Void> terminalDataProcessed(int id);
	
	CompletableFuture<Void> terminalLinesForDisp(int terminalId,
			int positionY,
			boolean d);
	
	/**
	 * Takes an array, so sizes for several terminals can be sent in one call.
	 */
	CompletableFuture<Void> terminalSizeChange(TerminalSize[] sizes);
	
	/**
	 * Same int terminalId as terminalLinesForDisp and IFrontendAPI.initializeTerminal.
	 */
	CompletableFuture<Void> terminalInitialized(int terminalId, TerminalInitialized info);
	
	CompletableFuture<String> getTerminalSelectionText(int id,
			List<Integer> selection);
	
	CompletableFuture<List<String>> getMatchesInTerminalOutput(int id, String search);
	
	CompletableFuture<String> getEngineVersion();
	
	/**
	 * Only a file URI is passed, with no position.
	 */
	CompletableFuture<List<Location>> getReferences(String fileUri);
	
	CompletableFuture<String> getPathEnv();
	
	CompletableFuture<String> getEnvVariable(String variable);
	
	CompletableFuture<Command> getCodeLensCommand(String uri, Range range, String commandId);
	
	CompletableFuture<Void> setProxySettings(String url);
	
	CompletableFuture<SettingConfigurations> getConfigurationNodes();
	
	/**
	 * Clears old or adds new setting defaults.
	 */
	CompletableFuture<Void> redefineSettings(List<SettingDefaultValue> settings);
	
	CompletableFuture<Void> closeUnusedEditors(List<String> alsoReopen);
	
	CompletableFuture<List<EngineFormatterData>> getFormattersForFile(String file);
	
	CompletableFuture<String> getSystemStatus();
	
	CompletableFuture<Void> touchEditor(String id);
}
