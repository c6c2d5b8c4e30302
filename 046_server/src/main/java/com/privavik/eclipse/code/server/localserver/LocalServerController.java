package com.privavik.eclipse.code.server.localserver;

import com.privavik.eclipse.code.core.common.UIDelegationUtils;
import com.privavik.eclipse.code.server.CodeServerCore;

import java.net.BindException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.websocket.DeploymentException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.util.MultiException;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.StdErrLog;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.websocket.jsr356.server.ServerContainer;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

@SuppressWarnings("restriction")
public class LocalServerController {

	public static final String P_WS_PORT = "wsPort"; //$NON-NLS-1$
	public static final String P_WSS_PORT = "wssPort"; //$NON-NLS-1$
	
	private static LocalServerController singleton;

	protected static final int MAX_FAILS = 10;

	private Server server;
	/**
	 * Set once a websocket endpoint fails to deploy. From then on, getPort and getSecurePort
	 * report 0 instead of starting the server or reading it.
	 */
	private boolean initException;
	/**
	 * True only while startWebSocketServers calls itself after a bind failure, so a second failure
	 * is thrown instead of being retried again.
	 */
	private boolean rebuilding;
	private final List<ILocalServerContributor> contributors;
	
	/**
	 * Handed to contributors during startWebSocketServers. Each newContext call registers another
	 * servlet context in the server's shared context collection.
	 */
	public class LocalServerSetup implements ILocalServerSetup {
		
		private ContextHandlerCollection contexts;

		public LocalServerSetup(ContextHandlerCollection contexts) {
			this.contexts = contexts;
		}
		
		public ILocalServerContext newContext(String path) {
			return new LocalServerContext(contexts, path);
		}
		
	}

	public class LocalServerContext implements ILocalServerContext {

		private ServletContextHandler servletContext;
		
		/**
		 * The context adds itself to the collection on construction, so creating it is enough to
		 * make it part of the server.
		 */
		public LocalServerContext(ContextHandlerCollection contexts, String pathSpec) {

	   		servletContext = new ServletContextHandler(ServletContextHandler.SESSIONS);
	   		servletContext.setContextPath(pathSpec);		
	   		contexts.addHandler(servletContext);
		}

		public void addCrossOrigin(String pathSpec) {
			// Cross-origin filtering covers direct requests, forwards and includes, but not error
			// or async dispatches.
			servletContext.addFilter(CrossOriginFilter.class, pathSpec, EnumSet.of(DispatcherType.FORWARD, DispatcherType.INCLUDE, DispatcherType.REQUEST));	    
		}
		
		/**
		 * Serves static content with Jetty's DefaultServlet. Each map entry becomes an init
		 * parameter of that servlet, so params must not be null; pass an empty map for none.
		 */
		public void addResource(String pathSpec, String name, Map<String, String> params) {
		    ServletHolder resourceSH = new ServletHolder( name, DefaultServlet.class );
		    for( Map.Entry<String, String> next : params.entrySet() ) {
		    	resourceSH.setInitParameter( next.getKey(), next.getValue() );
		    }
		    servletContext.addServlet( resourceSH, pathSpec );
		}

		public void addServlet(String pathSpec, Class<? extends Servlet> servlet) {
			servletContext.addServlet(servlet, pathSpec);
		}
		
		public void addWebSocket(Class<?> annotatedClass) {
			try {
	    		// configureContext installs the JSR-356 container on this context. A failure to
	    		// configure it or to deploy the endpoint is logged. Only the first failure sets
	    		// initException and shows the warning, so later failures stay silent.
	    		ServerContainer wscontainer = WebSocketServerContainerInitializer.configureContext(servletContext);
	    		wscontainer.addEndpoint(annotatedClass);
	    	} catch (ServletException | DeploymentException e) {
	    		CodeServerCore.getDefault().log(e);
	    		if (!initException) {
	    			initException = true;
	    			warnCantEnableLS();
	    		}
	    	}
		}
		
		public void setClassLoader(ClassLoader loader) {
			servletContext.setClassLoader(loader);
		}
		
		public void addContentProvider(String pathSpec, ILocalServerContentProvider provider) {
			servletContext.addServlet(new ServletHolder(new ContentProviderServlet(provider)), pathSpec);
		}
	}

