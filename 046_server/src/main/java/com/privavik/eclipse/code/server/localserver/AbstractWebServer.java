/*
 * Base for a small embedded Jetty HTTP server whose GET, POST and HEAD requests all go through one
 * catch-all servlet to overridable hooks. Subclasses implement get and may override post and head.
 * A hook returns true once it has written the response; false hands the request back to the
 * standard HttpServlet handling. start builds and launches the server lazily under the instance
 * lock, trying successive ports when allowed. stop tears the server down, and getPort starts it on
 * first use.
 */
package com.privavik.eclipse.code.server.localserver;

import com.privavik.eclipse.code.server.CodeServerCore;

import java.io.IOException;
import java.net.BindException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.StdErrLog;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.Configuration;

public abstract class AbstractWebServer {

	public static final String P_WS_PORT = "wsPort"; //$NON-NLS-1$

	protected static final int MAX_FAILS = 10;

	private Server server;
	private boolean initException;
	private int initialPort;
	private boolean pickUnusedPort;

	private class DelegatingServlet extends HttpServlet {

		private static final long serialVersionUID = 8680022692143221900L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			// When the hook declines, the inherited HttpServlet method runs, which answers with a
			// method-not-allowed or bad-request error.
			if (!get(getServletContext(), req, resp)) {
				super.doGet(req, resp);
			}
		}
		
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			if (!post(getServletContext(), req, resp)) {
				super.doPost(req, resp);
			}
		}

		@Override
		protected void doHead(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			if (!head(getServletContext(), req, resp)) {
				super.doHead(req, resp);
			}
		}

	}
	
	protected AbstractWebServer(int port, boolean pickUnusedPort) {
		this.initialPort = port;
		this.pickUnusedPort = pickUnusedPort;
	}
	
	
	protected boolean head(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		return false;
	}
	
	protected boolean post(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		return false;
	}
	
	protected abstract boolean get(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp) throws IOException;

	/**
	 * Returns at once if a server already exists. Otherwise it sets Jetty's logging and builds a
	 * pool of at most 8 threads, one root servlet context and a single HTTP connector.
	 */
	public synchronized void start() throws LocalServerCoreException {

		if (server != null) {
			return;
		}

		StdErrLog logger = new StdErrLog();
		logger.setLevel( 10 );
		Log.initialized();
		Log.setLog( logger );
	    // Setup Threadpool
	    QueuedThreadPool threadPool = new QueuedThreadPool();
	    threadPool.setMaxThreads(8);

	    // Server
	    server = new Server( threadPool );
	    // Registers annotation scanning ahead of the jetty-web.xml step in the server's default
	    // configuration list.
	    Configuration.ClassList classlist = Configuration.ClassList.setServerDefault( server );
	    classlist.addBefore( "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration" ); //$NON-NLS-1$ //$NON-NLS-2$

	    HttpConfiguration http_config = new HttpConfiguration();
	    http_config.setSendServerVersion(true);
	    http_config.setSendDateHeader(false);
	    // ForwardedRequestCustomizer makes request host, scheme and client address reflect
	    // Forwarded or X-Forwarded headers set by a proxy.
	    http_config.addCustomizer(new ForwardedRequestCustomizer());

	    // handler
	    HandlerCollection handlers = new HandlerCollection();

	    ContextHandlerCollection contexts = new ContextHandlerCollection();
	    
	    ServletContextHandler sc = new ServletContextHandler(ServletContextHandler.SESSIONS);
	    sc.setContextPath("/");
	    contexts.addHandler(sc);

	    sc.addServlet(new ServletHolder(new DelegatingServlet()), "/*");
	    
	    // DefaultHandler sits after the contexts and answers any request that no context handled.
	    handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
	    server.setHandler( handlers );
	    server.setDumpAfterStart( false );
	    server.setDumpBeforeStop( false );
	    server.setStopAtShutdown( true );


	    // Default connector

	    ServerConnector httpConnector = new ServerConnector( server,
	      new ConnectionFactory[]{ 
	        new HttpConnectionFactory( http_config )
	      } );

	    server.addConnector( httpConnector );

	    // Candidate ports run from initialPort to initialPort + 99, which is 100 ports. Example:
	    // with initialPort 8080 and pickUnusedPort true, a bind failure on 8080 moves on to 8081.
	    // A failure on 8179, or on any port when pickUnusedPort is false, is thrown.
	    for( int port = initialPort; port < ( initialPort + 100 ); port++ ) {
	      try {
	        httpConnector.setPort( port );
	        server.start();
	      } catch( BindException be ) {
	        if( !pickUnusedPort || port >= initialPort + 99 ) {
	          // server is cleared before throwing, so a later start call builds a fresh server
	          // instead of returning early.
	          server = null;
	          throw new LocalServerCoreException( "Error starting Jetty server", be ); //$NON-NLS-1$
	        }
	      } catch( IOException ioe ) {
	        // Jetty reports a taken port as an IOException caused by the BindException
	        if( !( ioe.getCause() instanceof BindException ) || !pickUnusedPort || port >= initialPort + 99 ) {
	          server = null;
	          throw new LocalServerCoreException( "Error starting Jetty server", ioe ); //$NON-NLS-1$
	        }
	      } catch( Exception e ) {
	        server = null;
	        throw new LocalServerCoreException( "Error starting Jetty server", e ); //$NON-NLS-1$
	      }
	    }
	}
	
	/**
	 * Errors while stopping are logged, not thrown, and the field is cleared in either case so
	 * start can build a new server.
	 */
	public synchronized void stop() {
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
	 * Reads the bound port from the first connector, the only one added by start. If no server
	 * exists yet, start is called and the lookup repeats.
	 */
	public synchronized int getPort() throws LocalServerCoreException {
		if (initException) 
			return 0;
		
		if (server != null)
			return ((ServerConnector)server.getConnectors()[0]).getLocalPort();

		// auto-initialize if accessed before being initialized
		start();
		return getPort();
	}

}
