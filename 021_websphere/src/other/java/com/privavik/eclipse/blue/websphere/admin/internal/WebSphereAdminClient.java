/*
 * Wraps a proxy to a running server's admin interface and forwards each admin operation to it,
 * turning any failure into a PrivavikCoreException. The client counts as connected while the
 * volatile proxy field is set. A disconnect or a failed liveness probe clears that field exactly
 * once through clearProxy, and the caller that cleared it disposes the worker thread and calls
 * clientClosed on every listener. Listeners live in an array that is replaced, never changed in
 * place, so notification reads a snapshot without locking.
 */
package com.privavik.eclipse.blue.websphere.admin.internal;

import com.privavik.eclipse.blue.websphere.IWebSphereServer;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClient;
import com.privavik.eclipse.blue.websphere.admin.IWebSphereAdminClientListener;
import com.privavik.eclipse.blue.websphere.admin.proxy.IWebSphereAdminClientProxy;
import com.privavik.eclipse.core.PrivavikCoreException;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.model.ActivityState;

@SuppressWarnings("restriction")
public class WebSphereAdminClient implements IWebSphereAdminClient {
    /**
     * Becomes null once the client is disconnected, and stays null.
     */
    private volatile IWebSphereAdminClientProxy adminProxy;
    private IWebSphereServer server;
    private IWebSphereAdminClientListener[] listeners;
    private WebSphereAdminThread thread;

    public WebSphereAdminClient(IWebSphereAdminClientProxy admin,
	    IWebSphereServer server, WebSphereAdminThread thread) {
	this.adminProxy = admin;
	this.server = server;
	this.thread = thread;
	thread.setName("Admin client of "
		+ server.getServer().getName());
    }

    /**
     * Only checks that the proxy has not been cleared; unlike isAliveBlocking it does not ask the
     * server.
     */
    public boolean isAlive() {
	if (adminProxy != null) {
	    return true;
	}
	return false;
    }

    public boolean isAliveBlocking() {
	// See if we're still connected
	IWebSphereAdminClientProxy proxy = adminProxy;
	// Asks the proxy itself; if the proxy reports dead and this call is the one that clears it,
	// listeners are told once even if disconnect runs at the same time.
	if (proxy != null && !proxy.isAlive() && clearProxy()) {
	    notifyListeners();
	}

	if (adminProxy != null) {
	    return true;
	}
	return false;
    }

    private void notifyListeners() {
	thread.dispose();

	IWebSphereAdminClientListener[] ls = listeners;
	if (ls != null) {
	    for (IWebSphereAdminClientListener l : ls) {
		// Each listener is guarded, so one that throws is logged and the rest are still told.
		try {
		    l.clientClosed(this);
		} catch (Throwable t) {
		    WebSpherePlugin.getDefault().log(t);
		}
	    }
	}
    }

    public IWebSphereServer getServer() {
	return server;
    }

    public synchronized void addListener(IWebSphereAdminClientListener listener) {
	IWebSphereAdminClientListener[] newListeners;
	if (listeners != null) {
	    for (IWebSphereAdminClientListener l : listeners)
		if (l == listener) {
		    return;
		}
	    newListeners = Arrays
		    .copyOf(listeners, listeners.length + 1);
	} else {
	    newListeners = new IWebSphereAdminClientListener[1];
	}
	newListeners[newListeners.length - 1] = listener;
	this.listeners = newListeners;
    }

    public synchronized void removeListener(
	    IWebSphereAdminClientListener listener) {
	if (listeners != null) {
	    for (int i = 0; i < listeners.length; i++) {
		IWebSphereAdminClientListener l = listeners[i];
		if (l == listener) {
		    if (listeners.length == 1) {
			listeners = null;
			return;
		    }
		    // copy array
		    IWebSphereAdminClientListener[] newListeners = new IWebSphereAdminClientListener[listeners.length - 1];
		    System.arraycopy(listeners, 0, newListeners, 0, i);
		    System.arraycopy(listeners, i + 1, newListeners, i,
			    newListeners.length - i);
		    listeners = newListeners;
		    return;
		}
	    }
	}
    }

    public void disconnect() {
	IWebSphereAdminClientProxy proxy = adminProxy;
	// clearProxy succeeds for only one caller, so the proxy is disconnected and listeners are
	// notified once even when disconnect and isAliveBlocking race.
	if (proxy != null && clearProxy()) {
	    proxy.disconnect();
	    notifyListeners();
	}
    }

    private synchronized boolean clearProxy() {
	if (adminProxy == null) {
	    return false;
	}
	adminProxy = null;
	return true;
    }

    private IWebSphereAdminClientProxy getProxyForOperation(String operation)
	    throws PrivavikCoreException {
	// The field is read once so it cannot turn null between the check and the call; the operation
	// text fills the {0} of the message.
	IWebSphereAdminClientProxy proxy = adminProxy;
	if (proxy == null) {
	    throw new PrivavikCoreException(
		    "Cannot {0}. Client is disconnected",
		    WebSpherePlugin.getDefault(), new String[] { operation });
	}
	return proxy;
    }

    public void stopServer() throws PrivavikCoreException {
	try {
	    // PrivavikCoreException passes through unchanged, while anything else the proxy throws,
	    // errors included, is wrapped; the other operations follow the same pattern.
	    getProxyForOperation("stop the server").stopServer();
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public boolean isDeployed(String appName) throws CoreException {
	try {
	    return getProxyForOperation("check if application is deployed")
		    .isDeployed(appName);
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public String deployApplication(Map<String, Object> params,
	    IProgressMonitor monitor) throws CoreException {
	try {
	    return getProxyForOperation("deploy application").deployApplication(params,
		    new ProgressMonitorProgressCallback(monitor));
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public void undeployApplication(String appName, IProgressMonitor monitor)
	    throws CoreException {
	try {
	    getProxyForOperation("undeploy application").undeployApplication(appName,
		    new ProgressMonitorProgressCallback(monitor));
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public boolean stopApplication(String appName) throws CoreException {
	try {
	    return getProxyForOperation("stop application").stopApplication(appName);
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public boolean startApplication(String appName) throws CoreException {
	try {
	    return getProxyForOperation("start application").startApplication(appName);
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }

    public ActivityState getApplicationState(String appName)
	    throws CoreException {
	try {
	    int appStatus = getProxyForOperation(
		    "get application state").getApplicationState(appName);
	    // The proxy reports the state as an index into ActivityState's constants; an index outside
	    // them throws and is wrapped like any other failure.
	    return ActivityState.values()[appStatus];
	} catch (PrivavikCoreException ce) {
	    throw ce;
	} catch (Throwable e) {
	    throw new PrivavikCoreException(WebSpherePlugin.getDefault(), e);
	}
    }
}
