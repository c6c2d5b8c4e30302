/*
 * Adapts an Eclipse WST IServer to ICodeServer. URLs are built from the server host, its first
 * HTTP port, the module name and the URL-encoded resource path. Each wrapper is created once per
 * IServer through map, and its constructor adds a state listener that forwards WST state events
 * and a publish listener. runWheninSynch stores a runnable that the next publishFinished runs
 * once; a 15-second background job drops it if no publish finishes in time.
 */
package com.privavik.eclipse.code.server.internal;

import com.privavik.eclipse.code.server.CodeServerCore;
import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IPublishListener;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.ServerEvent;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.ServerPlugin;
import org.eclipse.wst.server.core.util.WebResource;

/**
 * Implementation of ICodeServer that uses an existing WST server to serve up
 * project resources.
 */
@SuppressWarnings({ "deprecation", "restriction" })
public class WSTCodeServer implements ICodeServer {

	private IServer server;

	// One wrapper per IServer, because the constructor adds listeners to the server and a second
	// wrapper would add them again.
	private static final WeakHashMap<IServer, WSTCodeServer> serverMap = new WeakHashMap<IServer, WSTCodeServer>();
	private Set<ICodeServerListener> listeners = Collections.synchronizedSet(new HashSet<ICodeServerListener>());
	private boolean hasBeenStarted;

	// Pending action for the next publish. It is written by runWheninSynch, by the publish
	// listener and by the cleanup job, and cleared after it runs or when the job expires.
	protected Runnable runOnPublish;
	// Timer that drops runOnPublish. It is replaced on each runWheninSynch call.
	private Job cleanupListenerJob;

	// Locked on the shared map, so concurrent lookups of one IServer never build two wrappers.
	public static WSTCodeServer map(IServer toMap) {
		synchronized (serverMap) {
			WSTCodeServer match = serverMap.get(toMap);
			if (match == null) {
				match = new WSTCodeServer(toMap);
				serverMap.put(toMap, match);
			}
			return match;
		}
	}

	private WSTCodeServer(IServer server) {
		this.server = server;

		// Add server listener
		server.addServerListener(new IServerListener() {

			@Override
			public void serverChanged(ServerEvent event) {
				// Each state event goes to a snapshot of the listeners. WST states other than the
				// four named ones are not forwarded.
				List<ICodeServerListener> local;
				synchronized (listeners) {
					local = new ArrayList<ICodeServerListener>(listeners);
				}

				for (ICodeServerListener next : local) {
					switch (event.getState()) {
					case IServer.STATE_STARTING:
						next.serverStarting(WSTCodeServer.this);
						break;
					case IServer.STATE_STARTED:
						next.serverStarted(WSTCodeServer.this);
						break;
					case IServer.STATE_STOPPING:
						next.serverStopping(WSTCodeServer.this);
						break;
					case IServer.STATE_STOPPED:
						next.serverStopped(WSTCodeServer.this);
						break;
					}
				}
			}

		});

		// Add publish listener
		IPublishListener publishListener = new IPublishListener() {
			@Override
			public void publishStarted(IServer arg0) {
			}

			@Override
			public void publishFinished(IServer arg0, IStatus arg1) {
				// The field is read and cleared before the runnable runs, so one stored action
				// runs at most once, even if another publish finishes during it.
				Runnable toRun = runOnPublish;
				runOnPublish = null;
				if (toRun != null) {
					toRun.run();
					// The timer is cancelled only when an action actually ran; a publish with
					// nothing pending leaves it to expire on its own.
					if (cleanupListenerJob != null) {
						cleanupListenerJob.cancel();
					}
				}

			}
		};
		server.addPublishListener(publishListener);
	}

