/*
 * Catalogues each remote service the IDE client talks to. Every constant binds an outbound
 * interface and, optionally, a callback interface together with the class implementing it, plus a
 * rule for naming its endpoint. getName turns the constant name into the wire name, dashing
 * underscores only when the constant asks for it. getPath puts that name under /services/ unless a
 * generic path overrides it. valueOf(Class) works the other way, scanning constants in declaration
 * order for one whose outbound or callback interface equals the given class; all state is fixed by
 * the private constructors, so no call order matters.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;
import com.privavik.eclipse.codetogether.idetoide.filesystem.ClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.ports.ClPortForwardingEventsClient;
import com.privavik.eclipse.codetogether.idetoide.search.ClSearchInWorkspaceClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClAbapEvents;
import com.privavik.eclipse.codetogether.idetoide.services.ClBackendAVEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.services.ClConsoleService;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.services.ClFileSystemWatcherClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClMarkerEventClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClRoomService;
import com.privavik.eclipse.codetogether.idetoide.services.ClRunEventClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClTestEventClient;

public enum ClServices {

    session(IClSessionService.class),
    /**
     * Has a generic path, so getPath yields /services/generic rather than /services/session_state;
     * the same holds for every entry given that string.
     */
    session_state(IClSessionStateService.class, "/services/generic"),

    filesystem(IClFileSystem.class, IClFileSystemClient.class, ClFileSystemClient.class),
    /**
     * The true flag dashes underscores: getName gives fs-watcher and getPath gives
     * /services/fs-watcher.
     */
    fs_watcher(IClFileSystemWatcher.class, IClFileSystemWatcherClient.class, ClFileSystemWatcherClient.class, true),

    presence(IClPresenceService.class, IClPresenceServiceClient.class, ClPresenceServiceClient.class),

    editing(IClEditingService.class),
    editing_events(IClEditingEventsBroadcaster.class, IClEditingEvents.class,
        ClEditingEventsHandler.class),

    room_manager(IClRoomManager.class),

    room_broadcaster(IClRoomBroadcaster.class, IClRoomService.class, ClRoomService.class),

    marker_events(IClMarkerService.class, IClMarkerEventsClient.class,
        ClMarkerEventClient.class),

    languages(IClLanguageContributionService.class),

    completion(IClCompletionService.class),

    /**
     * With the dash rule on, getPath gives /services/search-in-workspace.
     */
    search_in_workspace(IClSearchInWorkspaceServer.class, IClSearchInWorkspaceClient.class,
        ClSearchInWorkspaceClient.class, true),

    console(IClConsoleService.class),
    /**
     * Its outbound type is the base IClOutboundAPI, shared with the later events entries;
     * valueOf(IClOutboundAPI.class) stops at this first one, so those entries are reached through
     * their callback interface.
     */
    console_events(IClOutboundAPI.class, IClConsoleServiceClient.class, ClConsoleService.class),

    terminal(IClTerminalService.class, "/services/generic"),
    terminal_events(IClOutboundAPI.class, IClTerminalEventsClient.class,
        ClTerminalEventsClient.class, "/services/generic"),

    port_forwarding(IClPortForwardingService.class, "/services/generic"),
    port_forwarding_events(IClOutboundAPI.class, IClPortForwardingEventsClient.class,
        ClPortForwardingEventsClient.class, "/services/generic"),

    port_forwarding_connection(IClPortForwardingConnectionSetupService.class),

    abap_service(IClAbapService.class, "/services/generic"),
    abap_events(IClOutboundAPI.class, IClAbapEvents.class, ClAbapEvents.class, "/services/generic"),

    run(IClRunService.class, "/services/generic"),
    tests(IClTestService.class, "/services/generic"),
    run_events(IClOutboundAPI.class, IClRunEventClient.class, ClRunEventClient.class, "/services/generic"),
    tests_events(IClOutboundAPI.class, IClTestEventClient.class, ClTestEventClient.class, "/services/generic"),

    /**
     * No dash flag is given, so the path stays /services/av_manager.
     */
    av_manager(IClBackendAVManager.class, IClBackendAVEvents.class, ClBackendAVEventsHandler.class);

    private Class<?>           serviceInterface;
    /**
     * callbackInterface and callbackImpl are either both set or both null, because every
     * constructor takes them as a pair.
     */
    private Class<?>           callbackInterface;
    private Class<?>           callbackImpl;
    /**
     * When false, getName returns the constant name unchanged.
     */
    private boolean            underscoreToDash;
    /**
     * Null means the endpoint is derived from getName; non-null replaces it wholesale in getPath
     * and makes isGeneric true.
     */
    private String             genericPath;

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface,
        Class<? extends IClIncomingAPI> callbackInterface,
        Class<? extends IClIncomingAPI> callbackImpl) {
        this(serviceInterface, callbackInterface, callbackImpl, null, false);
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface,
        Class<? extends IClIncomingAPI> callbackInterface,
        Class<? extends IClIncomingAPI> callbackImpl,
        boolean underscoreToDash) {
        this(serviceInterface, callbackInterface, callbackImpl, null, underscoreToDash);
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface,
        Class<? extends IClIncomingAPI> callbackInterface,
        Class<? extends IClIncomingAPI> callbackImpl,
        String genericPath) {
        this(serviceInterface, callbackInterface, callbackImpl, genericPath, false);
    }

    /**
     * Every other constructor delegates here, filling absent parts with null and false.
     */
    private ClServices(Class<? extends IClOutboundAPI> serviceInterface,
        Class<? extends IClIncomingAPI> callbackInterface,
        Class<? extends IClIncomingAPI> callbackImpl,
        String genericPath,
        boolean underscoreToDash) {
        this.serviceInterface = serviceInterface;
        this.callbackInterface = callbackInterface;
        this.callbackImpl = callbackImpl;
        this.genericPath = genericPath;
        this.underscoreToDash = underscoreToDash;
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface) {
        this(serviceInterface, null, null, null, false);
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface, boolean underscoreToDash) {
        this(serviceInterface, null, null, null, underscoreToDash);
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface, String genericPath) {
        this(serviceInterface, null, null, genericPath, false);
    }

    private ClServices(Class<? extends IClOutboundAPI> serviceInterface,
        String genericPath,
        boolean underscoreToDash) {
        this(serviceInterface, null, null, genericPath, underscoreToDash);
    }

    public Class<?> getOutboundInterface() {
        return serviceInterface;
    }

    public Class<?> getCallbackInterface() {
        return callbackInterface;
    }

    public Class<?> getCallbackImpl() {
        return callbackImpl;
    }

    /**
     * Only underscores change: search_in_workspace becomes search-in-workspace, while
     * editing_events keeps its underscore.
     */
    public String getName() {
        String name = name();
        if (underscoreToDash) {
            name = name.replace('_', '-');
        }
        return name;
    }

    public boolean isGeneric() {
        if (genericPath != null)
            return true;
        return false;
    }

    public String getGenericPath() {
        return genericPath;
    }

    /**
     * For example terminal gives /services/generic and presence gives /services/presence.
     */
    public String getPath() {
        return isGeneric() ? getGenericPath() : "/services/" + getName();
    }

    /**
     * Overloads the built-in valueOf(String); returns null instead of throwing when nothing
     * matches, and the first declared match wins when an interface appears in several constants.
     */
    public static ClServices valueOf(Class<?> interfaceClass) {
        for (ClServices next : ClServices.values()) {
            Class<?> callback = next.getCallbackInterface();
            // The outbound interface is non-null for every constant, so it is compared directly,
            // while the callback is checked only when present.
            if (next.getOutboundInterface().equals(interfaceClass)
                || (callback != null && callback.equals(interfaceClass))) {
                return next;
            }
        }
        return null;
    }
}
