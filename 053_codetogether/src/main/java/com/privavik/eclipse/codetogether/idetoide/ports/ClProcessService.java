/*
 * Process-wide singleton that tracks the forwarded ports of a session. setConnection fetches the
 * port-forwarding service asynchronously and, when the session has a team key, exchanges the
 * encrypted key for a forwarding connection id and builds a ClientForwardingConnection.
 * getSharedProcess replaces the port list with the backend's list, carries local sharing state
 * over, stops vanished ports and restarts ports started earlier in the session. startPort connects
 * the forwarding socket to wsURL on first use, and each state change notifies the registered
 * listeners. sharedProcesses is guarded by its own monitor and the listener list by the instance
 * monitor.
 */
package com.privavik.eclipse.codetogether.idetoide.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPortForwardingConnectionSetupService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPortForwardingEventsClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPortForwardingService;
import com.privavik.eclipse.codetogether.ports.IPortsChangedListener;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.ports.comms.ClientForwardingConnection;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class ClProcessService {
    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static ClProcessService instance = new ClProcessService();

    /**
     * Latest port list from the backend; every read or rewrite of it, including the exposed-port
     * update in startPort, synchronizes on this set.
     */
    private Set<PortDetail> sharedProcesses = new HashSet<PortDetail>();
    private List<IPortsChangedListener> listeners = new ArrayList<IPortsChangedListener>();
    private IClBackendConnection connection;
    private IClPortForwardingService portService;
    private IClPortForwardingConnectionSetupService portsConnectionService;
    private String connectionId;
    private ClientForwardingConnection portsConnection;
    private URI wsURL;
    /**
     * Port numbers started successfully in this session; getSharedProcess restarts them when they
     * come back unshared, the one-argument stopPort removes them and dispose clears them.
     */
    protected HashSet<Integer> sessionStartedPorts = new HashSet<Integer>();

    private ClProcessService() {
    }

    public static ClProcessService getInstance() {
        return instance;
    }

    /**
     * Returns a future that completes with the sorted list after the merge below; before
     * setConnection has delivered portService it completes at once with an empty list.
     */
    CompletableFuture<List<PortDetail>> getSharedProcess() {
        if (portService != null) {
            CompletableFuture<List<PortDetail>> result = new CompletableFuture<>();

            portService.getSharedPorts().thenAccept((processList) -> {
                synchronized (sharedProcesses) {
                    Set<PortDetail> current = new HashSet<>(sharedProcesses);

                    // Ports known locally that the backend no longer reports, compared with
                    // PortDetail equality; they are stopped after the swap.
                    Set<PortDetail> removed = current.stream()
                            .filter((port) -> !processList.contains(port))
                            .collect(Collectors.toSet());
                                    
                    // only collect the shared ones
                    Set<PortDetail> sharedProcess = current.stream()
                        .filter(port -> port.isShared())
                        .collect(Collectors.toSet());
                    
                    // The backend's objects replace the local ones, so for each incoming port that
                    // equals a locally shared one, mark it shared and copy the exposed port from
                    // the local entry with the same port number.
                    processList.stream()
                        .forEach(port -> {
                            if (sharedProcess.contains(port)) {
                                PortDetail currentPort = sharedProcess.stream()
                                    .filter(nextShared -> port.getPort() == nextShared.getPort())
                                    .findAny().orElse(null);
                                
                                port.setShared(true);
                                
                                // try to pick the exposed port if we have it
                                if (currentPort != null && currentPort.getExposedPort() != null) {
                                    port.setExposedPort(currentPort.getExposedPort());
                                }                                    
                            }
                        } );
                    
                    // The whole set is swapped for the backend's objects, so later lookups by port
                    // number find the new instances.
                    sharedProcesses.clear();
                    sharedProcesses.addAll(processList);

                    for (PortDetail next : removed) {
                        // Passing false still sends a stop through the forwarding connection;
                        // nothing happens when portsConnection is null.
                        stopPort(next, false);
                    }
                    
                    // restart ports that were started earlier in this session
                    for( PortDetail next : sharedProcesses ) {
                        // Example: port 8080 was started earlier and is still in
                        // sessionStartedPorts, but the fresh entry is not shared, so startPort
                        // runs again; it finishes asynchronously and fires its own notifications.
                        if (!next.isShared() && sessionStartedPorts.contains(next.getPort())) {
                            startPort(next);
                        }
                    }

                    firePortsChanged();
                    // Completes with a snapshot taken while the lock is still held.
                    result.complete(getSharedProcessList());
                }
            });

            return result;
        }
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    /**
     * Holding the instance lock keeps add/remove from changing the list during iteration;
     * listeners are called with that lock held.
     */
    private synchronized void firePortsChanged() {
        for (IPortsChangedListener next : listeners) {
            next.portsChanged();
        }
    }

    /**
     * Returns the singleton to its pre-connection state so the same instance can serve the next
     * setConnection.
     */
    void dispose() {
        this.connection = null;
        this.portService = null;
        this.portsConnectionService = null;
        this.connectionId = null;
        this.wsURL = null;        
        this.sessionStartedPorts.clear();
        
        if (portsConnection != null) {
            portsConnection.disconnect();
        }
        
        sharedProcesses.clear();
    }

    public List<PortDetail> getSharedProcessList() {
        synchronized (sharedProcesses) {
            // The TreeSet sorts by PortDetail's natural ordering and keeps one entry per group
            // that compares equal; the copy is made under the lock and wrapped read-only.
            return Collections.unmodifiableList(new ArrayList<PortDetail>(new TreeSet<PortDetail>(sharedProcesses)));
        }
    }

    public synchronized void addListener(IPortsChangedListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(IPortsChangedListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The forwarding socket is only connected once a port is started.
     */
    public void setConnection(IClBackendConnection connection, URI wsURL) {
        this.connection = connection;
        this.wsURL = wsURL;

        // The port service is fetched even without a team key; once it arrives, the first refresh
        // runs on a separate thread.
        this.connection.getService(IClPortForwardingService.class).thenAcceptAsync(proxy -> {
            portService = proxy;
            
            this.connection.getService(IClPortForwardingEventsClient.class);
            
            getSharedProcess();
        });

        // Without a team key this method creates no forwarding connection, so startPort and
        // stopPort have no fresh connection to use.
        if (this.connection.getSessionTeamKey() == null) {
            CodeTogetherCore.log("Ports are not allowed without a team");
            return;
        }
        
        this.connection.getService(IClPortForwardingConnectionSetupService.class).thenAccept(proxy -> {
            portsConnectionService = proxy;

            // get connection id
            String token = connection.getSessionTeamKey() != null ? connection.encrypt(connection.getSessionTeamKey(), false) : "";

            // The encrypted team key is exchanged for a connection id; a null id leaves
            // portsConnection unchanged.
            CompletableFuture<String> setupConnectionFuture = portsConnectionService.getFwdConnectionID(token);
            setupConnectionFuture.thenAccept(id -> {
                                this.connectionId = id;

                                if (connectionId != null) {
                                    try {
                                        // A failed construction is logged and portsConnection
                                        // keeps its previous value.
                                        portsConnection = new ClientForwardingConnection(connectionId);
                                    } catch (Exception e) {
                                        CodeTogetherCore.log(e);
                                    }
                                }
                            });
        });
    }

    public String getConnectionID() {
        return connectionId;
    }

    /**
     * Does nothing without a forwarding connection. Otherwise it marks the port shared at once,
     * connects the socket once and waits for readiness off the caller's thread. On success it
     * records the port for later restarts and copies its exposed port into the stored entry;
     * otherwise it rolls the port back to unshared.
     */
    public void startPort(PortDetail detail) {
        if (portsConnection != null) {
            detail.setShared(true);
            // Listeners see exposed port 0 while the start is pending; the value left on detail
            // after portsConnection.startPort is copied into the stored entry below.
            detail.setExposedPort(0);
            firePortsChanged();            
            
            // check for connection ready before connecting port
            synchronized(portsConnection) {
                // The check and connect run under the connection's lock, so concurrent starts
                // connect it only once.
                if (!portsConnection.hasStartedConnect()) {
                    portsConnection.connect(wsURL);
                }
            }
            
            CompletableFuture<Boolean> readyFuture = portsConnection.isConnectionReady();
            readyFuture.thenAcceptAsync(ready -> {
                if (ready) {
                    try {
                        portsConnection.startPort(detail);
                        
                        // add to start ports, so we start in case of a "resume"
                        this.sessionStartedPorts.add(detail.getPort());

                        // update for correct exposed port                            
                        synchronized( sharedProcesses ) {
                            
                            // Matched by port number because detail may be a different object from
                            // the entry now held in sharedProcesses.
                            PortDetail found = sharedProcesses.stream().filter(next -> next.getPort() == detail.getPort()).findAny().orElse(null);
                            if( found != null ) {
                                found.setExposedPort(detail.getExposedPort());
                            }
                        }

                        firePortsChanged();
                        
                        // Skips the rollback below.
                        return;
                    } catch (Exception e) {
                        // turn off port if error
                    }
                }
                
                // Reached when the connection reports not ready or starting the port throws;
                // listeners see the port unshared again.
                detail.setExposedPort(null);
                detail.setShared(false);
                firePortsChanged();
            });
        }        
    }

    public void stopPort(PortDetail detail) {
        // A port the user stops is not started again by the next refresh.
        sessionStartedPorts.remove(detail.getPort());
        stopPort(detail, false);
    }
    
    /**
     * With socketClosed true only local state is reset and listeners told, with no stop sent over
     * the connection; without a forwarding connection the detail is left untouched.
     */
    public void stopPort(PortDetail detail, boolean socketClosed) {
        if (portsConnection != null) {
            detail.setShared(false);
            detail.setExposedPort(null);
            
            try {
                if (!socketClosed)
                    portsConnection.stopPort(detail);
                // Listeners are not notified if the stop call throws, although detail has already
                // been reset.
                firePortsChanged();
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }        
    }

    public byte[] encrypt(byte[] data) {
        // Returns null before setConnection or after dispose.
        if (connection == null)
            return null;

        return connection.encryptRaw(data);
    }

    public byte[] decrypt(byte[] data) {
        // Returns null before setConnection or after dispose.
        if (connection == null)
            return null;

        return connection.decryptRaw(data);
    }
}