	/**
	 * Watches one connector. On start it stores the bound port under its preference key, and on
	 * failure it retries on a system-chosen port. failCount lives as long as the listener, so the
	 * MAX_FAILS attempts are shared across all failures of that connector.
	 */
	private final class LPLifeCycleListener implements LifeCycle.Listener {
		private final ServerConnector connector;
		int failCount = 0;
		private String portProperty;

		private LPLifeCycleListener( ServerConnector http, String portProperty) {
		  this.connector = http;
		  this.portProperty = portProperty;
		}

		@Override
		public void lifeCycleStopping( LifeCycle event ) {
		}

		@Override
		public void lifeCycleStopped( LifeCycle event ) {
		}

		@Override
		public void lifeCycleStarting( LifeCycle event ) {
		}

		@Override
		public void lifeCycleStarted( LifeCycle event ) {
			// Storing getLocalPort instead of the configured port records the real port even when
			// port 0 was requested. For example, with 0 configured and 49152 bound, 49152 is
			// stored.
			CodeServerCore.getDefault().getPreferences().putInt(portProperty, connector.getLocalPort());
			savePreferencesIfNeeded();
		}

		@Override
		public void lifeCycleFailure(LifeCycle event, Throwable cause) {
			while (failCount < MAX_FAILS) {
				failCount++;
				
				try {
					CodeServerCore.getDefault().log("Trying to recover failed start, " + portProperty + " " + getStore().get(portProperty, null), IStatus.INFO);
				} catch (LocalServerCoreException e1) {
					e1.printStackTrace();
				}
				
				// Port 0 lets the operating system pick any free port.
				connector.setPort(0);
				try {
					connector.start();
					break;
				} catch (Exception e) {
					CodeServerCore.getDefault().log("Failed to recover, fail count: "+ failCount + " " + portProperty);
				}
			}
			// The warning appears only once all attempts are used and the connector still has not
			// started.
			if (failCount >= MAX_FAILS && !connector.isStarted()) {
				warnCantEnableLS();
			}
		}

	}

	private LocalServerController() {
		this.contributors = loadContributors();
	}

	/**
	 * Throws when the plugin has no default instance, so callers get a checked error instead of a
	 * null store.
	 */
	private IEclipsePreferences getStore() throws LocalServerCoreException {
		if (CodeServerCore.getDefault() != null) {
			return CodeServerCore.getDefault().getPreferences();
		} else {
			throw new LocalServerCoreException("Can't get preference store");
		}
	}

	public static synchronized LocalServerController getInstance() {
		if (singleton == null)
			singleton = new LocalServerController();

		return singleton;
	}

