/*
 * Answers incoming team requests by prompting the user on the SWT display thread and reporting the
 * outcome through a CompletableFuture that each request method returns at once. It handles
 * approving end-to-end encryption with a pairing code, letting a team member join, hosting a
 * session for a member and accepting invites. The revoke methods close the matching prompt if it
 * is still open. Open prompts are tracked in synchronized maps keyed by a system or client ID,
 * plus a single pending host request whose future is shared and guarded by this object's lock.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.GenericEditorServices;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.comms.TeamConnection;
import com.privavik.eclipse.codetogether.ui.teams.model.SessionAccessDetails;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamAuthorizationRequest;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamAuthorizeCommunicationResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamInviteResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamJoinSessionResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamMyDataChanged;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamRequestHostSessionResponse;
import com.privavik.eclipse.codetogether.ui.trans.DeliveryBrandingProvider;
import com.privavik.eclipse.codetogether.ui.trans.TransNotificationPopup;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.StyledTextDialog;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class TeamSessionsManager implements ITeamSessionsService {

	/**
	 * The dialog text shows the requester's name in bold, an optional SSO name in parentheses and
	 * the pairing code in brackets, and ends by asking whether to authorize them.
	 */
	private static final class AuthorizeCommunicationDialog extends StyledTextDialog {

		private TeamAuthorizationRequest request;

		AuthorizeCommunicationDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, int dialogImageType,
				int defaultIndex, String[] dialogButtonLabels, TeamAuthorizationRequest request) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogImageType, defaultIndex, dialogButtonLabels);
			this.request = request;
		}

		@Override
		protected void createContent(StyledTextBuilder builder) {
			builder.addBold(request.team.userName);
			if (request.ssoName != null) {
				builder.addBold(" ( " + request.ssoName + " ) ");
			}
			builder.addText(" is requesting end-to-end encryption to be set up with pairing code: [");
			builder.addText(request.code);
			builder.addText(
					"]. Upon authorization, they will have access to collaborate securely with you as part of your CodeTogether team.");
			builder.addParagraphBreak();
			builder.addText("Do you authorize ");
			builder.addBold(request.team.userName);
			builder.addText(" to join this CodeTogether Session?");

		}

	}

	/**
	 * Used here only for its key manager, to check whether a joining client's public key is known.
	 */
	private TeamConnection connection;
	/**
	 * Popup for the one host-session request being shown; cleared once it is answered or revoked.
	 */
	private TransNotificationPopup incomingPendingSessionRequest;
	/**
	 * Shared by every host-session request that arrives while one is pending; set and cleared
	 * under this object's lock.
	 */
	private CompletableFuture<TeamRequestHostSessionResponse> incomingPendingSessionFuture;
	/**
	 * Open invite popups keyed by the inviting host's clientId. The map is synchronized because
	 * entries are put on the display thread but read and removed from calling threads.
	 */
	private Map<String, TransNotificationPopup> incomingPendingInvites = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Open authorization dialogs keyed by requester systemId, so a revoke can find and close one.
	 */
	private Map<String, AuthorizeCommunicationDialog> incomingPendingCommunicationRequests = Collections
			.synchronizedMap(new HashMap<>());

	/**
	 * Milliseconds before an unanswered authorization dialog is closed: 1 * 60 * 1000 = 60000, one
	 * minute.
	 */
	private static final int AUTHORIZATION_TIMEOUT = 1 * 60 * 1000;

	public TeamSessionsManager(TeamConnection connection) {
		this.connection = connection;
	}

	@Override
	public void revokeAuthorizeCommunicationRequest(TeamClient whoAmI, TeamIDE toAuthorize) {
		// Removing the entry first means a second revoke for the same systemId finds nothing; the
		// close must run on the display thread.
		AuthorizeCommunicationDialog dialog = incomingPendingCommunicationRequests.remove(toAuthorize.systemId);
		if (dialog != null) {
			Display.getDefault().asyncExec(() -> {
				if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
					dialog.close();
				}
			});
		}
	}

	@Override
	public CompletableFuture<TeamAuthorizeCommunicationResponse> authorizeCommunication(TeamIDE whoAmI,
			TeamAuthorizationRequest toAuthorize, String publicKey) {
		// Returned before the dialog is built. Only OK or CANCEL from open completes it, and any
		// other return code leaves it pending.
		CompletableFuture<TeamAuthorizeCommunicationResponse> future = new CompletableFuture<>();
		Display.getDefault().asyncExec(() -> {
			AuthorizeCommunicationDialog dialog = new AuthorizeCommunicationDialog(PlatformUIUtil.getActiveShell(),
					"Authorize Secure Communication", null, 5, 1,
					new String[] { "Authorize", "Reject" }, toAuthorize);
			// Registered so revokeAuthorizeCommunicationRequest can close the dialog while open is
			// waiting below.
			incomingPendingCommunicationRequests.put(toAuthorize.team.systemId, dialog);
			TeamAuthorizeCommunicationResponse response = new TeamAuthorizeCommunicationResponse();
			// timeout empty authorization
			UIJob dialogTimeOut = new UIJob("Authorizing Communication") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()) {
						dialog.close();
					}
					return Status.OK_STATUS;
				}

			};
			// A system job is hidden from progress views; it runs once after AUTHORIZATION_TIMEOUT
			// unless cancelled.
			dialogTimeOut.setSystem(true);
			dialogTimeOut.schedule(AUTHORIZATION_TIMEOUT);

			// The result is read once the dialog closes, whether by the user, the timeout job or a
			// revoke.
			int r = dialog.open();
			if (r == MessageDialog.OK) {
				response.success = true;
				// On approval, our public key goes back in the response and the requester's key is
				// stored for their team client.
				response.publicKey = TeamKeyManager.getInstance().getMyPublicKey();
				TeamKeyManager.getInstance().setPublicKeyFor(toAuthorize.team, publicKey);
				future.complete(response);
			} else if (r == MessageDialog.CANCEL) {
				response.success = false;
				future.complete(response);
			}
			// The timer and the map entry are cleared however the dialog ended.
			dialogTimeOut.cancel();
			incomingPendingCommunicationRequests.remove(toAuthorize.team.systemId);
		});
		return future;
	}

	/** Team user requested to join our session */
	@Override
	public CompletableFuture<TeamJoinSessionResponse> requestJoinSession(TeamIDE whoAmI, TeamClient toJoin,
			String authToken) {
		// Answers at once with no prompt. Each failed check returns success=false, and only the
		// final check fills in access details.
		TeamJoinSessionResponse response = new TeamJoinSessionResponse();
		if (!ProjectsAuthenticationService.getInstance().isAuthenticated()) {
			response.success = false;
			return CompletableFuture.completedFuture(response);
		}

		// A null or empty token is refused without calling the validator.
		if (authToken == null || authToken.length() == 0
				|| !ProjectsAuthenticationService.getInstance().validateTeamToken(authToken)) {
			response.success = false;
			return CompletableFuture.completedFuture(response);
		}

		// Joining needs both a connected session client and a known public key for the requester.
		if (IDEClientService.getInstance().isConnected() && connection.getKeyManager().hasPublicKeyFor(toJoin)) {
			TeamManager.getInstance().initSessionAccessDetails(response, true);
			response.success = true;
			return CompletableFuture.completedFuture(response);
		}

		response.success = false;
		return CompletableFuture.completedFuture(response);

	}

	/** A team user asks us to host a session and then join it */
	@Override
	public synchronized CompletableFuture<TeamRequestHostSessionResponse> requestStartSession(TeamIDE whoAmI, TeamClient toJoin) {
		// if we are already in session, we shall not allow for taking over
		if (TeamManager.getInstance().isAlreadyInSession()) {
			// While already in a session, a new uncompleted future is returned and no popup is
			// shown.
			return new CompletableFuture<>();
		}

		// A request arriving while another is pending shares the same pending future.
		if (this.incomingPendingSessionFuture != null) {
			return incomingPendingSessionFuture;
		}

		// Set under the method lock, so the lambda's locked clearing at the end cannot run before
		// this method returns the field.
		this.incomingPendingSessionFuture = new CompletableFuture<>();
		TeamRequestHostSessionResponse response = new TeamRequestHostSessionResponse();
		final String message = MessageFormat.format(
				"{0} would like you to start a CodeTogether Session and then join you. Do you want to start a CodeTogether Session?",
				toJoin.userName);

		Display.getDefault().asyncExec(() -> {

			Image popupImage = WebIcon.lookupByID("fontawesome:user-plus", false).createImage(IconColor.blue, 32);
			DeliveryBrandingProvider branding = new DeliveryBrandingProvider();
			TransNotificationPopup popup = new TransNotificationPopup(branding, PlatformUIUtil.getActiveShell(),
					"CodeTogether Session Invite", message, popupImage, new String[] { "Host Session", "Decline" });
			// Stored so revokeRequestSession can close this popup while it is open.
			this.incomingPendingSessionRequest = popup;

			if (popup.open() == MessageDialog.OK) {
				// Copied to a local because the fields are cleared below, which may happen before
				// connect completes.
				CompletableFuture<TeamRequestHostSessionResponse> future = incomingPendingSessionFuture;
				// invite the user, they are expecting an invite
				IDEClientService.getInstance().connect().thenAccept(v -> {
					TeamManager.getInstance().initSessionAccessDetails(response, true);
					response.success = true;
					future.complete(response);
				});
			} else {
				response.success = false;
				if (incomingPendingSessionFuture != null) {
					incomingPendingSessionFuture.complete(response);
				}
			}
			// Branding and image are disposed once the popup has closed, on either branch.
			branding.dispose();
			popupImage.dispose();
			// The lambda runs on the display thread outside the method's lock, so it locks this
			// object to clear the pending state; a later request then gets a new popup.
			synchronized (this) {
				this.incomingPendingSessionRequest = null;
				this.incomingPendingSessionFuture = null;
			}
		});
		return this.incomingPendingSessionFuture;
	}

	@Override
	public CompletableFuture<TeamInviteResponse> sendInviteToMySession(TeamClient whoAmI, TeamIDE hostSession,
			SessionAccessDetails accessDetails) {

		CompletableFuture<TeamInviteResponse> future = new CompletableFuture<>();

		// Either refusal shows a temporary notice and returns a future that this method never
		// completes.
		if (!GenericEditorServices.available()) {
			Display.getDefault()
					.asyncExec(() -> PopupUtil.showTemporaryPopup("Invited to Session",
							"A CodeTogether invite to join " + hostSession.userName + "'s " + hostSession.ideType.getName()
									+ " session has been ignored as your version of Eclipse is out of date. Please use a more recent version of Eclipse from 4.8 Photon or later.",
							PopupUtil.ImageType.EXCLAMATION));
			return future;
		} else if (TeamManager.getInstance().isAlreadyInSession()) {
			Display.getDefault()
					.asyncExec(() -> PopupUtil.showTemporaryPopup("Invited to Session",
							"A CodeTogether invite to join " + hostSession.userName + "'s " + hostSession.ideType.getName()
									+ " session has been ignored as you are already active in another session.",
							PopupUtil.ImageType.EXCLAMATION));
			return future;
		}

		Display.getDefault().asyncExec(() -> {

			// At most one open invite popup exists per host clientId, and a repeat invite while it
			// is shown is dropped without completing its future. A popup whose shell is gone no
			// longer blocks a new one.
			TransNotificationPopup existingDialog = this.incomingPendingInvites.get(hostSession.clientId);
			if (existingDialog != null) {
				if (existingDialog.getShell() != null && !existingDialog.getShell().isDisposed()) {
					return;
				}
			}

			Image popupImage = WebIcon.lookupByID("fontawesome:user-plus", false).createImage(IconColor.blue, 32);

			TeamInviteResponse inviteResponse = new TeamInviteResponse();
			String message = MessageFormat.format(
					"{0} would like you to join a CodeTogether Session. Do you want to join?", hostSession.userName);

			DeliveryBrandingProvider branding = new DeliveryBrandingProvider();
			TransNotificationPopup dialog = new TransNotificationPopup(branding, PlatformUIUtil.getActiveShell(),
					"CodeTogether Session Invite", message, popupImage, new String[] { "Join Session", "Decline" });
			this.incomingPendingInvites.put(hostSession.clientId, dialog);

			// On decline, accepted keeps its default and the map entry stays; the disposed-shell
			// check above then lets the next invite through.
			if (dialog.open() == MessageDialog.OK) {

				// send connect info
				inviteResponse.accepted = true;
				// Removed before connecting; a connect failure is only logged, and the response
				// still says accepted.
				this.incomingPendingInvites.remove(hostSession.clientId);
				try {
					ClIDEClientService.connectTo(accessDetails, whoAmI.userName, hostSession.userName);
				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}
			}
			branding.dispose();
			// Reached after the popup closes on either branch, so an answered invite always
			// completes its future.
			future.complete(inviteResponse);
			popupImage.dispose();
		});
		return future;
	}

	@Override
	public void revokeInviteToMySession(TeamClient whoAmI, TeamIDE whoWasInvited) {
		// Looked up by the invited host's clientId, removed, then closed on the display thread if
		// its shell is still alive.
		TransNotificationPopup popup = this.incomingPendingInvites.get(whoWasInvited.clientId);
		if (popup == null) {
			return;
		}
		this.incomingPendingInvites.remove(whoWasInvited.clientId);
		Display.getDefault().asyncExec(() -> {
			if (popup.getShell() == null || popup.getShell().isDisposed()) {
				return;
			}
			popup.close();
		});
	}

	@Override
	public void revokeRequestSession(TeamClient whoAmI, TeamIDE whoWasRequested) {
		// Only the single pending host request can be revoked; the field is cleared before the
		// asynchronous close.
		TransNotificationPopup popup = this.incomingPendingSessionRequest;
		if (popup == null) {
			return;
		}
		this.incomingPendingSessionRequest = null;
		Display.getDefault().asyncExec(() -> {
			if (popup.getShell() == null || popup.getShell().isDisposed()) {
				return;
			}
			popup.close();
		});
	}

	@Override
	public void notifyMyDataChanged(TeamClient whoAmI, TeamClient changedOn, TeamMyDataChanged data) {
		// Only a non-empty new name is applied; other fields of the change are ignored here.
		if (data.newName != null && data.newName.length() > 0) {
			ProjectsAuthenticationService.getInstance().setUserName(data.newName, false);
		}
	}

}
