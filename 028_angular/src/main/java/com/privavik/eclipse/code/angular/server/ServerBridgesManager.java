/*
 * Tracks external Angular CLI server processes that register over a WebSocket session, and ties
 * each one to an Eclipse launch configuration and its AngularCLIProjectServerDelegate. A
 * registration passes through receivedRegistration, which creates one ExtServerProcess per
 * serverId. Its constructor looks for a launch in this order: by the launch ID in the command
 * options, then by a STARTING CodeMix server on the same port, then by a running launch or saved
 * configuration with the same project, port and live-reload values; if none is found, it creates a
 * configuration. Later messages flow through onMessage into build-state updates on the delegate,
 * and closing the session reports a stop through setServerState.
 */
package com.privavik.eclipse.code.angular.server;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ProjectServerManager;
import com.privavik.eclipse.code.server.internal.CodeMixCodeServer;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.websocket.Session;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class ServerBridgesManager {

    /**
     * Eagerly created shared instance, returned by getInstance.
     */
    private static ServerBridgesManager INSTANCE = new ServerBridgesManager();
    
    public static ServerBridgesManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Keys shared by the parameter maps built from registration data and from launch
     * configurations, so that the two can be compared with Map.equals.
     */
    private static final String NG_ATTR_PROJECT = "project";
    private static final String NG_ATTR_PORT = "port";
    private static final String NG_ATTR_LIVE_RELOAD = "liveReload";
    
    /**
     * Captured once when the singleton is built, and used by the lookup helpers in
     * ExtServerProcess.
     */
    private ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
    /**
     * Registered processes keyed by the text of the serverId JSON value; entries are only ever
     * added, in receivedRegistration.
     */
    private Map<String, ExtServerProcess> servers = new HashMap<String, ExtServerProcess>();   
    
    /**
     * Forwards a start or stop transition to the delegate found for the configuration. A null
     * configuration or a missing delegate makes it do nothing, and a CoreException is logged
     * instead of thrown.
     */
    private void setServerState( ILaunchConfiguration launchConfig, AngularCLIProjectServerDelegate.StateTransition transition ) {
    	try {
            AngularCLIProjectServerDelegate serverDelegate = launchConfig != null ? getDelegate( launchConfig ) : null;
            if( serverDelegate != null ) {
                serverDelegate.stateChange( transition );
            }
        } catch( CoreException e ) {
            AngularCorePlugin.getDefault().log( e );
        }
    }
    
    /**
     * Looks up the Node.js project server for the configuration and adapts it to the Angular CLI
     * delegate, returning null when no server is found.
     */
    public AngularCLIProjectServerDelegate getDelegate( ILaunchConfiguration config ) {
    	INodejsProjectServer server = NodejsProjectServersManager.findServer( config );
    	if( server != null ) {
    		return server.getAdapter( AngularCLIProjectServerDelegate.class );
    	} else { 
    		return null;
    	}
    }
    
    /**
     * A repeated serverId returns the existing process instead of building a second one, and a
     * message with no serverId creates nothing and returns null. Exceptions from the
     * ExtServerProcess constructor propagate and leave the map unchanged.
     */
    public ExtServerProcess receivedRegistration( JsonObject data, Session session ) throws Exception {
        JsonValue val = data.get( "serverId" );
        ExtServerProcess server = val != null ? servers.get( val.toString() ) : null;
        
        if( val != null && server == null ) {
            server = new ExtServerProcess( data, session );            
            servers.put( val.toString(), server );
        }
        
        return server;
    }
    
    /**
     * Bridge for one external server: it holds the server's WebSocket session, the launch
     * configuration it was matched to, and the delegate that receives its build and run state.
     */
    public class ExtServerProcess {
      
        private ILaunchConfiguration launchConfig;
        private Session session;
        private AngularCLIProjectServerDelegate delegate;
        /**
         * Guards START_DETECTED so it is reported at most once; closed() also sets it, so a
         * running report that arrives after the session closes triggers no start.
         */
        private boolean markedAsStarted;    
        
        /**
         * Expects data to hold a commandOptions object; a launchID in it is matched against the
         * webclipse-launch-id attribute of current launches.
         */
        public ExtServerProcess( JsonObject data, Session session ) throws Exception {
            this.session = session;
            JsonObject commandLine = (JsonObject)data.get( "commandOptions" );
            JsonValue launchId = commandLine.get( "launchID" );
            
            ILaunch launch = null;
            if( launchId != null ) {
                launch = findLaunch( launchId.asString() );
            }
            
            IProject project = null;
            if( launch == null ) {
                project = findProject( data );
                // When the project path maps to no workspace project, construction stops here with
                // delegate left null, so processMessage ignores every later message for this
                // process.
                if( project == null ) {
                    return;
                }
                
                // check for already running server, if it was launched by some
                // code mix server -- the launch will not be created yet and for
                // case when the user launches the Angular CLI server on the same port
                // we want to avoid creating new launch configuration and reuse the 
                // server for that conflicting launch
                Iterator<ICodeServer> it = ProjectServerManager.getInstance().getServersFor( project ).iterator();
                while( it.hasNext() ) {
                    ICodeServer next = it.next();
                    if( !( next instanceof CodeMixCodeServer ) ) {
                        continue;
                    }
                    // Only a STARTING Angular CLI delegate whose port text equals the registered
                    // port is reused; with no port option the registered side uses 4200, so a
                    // delegate on "4200" matches. If several delegates match, the launch found for
                    // the last one is kept.
                    if( next.getServerStatus() == ICodeServer.CodeServerStatus.STARTING ) {
                        NodejsProjectServerDelegate candidate = ((CodeMixCodeServer)next).getDelegate();
                        if( candidate instanceof AngularCLIProjectServerDelegate ) {
                            if( candidate.getPort().equals( Integer.toString( commandLine.getInt( "port", 4200 ) ) ) ) {
                            	AngularCLIProjectServerDelegate serverDelegate = (AngularCLIProjectServerDelegate)candidate; 
                                launch = findLaunch( String.valueOf( serverDelegate.getActiveLaunchID() ) );
                            }
                        }
                    }
                }
            }
            
            if( launch == null ) {
                // Example: for project web with no port or liveReload options, the map is
                // {project=web, port=4200, liveReload=true}, the same shape that
                // createLaunchConfigMap builds from a configuration.
                Map<String, String> params = new HashMap<String, String>();
                
                params.put( NG_ATTR_PROJECT, project.getName() );
                params.put( NG_ATTR_PORT, Integer.toString( commandLine.getInt( "port", 4200 ) ) );
                params.put( NG_ATTR_LIVE_RELOAD, Boolean.toString( commandLine.getBoolean( "liveReload", true ) ) );
            	
                // A running launch is preferred over a saved configuration, and a new
                // configuration is saved only when neither matches.
                launch = findLaunch( params );
                if( launch == null ) {
	           		launchConfig = findLaunchConfig( params );
	           		if( launchConfig == null ) {
	           			// create a launch configuration as needed
	           		    launchConfig = createLaunchConfig( project, params );
	           		}
                }
            }

            // Whichever way a launch was found, its configuration becomes the one this process
            // reports state against.
            if( launch != null ) {
                launchConfig = launch.getLaunchConfiguration();
            }
            
            // Links the delegate to this process and its session, so the delegate can reach the
            // external server it represents.
            delegate = getDelegate( launchConfig );
            delegate.setServerProcess( this );
            delegate.setSession( session );
        }
        
        /**
         * Builds a uniquely named configuration of the Angular CLI launch type; the null container
         * passed to newInstance stores it in workspace metadata rather than in a project file.
         */
        private ILaunchConfiguration createLaunchConfig( IProject project, Map<String, String> params ) throws CoreException {
            String launchName = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName( 
                    project.getName() + " on Angular CLI Server" );
            ILaunchConfigurationWorkingCopy wc = 
                    AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE.newInstance( null, launchName );
            
            // The mapped project is what createLaunchConfigMap reads back as the first mapped
            // resource, so later matching depends on it.
            wc.setMappedResources( new IResource[] { project } );
            // Any live-reload text except a case-insensitive "false" enables live reload, so a
            // missing value also gives true.
            wc.setAttribute( "ng-lr-enabled", ! "false".equalsIgnoreCase( params.get( NG_ATTR_LIVE_RELOAD ) ) );
            wc.setAttribute( "ng-port", params.get( NG_ATTR_PORT ) );
            
            return wc.doSave();
        }

        /**
         * Messages may arrive bare or wrapped in a payload object, and processMessage always gets
         * the inner object. Any failure, such as a missing build object, is logged rather than
         * thrown to the caller.
         */
        public void onMessage(JsonObject message) {
            try {
                if( message.get( "payload" ) == null ) {
                    processMessage( message );
                } else {
                    processMessage( (JsonObject)message.get( "payload" ) );
                }
            } catch( Exception e ) {
                AngularCorePlugin.getDefault().log( e );
            }
        }
        
        /**
         * Asks the external server to stop by sending a terminate command asynchronously; once
         * closed() has cleared the session, this does nothing.
         */
        public void terminate() {
        	if( session != null ) {
        		session.getAsyncRemote().sendText( "{ \"command\": \"terminate\" }" );
        	}
        }
        
        /**
         * Called when the session ends: it drops the session, suppresses any later start report
         * and tells the delegate that a stop was detected.
         */
        public void closed() {
            session = null;
            markedAsStarted = true;
            setServerState( launchConfig, AngularCLIProjectServerDelegate.StateTransition.STOP_DETECTED );
        }
        
        private void processMessage( JsonObject data ) {
            if( delegate == null ) {
                return;
            }
            
            // Example: status build-finished with errors [] gives FINISHED, and with one error
            // gives ERROR; any other status, or none (read as not-ready), gives BUILDING.
            JsonObject build = (JsonObject)data.get( "build" );
            String buildState = build.getString( "status", "not-ready" );
            if( "build-finished".equals( buildState ) ) {
                if( build.get( "errors" ).asArray().size() > 0 ) {
                    delegate.setBuildState( BuildState.ERROR );
                } else {
                    delegate.setBuildState( BuildState.FINISHED );
                }
                
                // mark the server as started only once, when it reports running
                if( !markedAsStarted && "running".equals( data.getString( "serverStatus", "starting" ) ) ) {
                    setServerState( launchConfig, AngularCLIProjectServerDelegate.StateTransition.START_DETECTED );
                    markedAsStarted = true;
                }
            } else {
                delegate.setBuildState( BuildState.BUILDING );
            }
        }
        
        /**
         * Resolves projectPath to the workspace containers at that file-system location and
         * returns the first one that is a project, or null when none is.
         */
        public IProject findProject( JsonObject data ) {
            String projectPath = data.getString( "projectPath", null );
            
            for( IContainer c : ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI( new File( projectPath ).toURI() ) ) {
                if( c instanceof IProject ) {
                    return (IProject)c;
                }
            }
            
            return null;
        }
        
        /**
         * Compares the parameter map of each saved Angular CLI configuration with params; a
         * configuration that fails to read is logged and skipped, so the search goes on.
         */
        private ILaunchConfiguration findLaunchConfig( Map<String, String> params ) throws CoreException {
            for( ILaunchConfiguration config : launchManager.getLaunchConfigurations( AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE ) ) {
            	try {
            		// check run attributes
            		Map<String, String> launchConfig = createLaunchConfigMap( config, ILaunchManager.RUN_MODE );
                    if( params.equals( launchConfig ) ) {
                        return config;
                    }	
                    // check debug attributes
            		launchConfig = createLaunchConfigMap( config, ILaunchManager.DEBUG_MODE );
                    if( params.equals( launchConfig ) ) {
                        return config;
                    }
            	} catch( Exception e ) {
            		AngularCorePlugin.getDefault().log( e );
            	}
            }
            
            return null;
        }
        
        /**
         * Returns the first live launch whose configuration map equals params. Terminated launches
         * are skipped, and launches of other types give a null map that never matches.
         */
        private ILaunch findLaunch( Map<String, String> params ) throws CoreException {
            for( ILaunch launch : launchManager.getLaunches() ) {
            	if( launch.isTerminated() ) {
            		continue;
            	}
            	Map<String, String> launchConfig = createLaunchConfigMap( launch );
                if( params.equals( launchConfig ) ) {
                    return launch;
                }
            }
            
            return null;
        }
          
        /**
         * Matches launches by their webclipse-launch-id attribute; unlike the parameter search,
         * this does not skip terminated launches.
         */
        private ILaunch findLaunch( String launchId ) {
            for( ILaunch launch : launchManager.getLaunches() ) {
                if( launchId.equals( launch.getAttribute( "webclipse-launch-id" ) ) ) {
                    return launch;
                }
            }
            
            return null;
        }
        
        /**
         * Returns null for launches with no configuration, no type or a different type, and for
         * any exception, which is logged.
         */
        private Map<String, String> createLaunchConfigMap( ILaunch launch ) {
            try {
            	if( launch.getLaunchConfiguration() == null || launch.getLaunchConfiguration().getType() == null ) {
                	return null;
                }
            	if( ! "com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch".equals( launch.getLaunchConfiguration().getType().getIdentifier() ) ) {
            		// skip launch configurations of other types
            		return null;
            	}
            	return createLaunchConfigMap( launch.getLaunchConfiguration(), launch.getLaunchMode() );
            } catch( Exception e ) {
        		AngularCorePlugin.getDefault().log( e );
        		return null;
        	}
        }
        
        /**
         * Reduces a configuration to the same three keys as the registration parameters: the
         * project comes from the first mapped resource, and the port and live reload default to
         * 4200 and on. Returns null when no resource is mapped.
         */
        private Map<String, String> createLaunchConfigMap( ILaunchConfiguration config, String mode ) throws Exception {
            Map<String, String> result = new HashMap<String, String>();
            
            if( config.getMappedResources() == null || config.getMappedResources().length == 0 ) {
                return null;
            }
            
            IProject project = config.getMappedResources()[0].getProject();
            result.put( NG_ATTR_PROJECT, project.getName() );
            result.put( NG_ATTR_PORT, config.getAttribute( "ng-port", "4200" ) );
            result.put( NG_ATTR_LIVE_RELOAD, Boolean.toString( config.getAttribute( "ng-lr-enabled", true ) ) );
            
            return result;
        }
    }
}