	/**
	 * Returns at once if a server exists. The pool is capped at 14 threads, and contributors run
	 * before the connectors are made. The HTTP connector is added first, so connector index 0 is
	 * HTTP and index 1 is HTTPS, which getPort and getSecurePort rely on.
	 */
	public synchronized void startWebSocketServers() throws LocalServerCoreException {

		if (server != null) {
			return;
		}

		StdErrLog logger = new StdErrLog();
		logger.setLevel( 10 );
		Log.initialized();
		Log.setLog( logger );
	    // Setup Threadpool
	    QueuedThreadPool threadPool = new QueuedThreadPool();
	    threadPool.setMaxThreads(14);

	    // Server
	    server = new Server( threadPool );
	    Configuration.ClassList classlist = Configuration.ClassList.setServerDefault( server );
	    classlist.addBefore( "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration" ); //$NON-NLS-1$ //$NON-NLS-2$

	    HttpConfiguration http_config = new HttpConfiguration();
	    http_config.setSecureScheme("https");
	    // Uses the stored HTTPS port, or 0 when none has been stored yet.
	    http_config.setSecurePort(getStore().getInt(P_WSS_PORT, 0));
	    http_config.setSendServerVersion(true);
	    http_config.setSendDateHeader(false);
	    http_config.addCustomizer(new ForwardedRequestCustomizer());

	    // handler
	    HandlerCollection handlers = new HandlerCollection();

	    ContextHandlerCollection contexts = new ContextHandlerCollection();
	    
	    handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
	    server.setHandler( handlers );

	    ILocalServerSetup setup = new LocalServerSetup(contexts);
	    for (ILocalServerContributor contributor: contributors) {
	    	contributor.contribute(setup);
	    }
	    
	    server.setDumpAfterStart( false );
	    server.setDumpBeforeStop( false );
	    server.setStopAtShutdown( true );


	    // Default connector

	    ServerConnector httpConnector = new ServerConnector( server,
	      new ConnectionFactory[]{ 
	        new HttpConnectionFactory( http_config )
	      } );
	    	    
	    // Uses port 0 when no port is stored, letting the system choose. LPLifeCycleListener then
	    // saves the chosen port for the next start.
	    httpConnector.setPort( getStore().getInt( P_WS_PORT, 0 ) );
	    httpConnector.setHost( "127.0.0.1" ); // only locally bound
	    httpConnector.addLifeCycleListener( new LPLifeCycleListener( httpConnector, P_WS_PORT ) );
	    server.addConnector( httpConnector );

	    // https / SSL support
	    final String KEYSTORE = "resources/LP.Keystore"; //$NON-NLS-1$
	    // Jetty expects the keystore password in its obfuscated (OBF:) form
	    String ofuscatedPass = "OBF:1vny1ym91x1b1z7e1vu91y0s1ri71y0y1vv11z7o1x1b1ym51vn4";	    
	    // The keystore is read from inside the plugin bundle, and the same password value unlocks
	    // both the store and the key.
	    URL ksUrl = CodeServerCore.getDefault().getBundle().getEntry(KEYSTORE);
	    SslContextFactory sslContextFactory = new SslContextFactory(ksUrl.toString());
	    sslContextFactory.setKeyStorePassword(ofuscatedPass);
	    sslContextFactory.setKeyManagerPassword(ofuscatedPass);
	    sslContextFactory.setExcludeCipherSuites(new String[] {"SSL", "SSLv2", "SSLv2Hello", "SSLv3"});

	    // Copies the HTTP configuration and adds SecureRequestCustomizer, which marks requests on
	    // this connector as secure and exposes their TLS details.
	    HttpConfiguration https_config = new HttpConfiguration(http_config);
	    https_config.addCustomizer(new SecureRequestCustomizer());
	    
	    ServerConnector sslConnector = new ServerConnector(server, 
	    	      sslContextFactory,
	    	      new HttpConnectionFactory(https_config));
	    // Like the HTTP connector, it reads its port from preferences, saves the bound port
	    // through its own listener and binds only to the loopback address.
	    sslConnector.setPort( getStore().getInt( P_WSS_PORT, 0 ) );
	    sslConnector.addLifeCycleListener( new LPLifeCycleListener( sslConnector, P_WSS_PORT ) );
	    sslConnector.setHost( "127.0.0.1" ); // only locally bound
	    server.addConnector( sslConnector );

	    
	    try {
	      server.start();
	    } catch( Exception e ) {
	      // If a connector is marked failed, the error is thrown with that connector named.
	      // Otherwise the server is stopped, waited on, discarded and rebuilt once, and any error
	      // during that is thrown.
	      if (e instanceof BindException || e instanceof MultiException) {
	    	  if (httpConnector.isFailed()) {
	    		  stopFailedServer();
	    		  throw new LocalServerCoreException("Error binding http connector to assigned port", e);
	    	  } else if (sslConnector.isFailed()) {
	    		  stopFailedServer();
	    		  throw new LocalServerCoreException("Error binding https connector to assigned port", e);
	    	  } else if (rebuilding) {
	    		  stopFailedServer();
	    		  throw new LocalServerCoreException("Error starting Jetty server", e);
	    	  } else {
	    		  try {
	    			  if (e instanceof MultiException) {
	    				  ((MultiException)e).getThrowable(0).printStackTrace();
	    			  } else {
	    				  e.printStackTrace();
	    			  }
	    			  
	    			  CodeServerCore.getDefault().log("Recovering from bind exception", IStatus.INFO);
	    			  // if we can't bind to predefined port, then drop server and start over.
	    			  server.stop();
	    			  server.join();
	    			  server = null;
	    			  rebuilding = true;
	    			  try {
	    				  startWebSocketServers();
	    			  } finally {
	    				  // rebuilding is reset in finally, so a later start can again try one
	    				  // rebuild even if this one throws.
	    				  rebuilding = false;
	    			  }
	    		  } catch (Exception e1) {
	    			  CodeServerCore.getDefault().log("Unable to stop Jetty server", e1);
	    			  throw new LocalServerCoreException("Error starting Jetty server", e1);
	    		  }
	    	  }
	      } else if (!(e.getCause() instanceof BindException)) {
	    	  throw new LocalServerCoreException("Error starting Jetty server", e);
	      }
	    }
	}

