/*
 * Drives the team section of the presence view from the state of the shared TeamManager singleton.
 * The constructor registers two listeners. A team-state change clears the TeamProvider caches and
 * refreshes the tree. A connection change clears the caches, then either reloads the whole view or
 * calls renderContent. The UI work in both listeners runs through Display.asyncExec, so it
 * executes on the display thread. dispose must be called to unregister both listeners from the
 * singleton.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager.TeamConnectionStatus;
import com.privavik.eclipse.codetogether.ui.views.PresenceViewContentManager;

import org.eclipse.swt.widgets.Display;

public class TeamsRenderer {

	private PresenceViewContentManager contentManager;
	private TeamManager teamManager;
	private TeamProvider teamProvider;
	/**
	 * True only while renderContent is inside refreshContents, so a nested renderContent during
	 * that call skips a second refresh; the finally block resets it even if the refresh throws.
	 */
	private boolean refreshing;
	private TeamManager.ITeamStateListener teamStateListener;
	private TeamManager.TeamConnectionListener teamConnectionListener;

	public TeamsRenderer(PresenceViewContentManager contentManager) {
		this.contentManager = contentManager;
		teamManager = TeamManager.getInstance();
		teamProvider = new TeamProvider(contentManager);
		// The listener is stored in a field so that dispose can remove the same instance later.
		teamManager.addTeamStateListener(teamStateListener = () -> {
			teamProvider.clearCaches();
			Display.getDefault().asyncExec(() -> {
				// The tree may already be disposed by the time the queued runnable runs, so it is
				// checked first.
				if (!contentManager.getTreeViewer().getTree().isDisposed()) {
					contentManager.getTreeViewer().refresh();
				}
			});

		});
		teamManager
				.addTeamConnectionListener(teamConnectionListener = (status) -> {
					teamProvider.clearCaches();
					Display.getDefault().asyncExec(
							() -> {
								// When TeamManager is disabled, an offline status reloads the
								// whole view instead of going through renderContent.
								if (status == TeamConnectionStatus.offline
										&& !TeamManager.getInstance()
												.isEnabled()) {
									contentManager.refreshContents();
								} else {
									renderContent();
								}
							});
				});

		// The first render is queued rather than run inline, so it happens after the constructor
		// returns.
		if (contentManager.allowTeamContent())
			Display.getDefault().asyncExec(() -> renderContent());
	}

	public void dispose() {
		teamManager.removeTeamStateListener(teamStateListener);
		teamManager.removeTeamConnectionListener(teamConnectionListener);
	}

	/**
	 * When team content is not allowed, an unauthenticated user gets a full content refresh and an
	 * authenticated one gets the offline message if the status is offline; otherwise nothing is
	 * drawn. When it is allowed, each connection status picks a message, and connected shows the
	 * tree.
	 */
	public void renderContent() {
		if (!contentManager.allowTeamContent()) {
			if (!ProjectsAuthenticationService.getInstance()
					.isAuthenticated()) {
				if (!refreshing) {
					refreshing = true;
					try {
						contentManager.refreshContents();
					} finally {
						refreshing = false;
					}
				}
			} else {
				if (teamManager.getStatus().equals(
						TeamConnectionStatus.offline)) {
					contentManager.getMessageRenderer().renderOffline();
				}
			}
			return;
		}
		switch (teamManager.getStatus()) {
		case connecting:
			contentManager.getMessageRenderer().renderConnectingTeam();
			break;
		case networkIssue:
			contentManager.getMessageRenderer().renderNetworkIssueTeam();
			break;
		case offline:
			contentManager.getMessageRenderer().renderOffline();
			break;
		case connected:
			// Only the connected case touches the tree, so only that case checks for disposal.
			if (contentManager.getTreeViewer().getTree().isDisposed())
				return;

			contentManager.showTree(teamProvider);
			// A fresh placeholder input makes the viewer rebuild its contents from teamProvider;
			// expandToLevel(2) then opens the top-level items.
			contentManager.getTreeViewer().setInput(new Object());
			contentManager.getTreeViewer().expandToLevel(2);
			break;
		default:
			break;
		}
	}
}
