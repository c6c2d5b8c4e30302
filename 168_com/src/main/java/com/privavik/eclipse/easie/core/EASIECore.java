package com.privavik.eclipse.easie.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The registry of the application servers that the launcher plug-ins register when they start,
 * and of the launches of the servers that run.
 */
public class EASIECore implements IAppServerRegistry {

    private static EASIECore defaultInstance;

    private final Map<String, IAppServer> servers = new LinkedHashMap<>();
    /** A server that starts or stops changes its state in the server view: the view's viewer is refreshed. */
    private final Map<IAppServer, ILaunch> launches = Collections.synchronizedMap(new LinkedHashMap<IAppServer, ILaunch>() {
        public ILaunch put(IAppServer theServer, ILaunch theLaunch) {
            ILaunch old = super.put(theServer, theLaunch);
            refreshServerTreeViewer();
            return old;
        }

        public ILaunch remove(Object theServer) {
            ILaunch old = super.remove(theServer);
            refreshServerTreeViewer();
            return old;
        }
    });
    private final List<IAppServerRegistryListener> listeners = new ArrayList<>();
    private StructuredViewer serverTreeViewer;

    public static synchronized EASIECore getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new EASIECore();
        }
        return defaultInstance;
    }

    /** Adds a server under its id; a server registered again under the same id replaces the first. */
    public void registerServer(IAppServer theServer) {
        synchronized (servers) {
            servers.put(theServer.getId(), theServer);
        }
        for (IAppServerRegistryListener listener : listeners()) {
            listener.serverRegistered(theServer);
        }
    }

    /** The server registered under the id, or <code>null</code>. */
    public IAppServer getServer(String theId) {
        synchronized (servers) {
            return servers.get(theId);
        }
    }

    /**
     * The registered servers of one type: a server's id is its type id, or the type id, "#" and
     * the instance name (e.g. "websphere61Server#Default").
     */
    public ArrayList<IAppServer> getServersByType(String theTypeId) {
        ArrayList<IAppServer> result = new ArrayList<>();
        for (IAppServer server : getServers()) {
            String id = server.getId();
            if (id.equals(theTypeId) || id.startsWith(theTypeId + "#")) {
                result.add(server);
            }
        }
        return result;
    }

    private IAppServer[] getServers() {
        synchronized (servers) {
            return servers.values().toArray(new IAppServer[0]);
        }
    }

    /** The registered servers that the user enabled. */
    public IAppServer[] getEnabledServers() {
        return getEnabledAppServers();
    }

    public IAppServer[] getEnabledAppServers() {
        List<IAppServer> enabled = new ArrayList<>();
        for (IAppServer server : getServers()) {
            if (server.isEnabled()) {
                enabled.add(server);
            }
        }
        return enabled.toArray(new IAppServer[0]);
    }

    public IAppServerRegistry getServerRegistry() {
        return this;
    }

    /** The viewer of the server view (ast.deploy.core ServerTreeViewer), set when the view opens; null before. */
    public void setServerTreeViewer(StructuredViewer theViewer) {
        serverTreeViewer = theViewer;
    }

    public StructuredViewer getServerTreeViewer() {
        return serverTreeViewer;
    }

    private void refreshServerTreeViewer() {
        final StructuredViewer viewer = serverTreeViewer;
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.getControl().getDisplay().asyncExec(() -> {
                if (!viewer.getControl().isDisposed()) {
                    viewer.refresh();
                }
            });
        }
    }

    /** The launches of the servers that were started and not stopped since. */
    public Map<IAppServer, ILaunch> getServerLaunchMap() {
        return launches;
    }

    /** Whether the server's launch, recorded when it started, has not ended. */
    boolean isRunning(IAppServer theServer) {
        ILaunch launch = launches.get(theServer);
        return launch != null && !launch.isTerminated();
    }

    public void setServerEnablement(IAppServer theServer, boolean isEnabled) {
        IPreferenceStore prefs = theServer instanceof EASIEServer ? ((EASIEServer) theServer).getServerPreferences()
                : theServer.getLauncherPlugin().getPreferenceStore();
        prefs.setValue(EASIEConstant.SERVER_ENABLEMENT_KEY, isEnabled);
        for (IAppServerRegistryListener listener : listeners()) {
            if (isEnabled) {
                listener.serverEnabled(theServer);
            } else {
                listener.serverDisabled(theServer);
            }
        }
    }

    public void addListener(IAppServerRegistryListener theListener) {
        synchronized (listeners) {
            listeners.add(theListener);
        }
    }

    public void removeListener(IAppServerRegistryListener theListener) {
        synchronized (listeners) {
            listeners.remove(theListener);
        }
    }

    private List<IAppServerRegistryListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
