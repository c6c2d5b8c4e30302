/*
 * Handles the host's side of session RPCs: it authorizes participants who ask to join, checks join
 * signatures, describes the host and connection, and reacts when the server is unavailable.
 * authorizeJoin decrypts and parses the request. It then approves by matching team key, automatic
 * authorize mode, a remembered device fingerprint, or a 60-second confirmation dialog. On approval
 * it encrypts the session password with the participant's RSA public key. Every method except
 * dispose reads the IBackendConnection stored by init, so init must come first. Dialogs are posted
 * to the display thread with asyncExec, and the returned futures do not wait for them, except
 * during interactive authorization.
 */
package com.privavik.eclipse.codetogether.services;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ISessionService;
import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinRequestPayload;
import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinResult;
import com.privavik.eclipse.codetogether.apis.structs.ConnectionSetupResult;
import com.privavik.eclipse.codetogether.apis.structs.HostIdentity;
import com.privavik.eclipse.codetogether.apis.structs.JoinResult;
import com.privavik.eclipse.codetogether.apis.structs.ServerUnavailableData;
import com.privavik.eclipse.codetogether.apis.structs.TeamMode;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ui.FeedbackService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;

public class SessionService implements ISessionService {

	/**
	 * Set by init and read by every RPC method below; null until init runs.
	 */
	private IBackendConnection connection;


	/**
	 * Confirmation dialog for one join request, with a styled message and an "always allow"
	 * checkbox; the caller reads shouldAlwaysAllow after open returns.
	 */
	static final class AuthorizeJoinDialog extends MessageDialog {

		Button alwaysAllow;
		/**
		 * The selection listener copies the checkbox state here, so the choice can still be read
		 * after the dialog's widgets have been disposed.
		 */
		public boolean shouldAlwaysAllow;

		private AuthorizeJoinRequestPayload request;
		
		AuthorizeJoinDialog(
				Shell parentShell, 
				String dialogTitle, 
				Image dialogTitleImage,
				int dialogImageType,
				int defaultIndex,
				String[] dialogButtonLabels,
				AuthorizeJoinRequestPayload request) {
			super(parentShell, dialogTitle, dialogTitleImage, null,
					dialogImageType, defaultIndex, dialogButtonLabels);
			this.request = request;
		}

		@Override
		public Image getImage() {
			// Returning null suppresses the dialog icon even though the CONFIRM kind is passed in.
			return null;
		}
		
		@Override
		protected Control createMessageArea(Composite composite) {
			StyledText widget = new StyledText(composite, SWT.WRAP);
			widget.setBackground(composite.getBackground());
			
			// The width hint of 300 dialog units with no height hint (-1) makes the SWT.WRAP text
			// wrap to that width and grow downward.
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(convertHorizontalDLUsToPixels(300), -1).applyTo(widget);
			StyledTextBuilder builder = new StyledTextBuilder(widget);
			builder.addBold(request.participantName);
			// The ssoName is added in parentheses only when it is present and differs from
			// participantName, so the same name is not shown twice.
			if (request.ssoName != null 
					&& !request.ssoName.equals(request.participantName)) {
				builder.addBold(new StringBuilder(" ( ").append(request.ssoName).append(")").toString());
			}
			builder.addText(" is requesting to join this session");
			if (request.code != null && request.code.length() > 0) {
				builder.addText(" with pairing code ");
				// Splitting on the empty string spaces out each character, so a code "ABC" is
				// shown in bold as "A B C".
				builder.addBold(String.join(" ", request.code.split("")));
			}
			builder.addText(". Upon authorization, they will have access to collaborate securely with you and see source code in this workspace.");
			builder.addParagraphBreak();
			builder.addText("Do you authorize ");
			builder.addBold(request.participantName);
			builder.addText(" to join this CodeTogether Session?");
			
			builder.applyNow();
			
			return composite;
		}
		
