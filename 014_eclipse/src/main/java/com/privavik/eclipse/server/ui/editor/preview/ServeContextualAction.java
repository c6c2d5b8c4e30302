/*
 * Shows a 16-pixel status icon link in the editor whose image and tooltip reflect the best server
 * for the editor's file, and forwards clicks to the owning panel's executeByHandler. createControl
 * paints the current status and then registers listeners. A ServerListener is attached to each of
 * the file's servers. A list listener attaches it to the servers again and repaints whenever the
 * project's server list changes. Both listeners are removed when the link is disposed. Server
 * events are coalesced and run on the display thread. Icon images are cached in a static map
 * shared by all instances.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.server.ICodeServer;
import com.privavik.eclipse.code.server.ICodeServerListListener;
import com.privavik.eclipse.code.server.ICodeServerListener;
import com.privavik.eclipse.code.server.ProjectServerManager;
import com.privavik.eclipse.code.ui.editor.actions.ContextualActionPanel;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class ServeContextualAction extends ContextualActionPanel {

	/**
	 * Null until createControl runs; getControl returns it as the action's widget.
	 */
	private ImageHyperlink serverStatusLink;

	/**
	 * Written by listener callbacks and cleared by the runnable that asyncExec runs on the display
	 * thread, hence volatile.
	 */
	private volatile boolean updatingServerStatus;

	private ServerListener serverListener;

	/**
	 * Kept so the dispose listener can unregister the same instance from ProjectServerManager.
	 */
	private ICodeServerListListener serverListListener;

	/** cache to hold status color images */
	private static Map<String, Image> serverStatusImages = new HashMap<>();

	@Override
	public Control getControl() {
		return serverStatusLink;
	}

	@Override
	public void createControl(Composite parent) {
		serverStatusLink = new ImageHyperlink(parent, SWT.NO_FOCUS);
		// The status is painted before the listeners exist, so the link shows the right icon even
		// if no server event ever arrives.
		updateServerStatus();
		serverStatusLink.setData("skip.css.background", "true"); //$NON-NLS-1$
		serverStatusLink.setLayoutData(new RowData());
		serverStatusLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				panel.executeByHandler();
			}
		});
		registerServerListeners();
	}

	private void updateServerStatus() {
		// Queued updates can run after the editor has closed, and writing to a disposed widget
		// would fail.
		if (serverStatusLink.isDisposed()) {
			return;
		}
		
		// An editor that does not adapt to IFile leaves the link without an icon or tooltip.
		IFile file = editor.getAdapter(IFile.class);
		if (file == null) {
			return;
		}

		String icon = "";
		IconColor circleColor = null;
		String tooltip = "";

		ICodeServer server = TargetURLManager.getInstance().getBestServer(file);
		if (server != null) {
			// STARTED gives red stop, STARTING and STOPPING give orange clock, and every other
			// status takes the default branch with a green play icon.
			switch (server.getServerStatus()) {
			case STARTED:
				icon = "fontawesome:stop-circle-o";
				circleColor = IconColor.red;
				tooltip = "Click to stop \"" + server.getServerName()
						+ "\".\nPreview will show content from this server while it is running.";
				break;
			case STARTING:
				icon = "fontawesome:clock-o";
				circleColor = IconColor.orange;
				tooltip = "\"" + server.getServerName()
						+ "\" is starting up and will be used for preview.";
				break;
			case STOPPING:
				icon = "fontawesome:clock-o";
				circleColor = IconColor.orange;
				tooltip = "Preview will show content from a lightweight service.\n\"" + server.getServerName()
				+ "\" is stopping.";
				break;
			default:
				icon = "fontawesome:play-circle-o";
				circleColor = IconColor.green;
				if ( server.isRecommendedForPreview() ) {
					tooltip = "Click to start \"" + server.getServerName()
							+ "\".\nIt is recommended to start the server for modern web-style projects.";
				} else {
					tooltip = "Click to start \"" + server.getServerName()
							+ "\".\nMeanwhile, preview will show content from a lightweight service";	
				}
				break;
			}

		} else {
			icon = "fontawesome:circle-o";
			circleColor = IconColor.blue;
			tooltip = "Preview will show content from a lightweight service; no customized Server found for this file.";
		}

		// cache status images
		String key = icon + circleColor;
		Image image = serverStatusImages.get(key);
		if (image == null) {
			image = WebIcon.lookupByID(icon, true).createImage(circleColor, 16);
			serverStatusImages.put(key, image);
		}

		serverStatusLink.setImage(image);
		serverStatusLink.setToolTipText(tooltip);
	}

	private void registerServerListeners() {
		IFile file = editor.getAdapter(IFile.class);
		// With no file or project, no listeners are attached, and the icon only changes when the
		// control is created again.
		if (file == null || file.getProject() == null) {
			return;
		}

		serverListener = new ServerListener();

		List<ICodeServer> servers = ProjectServerManager.getInstance()
				.getServersFor(file);
		if (servers != null) {
			for (ICodeServer server : servers) {
				server.addListener(serverListener);
			}
		}
		// A changed server list can add servers or change the best server, so the listener is
		// attached to the current list and the icon is repainted.
		serverListListener = new ICodeServerListListener() {
			public void serverListChanged() {
				List<ICodeServer> servers = ProjectServerManager.getInstance()
						.getServersFor(file);
				if (servers != null) {
					for (ICodeServer server : servers) {
						server.addListener(serverListener);
					}
				}
				updateServerStatus();
			}
		};
		ProjectServerManager.getInstance().addListener(serverListListener);
		// Closing the editor disposes the link; the servers and the manager outlive it.
		serverStatusLink.addDisposeListener(e -> {
			// Unregisters from the manager and from each server the manager now lists for the
			// file.
			ProjectServerManager.getInstance().removeListener(serverListListener);
			for (ICodeServer server : ProjectServerManager.getInstance().getServersFor(file)) {
				server.removeListener(serverListener);
			}
		});
	}

	/**
	 * Coalesces bursts of events: while one update is queued, further requests are dropped. The
	 * flag is cleared before the update reads the status, so a failing update still lets later ones run.
	 */
	protected void updateServerStatusOnUIThread() {
		if (updatingServerStatus) {
			return;
		}
		updatingServerStatus = true;
		// For example, when starting and started fire back to back, the second call sees the flag
		// and returns, and the single queued update reads the latest status.
		Display.getDefault().asyncExec(() -> {
			updatingServerStatus = false;
			updateServerStatus();
		});
	}

	/**
	 * All four server events lead to the same coalesced repaint, because the icon is computed from
	 * the current status and not from the event.
	 */
	private final class ServerListener implements ICodeServerListener {
		
		public void serverStopping(ICodeServer server) {
			updateServerStatusOnUIThread();
		}

		public void serverStopped(ICodeServer server) {
			updateServerStatusOnUIThread();
		}

		public void serverStarting(ICodeServer server) {
			updateServerStatusOnUIThread();
		}

		public void serverStarted(ICodeServer server) {
			updateServerStatusOnUIThread();
		}
	}

}
