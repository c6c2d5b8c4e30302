/*
 * Keeps the presence view's content in step with host and participant sessions, authentication and
 * alerts. The constructor registers with four listener sources, and each event posts a refresh to
 * the display thread. refreshContents then picks the active renderer: a host renderer when no
 * participant session is active, otherwise a per-session client renderer. The current renderer and
 * the session map are static, so they outlive one manager, and a new instance reattaches to the
 * renderer already chosen. dispose unregisters the listeners and releases renderers, and
 * subclasses supply showTree and showStyledText.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.alerts.AlertsEventBus;
import com.privavik.eclipse.codetogether.alerts.IAlertsListener;
import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.IAuthenticationListener;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.view.TeamsRenderer;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public abstract class PresenceViewContentManager
		implements IIDEClientListener, IAuthenticationListener, IClIDEClientListener, IAlertsListener {

	private MainView view;
	private StyledText styledText;
	private TreeViewer tree;
	private MessagesRenderer messagesRenderer;
	private TeamsRenderer teamsRenderer;
	/**
	 * Shared by every instance; null means no renderer has been chosen yet, and the next
	 * refreshContents picks one.
	 */
	private static AbstractPresenceViewRenderer presenceViewRenderer;
	/**
	 * Participant renderers keyed by session UUID, so repeated connected events for one session
	 * reuse the same renderer.
	 */
	private static Map<String, PresenceViewClientRenderer> presenseViewClientMap = new HashMap<String, PresenceViewClientRenderer>();

	public PresenceViewContentManager(StyledText styledText, MainView view, TreeViewer tree) {
		this.styledText = styledText;
		this.view = view;
		this.tree = tree;
		messagesRenderer = new MessagesRenderer(this);
		teamsRenderer = new TeamsRenderer(this);
		IDEClientService.getInstance().addClientListener(this);
		ProjectsAuthenticationService.getInstance().addListener(this);
		AlertsEventBus.getInstance().addListener(this);
		ClIDEClientService.addClientListener(this);
		// A renderer left by an earlier manager is reused. A host renderer is first pointed at the
		// new view, then update binds it to this manager.
		if (presenceViewRenderer != null) {
			if (presenceViewRenderer instanceof PresenceViewHostRenderer) {
				((PresenceViewHostRenderer) presenceViewRenderer).setView(view);
			}
			presenceViewRenderer.update(this);
		}
	}

	public StyledText getStyledText() {
		return styledText;
	}

	public StyledTextBuilder newStyledTextBuilder() {
		return new StyledTextBuilder(getStyledText());
	}

	public TreeViewer getTreeViewer() {
		return tree;
	}

	public abstract void showTree(IPresenceViewProvider provider);

	public abstract void showStyledText();

	/**
	 * Chooses a renderer lazily. With no active sessions, a host renderer is created and drawn at
	 * once. With sessions, the first one in the collection is replayed through stateChanged with
	 * its current status, which may create and render a client renderer on a later display cycle.
	 */
	public void refreshContents() {
		if (presenceViewRenderer == null) {
			Collection<ClIDEClientService> allActiveSessions = ClIDEClientService.getAllActiveSessions();
			if (allActiveSessions.isEmpty()) {
				presenceViewRenderer = new PresenceViewHostRenderer(view, this);
				presenceViewRenderer.refreshContents();
			} else {
				ClIDEClientService clientService = allActiveSessions.iterator().next();
				stateChanged(clientService, clientService.getStatus());
			}
		} else {
			presenceViewRenderer.refreshContents();
		}
	}

	/**
	 * @return true if show teams can be shown in the Presence view - that
	 *         is, if it is not in another state (new collaboration session
	 *         or participant session)
	 */
	public boolean allowTeamContent() {
		if (presenceViewRenderer instanceof PresenceViewClientRenderer) {
			/* do not show when in active participant session */
			return false;
		}

		if (!ClIDEClientService.getAllActiveSessions().isEmpty()) {
			/* do not show when there are active participants sessions */
			return false;
		}

		if (IDEClientService.getInstance().getStatus() != IDEClientService.IDEClientStatus.disconnected) {
			/* never show when a new collaboration session is being created */
			return false;
		}

		/* otherwise, content depends on team availability */
		return TeamManager.getInstance().isEnabled();
	}

	/**
	 * Every client renderer in the map is disposed, but the map and the shared renderer are reset
	 * only when the current renderer is a client renderer. A host renderer stays set, so the next
	 * manager's constructor reattaches it.
	 */
	public void dispose() {
		ProjectsAuthenticationService.getInstance().removeListener(this);
		AlertsEventBus.getInstance().removeListener(this);
		IDEClientService.getInstance().removeClientListener(this);
		ClIDEClientService.removeClientListener(this);
		teamsRenderer.dispose();
		if (presenceViewRenderer != null) {
			presenceViewRenderer.dispose();
		}
		presenseViewClientMap.values().forEach(renderer -> renderer.dispose());
		if (presenceViewRenderer instanceof PresenceViewClientRenderer) {
			presenceViewRenderer = null;
			presenseViewClientMap.clear();
		}
	}

	@Override
	public void stateChanged(boolean connected) {
		// Once the widget is gone, this manager detaches from the host service and drops the
		// event.
		if (styledText.isDisposed()) {
			IDEClientService.getInstance().removeClientListener(this);
			return;
		}
		// Listener callbacks may arrive off the UI thread; asyncExec runs the refresh on the
		// display thread.
		Display.getDefault().asyncExec(() -> refreshContents());
	}

	@Override
	public void authenticationChanged(boolean authenticated) {
		Display.getDefault().asyncExec(() -> refreshContents());
	}

	@Override
	public void proDetected() {
		Display.getDefault().asyncExec(() -> refreshContents());
	}

	@Override
	public void stateChanged(ClIDEClientService clientService,
			com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService.IDEParticipantStatus status) {
		// With the view gone, only the bookkeeping for this session is dropped, on the display thread.
		if (styledText.isDisposed()) {
			Display.getDefault().asyncExec(() -> {
				PresenceViewClientRenderer presenceViewClient = presenseViewClientMap.remove(clientService.getUuid());
				if (presenceViewClient != null) {
					presenceViewClient.dispose();
					presenceViewClient.resetListeners();
				}
				// Clears the shared renderer only if it belonged to this session. If the map held
				// nothing, this compares against null, so a null current renderer stays null.
				if (presenceViewRenderer == presenceViewClient) {
					presenceViewRenderer = null;
				}
			});
			return;
		}
		Display.getDefault().asyncExec(() -> {
			switch (status) {
			// A disconnect always clears the shared renderer. refreshContents then re-chooses,
			// either from the sessions still active or by falling back to a new host renderer.
			case disconnected: {
				PresenceViewClientRenderer presenceViewClient = presenseViewClientMap.remove(clientService.getUuid());
				if (presenceViewClient != null) {
					presenceViewClient.dispose();
					presenceViewClient.resetListeners();
				}
				presenceViewRenderer = null;
				refreshContents();
				break;
			}
			case connected: {
				PresenceViewClientRenderer precenseViewRenderer = presenseViewClientMap.get(clientService.getUuid());
				// The first connect for a UUID creates the renderer and makes it current. Later
				// connect events only re-render, without changing which renderer is current.
				if (precenseViewRenderer == null) {
					precenseViewRenderer = new PresenceViewClientRenderer(this, clientService);
					presenceViewRenderer = precenseViewRenderer;
					presenseViewClientMap.put(clientService.getUuid(), precenseViewRenderer);
				}
				precenseViewRenderer.renderConnected();
				break;
			}
			// Connecting and authorizing only draw a message naming the host. Any other status
			// matches no case and draws nothing.
			case connecting:
				messagesRenderer.renderConnectingJoin(clientService.getHostName());
				break;

			case authorizing:
				messagesRenderer.renderAuthorizing(clientService.getHostName());
				break;

			}
		});
	}

	/**
	 * A widget that was never set counts the same as a disposed one.
	 */
	public boolean isDisposed() {
		if (styledText == null || styledText.isDisposed()) {
			return true;
		}
		return false;
	}

	public MessagesRenderer getMessageRenderer() {
		return messagesRenderer;
	}

	public TeamsRenderer getTeamsRenderer() {
		return teamsRenderer;
	}

	public void executeCommand(String commandID) {
		view.executeCommand(commandID);
	}

	@Override
	public void alertsChanged() {
		// The early exit avoids posting when no renderer exists. The check repeats on the display
		// thread because the renderer can be cleared before the task runs.
		if(presenceViewRenderer == null) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			if (presenceViewRenderer != null) {
				presenceViewRenderer.refreshContents();
			}
		});
	}

}
