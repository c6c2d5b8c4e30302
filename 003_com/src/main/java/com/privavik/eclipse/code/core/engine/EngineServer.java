/*
 * Starts and stops an embedded Tyrus WebSocket server on the loopback address that serves
 * EngineServerEndpoint. start replaces a running server, applies session and thread-pool limits,
 * and returns the port in use, while stop and isStopped track state in a flag. All three methods
 * are synchronized on the instance, so start and stop cannot interleave.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;

import java.util.HashMap;
import java.util.Map;

import javax.websocket.DeploymentException;

import org.glassfish.grizzly.threadpool.ThreadPoolConfig;
import org.glassfish.tyrus.server.Server;

/**
 * Starts the Tyrus-based embedded Web Socket server setting its Context Path and its endpoint.
 * 
 */
public class EngineServer {

	private static final String CONTEXT_PATH = "/viper";
	private static final int DEFAULT_PORT = 56789;

	private static final String DEFAULT_HOST = "127.0.0.1";

    private Server server;
    private boolean stopped = true;

    public synchronized int start() throws DeploymentException {
		CodeCore.debug("Starting Communication Server.");
		// Starting again stops the previous server first, so at most one server from this object
		// is running.
		if(server != null && !stopped) {
			this.stop();
		}
		Map<String, Object> properties = new HashMap<>();
		// Caps sessions at two and keeps thread pools small: one to two selector threads and two
		// to six worker threads.
		properties.put("org.glassfish.tyrus.maxSessionsPerApp", 2);
		properties.put("org.glassfish.tyrus.container.grizzly.server.selectorThreadPoolConfig",
				ThreadPoolConfig.defaultConfig().copy().setMaxPoolSize(2).setCorePoolSize(1));
		properties.put("org.glassfish.tyrus.container.grizzly.server.workerThreadPoolConfig",
				ThreadPoolConfig.defaultConfig().copy().setMaxPoolSize(6).setCorePoolSize(2));
		// The fixed port is used only in a development environment; otherwise -1 is passed and the
		// port comes from the server, which is why callers must use the returned value.
		server = new Server(DEFAULT_HOST, CodeCore.isDevEnv() ? DEFAULT_PORT : -1, CONTEXT_PATH, properties,
				EngineServerEndpoint.class);
		server.start();
		stopped = false;
		return server.getPort();
    }
	
    public synchronized void stop() {
		// The flag is set before stopping, so isStopped reports true even if server.stop throws.
		stopped = true;
		CodeCore.debug("Stopping Communication Server.");
        if (server != null) {
        	server.stop();
        }
    }
    
    public synchronized boolean isStopped() {
        return stopped;
    }
    
}