	// Runs the given runnable after the next publish, unless 15 seconds pass first
	public void runWheninSynch(IFile file, Runnable runnable) {
		// A second call before a publish replaces the first runnable, which is then never run.
		runOnPublish = runnable;
		if (cleanupListenerJob != null) {
			cleanupListenerJob.cancel();
		}
		// When this system job runs after 15000 ms, it clears whatever runnable is pending then,
		// not only the one given here.
		cleanupListenerJob = new Job("Remove Publish Listener") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				runOnPublish = null;
				return Status.OK_STATUS;
			}
		};
		cleanupListenerJob.setSystem(true);
		cleanupListenerJob.schedule(15 * 1000);
	}

	@Override
	public String getUrlFor(IFile file) {
		// Returns null, and logs the problem, when WST finds no module artifact for the file.
		IModuleArtifact moduleArtifact = getModuleArtifact(file);
		if (moduleArtifact == null) {
			CodeServerCore.getDefault()
					.log(new IllegalArgumentException("File [" + file.toString() + "] does not match a ModuleArtifact"));
			return null;
		}
		return getServerUrl(moduleArtifact);
	}

	@Override
	public String getBaseUrl() {
		String hostname = getServerHostname();
		String port = getServerPort();

		return MessageFormat.format("http://{0}:{1}", hostname, port);
	}

	@Override
	public String getServerName() {
		return server.getName();
	}

	@Override
	public boolean isServerRunning() {
		if (server.getServerState() == IServer.STATE_STARTED) {
			return true;
		}
		return false;
	}

	@Override
	public void startServer() {
		hasBeenStarted = true;
		// Start is skipped only when already STARTED; a server that is STARTING or STOPPING still
		// gets a start request.
		if (server.getServerState() != IServer.STATE_STARTED) {
			try {
				server.start("run", new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopServer() {
		// false asks WST for a normal stop rather than a forced one.
		if (server.getServerState() != IServer.STATE_STOPPED) {
			server.stop(false);
		}
	}

	private String getServerUrl(IModuleArtifact module) {
		if (module == null) {
			return null;
		}

		// Expects the artifact to be a WebResource; any other artifact type throws
		// ClassCastException here.
		WebResource webResource = (WebResource) module;
		IPath path = webResource.getPath();
		StringBuilder pathSB = new StringBuilder();

		// build path to resource file, encode if necessary
		for (int i = 0; i < path.segmentCount(); i++) {
			try {
				// Each segment is encoded on its own, so the separating slashes remain. Example:
				// segments css and my file.css give /css/my%20file.css.
				pathSB.append("/").append(URLEncoder.encode(path.segment(i), "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				CodeServerCore.getDefault().log(e);
			}
		}

		return MessageFormat.format("{0}/{1}{2}", getBaseUrl(), module.getModule().getName(), pathSB.toString());
	}

	private IModuleArtifact getModuleArtifact(IFile file) {
		IModuleArtifact[] moduleArtifacts = ServerPlugin.getModuleArtifacts(file);
		// Only the first artifact is used; an empty array, null or a null first entry count as no
		// match.
		if (moduleArtifacts == null || moduleArtifacts.length == 0 || moduleArtifacts[0] == null) {
			return null;
		}
		return moduleArtifacts[0];
	}

	private String getServerHostname() {
		return server.getHost();
	}

	private String getServerPort() {
		// The null argument is the progress monitor.
		ServerPort[] ports = server.getServerPorts(null);
		// Used when the server declares no port whose protocol is exactly HTTP; the match is
		// case-sensitive.
		int httpPort = 80;
		for (ServerPort port : ports) {
			String proto = port.getProtocol();
			if ("HTTP".equals(proto)) {
				httpPort = port.getPort();
				break;
			}
		}
		return String.valueOf(httpPort);
	}

	@Override
	public CodeServerStatus getServerStatus() {
		switch (server.getServerState()) {
		case IServer.STATE_STARTING:
			return CodeServerStatus.STARTING;
		case IServer.STATE_STARTED:
			return CodeServerStatus.STARTED;
		case IServer.STATE_STOPPING:
			return CodeServerStatus.STOPPING;
		case IServer.STATE_STOPPED:
			return CodeServerStatus.STOPPED;
		}
		// Any other WST state value is reported as STOPPED.
		return CodeServerStatus.STOPPED;
	}

	@Override
	public boolean isRecommendedForPreview() {
		// WST servers are never recommended for preview, whatever their state.
		return false;
	}

	@Override
	public void addListener(ICodeServerListener listener) {
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ICodeServerListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}

	@Override
	public boolean hasStartBeenAttemptedInThisVMInstance() {
		return this.hasBeenStarted;
	}

}