	/**
	 * Instantiates each extension's class attribute. A contributor that fails to load is logged
	 * and skipped, so the list holds only loaded contributors and may be empty.
	 */
	private List<ILocalServerContributor> loadContributors() {
		IConfigurationElement[] ces = Platform.getExtensionRegistry().getConfigurationElementsFor("com.privavik.eclipse.code.server", "localServerContributor"); //$NON-NLS-1$ //$NON-NLS-2$
		List<ILocalServerContributor> contributors = new ArrayList<>(ces.length);
		for (IConfigurationElement next: ces) {
			try {
				contributors.add((ILocalServerContributor)next.createExecutableExtension("class"));
			} catch (Exception e) {
				CodeServerCore.getDefault().log("Unable to prepare a local server contributor", e);
			}
		}
		return contributors;
	}

	/**
	 * Clears the field after stopping, so the next startWebSocketServers or getPort call builds a
	 * new server.
	 */
	public synchronized void stopWebSocketServers() {
		stopWebSocketServer(server);
		server = null;
	}

	/**
	 * Stop errors are logged, not thrown.
	 */
	public void stopWebSocketServer(Server server) {
		if (server != null) {
			try {
				if (server.isRunning()) {
					server.stop();
				}
			} catch (Exception e) {
				CodeServerCore.getDefault().log(e);
			}
			server = null;
		}
	}

	/**
	 * Called only from the failure branches of startWebSocketServers while the instance lock is
	 * held. Clearing server lets a later start begin from scratch.
	 */
	private void stopFailedServer() {
		try {
			server.stop();
		} catch (Exception e1) {
			CodeServerCore.getDefault().log("Unable to stop Jetty server", e1);
		}
		server = null;
	}

	/**
	 * Only logs the failure; it does not stop or restart the server.
	 */
	public synchronized void failedToRun(boolean secure, Exception e) {
		CodeServerCore.getDefault().log("Websocket server failed to run", e);
	}
	
	/**
	 * Flushes the preference node so a stored port survives restarts. A failure is logged as a
	 * warning and otherwise ignored.
	 */
	private void savePreferencesIfNeeded() {
		try {
			getStore().flush();
		} catch (Exception e) {
			CodeServerCore.getDefault()
					.log(new Status(IStatus.WARNING, "com.privavik.eclipse.code.server", //$NON-NLS-1$
							"Unable to save server port in preferences", e));
		}
	}

	/**
	 * Returns null when starting the server throws. When initException is set, the URL ends in
	 * port 0.
	 */
	public String getServerURL() {
		try {
			return "http://127.0.0.1:" + getPort();
		} catch (LocalServerCoreException e) {
			return null;
		}
	}
	
	/**
	 * Reads connector 0, the HTTP one. If no server exists, it is started and the lookup repeats;
	 * once initException is set, 0 is returned without starting anything.
	 */
	public synchronized int getPort() throws LocalServerCoreException {
		if (initException) 
			return 0;
		
		if (server != null)
			return ((ServerConnector)server.getConnectors()[0]).getLocalPort(); // 0 - http, 1 - https

		// auto-initialize if accessed before being initialized
		startWebSocketServers();
		return getPort();
	}

	/**
	 * Works like getPort but reads connector 1, the HTTPS one.
	 */
	public synchronized int getSecurePort() throws LocalServerCoreException {
		if (initException) 
			return 0;
		
		if (server != null)
			return ((ServerConnector)server.getConnectors()[1]).getLocalPort(); // 0 - http, 1 - https

		// auto-initialize if accessed before being initialized
		startWebSocketServers();
		return getSecurePort();
	}

	/**
	 * Shows the user a warning through UIDelegationUtils. It is called by the first failed
	 * websocket deployment and by a connector listener whose retries are used up.
	 */
	private void warnCantEnableLS() {
		UIDelegationUtils.openWarning(false, "Communication bridge failed to initalize", //$NON-NLS-1$
				"Communication bridge failed to initialize. CodeLive with Live Preview and Angular features will have reduced functionality."
				+ "\nCheck Eclipse Error Log and contact Examplesoft support to help you resolve the issue"); //$NON-NLS-1$
	}

}
