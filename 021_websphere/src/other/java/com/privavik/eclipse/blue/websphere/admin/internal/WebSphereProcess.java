/*
 * Represents a WebSphere server in the Eclipse debug model as a process that has no
 * operating-system handle of its own: its console output is read from the server's log files, and
 * its life is tied to an admin client connection. Construction adds it to the launch and fires a
 * create event. When an admin client is present or the launch is not in run mode, it also
 * schedules a WebSphereDebugConnector. If the launch already holds a server start process, a debug
 * event listener waits for that process to end, then tries to connect and either marks this
 * process terminated or removes the start process from the launch.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.console.LogFilesProxy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.internal.core.DebugCoreMessages;
import org.osgi.framework.Bundle;

public class WebSphereProcess implements IProcess, IDisconnect, IWebSphereAdminClientListener {

    /**
     * Null until a client is supplied; canTerminate reports false while it is null.
     */
    private IWebSphereAdminClient adminClient;
    private IWebSphereServer server;
    private ILaunch launch;
    /**
     * Set by terminated(); isTerminated also reports true once the admin client is no longer
     * alive.
     */
    private boolean fTerminated;
    /**
     * Supplies the console streams from the server's stdout and stderr log files in place of live
     * process streams.
     */
    private LogFilesProxy fStreamsProxy;
    private Map<String,String> fAttributes;
    /**
     * Watches for the server start process to end; set to null once it fires, so the listener's
     * work runs once.
     */
    private IDebugEventSetListener fListener;

    /**
     * The admin client is set before init, so init schedules the debug connector and the
     * start-process listener sees a connected client.
     */
    protected WebSphereProcess( ILaunch launch, IWebSphereAdminClient adminClient ) {
        setAdminClient( adminClient );
        init( launch, adminClient.getServer() );
    }
    
    
    /**
     * No admin client yet: in run mode no debug connector is scheduled, and a client can be
     * attached later through setAdminClient.
     */
    protected WebSphereProcess( ILaunch launch, IWebSphereServer server ) {
        init( launch, server );
    }

    private void init( final ILaunch launch, final IWebSphereServer server ) {
        this.launch = launch;
        this.server = server;
        this.fTerminated = false;
        this.fStreamsProxy = new LogFilesProxy( server.getStdLogFile(), server.getErrLogFile() );
        this.fAttributes = new HashMap<String, String>();
        
        // The first process already in the launch is taken as the server start process.
        if (launch.getProcesses().length > 0) {
            // we have server start process
            final IProcess serverStartProcess = launch.getProcesses()[0];
            
            fListener = new IDebugEventSetListener() {
                public void handleDebugEvents(DebugEvent[] events){
                    if (events != null) {
                        int size= events.length;
                        for (int i= 0; i < size; i++) {
                            // Only the TERMINATE event of the start process matters, and the
                            // listener removes itself first so later event sets are ignored.
                            if (events[i].getKind() == DebugEvent.TERMINATE && serverStartProcess.equals(events[i].getSource())) {
                                DebugPlugin.getDefault().removeDebugEventListener(fListener);
                                fListener = null;
                                
                                // if we do not have admin client still try to reconnect
                                if (adminClient == null) {
                                    // try to reconnect to see what is happening
                                    WebSphereServerBehaviour was = (WebSphereServerBehaviour) server.getServer().loadAdapter(WebSphereServerBehaviour.class, null);
                                    // After this reconnect attempt, adminClient is checked again.
                                    // If a client was set on this process, the process stays alive
                                    // and the start process is removed. Otherwise the process is
                                    // marked terminated and the start process stays in the launch.
                                    was.updateAdminClientConnection();
                                    if (adminClient == null)
                                        terminated();
                                }

                                // remove serverStart process, only if we connected through admin client
                                if (adminClient != null)
                                    serverStartProcess.getLaunch().removeProcess(serverStartProcess);
                            }
                        }
                        return;
                    }
                }
            };
            DebugPlugin.getDefault().addDebugEventListener(fListener);
        }
        
        launch.addProcess( this );
        fireCreationEvent();        

        // check if we are able to connect
        if (adminClient != null || !"run".equals(launch.getLaunchMode())) {
            // The connector is scheduled when an admin client exists or the mode is anything but
            // run. For example, a debug launch gets one even without a client.
            new WebSphereDebugConnector(server, launch, this).schedule();
        }
    }
    
    /**
     * Replacing a set client with a different one throws. Passing the same client again is
     * accepted and calls addListener on it again.
     */
    public void setAdminClient( IWebSphereAdminClient adminClient ) {
        if ( this.adminClient != null && this.adminClient != adminClient )
            throw new IllegalArgumentException( "Admin client is already set!" );
        this.adminClient = adminClient;
        this.adminClient.addListener( this );
    }
    
    public IWebSphereAdminClient getAdminClient() {
        return adminClient;
    }
    
    public IWebSphereServer getServer() {
    	return server;
    }

    /**
     * Called when the admin client's connection closes; ends this process.
     */
    public void clientClosed( IWebSphereAdminClient adminClient ) {
        terminated();
    }

    /**
     * Listeners are detached and the streams closed before the flag is set. The terminate event
     * fires last, so observers already see isTerminated as true.
     */
    private void terminated() {
        if (fListener != null)
            DebugPlugin.getDefault().removeDebugEventListener(fListener);

        if (adminClient != null)
            adminClient.removeListener( this );
        fStreamsProxy.close();
        fTerminated = true;
        fireTerminateEvent();
    }

    /**
     * For IDebugTarget, scans the launch's targets for one whose process is this object. Returns
     * null when none matches or the adapter type is not handled.
     */
    public Object getAdapter( Class adapter ) {
        if ( adapter.equals( IProcess.class ) ) return this;
        if ( adapter.equals( IDebugTarget.class ) ) {
            ILaunch launch = getLaunch();
            IDebugTarget[] targets = launch.getDebugTargets();
            for ( int i = 0; i < targets.length; i++ ) {
                if ( equals( targets[i].getProcess() ) )
                    return targets[i];
                    
            }
            return null;
        }
        if ( adapter.equals( ILaunch.class ) ) return getLaunch();
        if ( adapter.equals( ILaunchConfiguration.class ) )
            return getLaunch().getLaunchConfiguration();
        
        return null;
    }

    /**
     * False while the debug plugin bundle is stopping or no admin client is attached, since
     * terminating goes through the client's stopServer.
     */
    public boolean canTerminate() {
        // can terminate only if we have an adminClient
        if (DebugPlugin.getDefault().getBundle().getState() == Bundle.STOPPING || adminClient == null)
            return false;
        else
            return true;
    }

    /**
     * Also true when the admin client connection is no longer alive, even before terminated() has
     * run.
     */
    public boolean isTerminated() {
        if ( fTerminated || (adminClient != null && !adminClient.isAlive()) )
            return true;
        return false;
    }

    /**
     * Stops the server through the admin client and rethrows a failure's status as a
     * DebugException. This method does not set the terminated flag itself.
     */
    public void terminate() throws DebugException {
        try {
            adminClient.stopServer();
        } catch ( PrivavikCoreException e ) {
            throw new DebugException( e.getStatus() );
        }
    }

    /**
     * Disconnect is never offered, although disconnect() forwards to the admin client.
     */
    public boolean canDisconnect() { return false; }
    public void disconnect() throws DebugException {
        adminClient.disconnect();
    }
    public boolean isDisconnected() {
        if ( fTerminated || (adminClient != null && !adminClient.isAlive()) )
            return true;
        return false;
    }

    public String getLabel() {
        return server.getServer().getName();
    }

    public ILaunch getLaunch() {
        return launch;
    }

    public IStreamsProxy getStreamsProxy() {
        return fStreamsProxy;
    }

    /**
     * Recreates the map if it is null. A change event fires only when the value differs: setting
     * the same non-null value twice fires once.
     */
    public void setAttribute( String key, String value ) {
        if ( fAttributes == null )
            fAttributes = new HashMap<String,String>( 5 );
        Object origVal = fAttributes.get( key );
        if ( origVal != null && origVal.equals( value ) )
            return;
        fAttributes.put( key, value );
        fireChangeEvent();
    }

    public String getAttribute( String key ) {
        if ( fAttributes == null )
            return null;
        return fAttributes.get( key );
    }

    /**
     * There is no real exit code: 0 is returned once terminated. Before that, the standard
     * exit-value-not-available DebugException is thrown.
     */
    public synchronized int getExitValue() throws DebugException {
        if ( isTerminated() )
            return 0;
        throw new DebugException( new Status(IStatus.ERROR, 
            DebugPlugin.getUniqueIdentifier(),
            DebugException.TARGET_REQUEST_FAILED, 
            DebugCoreMessages.RuntimeProcess_Exit_value_not_available_until_process_terminates__1,
            null) );
    }

    protected void fireCreationEvent() {
        fireEvent(new DebugEvent(this, DebugEvent.CREATE));
    }
    
    /**
     * Firing is skipped when the debug plugin is unavailable.
     */
    protected void fireEvent(DebugEvent event) {
        DebugPlugin manager= DebugPlugin.getDefault();
        if (manager != null)
            manager.fireDebugEventSet(new DebugEvent[] { event });
    }    

    protected void fireTerminateEvent() {
        fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
    }

    protected void fireChangeEvent() {
        fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
    }    
}
