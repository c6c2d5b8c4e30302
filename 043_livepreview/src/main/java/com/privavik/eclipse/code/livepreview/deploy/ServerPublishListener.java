/*
 * A single shared listener that follows publish and state events on every server and, for servers
 * with live preview enabled, measures how much of each publish went to instrumentation.
 * publishStarted resets the clock and counter, callers add elapsed time through
 * trackInstrumentationTime, and publishFinished divides that by the total. Above set thresholds it
 * logs the share; higher still, it shows a notification once per server id, remembered in
 * configuration-scope preferences. There is only one start, counter and publishingTo, so
 * overlapping publishes share them. It also checks each module project's active server on publish
 * start and server startup, and schedules a disable job when a server is removed.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.common.LivePreviewEnablementUtil;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewDataStoreException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IPublishListener;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerEvent;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ServerPublishListener implements IServerListener, IPublishListener {

	private static ServerPublishListener instance;

	private IServer publishingTo;

	private long start;
	
	private long instrumentationTime;
	
	/**
	 * Server ids already notified; loaded lazily from preferences on the first publish that
	 * crosses the notification threshold.
	 */
	private Set<String> notifiedOn;

	/**
	 * Hooks every existing server, and registers a lifecycle listener so servers added later are
	 * hooked and removed ones are unhooked.
	 */
	private ServerPublishListener() {
		IServerLifecycleListener serverResourceListener = new IServerLifecycleListener() {

			public void serverAdded(IServer server) {
				server.addServerListener(ServerPublishListener.this);
				server.addPublishListener(ServerPublishListener.this);
			}

			public void serverChanged(IServer server) {
				// NOP
			}

			public void serverRemoved(IServer server) {
				server.removeServerListener(ServerPublishListener.this);
				server.removePublishListener(ServerPublishListener.this);
				new DisableLivePreviewJob(server, false).schedule();
			}

		};
		for (IServer server : ServerCore.getServers()) {
			server.addServerListener(this);
			server.addPublishListener(this);
		}
		ServerCore.addServerLifecycleListener(serverResourceListener);
	}

	public void publishStarted(IServer server) {
		if (!LivePreviewEnablementUtil.isEnabled(server))
			return;

		// An overlapping publish is only logged; the fields below are overwritten, so the earlier
		// publish's timing is lost.
		if (publishingTo != null && !publishingTo.equals(server)) {
			Activator.getDefault().log(
					new Status(IStatus.ERROR, "com.privavik.eclipse.code.livepreview",
							"A new publish event for [" + server.getId() + "] was fired while another " +
							"publish to [" + publishingTo.getId() + "] was already in progress " +
							"(apparently)"));
		}
		this.start = System.currentTimeMillis();
		this.publishingTo = server;
		this.instrumentationTime = 0;

		try {
			checkServerActive(server);
		} catch (LivePreviewDataStoreException e) {
			Activator.getDefault().log(e);
		}
	}

	@SuppressWarnings("deprecation")
	public void publishFinished(IServer server, IStatus status) {
		if (!LivePreviewEnablementUtil.isEnabled(server))
			return;

		long totalTime = System.currentTimeMillis() - start;
		// The max guards against dividing by zero. Example: 6,000 ms of instrumentation in 12,000
		// ms gives 0.5, which is logged (above 0.4 and 5,000 ms) but not notified (needs above 0.5
		// and 10,000 ms).
		double percentageUsed = (double) instrumentationTime / Math.max(totalTime, 1);
		if (percentageUsed > 0.4 && instrumentationTime > 5000) {
			NumberFormat formatter = new DecimalFormat("#,##0.#");
			double instrumentationSeconds = (double) instrumentationTime / 1000;
			double totalSeconds = (double) totalTime / 1000;
			Activator.getDefault().log(
					new Status(IStatus.INFO, "com.privavik.eclipse.code.livepreview",
							"CodeLive instrumentation has contributed "
									+ formatter.format(instrumentationSeconds)
									+ "s into the total deployment time of "
									+ formatter.format(totalSeconds)
									+ "s deploying to ["
									+ server.getName() + "]"));
		}
		if (percentageUsed > 0.5 && instrumentationTime > 10000) {
			if (notifiedOn == null) {
				notifiedOn = loadNotifiedOn();
			}
			if (!notifiedOn.contains(server.getId())) {
				notifiedOn.add(server.getId());
				// The id is saved before the notification is queued, so a server is notified only
				// once even across restarts.
				persistNotifiedOn(notifiedOn);
				
				// asyncExec runs the notification later on the SWT UI thread, not on the thread
				// that finished the publish.
				Display.getDefault().asyncExec(new NotifyInstrumentationImpact(server.getName(), totalTime, instrumentationTime));
			}
		}

		if (Activator.DEBUG) {
			System.out.println("Total publish time: " + totalTime);
		}

		this.publishingTo = null;
		this.instrumentationTime = 0;
	}

	@SuppressWarnings("restriction")
	private Set<String> loadNotifiedOn() {
		Preferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.livepreview")
				.node("livepreview");
		if (node != null) {
			// Stored ids are split on the literal "|-|", the same separator persistNotifiedOn
			// writes.
			return new HashSet<String>(
				Arrays.asList(node.get("notifiedon", "").split("\\|-\\|"))
				);
		} else {
			return new HashSet<String>();
		}
	}

	@SuppressWarnings("restriction")
	private void persistNotifiedOn(Set<String> toSave) {
		Preferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.webclipse.livepreview")
				.node("livepreview");
		
		// Ids are joined with "|-|"; an id that itself contains that sequence would come back as
		// several ids.
		StringBuffer buf = new StringBuffer();
		for (String next : toSave) {
			if (buf.length() > 0) {
				buf.append("|-|");
			}
			buf.append(next);
		}
		node.put("notifiedon", buf.toString());

		try {
			// flush writes the node to the backing store; a failure is only logged, and the
			// in-memory set stays updated.
			node.flush();
		} catch (BackingStoreException e) {
			Activator.getDefault().log(e);
		}
	}

	public void serverChanged(ServerEvent event) {
		IServer server = event.getServer();
		if (server == null)
			return;
		// Only the transition into STATE_STARTING triggers the check, and only for enabled
		// servers.
		if (server.getServerState() == IServer.STATE_STARTING
				&& LivePreviewEnablementUtil.isEnabled(server)) {
			try {
				checkServerActive(server);
			} catch (LivePreviewDataStoreException e) {
				Activator.getDefault().log(e);
			}
		}
	}

	private void checkServerActive(IServer server)
			throws LivePreviewDataStoreException {
		IModule[] modules = server.getModules();
		if (modules != null) {
			for (IModule next : modules) {
				IProject project = next.getProject();
				// Modules without a workspace project are skipped.
				if (project == null)
					continue;

				LPMappingService map = LPMappingService.getInstance();
				map.isActiveServerForProject(project, server);
			}
		}
	}

	public IServer getPublishingTo() {
		return publishingTo;
	}

	/**
	 * Synchronized lazy creation; the first call builds the instance, which registers the
	 * listeners on all servers.
	 */
	public static synchronized ServerPublishListener getInstance() {
		if (instance == null) {
			instance = new ServerPublishListener();
		}
		return instance;
	}

	public void trackInstrumentationTime(long elapsed) {
		// Adds to a total that publishStarted and publishFinished reset to zero.
		this.instrumentationTime += elapsed;
	}

}
