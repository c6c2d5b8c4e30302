/*
 * A registry that maps every API interface to its local implementation class, if there is one, and
 * to the path it is served on. Incoming interfaces name an implementation directly or load it by
 * class name from an OSGi bundle, and outbound ones have none. Callers look an entry up by
 * constant or by interface and then read its interface, implementation and path. Entries with a
 * generic path share it, and all others use "/services/" plus the constant's name.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IConsoleOutputService;
import com.privavik.eclipse.codetogether.comms.IConsoleService;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;
import com.privavik.eclipse.codetogether.comms.IRemoteTerminalService;
import com.privavik.eclipse.codetogether.comms.ITerminalService;
import com.privavik.eclipse.codetogether.ports.PortForwardingConnectionSetupService;
import com.privavik.eclipse.codetogether.ports.RemotePortForwardingService;
import com.privavik.eclipse.codetogether.services.BackendAVEventsHandler;
import com.privavik.eclipse.codetogether.services.ConsoleService;
import com.privavik.eclipse.codetogether.services.EclipseCompletionService;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.services.EclipseLanguageServerService;
import com.privavik.eclipse.codetogether.services.FileEditService;
import com.privavik.eclipse.codetogether.services.FileRevisionsService;
import com.privavik.eclipse.codetogether.services.FileSystemWatcher;
import com.privavik.eclipse.codetogether.services.FileUploadService;
import com.privavik.eclipse.codetogether.services.PreferencesService;
import com.privavik.eclipse.codetogether.services.PresenceService;
import com.privavik.eclipse.codetogether.services.RemoteTerminalService;
import com.privavik.eclipse.codetogether.services.RoomService;
import com.privavik.eclipse.codetogether.services.RunService;
import com.privavik.eclipse.codetogether.services.SessionService;
import com.privavik.eclipse.codetogether.services.SessionStateService;
import com.privavik.eclipse.codetogether.services.TestService;
import com.privavik.eclipse.codetogether.services.abap.AbapService;
import com.privavik.eclipse.codetogether.utils.Exceptions;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public enum Services {
	/**
	 * The argument shape picks the constructor: two classes give an incoming pair, an extra string
	 * gives a generic path, two strings load the implementation from a bundle, and one class with
	 * an optional path is outbound.
	 */
	session(ISessionService.class, SessionService.class),
	session_state(ISessionStateService.class, SessionStateService.class, "/services/generic"),
	room_manager(IRoomManager.class),
	room_broadcaster(IRoomService.class, RoomService.class),
	filesystem(IFileSystem.class, EclipseFileSystem.class),
	filesystemclient(IFileSystemClient.class),
	file_revisions(IFileRevisions.class, FileRevisionsService.class),
	edit_lock_manager(IFileEditManager.class),
	edit_lock_broadcaster(IFileEditService.class, FileEditService.class),
	search(IFileSearchService.class, "com.privavik.eclipse.codetogether.epl", "com.privavik.eclipse.codetogether.services.EclipseFileSearchService"),
	search_in_workspace(ISearchInWorkspaceServer.class, "com.privavik.eclipse.codetogether.epl", "com.privavik.eclipse.codetogether.services.SearchInWorkspaceService"),
	search_in_workspace_events(ISearchInWorkspaceClient.class),
	participants(IParticipants.class),
	fs_watcher(IFileSystemWatcher.class, FileSystemWatcher.class),
	fs_watcher_events(IFileSystemWatcherEvents.class),
	upload(IFileUploadService.class, FileUploadService.class),
	editing(IEditingService.class, EclipseEditingService.class),
	editing_events(IEditingEvents.class),
	marker_events(IMarkerEvents.class),
	presence(IPresenceService.class, PresenceService.class),
	language_server(ILanguageServerService.class, EclipseLanguageServerService.class),
	completion(ICompletionService.class, EclipseCompletionService.class),
	console(IConsoleService.class, ConsoleService.class),
	console_events(IConsoleOutputService.class),
	terminal(IRemoteTerminalService.class,RemoteTerminalService.class,"/services/generic"),
	terminal_events(ITerminalService.class,"/services/generic"),
	port_forwarding(IRemotePortForwardingService.class,RemotePortForwardingService.class,"/services/generic"),
	port_forwarding_events(IPortForwardingService.class,"/services/generic"),
	port_forwarding_connection(IPortForwardingConnectionSetupService.class),
	port_forwarding_connection_events(IPortForwardingConnectionSetupEvents.class, PortForwardingConnectionSetupService.class),
	abap_service(IAbapService.class, AbapService.class, "/services/generic"),
	abap_events(IAbapEvents.class,"/services/generic"),
	run(IRunService.class,RunService.class,"/services/generic"),
	tests(ITestService.class,TestService.class,"/services/generic"),
	run_events(IRunEventService.class,"/services/generic"),
	tests_events(ITestEventService.class,"/services/generic"),
	av_manager(IHostBackendAVManager.class),
	av_events(IHostBackendAVEvents.class, BackendAVEventsHandler.class),
	preferences(IPreferenceService.class, PreferencesService.class, "/services/generic")
	;
	
	/**
	 * Set only by the constructors; implClass is null for every outbound entry.
	 */
	private Class<?> interfaceClass;
	private Class<?> implClass;
	
	/**
	 * Null unless a path is passed, so isGeneric and getPath fall back to the name-based path.
	 */
	private String genericPath;
	
	/**
	 * Passing null as the third argument leaves the entry non-generic, for example session serves
	 * on "/services/session".
	 */
	Services(Class<? extends IIncomingAPI> interfaceClass, Class<? extends IIncomingAPI> implClass) {
		this(interfaceClass, implClass, null);
	}
	
	Services(Class<? extends IIncomingAPI> interfaceClass, Class<? extends IIncomingAPI> implClass, String genericPath) {
		this.interfaceClass = interfaceClass;
		this.implClass = implClass;
		this.genericPath = genericPath;
	}
	
	/**
	 * Loads the implementation through Platform.getBundle; that call returns null when the bundle
	 * cannot be resolved, making loadClass throw, and any exception is passed to
	 * Exceptions.sneakyThrow. As these run during the enum's static initialization, an exception
	 * escaping here fails the whole Services class. genericPath stays null, so search serves on
	 * "/services/search".
	 */
	Services(Class<? extends IIncomingAPI> interfaceClass, String bundle, String classname) {
		this.interfaceClass = interfaceClass;
		try {
			Bundle b = Platform.getBundle(bundle);
			this.implClass = b.loadClass(classname);
		} catch (Exception e) {
			Exceptions.sneakyThrow(e);
		}
	}
	
	/**
	 * Declares an outgoing API. No client implementation is registered,
	 * so implClass stays null.
	 */
	Services(Class<? extends IOutboundAPI> interfaceClass) {
		// The cast picks the (Class, String) overload, since a plain null would match both it and
		// the two-class constructor and fail to compile.
		this(interfaceClass,(String)null);
	}
	
	Services(Class<? extends IOutboundAPI> interfaceClass, String genericPath) {
		this.interfaceClass = interfaceClass;
		this.implClass = null;
		this.genericPath = genericPath;
	}

	public Class<?> getInterfaceClass() {
		return interfaceClass;
	}
	
	public Class<?> getImplClass() {
		return implClass;
	}
	
	/**
	 * True exactly when a generic path was supplied at construction.
	 */
	public boolean isGeneric() {
		if (genericPath!=null) return true; else return false;
	}
	
	public String getGenericPath() {
		return genericPath;
	}
	
	/**
	 * For example, run returns "/services/generic", as do the other entries given that path, while
	 * room_manager returns "/services/room_manager".
	 */
	public String getPath() {
		return isGeneric()?getGenericPath():("/services/"+this.name());
	}
	
	/**
	 * Linear scan by class equality, returning null when nothing matches; each constant names a
	 * non-null and distinct interface, so at most one entry can match. It overloads, and does not
	 * replace, the built-in valueOf(String).
	 */
	public static Services valueOf(Class<?> interfaceClass) {
		for (Services next : values()) {
			if (next.getInterfaceClass().equals(interfaceClass)) {
				return next;
			}
		}
		return null;
	}


}
