/*
 * Handles the join command. Once the compatibility check passes and no client session is active,
 * it opens a JoinSessionDialog seeded with the stored user name and with clipboard text that
 * parses as a URL. A lambda supplied here validates the invite URL inside that dialog. On OK, the
 * URL is matched against available team sessions by its second-to-last segment and joined through
 * TeamManager; if nothing matches, it is passed to ClIDEClientService.connectTo.
 */
package com.privavik.eclipse.codetogether.idetoide.ui.actions;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.CompatibilityCheck;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class JoinSessionAction extends AbstractHandler {
	private static final String DEFAULT_USERNAME = "Anonymous User";

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// check for compatibility
		if (!CompatibilityCheck.isCompatible()) {
			MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), "Joining Sessions Unavailable",
					CompatibilityCheck.getErrorMessage());
			return null;
		}
		// do nothing while sessions are already active
		if (!ClIDEClientService.getAllActiveSessions().isEmpty()) {
			return null;
		}
		// try to get what the user likely wants to enter
		String initialUrl = null;
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			String content = (String) clipboard.getData(DataFlavor.stringFlavor);
			// looks like a URL?
			if ((content != null) && !content.isEmpty()) {
				// Built only so that text which is not a URL throws and leaves initialUrl null;
				// non-text clipboard content fails the cast or getData and is ignored the same
				// way.
				new URL(content);
				initialUrl = content;
			}
		} catch (Exception e) {
			// no valid URL
			// ignored
		}
		doJoin(initialUrl);
		return null;
	}

	private void doJoin(String initialUrl) {
		String username = ProjectsAuthenticationService.getInstance().getUserName(DEFAULT_USERNAME);
		JoinSessionDialog dialog = new JoinSessionDialog(PlatformUIUtil.getActiveShell(), "Join Remote Session",
				initialUrl, username, url -> {
					try {
						// check if this a CodeTogether invite URL, a String that
						// can be put together to be like a URL
						new URL(url);
						String path = url.substring(url.indexOf('#') + 2);
						String ctid = path.substring(0, path.indexOf('/'));
						String key = url.substring(url.lastIndexOf('/') + 1);
	
						if (ctid.length() < 10 || key.length() < 6) {
							return "Session URL is invalid.";
						}
						return null;
					} catch (Exception e) {
						// not a CodeTogether invite URL
						return "Session URL is invalid.";
					}
				});

		// show dialog
		if (dialog.open() == Window.OK) {
			String url = dialog.getUrlValue();
			username = dialog.getUserNameValue();
			// The default name is never persisted, so a later dialog keeps offering the stored or
			// default name.
			if (!DEFAULT_USERNAME.equals(username)) {
				ProjectsAuthenticationService.getInstance().setUserName(username);
			}

			try {
				URL actualURL = new URL(url);
				// With teams enabled and connected, an invite whose extracted segment equals an
				// available team session's uuid is joined through TeamManager and the method
				// returns; otherwise it connects by URL. Any failure is only logged.
				if (TeamManager.getInstance().isEnabledConnectedAndHasTeams()) {
					String uuid = extractUUID(actualURL);
					Map<String, TeamIDE> availableSessions = TeamManager.getInstance().getTeamStateTracker()
							.getAvailableSessions();
					for (TeamIDE nextIde : availableSessions.values()) {
						if (nextIde.session != null && nextIde.session.uuid.equals(uuid)) {
							TeamManager.getInstance().joinSession(nextIde);
							return;
						}
					}
				}
				ClIDEClientService.connectTo(url, username);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	private String extractUUID(URL url) {
		String[] segments = url.toString().split("/");
		if (segments.length < 2) {
			// invalid URL
			return null;
		}
		String uuId = segments[segments.length - 2];
		return uuId;
	}

	/**
	 * Enabled only with no client session, no IDEClientService connection, and either a
	 * non-on-premises setup or an authenticated user.
	 */
	public boolean isEnabled() {
		// Gate the sessions joining function by the system and authentication service statuses
		return ClIDEClientService.getAllActiveSessions().isEmpty() && !IDEClientService.getInstance().isConnected()
				&& (!SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises()
						|| AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isAuthenticated());
	}
}