		@Override
		protected Control createCustomArea(Composite parent) {
			alwaysAllow = new Button(parent, SWT.CHECK);
			// Reset each time the area is built, so a new dialog starts unchecked until the
			// listener reports a selection.
			shouldAlwaysAllow = false;
			alwaysAllow.setText(new StringBuilder("Always allow ")
					.append(request.participantName)
					.append(" to connect from this device").toString());
			
			alwaysAllow.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					shouldAlwaysAllow = alwaysAllow.getSelection();
				}
			});
			
			GridDataFactory.fillDefaults().indent(0, 9).applyTo(alwaysAllow);
			
			return alwaysAllow;
		}
	}

	@Override
	public CompletableFuture<AuthorizeJoinResult> authorizeJoin(String payloadData) {
		final CompletableFuture<AuthorizeJoinResult> future = new CompletableFuture<>();

		AuthorizeJoinResult result = new AuthorizeJoinResult();
		// Result codes used here: 0 authorized, 1 failure (the starting value), 2 rejected, 3
		// timed out, 4 the payload could not be decrypted or parsed.
		result.result = 1;
		
		final AtomicReference<AuthorizeJoinRequestPayload> payload = new AtomicReference<>();
		try {
			String decrypted = connection.decryptAuthorize(payloadData, false);
			payload.set(JsonUtil.fromJson(decrypted, AuthorizeJoinRequestPayload.class));
		} catch (Exception e) {
			// When decryption or parsing fails, the payload stays null, the key handling below is
			// skipped and the future completes with 4.
			result.result = 4;
		}
		
		try {
			if (payload.get() != null) {
				String publicKeyContent = payload.get().clientKey;
				// Line breaks and the PEM header and footer are stripped so that only the Base64
				// body is left for decoding into an X.509 key spec.
				publicKeyContent = publicKeyContent.replaceAll("\\n", "").replaceAll("\\r", "");
				publicKeyContent = publicKeyContent.replace("-----BEGIN PUBLIC KEY-----", "");
				publicKeyContent = publicKeyContent.replace("-----END PUBLIC KEY-----", "");
	
				KeyFactory kf = KeyFactory.getInstance("RSA");
				X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyContent));
				RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(keySpecX509);
				
				String sessionTeamKey = payload.get().sessionTeamKey;
				
				// A team-only session rejects with 2 whenever the request's team key is missing or
				// differs from the connection's key, without asking the host.
				if (connection.getPermissions().isTeamOnlySession() && 
						(sessionTeamKey == null
						|| !sessionTeamKey.equals(connection.getSessionTeamKey()))) {
					result.result = 2;
				} else {
					// A matching team key approves at once with team-member permissions and, when
					// teams are enabled and a participantId is given, records that id with the
					// team state tracker.
					if (sessionTeamKey != null 
							&& sessionTeamKey.equals(connection.getSessionTeamKey())) {
						if (TeamManager.getInstance().isEnabledConnectedAndHasTeams()
								&& payload.get().participantId != null) {
							TeamManager
									.getInstance()
									.getTeamStateTracker()
									.getTeamBrowserParticipant()
									.add(payload.get().participantId);
						}
						prepareAuthorizedPayload(pubKey, result, true);
					} else {
						// Otherwise, approval is immediate in automatic authorize mode or when the
						// client fingerprint was remembered earlier through the dialog's checkbox.
						if (connection.getPermissions().authorize() == SessionPermissions.AuthorizeMode.AUTHORIZE_AUTOMATIC) {
							prepareAuthorizedPayload(pubKey, result, false);
						} else {
							if (CodeTogetherCore.isRememberedDevice(payload.get().clientFingerprint)) {
								prepareAuthorizedPayload(pubKey, result, false);
							} else {
								// the future is completed once the user answers or the dialog times out
								result = null;
								// With result set to null, the final check skips completing the
								// future, so only the dialog code on the UI thread completes it.
								Display.getDefault().asyncExec(() -> {
											final AuthorizeJoinDialog dialog = new AuthorizeJoinDialog(PlatformUIUtil.getActiveShell(),
													"Authorize New Participant (60)", null, MessageDialog.CONFIRM, 1, new String[] { "Authorize",  "Reject" }, payload.get());
											
											final AuthorizeJoinResult userResult = new AuthorizeJoinResult();
											// Defaults to rejected (2), so closing the dialog or
											// pressing Reject leaves this value in place.
											userResult.result = 2;
		
											// Countdown in seconds. The job fires every 1000 ms
											// and decrements first, so the title reads 59 after
											// one second; on the 60th tick the value is 0, the
											// result becomes 3 and the shell is disposed.
											final AtomicInteger remaining = new AtomicInteger(60);
											UIJob job = new UIJob("Auto-cancel joining session") {
												@Override
												public IStatus runInUIThread(IProgressMonitor monitor) {
													// Once the dialog has closed, the job returns
													// without rescheduling, which ends the countdown
													// after a rejection.
													if (dialog.getShell() == null 
															|| dialog.getShell().isDisposed()) {
														return Status.OK_STATUS;
													}
													
													int value = remaining.decrementAndGet();
													if (value > 0) {
														dialog.getShell().setText(new StringBuilder("Authorize New Participant (").append(value).append(")").toString());
														schedule(1000);
													} else {
														userResult.result = 3;
														dialog.getShell().dispose();
													}
		
													return Status.OK_STATUS;
												}
											};
											job.schedule(1000);
											
											// Button 0 is Authorize. The remaining > 0 check keeps
											// a timed-out dialog from counting as approval,
											// whatever open returns after its shell is disposed.
											if (dialog.open() == 0 && remaining.get() > 0) {
												prepareAuthorizedPayload(pubKey, userResult, false);
												if (dialog.shouldAlwaysAllow) {
													CodeTogetherCore.rememberDevice(payload.get().clientFingerprint);
												}
												job.cancel();
											}
											
											// Completes with 0 (authorized), 1 (encrypting
											// failed), 2 (rejected or closed) or 3 (timed out).
											future.complete(userResult);
										});
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			// A failure while parsing the key or deciding is only logged; the future then
			// completes with the current code, usually 1.
			CodeTogetherCore.log(t);
		}

		if (result != null) {
			future.complete(result);
		}
		
		return future;
	}

	/**
	 * Sets the result to 0, then encrypts the session password for the participant with RSA-OAEP
	 * using SHA-256 for both the digest and MGF1. If any step throws, the error is logged and the
	 * result goes back to 1. Permissions come from the connection and depend on teamMember.
	 */
	private void prepareAuthorizedPayload(RSAPublicKey pubKey, AuthorizeJoinResult userResult, boolean teamMember) {
		userResult.result = 0;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
			OAEPParameterSpec oaepParams = new OAEPParameterSpec(
					"SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"),
					PSource.PSpecified.DEFAULT);
			cipher.init(Cipher.ENCRYPT_MODE, pubKey, oaepParams);

			userResult.payload = EncryptionUtil.encrypt(connection.getSessionPassword(), false, cipher, pubKey, false);
			userResult.permissions = connection.getParticipantPermissions(teamMember);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			userResult.result = 1;
		}
	}
	
	@Override
	public CompletableFuture<JoinResult> joinSession(String uuid, String participantName, String signature) {
		JoinResult result = new JoinResult();
		result.result = 0;
		
		// For end-to-end sessions, the signature must decrypt to the given uuid. A decryption
		// exception leaves decrypted null, so the comparison fails and the result becomes 1.
		if (connection.isEndToEnd()) {
			String decrypted = null;
			try {
				decrypted = connection.decrypt(signature, false);
			} catch (Throwable t) {				
			}
			if (!uuid.equals(decrypted)) {
				result.result = 1;
			}
		}

		if (result.result == 0) {
			// The encrypted team key is returned only when the signature check passed or was not
			// needed; the oobId is set either way.
			result.sessionTeamKey = connection.encrypt(connection.getSessionTeamKey(), false);
		}

		result.oobId = connection.getPayloadService().getOobId();
		
		return CompletableFuture.completedFuture(result);
	}
	
	@Override
	public CompletableFuture<String> verifyTeamMembership(String token) {
		// Returns the session team key only for a token that validates, and completes with null
		// otherwise.
		return CompletableFuture.completedFuture(ProjectsAuthenticationService.getInstance().validateTeamToken(token) 
				? connection.getSessionTeamKey() : null);
	}
	
	@Override
	public CompletableFuture<ConnectionSetupResult> setupConnection() {
		ConnectionSetupResult result = new ConnectionSetupResult();
		result.sessionId = CodeTogetherCore.getUUID();
		result.userName = ProjectsAuthenticationService.getInstance().getUserName("Host");
		result.passwordProtected = connection.isEndToEnd();
		result.sequenceNo = connection.getSequenceNumber();
		result.ide = "eclipse";
		result.pluginVersion = CodeTogetherCore.getPluginVersion();
		result.ideVersion = FeedbackService.getEclipseVersion();
		
		result.avRequested = true;
		result.cursorMode = connection.getJoinCursorMode().toNumeric();
		result.driveMode = connection.getPermissions().drive().toNumeric();
		result.oobId = connection.getPayloadService().getOobId();

		// connectionReady runs on the worker pool about 100 ms later, after this method has
		// already returned its completed result; an interrupted sleep is ignored.
		RpcWorkerPool.getInstance().add(() -> {
				try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			connection.connectionReady();
		});
		
		return CompletableFuture.completedFuture(result);
	}
	
	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;		
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public CompletableFuture<Void> serverUnavailable(int code, ServerUnavailableData data) {
		// The connection is closed and cleared first; the message is then shown asynchronously
		// while the returned future completes at once.
		IDEClientService.getInstance().doCloseConnectionAndClear();
		if (data.link != null) {
			Display.getDefault().asyncExec(() -> {
				int open = open(MessageDialog.INFORMATION, PlatformUIUtil.getActiveShell(), data.title, data.message,
						0, data.linkLabel != null ? data.linkLabel : "Go", "Cancel");
				if (open == 0) {
					PlatformUIUtil.openLink(data.link);
				}
			});
		} else {
			Display.getDefault().asyncExec(() -> {
				MessageDialog.openError(PlatformUIUtil.getActiveShell(),
						data.title != null ? data.title : "CodeTogether Connection Error", data.message);
			});
		}
		return CompletableFuture.completedFuture(null);
	}

	private int open(int kind, Shell parent, String title, String message, int shellStyle, String... buttonLabels) {
		MessageDialog dialog = new MessageDialog(parent, title, null, message, kind, 0, buttonLabels);
		
		// Only the SWT.SHEET bit of shellStyle is kept and ORed into the dialog's current style.
		// The caller passes 0, so the style stays unchanged.
		int style = (shellStyle & SWT.SHEET);
		// the shell style accessors are protected, so they are reached via reflection
		try {
			Method setShellStyle = Window.class.getDeclaredMethod("setShellStyle", new Class[] { int.class });
			Method getShellStyle = Window.class.getDeclaredMethod("getShellStyle", new Class[] { });
			setShellStyle.setAccessible(true);
			getShellStyle.setAccessible(true);
			setShellStyle.invoke(dialog, (((Integer) getShellStyle.invoke(dialog)).intValue() | style));
		} catch (Exception ex) {
			// If reflection fails, the error is logged and the dialog still opens with its default
			// shell style.
			CodeTogetherCore.log(ex);
		}

		return dialog.open();
	}

	@Override
	public CompletableFuture<HostIdentity> identifyHost() {
		CompletableFuture<HostIdentity> result = new CompletableFuture<>();
		// Completes after the management URL lookup; a failure completes it exceptionally. A null
		// locator is sent as "none".
		CodeTogetherURLService.getManagementServiceBaseURL().thenAccept(locator -> {
			if (locator == null) {
				locator = "none";
			}
			Version version = CodeTogetherCore.getDefault().getBundle().getVersion();
			// Each part goes through String.valueOf, so MessageFormat does not apply number
			// grouping. Version 4.2.1 with any qualifier becomes "4.2.1", and the qualifier is
			// dropped.
			String ctVersion = MessageFormat.format("{0}.{1}.{2}",
					String.valueOf(version.getMajor()),
					String.valueOf(version.getMinor()),
					String.valueOf(version.getMicro()));

			HostIdentity identity = new HostIdentity();
			identity.ide = "eclipse";
			identity.locator = locator;
			identity.version = ctVersion;
			identity.onPremise = SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises();
			// Offline gives OFF. Online gives REQUIRED for team-only sessions and OPTIONAL
			// otherwise.
			identity.teamMode = TeamManager.getInstance().isOnline() ? 
					(connection.getPermissions().isTeamOnlySession() ? TeamMode.REQUIRED : TeamMode.OPTIONAL) : TeamMode.OFF;
			final List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream().collect(Collectors.toList());
			// True only when the team manager is online and reports at least one team id.
			identity.teamSession =  TeamManager.getInstance().isOnline() && !activeTeams.isEmpty();		
			identity.authenticated = ProjectsAuthenticationService.getInstance().isAuthenticated();
			if (ProjectsAuthenticationService.getInstance().getToken() != null) {
				identity.token = ProjectsAuthenticationService.getInstance().getToken();
			}
			result.complete(identity);
		}).exceptionally(t -> {
			result.completeExceptionally(t);
			return null;
		});
		return result;
	}
	
	@Override
	public CompletableFuture<Void> notifyHostOldClient() {
		// The popup is shown on the UI thread for 15000 ms, while the returned future is already
		// complete.
		Display.getDefault().asyncExec(() -> 
			PopupUtil.showTemporaryPopup("User Join Failed", 
					"A user with an old version of CodeTogether tried to join your session. Ask them to upgrade to be able to code with you.",
					PopupUtil.ImageType.EXCLAMATION, 15000));
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Void> closeSession() {
		connection.markClosed();
		return null;
	}
}
