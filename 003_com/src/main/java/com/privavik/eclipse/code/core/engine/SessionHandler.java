/*
 * Bridges the IDE and an external engine over one websocket session using a JSON request/response
 * protocol. Outgoing calls go through a dynamic proxy that numbers each request, stores a pending
 * future in requests keyed by id, and sends the message. handleRequest later parses incoming text,
 * and the RPCObjectType constants either complete those futures from responses, errors and
 * cancels, or reflectively invoke one of the incProxies objects for requests coming from the
 * engine and send back a reply. The public wrappers turn Files into engine paths and forward to
 * the proxy, and most editor operations must first pass checkUsable. Per-path maps order the work:
 * openFile waits for a pending close, closeFile waits for a pending revert, and usableFiles
 * records whether an open was issued and whether it completed.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.IEngineAPI;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputEvents;
import com.privavik.eclipse.code.core.engine.api.IWorkspaceChangeHandler;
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
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.util.LimitedSizeByteArrayOutput;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.reflect.Reflection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import javax.websocket.Session;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.URIUtil;

public class SessionHandler {
  /**
   * Shared converter for the message envelopes (RequestMessage, ResponseMessage and the others)
   * and for the JSON trees sent as replies; argument and result payloads go through JsonUtil
   * instead.
   */
  private static Gson GSON = new GsonBuilder().create();

  /**
   * Prepended to Java method names on outgoing requests; incoming method names must carry it to
   * match a Java method, and substring(1) strips it again for performance keys, e.g. getOutline
   * travels as "$getOutline" and is tracked as "engine.getOutline".
   */
  private static final String METHOD_PREFIX = "$";

  /**
   * Lazily filled lookup from an incoming "$name" to the Method found on the target's concrete
   * class, shared by all handlers through a plain static HashMap. Only successful lookups are
   * cached, so an unknown name rescans the class on every request.
   */
  static Map<Class<? extends IApiBase>, Map<String, Method>> methodsCache = new HashMap<>();
  /**
   * Source of outgoing request ids; the proxy increments it while holding this handler's lock, so
   * ids are unique per handler and start at 1000.
   */
  private int nextId = 1000;
  /**
   * Per-path open state consulted by checkUsable; entries are created on demand by getUsableFile
   * and removed by trackClosing once a close completes.
   */
  private Map<String, UsableEditor> usableFiles =
      Collections.synchronizedMap(new HashMap<String, UsableEditor>());
  /**
   * Revert futures keyed by engine path, present from revertFile until two seconds after the
   * engine acknowledges the revert; closeFile defers its close while an entry exists.
   */
  private Map<String, CompletableFuture<Void>> reverting =
      Collections.synchronizedMap(new HashMap<String, CompletableFuture<Void>>());
  /**
   * Close futures keyed by engine path, added by closeFile and removed when the close succeeds;
   * openFile defers reopening a path while an entry exists.
   */
  private Map<String, CompletableFuture<Void>> closing =
      Collections.synchronizedMap(new HashMap<String, CompletableFuture<Void>>());
  /**
   * Only the exact property value "true" turns on the random delays in sleepIfNeeded.
   */
  boolean emulateBadPerformance =
      "true".equals(System.getProperty("com.privavik.code.bad.performance"));
  private Random rnd = new Random();

  /**
   * Open state of one path. opening is set before the open request is sent and ready when the open
   * result arrives; blockedCalls counts rejected calls per calling method name, is created on the
   * first rejection, and is sorted by name because it is a TreeMap.
   */
  private static final class UsableEditor {
    private boolean opening = false;
    private boolean ready = false;
    private Map<String, Integer> blockedCalls;
  }

  /**
   * Targets for incoming engine requests, selected by the request's rpcId: "ipc", "ipc.qi" and
   * "ipc.stream".
   */
  public final ImmutableMap<String, IApiBase> incProxies;
  /**
   * Proxy whose every call is sent as a request with rpcId "ipcIncoming"; the public wrappers
   * below forward to it.
   */
  public final IEngineAPI remoteApi;
  /**
   * Second proxy built the same way, addressing the engine's "ipc.qi.incoming" handler.
   */
  public final IViperQuickInputEvents incomingQIApi;

  private final Session session;
  /**
   * Pending outgoing calls keyed by request id. An entry is removed when its response, error or
   * cancel arrives, and the whole map is cleared on a network error or on close.
   */
  private final Map<Long, RequestInfo> requests;
  private final IViperQuickInputApi outgoingQIApi;

  /**
   * requests is assigned before the proxies are built, and outgoingApi receives remoteApi, so
   * objects handling engine requests can call back into the engine through the same session.
   */
  public SessionHandler(
      Session s, IWorkspaceChangeHandler handler, IViperQuickInputApi inputProvider) {
    this.session = s;
    this.requests = Collections.synchronizedMap(new HashMap<Long, RequestInfo>());
    this.outgoingQIApi = inputProvider;
    this.remoteApi = getRemoteApi(s, "ipcIncoming", IEngineAPI.class);
    this.incomingQIApi = getRemoteApi(s, "ipc.qi.incoming", IViperQuickInputEvents.class);
    EclipseAPI outgoingApi = new EclipseAPI(remoteApi, handler);
    this.incProxies =
        ImmutableMap.of(
            "ipc",
            outgoingApi,
            "ipc.qi",
            outgoingQIApi,
            "ipc.stream",
            new DataWriteStream() {
              // Each of the three stream callbacks looks up the output file registered under the
              // handle on outgoingApi and forwards the data, the end, or the error to it.
              @Override
              public void dataWrite(String handle, String data) {
                outgoingApi.getOutputFile(handle).data(data);
              }

              @Override
              public void dataEnd(String handle) {
                outgoingApi.getOutputFile(handle).end();
              }

              @Override
              public void dataError(String handle, String error) {
                outgoingApi.getOutputFile(handle).error(error);
              }
            });
  }

  /**
   * When a close of the same path is still pending, the open is deferred until that close finishes
   * and runs on the common async pool; the caller then gets a fresh future completed from the
   * remote result. Otherwise the remote future is returned directly. Both branches call
   * trackOpening before sending, so checkUsable allows calls as soon as the open request is on its
   * way.
   */
  public CompletableFuture<FileOpeningResult> openFile(File file, Range selection, String fileType) {
    String path = EngineService.getPath(file);
    CodeCore.appendToEngineDebugLog(
        "[Open File] Opening file at " + file.getPath() + " / " + path);
    // Open and close of one path are ordered through this map: closeFile registers its future here
    // and removes it when the close succeeds.
    CompletableFuture<Void> closeFuture = closing.get(path);
    final CompletableFuture<FileOpeningResult> result;
    if (closeFuture != null) {
      result = new CompletableFuture<>();
      closeFuture.thenRunAsync(
          () -> {
            trackOpening(path);
            remoteApi.openFile(path, selection, fileType).thenAccept(r -> result.complete(r));
          });
    } else {
      trackOpening(path);
      result = remoteApi.openFile(path, selection, fileType);
    }
    // Runs when the open succeeds. getUsableFile recreates the entry if a close removed it in the
    // meantime, so ready may be set on a fresh entry whose opening flag is false.
    result.thenAccept(
        r -> {
          UsableEditor ue = getUsableFile(path);
          ue.ready = true;
          // blockedCalls exists only if checkUsable rejected a call for this path. The log lists
          // the counts in name order, e.g. rejections of getOutline twice and edit once give "
          // edit=1 getOutline=2".
          if (ue.blockedCalls != null) {
            synchronized (ue) {
              StringBuffer buf = new StringBuffer("CodeMix blocked calls before Editor was ready [");
              buf.append(path);
              buf.append("]:");
              for (Map.Entry<String, Integer> next : ue.blockedCalls.entrySet()) {
                buf.append(' ');
                buf.append(next.getKey());
                buf.append('=');
                buf.append(next.getValue());
              }
              buf.append(
                  " -- this message can normally be ignored but is tracked for support sessions.");
              CodeCore.getDefault().log(buf.toString(), IStatus.INFO);
            }
          }
          // The change handler is looked up by the same engine path string that was sent to the
          // engine; the debug log records whether a handler was notified.
          if (ChangeHandlerManager.hasHandler(path)) {
            CodeCore.appendToEngineDebugLog(
                "[Open File] Engine ready at " + path);
            ChangeHandlerManager.getHandler(path).onEditorReady();
          } else {
            CodeCore.appendToEngineDebugLog(
                "[Open File] NO MATCH for Engine ready at " + path);
          }
        });
    return result;
  }

  /**
   * Sets only opening; ready is set later by openFile's completion callback.
   */
  UsableEditor trackOpening(String path) {
    UsableEditor ue = getUsableFile(path);
    ue.opening = true;
    return ue;
  }

  /**
   * Dropping the entry resets both flags, so checkUsable rejects the path until trackOpening runs
   * again.
   */
  void trackClosing(String path) {
    usableFiles.remove(path);
  }

  /**
   * Passes when an open was issued and either emulatorReady is false or the open has completed.
   * Every caller here passes false, so only the opening flag matters. For a path that was never
   * opened, getUsableFile creates a fresh entry with opening false, and the call is counted and
   * rejected with EditorNotReady.
   */
  void checkUsable(String path, boolean emulatorReady) throws EditorNotReady {
    UsableEditor ue = getUsableFile(path);
    if (ue.opening && (!emulatorReady || ue.ready)) {
      return;
    }
    // Index 0 is getStackTrace and index 1 is checkUsable, so index 2 is the public wrapper that
    // called it, such as getOutline; counts are keyed by that name.
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    String caller = trace[2].getMethodName();
    // Locks the entry because openFile reads and logs blockedCalls under the same monitor from
    // another thread.
    synchronized (ue) {
      if (ue.blockedCalls == null) {
        ue.blockedCalls = new TreeMap<>();
      }
      Integer count = ue.blockedCalls.get(caller);
      if (count == null) {
        count = 0;
      }
      count++;
      ue.blockedCalls.put(caller, count);
    }
    throw new EditorNotReady(path);
  }

  /**
   * Locks the synchronized map itself so the get and the put form one step, and two threads cannot
   * create separate entries for one path.
   */
  private UsableEditor getUsableFile(String path) {
    synchronized (usableFiles) {
      UsableEditor match = usableFiles.get(path);
      if (match == null) {
        match = new UsableEditor();
        usableFiles.put(path, match);
      }
      return match;
    }
  }

  /**
   * The URI form skips trackOpening, so checkUsable keeps no open state for it.
   */
  public CompletableFuture<FileOpeningResult> openURI(URI uri, Range selection, String fileType) {
    return remoteApi.openURI(getRawURI(uri), selection, fileType);
  }

  public CompletableFuture<Void> saveFile(File file) {
    String path = EngineService.getPath(file);

    return remoteApi.saveFile(path);
  }

  /**
   * While a revert of the path is pending, the close waits for the revert future and runs on the
   * async pool; otherwise it is sent at once. When the close succeeds, the usable state and the
   * closing entry are removed. The future is registered in closing so that a later openFile of the
   * same path waits for it.
   */
  public CompletableFuture<Void> closeFile(File file) {
    String path = EngineService.getPath(file);
    CompletableFuture<Void> revertFuture = reverting.get(path);
    final CompletableFuture<Void> result;
    if (revertFuture != null) {
      result = new CompletableFuture<>();
      revertFuture.thenRunAsync(
          () -> {
            remoteApi
                .closeFile(path)
                .thenAccept(
                    s1 -> {
                      result.complete(null);
                    });
          });
    } else {
      result = remoteApi.closeFile(path);
    }
    result.thenAccept(
        s1 -> {
          trackClosing(path);
          CodeCore.debug(
              "Editor " + path + " was succesfully closed " + s1);
          closing.remove(path);
        });
    closing.put(path, result);
    return result;
  }

  /**
   * The URI form is sent straight away with no revert wait and no closing or usable tracking; the
   * caller gets no future.
   */
  public void closeFile(URI uri) {
    remoteApi
        .closeFile(getRawURI(uri))
        .thenAccept(
            s ->
                CodeCore.debug(
                    "Editor " + uri.toString() + " was succesfully closed " + s));
  }

  /**
   * The revert future is registered before the remote call, so a closeFile issued meanwhile waits
   * for it. It completes only after the engine acknowledges the revert and a further 2000 ms pass
   * on an async pool thread, and the entry is removed after completion.
   */
  public CompletableFuture<Void> revertFile(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    CompletableFuture<Void> revertFuture = new CompletableFuture<>();
    reverting.put(path, revertFuture);
    remoteApi
        .revertFile(path)
        .thenRunAsync(
            () -> {
              // wait before reporting the revert as complete
              try {
                // An interrupted sleep is ignored; the revert future still completes.
                Thread.sleep(2000);
              } catch (Exception e) {
              }
              revertFuture.complete(null);
              reverting.remove(path);
            });
    return revertFuture;
  }

  public CompletableFuture<String> runTask(String taskID) {
    return remoteApi.runTask(taskID);
  }

  public CompletableFuture<Void> refreshTasks() {
    return remoteApi.refreshTasks();
  }

  public CompletableFuture<Void> terminateTask(String taskId) {
    return remoteApi.terminateTask(taskId);
  }

  public CompletableFuture<Void> areYouAlive() {
    return remoteApi.areYouAlive();
  }

  /**
   * Validation forwards the caller's version number unchanged and, unlike the editing calls, does
   * not go through checkUsable.
   */
  public CompletableFuture<ValidationResult> validateFile(
      File file, List<String> problemCollectors, int version) {
    String path = EngineService.getPath(file);

    return remoteApi.validateFile(path, problemCollectors, version);
  }

  public CompletableFuture<ValidationResult> findAllProblemCollectors(File file, int version) {
    String path = EngineService.getPath(file);

    return remoteApi.findAllProblemCollectors(path, version);
  }

  /**
   * This and the file wrappers that follow share one shape: map the File to the engine path, run
   * checkUsable, which throws EditorNotReady before anything is sent, then forward to the proxy.
   */
  public CompletableFuture<List<String>> getQuickFixes(File file, Range range)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getQuickFixes(path, range);
  }

  public CompletableFuture<List<OutlineItem>> getOutline(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getOutline(path);
  }

  public CompletableFuture<Void> applyQuickFix(File file, int fix) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.applyQuickFix(path, fix);
  }

  public CompletableFuture<Void> dropQuickFix(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.dropQuickFix(path);
  }

  public CompletableFuture<List<SupportedLanguage>> getSupportedLanguages() {
    return remoteApi.getSupportedLanguages();
  }

  public CompletableFuture<List<SettingsDefinition>> getSettingsDefinitions() {
    return remoteApi.getSettingsDefinitions();
  }

  public CompletableFuture<Map<String, Object>> getSettings(SettingsScope settingsScope) {
    return remoteApi.getSettings(settingsScope);
  }

  public CompletableFuture<String> getSettingValue(String key, SettingsScope settingsScope) {
    return remoteApi.getSettingValue(key, settingsScope);
  }

  public CompletableFuture<WorkspaceSettingEntry> getSettingsTree() {
    return remoteApi.getSettingsTree();
  }

  public CompletableFuture<Void> setSettingsValues(
      SettingsScope settingsScope, SettingsToChange settingsToChange) {
    return remoteApi.setSettings(settingsScope, settingsToChange);
  }

  public CompletableFuture<OcticonsDefinitions> getOcticonsDefinitions() {
    return remoteApi.getOcticonsDefinitions();
  }

  /**
   * The proxy's return value is discarded, so the caller learns nothing about the outcome.
   */
  public void executeAction(File file, String action) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    remoteApi.executeAction(path, action);
  }

  public void executeAction(File file, String action, Range range) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    remoteApi.executeActionWithSelection(path, action, range);
  }

  /**
   * This overload sends the same remote call, executeEditActionWithPosition, as the
   * executeEditAction overload with line and column below.
   */
  public CompletableFuture<EditingResult> executeAction(
      File file, String action, int line, int column) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.executeEditActionWithPosition(path, action, line, column);
  }

  public CompletableFuture<EditingResult> executeEditAction(File file, String action)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.executeEditAction(path, action);
  }

  public CompletableFuture<EditingResult> executeEditAction(File file, String action, Range range)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.executeEditActionWithSelection(path, action, range);
  }

  public CompletableFuture<EditingResult> executeEditAction(
      File file, String action, int line, int column) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.executeEditActionWithPosition(path, action, line, column);
  }

  /**
   * The consumer runs on whichever thread completes the future; for a normal response that is the
   * thread running handleRequest, because RequestInfo.finish completes it there.
   */
  public void getDefinition(
      File file, int line, int column, Consumer<? super List<DefinitionLocation>> result)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    remoteApi.getDefinition(path, line, column).thenAccept(result);
  }

  /**
   * Blocks for at most 100 ms. If the engine is slower, TimeoutException is thrown, but the
   * request stays in requests and its late response still completes the abandoned future.
   */
  public List<DefinitionLocation> getDefinitionSync(File file, int line, int column)
      throws InterruptedException, ExecutionException, TimeoutException, EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getDefinition(path, line, column).get(100, TimeUnit.MILLISECONDS);
  }

  /**
   * Same 100 ms limit as getDefinitionSync; the preview request is otherwise identical to
   * getDefinitionPreview.
   */
  public CodePreview getDefinitionPreviewSync(File file, int line, int column)
      throws InterruptedException, ExecutionException, TimeoutException, EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getDefinitionPreview(path, line, column).get(100, TimeUnit.MILLISECONDS);
  }

  /**
   * Returns the future without waiting, so apart from EditorNotReady none of the declared
   * exceptions come from this method itself.
   */
  public CompletableFuture<CodePreview> getDefinitionPreview(File file, int line, int column)
      throws InterruptedException, ExecutionException, TimeoutException, EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getDefinitionPreview(path, line, column);
  }

  public void getTypeDefinition(
      File file, int line, int column, Consumer<? super List<DefinitionLocation>> result)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    remoteApi.getTypeDefinition(path, line, column).thenAccept(result);
  }

  public CompletableFuture<List<HoverData>> getHover(File file, int line, int column)
      throws InterruptedException, ExecutionException, TimeoutException, EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getHover(path, line, column);
  }

  /**
   * The file is optional here; without one a null path is sent, and no usability check is made
   * either way.
   */
  public CompletableFuture<List<QuickOpenResult>> filterQuickOpen(
      File file, String filter, String mode) {
    String path = file != null ? EngineService.getPath(file) : null;
    return remoteApi.filterQuickOpen(path, filter, mode);
  }

  public CompletableFuture<Void> executeQuickOpenCommand(
      File file, String id, int line, int column, Range range) {
    String path = file != null ? EngineService.getPath(file) : null;
    return remoteApi.executeQuickOpenCommand(path, id, line, column, range);
  }

  public void showSuggestion(File file, int line, int column) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    remoteApi.showSuggestion(path, line, column);
  }

  public CompletableFuture<Void> applySuggestion(File file, int index, int snippetIndex)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.applySuggestion(path, index, snippetIndex);
  }

  public CompletableFuture<Suggestion> getSuggestionDetails(
      File file, int index, int snippetIndex) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getSuggestionDetails(path, index, snippetIndex);
  }

  /**
   * Not tied to a file, so no path mapping or usability check.
   */
  public CompletableFuture<Void> performKeystroke(String keyCode) {
    return remoteApi.performKeystroke(keyCode);
  }

  public CompletableFuture<Void> edit(File file, String text) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.edit(path, text);
  }

  public CompletableFuture<Void> deleteLeft(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.deleteLeft(path);
  }

  public CompletableFuture<Void> deleteRight(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.deleteRight(path);
  }

  public CompletableFuture<Void> deleteWordLeft(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.deleteWordLeft(path);
  }

  public CompletableFuture<Void> deleteWordRight(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.deleteWordRight(path);
  }

  public CompletableFuture<Void> tab(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.tab(path);
  }

  public CompletableFuture<Void> outdent(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.outdent(path);
  }

  public CompletableFuture<Void> indent(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.indent(path);
  }

  public CompletableFuture<Void> setCursorAndSelection(
      File file, Selection selection, List<Selection> secondarySelections) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.setCursorAndSelection(path, selection, secondarySelections);
  }

  /**
   * Sends the same arguments as setCursorAndSelection, but to the engine's reporting variant of
   * the call.
   */
  public CompletableFuture<Void> setCursorAndSelectionAndReport(
      File file, Selection selection, List<Selection> secondarySelections) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.setCursorAndSelectionAndReport(path, selection, secondarySelections);
  }

  /**
   * The URI form has no open-state tracking, so it skips checkUsable.
   */
  public CompletableFuture<Void> setCursorAndSelection(
      URI path, Selection selection, List<Selection> secondarySelections) {
    return remoteApi.setCursorAndSelection(getRawURI(path), selection, secondarySelections);
  }

  /**
   * Prefers the unencoded form so characters such as a space travel literally rather than as %20;
   * if the conversion throws, the encoded toString form is sent instead.
   */
  private String getRawURI(URI path) {
    String rawURI;
    try {
      rawURI = URIUtil.toUnencodedString(path);
    } catch (Exception e) {
      rawURI = path.toString();
    }
    return rawURI;
  }

  /**
   * A single change is wrapped in a one-element list and sent through the same changeFile call as
   * the list overload below.
   */
  public CompletableFuture<List<Change>> applyChange(File file, Change change)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.changeFile(path, Collections.singletonList(change));
  }

  public CompletableFuture<List<Change>> applyChange(File file, List<Change> change)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.changeFile(path, change);
  }

  public CompletableFuture<Void> paste(File file, String text) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.paste(path, text);
  }

  public CompletableFuture<Void> undo(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.undo(path);
  }

  public CompletableFuture<Void> redo(File file) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.redo(path);
  }

  public CompletableFuture<List<ResourceEdit>> getRenameEdits(
      File file, int line, int column, String newName) throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getRenameEdits(path, line, column, newName);
  }

  public CompletableFuture<WordAtPosition> getWordAtPosition(File file, int line, int column)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getWordAtPosition(path, line, column);
  }

  public CompletableFuture<List<String>> findInWorkspace(String pattern) {
    return remoteApi.findInWorkspace(pattern);
  }

  public CompletableFuture<Void> activateEditor(File file, Selection selection)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.activateEditor(path, selection);
  }

  public CompletableFuture<Void> activateEditor(URI path, Selection selection) {
    return remoteApi.activateEditor(getRawURI(path), selection);
  }

  /**
   * The from and to bounds are forwarded unchanged to the engine's getTokens call.
   */
  public CompletableFuture<List<LineToken>> requestLineTokens(File file, int from, int to)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getTokens(path, from, to);
  }

  public CompletableFuture<Integer> runCustomTask(ViperTaskDefinition task) {
    return remoteApi.runCustomTask(task);
  }

  public CompletableFuture<String> makeNewTerminal(String id) {
    return remoteApi.makeNewTerminal(id);
  }

  public CompletableFuture<Void> closeTerminal(String id) {
    return remoteApi.closeTerminal(id);
  }

  public CompletableFuture<Void> sendStringToTerminal(String id, String text) {
    return remoteApi.sendStringToTerminal(id, text);
  }

  /**
   * Wire form of a cancel: type 2 and the id of the request to cancel.
   */
  static class CancelMessage {
    public int type = RPCObjectType.CANCEL_MSG.type;
    public long id;

    public CancelMessage() {}
  }

  /**
   * Wire form of a request: type 1, an id, rpcId naming the target object on the receiving side,
   * the "$"-prefixed method name, and arguments as JSON elements. The proxy leaves args null when
   * a call has no arguments.
   */
  static class RequestMessage {
    public int type = RPCObjectType.REQUEST_MSG.type;
    public long id;
    public String rpcId;
    public String method;
    public List<JsonElement> args;

    public RequestMessage() {}
  }

  /**
   * Wire form of a successful reply: type 3 with the id being answered; res holds the serialized
   * result and is null for a null result.
   */
  static class ResponseMessage {
    public int type = RPCObjectType.RESPONSE_MSG.type;
    public long id;
    public JsonElement res;

    public ResponseMessage() {}
  }

  /**
   * Wire form of a failure reply: type 4 with the id being answered and an error object carrying
   * at least a message.
   */
  static class ErrorMessage {
    public int type = RPCObjectType.RESPONSE_ERR.type;
    public long id;
    public JsonElement err;

    public ErrorMessage() {}
  }

  /**
   * One pending outgoing call. expectedType is the type argument of the proxy method's
   * CompletableFuture return type and is used to deserialize the reply; name is the "$"-prefixed
   * method name.
   */
  static class RequestInfo {

    public final CompletableFuture<Object> resultHandler;
    public final Type expectedType;
    public final long startedAt;
    public final long id;
    public final String name;
    public final TraceEvent traceEvent;

    public RequestInfo(
        CompletableFuture<Object> resultHandler,
        Type resultClass,
        long id,
        String name,
        TraceEvent traceEvent) {
      super();
      this.resultHandler = resultHandler;
      this.expectedType = resultClass;
      this.id = id;
      this.name = name;
      this.startedAt = System.currentTimeMillis();
      this.traceEvent = traceEvent;
    }

    /**
     * Records timing under "engine." plus the name without its prefix, e.g. "$getOutline" becomes
     * "engine.getOutline". A null res completes the future with null; anything else is converted
     * to expectedType first. Completion runs dependents on the calling thread.
     */
    public void finish(JsonElement res, SessionHandler sessionHandler) {
      if (this.name != null) {
        APIPerformanceTracker.trackInvoke(
            "engine." + this.name.substring(1), startedAt);
      }
      if (res == null) {
        resultHandler.complete(null);
      } else {
        resultHandler.complete(JsonUtil.fromJsonElement(res, expectedType));
      }
      reportFinised(sessionHandler, "finished", res);
    }

    /**
     * cancel(false) makes dependent stages see a CancellationException; a performance error is
     * recorded for the method.
     */
    public void cancel(SessionHandler sessionHandler) {
      if (this.name != null) {
        APIPerformanceTracker.trackError(
            "engine." + this.name.substring(1));
      }
      resultHandler.cancel(false);
      reportFinised(sessionHandler, "cancelled", null);
    }

    /**
     * Unlike cancel and serverException, this and networkException record no performance error;
     * they only fail the future.
     */
    public void connectionClosed(SessionHandler sessionHandler) {
      resultHandler.completeExceptionally(new RuntimeException("Connection closed"));
      reportFinised(sessionHandler, "got connection closed", null);
    }

    public void networkException(Throwable e, SessionHandler sessionHandler) {
      resultHandler.completeExceptionally(e);
      reportFinised(sessionHandler, "got network exception", null);
    }

    /**
     * Expects err to be an object with a string "message". The stack may be a JSON array, whose
     * entries are joined with newlines, or a single string in which lines are separated by a
     * literal backslash followed by n; those are split and rejoined with real newlines, so "a\nb"
     * written with a literal backslash becomes two lines.
     */
    public void serverException(JsonElement err, SessionHandler sessionHandler) {
      if (this.name != null) {
        APIPerformanceTracker.trackError(
            "engine." + this.name.substring(1));
      }
      JsonObject asJsonObject = err.getAsJsonObject();
      String errorMsg = null;
      // stack is array already
      if (asJsonObject.has("stack") && asJsonObject.get("stack").isJsonArray()) {
        errorMsg =
            asJsonObject.get("message").getAsString()
                + (asJsonObject.has("stack")
                    ? "\n" + Joiner.on("\n").join(asJsonObject.get("stack").getAsJsonArray())
                    : "");
      } else {
        // must parse the string
        errorMsg =
            asJsonObject.get("message").getAsString()
                + (asJsonObject.has("stack")
                    ? "\n"
                        + Joiner.on("\n")
                            .join(
                                Splitter.on("\\n").split(asJsonObject.get("stack").getAsString()))
                    : "");
      }
      // Engine failures naming a missing editor are also counted in the code metrics.
      if (errorMsg != null && errorMsg.contains("No editor for path")) {
        CodeMetricsProvider.record(
            CodeMetricsProvider.CodeMetricAction.ENGINE$NO$EDITOR$FOR$PATH$ERROR); // track this one
      }
      resultHandler.completeExceptionally(new RuntimeException(errorMsg));
      reportFinised(sessionHandler, "received server exception", asJsonObject);
    }

    /**
     * With tracing active, emits the stored start event and then its finished event carrying the
     * result or error JSON.
     */
    private void reportFinised(SessionHandler sessionHandler, String string, JsonElement result) {
      if (TraceEvent.traceEvents != null && traceEvent != null) {
        TraceEvent.traceEvents.event(traceEvent);
        TraceEvent.traceEvents.event(traceEvent.finish(result));
      }
    }
  }

  /**
   * Each constant carries the numeric wire type and handles one message kind; handleRequest picks
   * the constant whose type matches the message.
   */
  private static enum RPCObjectType {
    REQUEST_MSG(1) {
      @Override
      protected void process(
          JsonObject jsonTree, final SessionHandler sessionHandler, Consumer<JsonElement> sender) {
        // Resolves the target object by rpcId, finds the method by name, converts each argument to
        // its generic parameter type, invokes it, and sends either a response or an error reply
        // through sender.
        RequestMessage req = GSON.fromJson(jsonTree, RequestMessage.class);
        // The rpcId must be one of the incProxies keys; for any other value iApiBase is null,
        // getClass throws, handleRequest logs the exception, and no reply is sent.
        IApiBase iApiBase = sessionHandler.incProxies.get(req.rpcId);
        if (!methodsCache.containsKey(iApiBase.getClass())) {
          methodsCache.put(iApiBase.getClass(), new HashMap<String, Method>());
        }
        Map<String, Method> mCache = methodsCache.get(iApiBase.getClass());
        if (!mCache.containsKey(req.method)) {
          // Scans only methods declared on the concrete class, and the first name match wins, so
          // overloads with the same name are not told apart.
          for (Method method : iApiBase.getClass().getDeclaredMethods()) {
            if ((METHOD_PREFIX + method.getName()).equals(req.method)) {
              mCache.put(req.method, method);
              break;
            }
          }
        }
        Method methodToCall = mCache.get(req.method);
        if (methodToCall == null) {
          CodeCore.debug("[debug][error] Cannot find method:" + req.method);
          sendErrorMsg(
              sender, req, Collections.singletonList("Cannot find method: " + req.method));
        } else {
          Type[] parameterTypes = methodToCall.getGenericParameterTypes();
          Map<String, Object> argsMap =
              TraceEvent.traceEvents != null ? new LinkedHashMap<String, Object>() : null;
          @SuppressWarnings("all")
          Object[] params = req.args != null ? new Object[req.args.size()] : null;
          if (req.args != null) {
            for (int i = 0; i < req.args.size(); i++) {
              JsonElement el = req.args.get(i);
              try {
                // A conversion failure is rethrown with the argument index and method name; it
                // escapes process without an error reply and is logged by handleRequest.
                params[i] = JsonUtil.fromJsonElement(el, parameterTypes[i]);
                if (argsMap != null) {
                  argsMap.put(methodToCall.getParameters()[i].getName(), params[i]);
                }
              } catch (RuntimeException e) {
                throw new RuntimeException(
                    MessageFormat.format("Bad type parameters for argument {0} method {1}",
                        i,
                        methodToCall.getName()),
                    e);
              }
            }
          }
          TraceEvent ev;
          if (TraceEvent.traceEvents != null) {
            ev =
                TraceEvent.create(
                    req.method, req.id, TraceEvent.TraceCategories.INCOMING, argsMap);
            TraceEvent.traceEvents.event(ev);
          } else {
            ev = null;
          }
          long requestStart = System.currentTimeMillis();
          try {
            // Optional artificial delay before invoking the method.
            sessionHandler.sleepIfNeeded();
            @SuppressWarnings("all")
            Object res = methodToCall.invoke(iApiBase, params);
            // A future result is awaited with get() on the thread running handleRequest, so
            // incoming messages after this one in the batch wait until it finishes.
            if (res instanceof CompletableFuture) {
              CompletableFuture<?> f = (CompletableFuture<?>) res;
              res = f.get();
            }
            JsonElement el = JsonUtil.toJsonElement(res);
            ResponseMessage result = new ResponseMessage();
            result.id = req.id;
            result.res = el;
            if (TraceEvent.traceEvents != null && ev != null) {
              TraceEvent.traceEvents.event(ev.finish(el));
            }
            sender.accept(GSON.toJsonTree(result));
            // Timing is recorded under "eclipse." plus the method name without its prefix, e.g.
            // "$getOutline" becomes "eclipse.getOutline".
            APIPerformanceTracker.trackInvoke("eclipse." + req.method.substring(1), requestStart);
          } catch (Throwable e) {
            APIPerformanceTracker.trackError("eclipse." + req.method.substring(1));
            // Unwraps reflection's wrapper so the reported messages come from the invoked method's
            // own exception; an ExecutionException from get() stays wrapped, but the cause walk
            // below still reaches the messages inside it.
            if (e instanceof InvocationTargetException) {
              e = ((InvocationTargetException) e).getTargetException();
            }
            e.printStackTrace();
            List<String> messages = Lists.newArrayList();
            // Messages are collected from the exception and each of its causes, the innermost
            // included. Throwables without a message are skipped.
            while (e != null) {
              if (!Strings.isNullOrEmpty(e.getMessage())) {
                messages.add(e.getMessage());
              }
              e = e.getCause();
            }
            sendErrorMsg(sender, req, messages);
          }
        }
      }

      // Builds the error object with "$isError" true, name "Error", and the messages joined by
      // CRLF, e.g. ["outer", "inner"] becomes "outer\r\ninner"; it is sent under the request's id.
      private void sendErrorMsg(
          Consumer<JsonElement> sender, RequestMessage req, List<String> messages) {
        ErrorMessage err = new ErrorMessage();
        err.id = req.id;
        {
          JsonObject jsonObject = new JsonObject();
          jsonObject.addProperty("$isError", true);
          jsonObject.addProperty("name", "Error");
          try {
            jsonObject.addProperty("message", Joiner.on("\r\n").join(messages));
          } catch (Throwable e) {
            CodeCore.getDefault().log(e);
          }
          err.err = jsonObject;
        }
        sender.accept(GSON.toJsonTree(err));
      }
    },
    CANCEL_MSG(2) {
      @Override
      protected void process(
          JsonObject jsonTree, SessionHandler sessionHandler, Consumer<JsonElement> sender) {
        // Unknown ids are ignored; a known one is removed first so it cannot be completed again,
        // then cancelled.
        CancelMessage resp = GSON.fromJson(jsonTree, CancelMessage.class);
        if (sessionHandler.requests.containsKey(resp.id)) {
          sessionHandler.requests.remove(resp.id).cancel(sessionHandler);
        }
      }
    },
    RESPONSE_MSG(3) {

      @Override
      protected void process(
          JsonObject jsonTree, SessionHandler sessionHandler, Consumer<JsonElement> sender) {
        // Remove-then-finish means a second response for the same id falls into the else branch
        // and is only logged.
        ResponseMessage resp = GSON.fromJson(jsonTree, ResponseMessage.class);
        if (sessionHandler.requests.containsKey(resp.id)) {
          sessionHandler.sleepIfNeeded();
          sessionHandler.requests.remove(resp.id).finish(resp.res, sessionHandler);
        } else {
          CodeCore.debug("No corresponding FUTURE found for REQUEST " + resp.id);
        }
      }
    },
    RESPONSE_ERR(4) {
      @Override
      protected void process(
          JsonObject jsonTree, SessionHandler sessionHandler, Consumer<JsonElement> sender) {
        ErrorMessage resp = GSON.fromJson(jsonTree, ErrorMessage.class);
        // Every error is logged, even for ids that are no longer pending; those are otherwise
        // ignored.
        CodeCore.debug("Error: " + resp.err.toString());
        if (sessionHandler.requests.containsKey(resp.id)) {
          sessionHandler.requests.remove(resp.id).serverException(resp.err, sessionHandler);
        }
      }
    };
    /**
     * Numeric wire type written into outgoing envelopes and matched against each incoming
     * message's "type" field.
     */
    public final int type;

    private RPCObjectType(int type) {
      this.type = type;
    }

    protected abstract void process(
        JsonObject jsonTree, SessionHandler sessionHandler, Consumer<JsonElement> sender);
  }

  /**
   * One message may hold several comma-separated JSON objects; wrapping it in brackets parses them
   * as one array, so '{"type":3,"id":1000,"res":5},{"type":2,"id":1001}' yields a response and
   * then a cancel, processed in that order.
   */
  public void handleRequest(String message) {
    try {
      JsonElement el = new JsonParser().parse("[" + message + "]");
      JsonArray jsonArr = el.getAsJsonArray();
      // For tracing, each element is rendered into a buffer capped at 65535 bytes; the first line
      // is labelled "Engine to IDE:" and the following ones are indented with 16 dots.
      if (CodeCore.isNetworkTracingToConsole() || CodeCore.isEngineDebugLogEnabled()) {
        int[] index = new int[1];
        String debugMessage =
            Joiner.on("\n")
                .join(
                    Iterables.transform(
                        jsonArr,
                        arrEl -> {
                          LimitedSizeByteArrayOutput baos =
                              new LimitedSizeByteArrayOutput(65535);
                          JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(baos, Charsets.UTF_8));
                          GSON.toJson(arrEl, jsonWriter);
                          try {
                            jsonWriter.flush();
                          } catch (IOException e) {
                          }
                          String string = new String(baos.toByteArray(), Charsets.UTF_8);
                          // When rendering went past the cap, the text is cut there and the amount
                          // reported by getExtra is appended.
                          if (baos.getExtra() > 0) {
                            string = string + " +" + baos.getExtra() + "characters...";
                          }
                          return (index[0]++ == 0
                                      ? "Engine to IDE:"
                                      : Strings.repeat(".", 16))
                                  + " "
                                  + string;
                        }));
        if (CodeCore.isNetworkTracingToConsole()) {
          System.out.println(debugMessage);
        }
        CodeCore.appendToEngineDebugLog(debugMessage);
      }
      // Each element must be an object with an integer "type". A failure inside process is logged
      // and the loop continues; a malformed element throws outside that inner catch and skips the
      // rest of the batch.
      for (JsonElement element : jsonArr) {
        JsonObject jsonTree = element.getAsJsonObject();
        int type = jsonTree.get("type").getAsInt();
        for (final RPCObjectType rpcType : RPCObjectType.values()) {
          if (rpcType.type == type) {
            try {
              rpcType.process(
                  jsonTree,
                  this,
                  new Consumer<JsonElement>() {
                    @Override
                    public void accept(final JsonElement t) {
                      sendMessage(GSON.toJson(t));
                    }
                  });
            } catch (Throwable e) {
              CodeCore.getDefault().log(e);
            }
          }
        }
      }
    } catch (Throwable t) {
      CodeCore.getDefault().log(t);
    }
  }

  /**
   * Fails every pending future with the error. It iterates over a copy of the entries so
   * concurrent removals do not disturb the loop, and then clears the map.
   */
  public void handleError(Throwable error) {
    try {
      if (requests != null && requests.size() > 0) {
        for (Map.Entry<Long, RequestInfo> e : new ArrayList<>(requests.entrySet())) {
          try {
            e.getValue().networkException(error, this);
          } catch (Exception ex) {
            CodeCore.getDefault().log(ex);
          }
        }
      }
      requests.clear();
    } catch (Exception e) {

    }
  }

  /**
   * Fails every pending future with "Connection closed", clears the map, and, when tracing is
   * active, saves the recorded communication.
   */
  public void handleClose() {
    try {
      if (requests != null && requests.size() > 0) {
        for (Map.Entry<Long, RequestInfo> e : new ArrayList<>(requests.entrySet())) {
          try {
            e.getValue().connectionClosed(this);
          } catch (Exception ex) {
            CodeCore.getDefault().log(ex);
          }
        }
      }
      requests.clear();
    } catch (Exception e) {

    }
    if (TraceEvent.traceEvents != null) {
      TraceEvent.saveCommunicationsFileAndClear();
    }
  }

  /**
   * Forwards the project roots to the engine's initWorkspaceRoots call.
   */
  CompletableFuture<Void> registerProjects(List<String> roots) {
    return remoteApi.initWorkspaceRoots(roots);
  }

  /**
   * Builds a proxy of the given interface in which every call becomes a RequestMessage sent over
   * the session. Only methods returning a parameterized CompletableFuture get a future back; any
   * other return type throws after the message has still been sent.
   */
  @SuppressWarnings("all")
  private <T extends IApiBase> T getRemoteApi(Session session, String handlerName, Class<T> class1) {
    return Reflection.newProxy(
        class1,
        new InvocationHandler() {

          @SuppressWarnings("unchecked")
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            RequestMessage req = new RequestMessage();
            int thisReqId;
            // The outer handler is the lock, so both proxies share one counter and never hand out
            // duplicate ids.
            synchronized (SessionHandler.this) {
              thisReqId = nextId++;
            }
            req.id = thisReqId;
            req.method = METHOD_PREFIX + method.getName();
            req.rpcId = handlerName;
            Map<String, Object> argsMap =
                TraceEvent.traceEvents != null ? new LinkedHashMap<String, Object>() : null;
            if (args != null && args.length > 0) {
              req.args = new ArrayList<>(args.length);
              for (int i = 0; i < args.length; i++) {
                // Arguments that are already JSON elements are passed through unconverted;
                // everything else goes through JsonUtil.
                req.args.add(
                    args[i] instanceof JsonElement
                        ? (JsonElement) args[i]
                        : JsonUtil.toJsonElement(args[i]));
                if (argsMap != null) {
                  argsMap.put(method.getParameters()[i].getName(), args[i]);
                }
              }
            }
            TraceEvent ev =
                TraceEvent.traceEvents != null
                    ? TraceEvent.create(
                        req.method, req.id, TraceEvent.TraceCategories.OUTGOING, argsMap)
                    : null;
            try {
              if (CompletableFuture.class.isAssignableFrom(method.getReturnType())) {
                final CompletableFuture<Object> cf = new CompletableFuture<>();
                Type returnType = method.getGenericReturnType();
                if (returnType instanceof ParameterizedType) {
                  final Type[] actualTypeArguments =
                      ((ParameterizedType) returnType).getActualTypeArguments();
                  // The pending entry is stored before the finally block sends the message, so
                  // even a very fast response finds it.
                  requests.put(
                      req.id,
                      new RequestInfo(cf, actualTypeArguments[0], req.id, req.method, ev));
                  return cf;
                }
                // A raw CompletableFuture gives no type to deserialize into, so the call is
                // rejected.
                throw new RuntimeException(
                    MessageFormat.format(
                        "The method {0} must return parametrized CompletableFuture",
                        method.getName()));
              } else if (Void.class.equals(method.getReturnType())) {
                // void methods get no special handling
              }
              throw new RuntimeException(
                  MessageFormat.format(
                      "The method {0} must return value only as CompletableFuture",
                      method.getName()));
            } finally {
              // Runs on every path, so the request goes out even when the return type check above
              // throws.
              sendMessage(JsonUtil.toJson(req));
            }
          }
        });
  }

  /**
   * The trace label is padded to 16 characters so it lines up with the dotted continuation lines
   * in handleRequest. Sending blocks until the text is written; an IOException is only printed, so
   * a related pending future waits until handleError or handleClose fails it.
   */
  private void sendMessage(String message) {
    try {
      if (CodeCore.isNetworkTracingToConsole()) {
        System.out.println(
            Strings.padEnd("IDE to Engine:", 16, ' ') + " " + message);
      }
      if (CodeCore.isEngineDebugLogEnabled()) {
        CodeCore.appendToEngineDebugLog(
            Strings.padEnd("IDE to Engine:", 16, ' ') + " " + message);
      }
      session.getBasicRemote().sendText(message);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public CompletableFuture<InstallResult> installExtension(String url) {
    return remoteApi.installExtension(url);
  }

  /**
   * When enabled, sleeps 20 to 169 ms, since nextInt(150) yields 0 to 149; it runs on the
   * handleRequest thread before incoming requests are invoked and before responses complete their
   * futures.
   */
  protected void sleepIfNeeded() {
    if (emulateBadPerformance) {
      try {
        Thread.sleep(20 + rnd.nextInt(150));
      } catch (InterruptedException e) {
      }
    }
  }

  public CompletableFuture<List<InstalledExtension>> getInstalledExtensions() {
    return remoteApi.getInstalledExtensions();
  }

  public CompletableFuture<UninstallResult> uninstallExtensions(
      List<String> ids, boolean safe) {
    return remoteApi.uninstallExtensions(ids, safe);
  }

  public CompletableFuture<Boolean> enableExtension(String id, boolean shallRestart) {
    return remoteApi.enableExtension(id, shallRestart);
  }

  public CompletableFuture<Boolean> disableExtension(String id, boolean shallRestart) {
    return remoteApi.disableExtension(id, shallRestart);
  }

  public CompletableFuture<List<LaunchHandle>> getLaunchHandles() {
    return remoteApi.getLaunchHandles();
  }

  public CompletableFuture<List<ScopeHandle>> getScopeHandles(
      StackFrameHandle stackFrameHandle) {
    return remoteApi.getScopeHandles(stackFrameHandle);
  }

  public CompletableFuture<List<ExpressionHandle>> getExpressionHandles(
      DebugHandle expressionOrScopeHandle) {
    return remoteApi.getExpressionHandles(expressionOrScopeHandle);
  }

  public CompletableFuture<BreakpointHandle> addBreakpoint(
      String workspaceFolder, int lineNumber, boolean enabled) {
    return remoteApi.addBreakpoint(workspaceFolder, lineNumber, enabled);
  }

  public CompletableFuture<Void> removeBreakpoint(String id) {
    return remoteApi.removeBreakpoint(id);
  }

  public CompletableFuture<Void> enableOrDisableBreakpoint(String id, boolean enabled) {
    return remoteApi.enableOrDisableBreakpoint(id, enabled);
  }

  public CompletableFuture<Void> skipAllBreakpoints(boolean skip) {
    return remoteApi.skipAllBreakpoints(skip);
  }

  public CompletableFuture<Void> reload() {
    return remoteApi.reload();
  }

  public CompletableFuture<Void> shutdownNow() {
    return remoteApi.shutdownNow();
  }

  public CompletableFuture<ProcessHandle> startDebugging(
      LaunchHandle launchHandle, boolean noDebug) {
    return remoteApi.startDebugging(launchHandle, noDebug);
  }

  public CompletableFuture<Void> tryDebug(
      String workspaceFolder, String fileName, boolean entryFile) {
    return remoteApi.tryDebug(workspaceFolder, fileName, entryFile);
  }

  public CompletableFuture<Void> triggerAddConfiguration(String workspaceFolder) {
    return remoteApi.triggerAddConfiguration(workspaceFolder);
  }

  public CompletableFuture<Void> stopProcess(ProcessHandle processHandle) {
    return remoteApi.stopProcess(processHandle);
  }

  public CompletableFuture<Void> performDebugAction(
      ThreadHandle threadHandle, int debugActionTypeCode) {
    return remoteApi.performDebugAction(threadHandle, debugActionTypeCode);
  }

  public CompletableFuture<String> setExpressionValue(
      ExpressionHandle expressionValue, String value) {
    return remoteApi.setExpressionValue(expressionValue, value);
  }

  public CompletableFuture<ExpressionHandle> evaluateWatchExpression(
      String expression, DebugHandle expressionOwner) {
    return remoteApi.evaluateWatchExpression(expression, expressionOwner);
  }

  public CompletableFuture<Void> showVSCodeWindow() {
    return remoteApi.showVSCodeWindow();
  }

  public CompletableFuture<Void> openBrowser(String url, String options) {
    return remoteApi.openBrowser(url, options);
  }

  public CompletableFuture<Void> messageServiceCommandSelected(
      String commandId, String commandTitle) {
    return remoteApi.messageServiceCommandSelected(commandId, commandTitle);
  }

  public CompletableFuture<Void> quickOpenServiceInputChanged(String text) {
    return remoteApi.quickOpenServiceInputChanged(text);
  }

  public CompletableFuture<Void> quickOpenServiceOpen(String pickerID) {
    return remoteApi.quickOpenServiceOpen(pickerID);
  }

  public CompletableFuture<Void> quickOpenServiceResultFocused(QuickOpenResult res) {
    return remoteApi.quickOpenServiceResultFocused(res);
  }

  public CompletableFuture<Void> quickOpenServiceResultSelected(QuickOpenResult res) {
    return remoteApi.quickOpenServiceResultSelected(res);
  }

  public CompletableFuture<Void> quickOpenServiceHide() {
    return remoteApi.quickOpenServiceHide();
  }

  public CompletableFuture<Void> statusbarServiceEntryClicked(Integer entryId) {
    return remoteApi.statusbarServiceEntryClicked(entryId);
  }

  public CompletableFuture<Void> addReplExpression(String name) {
    return remoteApi.addReplExpression(name);
  }

  public CompletableFuture<Void> removeReplExpressions() {
    return remoteApi.removeReplExpressions();
  }

  /**
   * The proxy's return value is discarded, so the caller gets no future.
   */
  public void activateOutputStream(String id) {
    remoteApi.activateOutputStream(id);
  }

  public CompletableFuture<String> readOnlyContents(String resourceId) {
    return remoteApi.readOnlyContents(resourceId);
  }

  public CompletableFuture<String> getUserSettingsJSONPath() {
    return remoteApi.getUserSettingsJSONPath();
  }

  public CompletableFuture<String> getExtensionsPath() {
    return remoteApi.getExtensionsPath();
  }

  /**
   * The no-argument form sends an empty argument list rather than null.
   */
  public CompletableFuture<ExecuteCommandResult> executeCommand(String commandId) {
    return remoteApi.executeCommand(commandId, Collections.emptyList());
  }

  public CompletableFuture<ExecuteCommandResult> executeCommand(
      String commandId, List<JsonElement> args) {
    return remoteApi.executeCommand(commandId, args);
  }

  public CompletableFuture<ExecuteCommandResult> executeCommandForFile(
      String commandId, String path, DocumentPosition position) {
    return remoteApi.executeCommandForFile(commandId, path, position);
  }

  public CompletableFuture<String> getWorkspaceSettingsJSONPath() {
    return remoteApi.getWorkspaceSettingsJSONPath();
  }

  public CompletableFuture<com.privavik.eclipse.code.core.engine.model.CodePreview> parseMarkDown(
      String doc) {
    return remoteApi.parseMarkDown(doc);
  }

  public CompletableFuture<Void> terminalDataProcessed(int len) {
    return remoteApi.terminalDataProcessed(len);
  }

  public CompletableFuture<Void> terminalLinesForDisp(
      int len, int ydisp, boolean userScrolling) {
    return remoteApi.terminalLinesForDisp(len, ydisp, userScrolling);
  }

  /**
   * No usability check, unlike the editing calls above.
   */
  public CompletableFuture<Void> touchEditor(File file) {
    String path = EngineService.getPath(file);
    return remoteApi.touchEditor(path);
  }

  public CompletableFuture<Void> terminalSizeChange(TerminalSize[] size) {
    return remoteApi.terminalSizeChange(size);
  }

  public CompletableFuture<Void> terminalInitialized(int len, TerminalInitialized init) {
    return remoteApi.terminalInitialized(len, init);
  }

  public CompletableFuture<String> getTerminalSelectionText(int len, List<Integer> list) {
    return remoteApi.getTerminalSelectionText(len, list);
  }

  public CompletableFuture<List<String>> getMatchesInTerminalOutput(int len, String searchStr) {
    return remoteApi.getMatchesInTerminalOutput(len, searchStr);
  }

  public CompletableFuture<String> getEngineVersion() {
    return remoteApi.getEngineVersion();
  }

  /**
   * Maps the file to its engine path but skips checkUsable.
   */
  public CompletableFuture<List<Location>> getReferences(File file) {
    String path = EngineService.getPath(file);
    return remoteApi.getReferences(path);
  }

  public CompletableFuture<String> getPathEnv() {
    return remoteApi.getPathEnv();
  }

  public CompletableFuture<String> getEnvVariable(String name) {
    return remoteApi.getEnvVariable(name);
  }

  /**
   * The path is used as given, without EngineService.getPath, and must already be in the engine's
   * form for checkUsable to find its open state.
   */
  public CompletableFuture<Command> getCodeLensCommand(String path, Range range, String id)
      throws EditorNotReady {
    checkUsable(path, false);
    return remoteApi.getCodeLensCommand(path, range, id);
  }

  public CompletableFuture<Void> setProxySettings(String json) {
    return remoteApi.setProxySettings(json);
  }

  public CompletableFuture<SettingConfigurations> getConfigurationNodes() {
    return remoteApi.getConfigurationNodes();
  }

  public CompletableFuture<Void> redefineSettings(List<SettingDefaultValue> list) {
    return remoteApi.redefineSettings(list);
  }

  /**
   * The proxy's return value is discarded, so the caller gets no future.
   */
  public void closeUnusedEditors(List<String> retainEditors) {
    remoteApi.closeUnusedEditors(retainEditors);
  }

  /**
   * Goes through checkUsable, so it throws EditorNotReady until an open of the file has been
   * issued.
   */
  public CompletableFuture<List<EngineFormatterData>> getFormattersForFile(File file)
      throws EditorNotReady {
    String path = EngineService.getPath(file);
    checkUsable(path, false);
    return remoteApi.getFormattersForFile(path);
  }

  public CompletableFuture<Void> setAdditionalThemeColoring(
      String themeName, Map<String, String> themeColors) {
    return remoteApi.setAdditionalThemeColoring(themeName, themeColors);
  }

  public CompletableFuture<String> getSystemStatus() {
    return remoteApi.getSystemStatus();
  }
}
