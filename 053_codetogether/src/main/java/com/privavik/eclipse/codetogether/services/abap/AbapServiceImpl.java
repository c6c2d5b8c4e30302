/*
 * Tracks whether ABAP objects open in editors need activation, and triggers activation on request,
 * for one backend connection. canActivate inspects the editor for a URI, hooks a repository
 * listener on each source editor the first time it sees it, and caches the computed state.
 * Listener events recompute the state for all of that editor's files. Changes are queued through
 * toNotify and a single background job, which pushes only the states that differ from the last one
 * reported to the events service. init must run first, because it supplies the connection services
 * that canActivate and activateFile wait on.
 */
package com.privavik.eclipse.codetogether.services.abap;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IAbapEvents;
import com.privavik.eclipse.codetogether.apis.IAbapService;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.IFileSystem;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import com.sap.adt.activation.ui.actions.ActivationSingleHandler;
import com.sap.adt.tools.abapsource.IAdtObjectLoader;
import com.sap.adt.tools.abapsource.sources.AbapSourceStateManager;
import com.sap.adt.tools.abapsource.ui.sources.editors.AbapSourceMultiPageEditor;
import com.sap.adt.tools.core.eventing.AbstractAbapRepositoryObjectListener;
import com.sap.adt.tools.core.eventing.IAbapRepositoryObjectEvent;
import com.sap.adt.tools.core.eventing.IAbapRepositoryObjectListener;
import com.sap.adt.tools.core.model.adtcore.AdtVersionEnum;
import com.sap.adt.tools.core.model.adtcore.IAdtObject;
import com.sap.adt.tools.core.ui.editors.IAdtFormEditor;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class AbapServiceImpl implements IAbapService {

    protected IBackendConnection connection;
    private CompletableFuture<IEditingService> editingService;
    private CompletableFuture<IFileSystem> fileService;

    /**
     * Reflective handle to the editor's private adtObjectLoader field; it is looked up on the
     * first needsActivation call and reused afterwards.
     */
    private Field adtObjectLoaderField;
    /**
     * Repository listener registered for each source editor; an editor present here is already
     * hooked, and weak keys let a closed editor be collected.
     */
    private Map<AbapSourceMultiPageEditor, IAbapRepositoryObjectListener> editorListeners;
    /**
     * File array each listener was registered with, kept so the same array can be passed back when
     * unregistering.
     */
    private Map<AbapSourceMultiPageEditor, IFile[]> editorFiles = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Most recent activation state computed for each URI; canActivate's fallback answers from it
     * and the notify job reports it.
     */
    private Map<String, Boolean> lastActivateStateByURI = Collections.synchronizedMap(new HashMap<>());
    /**
     * State last pushed to the events service for each URI, used to suppress repeated identical
     * notifications.
     */
    private Map<String, Boolean> notifiedActivateStateByURI = Collections.synchronizedMap(new HashMap<>());
    private IAbapEvents eventsService;
    /**
     * URIs waiting for the notify job; the set is also the lock that guards itself and
     * toNotifyJob.
     */
    private Set<String> toNotifyURIs = new HashSet<>();
    /**
     * Single background job, created lazily in toNotify and scheduled again for every queued URI.
     */
    private Job toNotifyJob;

    public AbapServiceImpl() {
        editorListeners = Collections.synchronizedMap(new WeakHashMap<>());
    }

    @Override
    public void init(IBackendConnection connection) {
        this.connection = connection;
        this.editingService = connection.getService(IEditingService.class);
        this.fileService = connection.getService(IFileSystem.class);
        // The events service arrives asynchronously, so eventsService stays null until this future
        // completes.
        connection.getService(IAbapEvents.class)
                .thenAccept(service -> this.eventsService = service);
    }

    @Override
    public void dispose() {
        AbapSourceStateManager eventManager = AbapSourceStateManager.getInstance();
        // Each listener is unregistered with the array captured when it was registered.
        for (Map.Entry<AbapSourceMultiPageEditor, IAbapRepositoryObjectListener> next : editorListeners.entrySet()) {

            IFile[] files = editorFiles.get(next.getKey());
            eventManager.unregisterFiles(next.getValue(), files);
        }
        // Clearing both maps lets canActivate hook a fresh listener if an editor is queried again
        // later.
        editorListeners.clear();
        editorFiles.clear();
    }

    @Override
    public CompletableFuture<Boolean> canActivate(String uri) {
        CompletableFuture<Boolean> result = new CompletableFuture<Boolean>();
        // The result is completed only inside the file service callbacks, so callers wait until
        // the file service future is done.
        this.fileService.thenAccept(service -> {
            try {
                service.runFileOperation(uri, (file, editorPart) -> {
                    // Non-source editors are answered directly: ADT form editors report true, any
                    // other editor reports false, and no listener is hooked.
                    if (!(editorPart instanceof AbapSourceMultiPageEditor)) {
                        // form editors can always be activated
                        if (editorPart instanceof IAdtFormEditor) {
                            result.complete(true);
                            return true;
                        }
                        result.complete(false);
                        return true;
                    }

                    AbapSourceMultiPageEditor editor = (AbapSourceMultiPageEditor) editorPart;
                    // Hook a repository listener once per editor, so later object changes
                    // recompute and push the activation state without polling.
                    if (!editorListeners.containsKey(editor)) {
                        hookListeners(editor);
                    }
                    boolean needed = needsActivation(editor, file);
                    lastActivateStateByURI.put(uri, needed);
                    Boolean lastNotifiedWas;
                    // Notify only when a state was already reported and has flipped. For example,
                    // if true was reported and false is now computed, the URI is queued so peers
                    // receive false. With no earlier report, nothing is queued here.
                    if (((lastNotifiedWas = notifiedActivateStateByURI.get(uri)) != null)
                            && (lastNotifiedWas.booleanValue() != needed)) {
                        toNotify(uri);
                    }
                    result.complete(needed);
                    return true;
                },
                        file -> {
                            Boolean needed = lastActivateStateByURI.get(uri);
                            result.complete(needed != null ? needed.booleanValue() : false);
                        });
            } catch (Exception e) {
                // Any exception from the file operation answers false instead of propagating to
                // the caller.
                result.complete(false);
            }
        });
        return result;
    }

    private void hookListeners(AbapSourceMultiPageEditor editor) {
        AbapSourceStateManager eventManager = AbapSourceStateManager.getInstance();

        List<IFile> allFiles = editor.getAllFiles();

        // The same array is used by the listener, by editorFiles and by the unregister call on
        // dispose.
        final IFile[] files = allFiles.toArray(new IFile[allFiles.size()]);
        // Any repository event for these files recomputes activation for every file of the editor,
        // not only the one that changed.
        IAbapRepositoryObjectListener listener = new AbstractAbapRepositoryObjectListener() {
            @Override
            public void changed(IAbapRepositoryObjectEvent event) {
                notifyOfActivationChanges(editor, files);
            }
        };
        this.editorFiles.put(editor, files);
        this.editorListeners.put(editor, listener);
        eventManager.registerFiles(listener, editor.getModel(), false, files);

        // When the editor's text widget is disposed, its listener is removed and unregistered so a
        // closed editor stops producing events; the editorFiles entry is left to the weak map.
        EclipseEditingService.getSourceViewer(editor).getTextWidget().addDisposeListener(event -> {
            IAbapRepositoryObjectListener toDispose = editorListeners.remove(editor);
            if (toDispose != null) {
                eventManager.unregisterFiles(toDispose, files);
            }
        });
    }

    protected void notifyOfActivationChanges(AbapSourceMultiPageEditor editor, IFile[] files) {
        for (IFile file : files) {
            try {
                // Files whose extension starts with "ap" are skipped. An exception for a single
                // file is logged only when forward tracing is on, and the loop moves on to the
                // next file.
                if (file.getFileExtension().startsWith("ap")) {
                    continue;
                }
                boolean needsActivation = needsActivation(editor, file);
                String uri = EclipseFileSystem.toURI(file);
                // The state is cached before queueing because the notify job reads it from
                // lastActivateStateByURI, not from this call.
                lastActivateStateByURI.put(uri, needsActivation);
                toNotify(uri);
            } catch (Exception e) {
                if (CodeTogetherCore.DEBUG_TRACE_FWD) {
                    CodeTogetherCore.log(e);
                }
            }
        }
    }

    protected void toNotify(String uri) {
        // Locking on toNotifyURIs keeps an add from interleaving with the job iterating over the
        // set and clearing it.
        synchronized (toNotifyURIs) {
            this.toNotifyURIs.add(uri);
            if (this.toNotifyJob == null) {
                this.toNotifyJob = new Job("Notify about Activation") {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        synchronized (toNotifyURIs) {
                            // For each pending URI, the cached state is sent only when nothing was
                            // sent yet or it differs from what was sent, and it is then recorded
                            // as sent.
                            for (String uri : toNotifyURIs) {
                                Boolean needsActivation = lastActivateStateByURI.get(uri);
                                if (needsActivation != null) {
                                    Boolean lastNotifiedWas;
                                    if (((lastNotifiedWas = notifiedActivateStateByURI.get(uri)) == null || lastNotifiedWas
                                            .booleanValue() != needsActivation)) {
                                        notifiedActivateStateByURI.put(uri, needsActivation);
                                        eventsService.fileActivateableChanged(uri, needsActivation);
                                    }
                                }
                            }
                            // toNotify blocks on the same lock, so URIs added during this run go
                            // in after the clear and are covered by the next scheduled run.
                            toNotifyURIs.clear();
                        }
                        return Status.OK_STATUS;
                    }
                };
                // Marked as a system job, so it is not shown to the user as a progress entry.
                this.toNotifyJob.setSystem(true);
            }
            // The 500 ms delay lets several URIs queued in quick succession be handled in a single
            // run.
            this.toNotifyJob.schedule(500);
        }
    }

    @Override
    public CompletableFuture<ActivateResult> activateFile(String uri) {
        String auth = TeamSettings.getInstance().getSetting("facontrol", "");
        // Unless the team setting "facontrol" starts with "9", the request is refused at once with
        // NOT_AUTHORIZED, before any editor is opened.
        if (!auth.startsWith("9")) {
            return CompletableFuture.completedFuture(IAbapService.ActivateResult.NOT_AUTHORIZED);
        }
        CompletableFuture<ActivateResult> result = new CompletableFuture<>();
        this.editingService.thenAccept(service -> {
            try {
                // The callback receives the editor handle and the file; the result is completed
                // inside the callback or in the catch below.
                service.runInEditor(uri, true, (handle, file) -> {
                    // Only ADT form editors can be activated. A source editor is also checked, so
                    // an object that needs no activation reports NOT_AVAILABLE instead of running
                    // activation.
                    if (!(handle.editor instanceof IAdtFormEditor)) {
                        result.complete(ActivateResult.NOT_AVAILABLE);
                        return null;
                    }

                    if (handle.editor instanceof AbapSourceMultiPageEditor) {
                        AbapSourceMultiPageEditor editor = (AbapSourceMultiPageEditor) handle.editor;
                        if (!needsActivation(editor, file)) {
                            result.complete(ActivateResult.NOT_AVAILABLE);
                            return null;
                        }
                    }

                    try {
                        ICommandService commandService = PlatformUI.getWorkbench()
                                .getService(ICommandService.class);
                        Command command = commandService
                                .getCommand("com.sap.adt.activation.ui.command.singleActivation");
                        Map<String, String> parameters = new HashMap<>();
                        // The context mirrors the variables a workbench handler reads for the
                        // active editor, so the activation handler acts on this editor.
                        IEvaluationContext applicationContext = // init the handler context
                                new EvaluationContext(null, handle.editor);
                        applicationContext.addVariable("activePart", handle.editor);
                        applicationContext.addVariable("activeEditor", handle.editor);
                        applicationContext.addVariable("activeEditorId", handle.editor.getEditorSite().getId());
                        applicationContext.addVariable("activeEditorInput", handle.editor.getEditorInput());
                        ExecutionEvent event = // produce the event containing the handler context
                                new ExecutionEvent(command, parameters, null, applicationContext);
                        // The handler is called directly rather than through the command service;
                        // ACTIVATE_TRIGGERED only means execute returned without an exception.
                        ActivationSingleHandler handler = new ActivationSingleHandler();
                        handler.execute(event);
                        result.complete(ActivateResult.ACTIVATE_TRIGGERED);
                    } catch (Exception e) {
                        CodeTogetherCore.log(e);
                        result.complete(ActivateResult.NOT_AVAILABLE);
                    }
                    return null;
                });
            } catch (Exception e) {
                CodeTogetherCore.log(e);
                result.complete(ActivateResult.NOT_AVAILABLE);
            }
        });
        return result;
    }

    /**
     * Reads the editor's private loader by reflection and asks it for the object version of the
     * given file. INACTIVE, NEW and PARTLY_ACTIVE count as needing activation. Any other version,
     * or a failure to read the field, returns false.
     */
    private boolean needsActivation(AbapSourceMultiPageEditor editor, IFile file) {
        IAdtObject objectData = editor.getModel();
        IAdtObjectLoader adtObjectLoader;
        try {
            if (this.adtObjectLoaderField == null) {
                this.adtObjectLoaderField = AbapSourceMultiPageEditor.class.getDeclaredField("adtObjectLoader");
                adtObjectLoaderField.setAccessible(true);
            }
            adtObjectLoader = (IAdtObjectLoader) adtObjectLoaderField.get(editor);
        } catch (Exception e) {
            return false;
        }
        IAdtObject adtObject = adtObjectLoader.getAdtObject(file, objectData);
        AdtVersionEnum activationState = adtObject.getVersion();
        switch (activationState) {
            case INACTIVE:
            case NEW:
            case PARTLY_ACTIVE:
                return true;
            default:
                return false;
        }
    }
}
