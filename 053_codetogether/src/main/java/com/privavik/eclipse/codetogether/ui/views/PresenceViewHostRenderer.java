/*
 * Renders the host's side of a live session in the presence view. When connected, it registers
 * listeners on the presence, room, terminal and port services and shows a tree fed by the inner
 * resolver. When disconnected, it builds a styled-text page whose text and buttons depend on
 * deployment mode, sign-in state and plan. Every listener callback funnels into refreshConnected,
 * which clears the provider caches and refreshes the viewer on the display thread. The service
 * futures are null until renderConnected assigns them, so methods that use them rely on a
 * connected render having run. Host actions are queued on the RPC worker pool, and port-list
 * changes run as system Jobs.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.model.SystemMode;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.comms.BackendConnection;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.ports.ProcessServiceFactory;
import com.privavik.eclipse.codetogether.ports.SharePortDialog;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.services.custommap.CustomProjectTypeMapper;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.terminals.TerminalsManager;
import com.privavik.eclipse.codetogether.ui.FeedbackService;
import com.privavik.eclipse.codetogether.ui.HostNameDialog;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.visuals.CodeTogetherHook;
import com.privavik.eclipse.codetogether.ui.visuals.PseudoAloneManager;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import org.eclipse.lsp4j.Range;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class PresenceViewHostRenderer extends AbstractPresenceViewRenderer {
	/**
	 * These fields hold the exact listener instances that were registered, so resetListeners and
	 * dispose can hand the same objects back to the remove calls.
	 */
	protected IPresenceService.IParticipantsListener participantsListener;
	protected IPresenceService.IEditHistoryListener historyListener;
	protected IRoomService.IRoomsChangedListener roomsListener;
	protected IRoomService.IRoomLocationListener roomsLocationListener;
	/**
	 * Reassigned on each renderConnected; the resolver reads them with getNow so the tree never
	 * blocks while a service is still resolving.
	 */
	CompletableFuture<IPresenceService> presenceFuture;
	CompletableFuture<IRoomService> roomsServiceFuture;
	CompletableFuture<IEditingService> editingFuture;

	/**
	 * Reused across renders; its caches are cleared before each refresh so labels are rebuilt from
	 * current service state.
	 */
	private PresenceViewProvider treeProvider;
	private MainView view;
	/**
	 * Forwards username changes to updateUserName; it is kept in a field so it is registered at
	 * most once and can be removed in resetListeners.
	 */
	private ITeamSettings.ITeamSettingsListener teamSettingsListener;

	public PresenceViewHostRenderer(MainView view, PresenceViewContentManager contentManager) {
		super(contentManager);
		this.view = view;
		treeProvider = new PresenceViewProvider();
		// Created once here rather than per render, so the same instance is added in
		// renderConnected and removed in resetListeners and dispose.
		portsListener = () -> refreshConnected();
	}

	/**
	 * Service callbacks may call this from any thread. The disposed check is repeated inside
	 * asyncExec because the view can be disposed between scheduling and running on the UI thread.
	 */
	public void refreshConnected() {
		if (contentManager.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(() -> {
			if (contentManager.isDisposed()) {
				return;
			}
			treeProvider.clearCaches();
			contentManager.getTreeViewer().refresh(true);
		});
	}

	@Override
	public void renderConnected() {
		// Listeners of an earlier render are unregistered first, so each is registered once.
		resetListeners();
		presenceFuture = IDEClientService.getInstance().getService(IPresenceService.class);
		roomsServiceFuture = IDEClientService.getInstance().getService(IRoomService.class);
		editingFuture = IDEClientService.getInstance().getService(IEditingService.class);

		// The team settings listener and the others below are recreated on every call.
		if (teamSettingsListener == null) {
			// Created only when absent; resetListeners sets it to null, so a render after a reset
			// registers a new one.
			teamSettingsListener = (key, newValue, localEvent) -> {
				if ("username".equals(key)) {
					updateUserName(newValue);
				}
			};
			TeamSettings.getInstance().addTeamSettingsListener(teamSettingsListener);
		}

		participantsListener = participants -> refreshConnected();
		historyListener = history -> {
			// The hash shifts and adds each uri hash, so order matters: for uri hashes a then b it
			// is 2a + b. Ranges are not hashed, so a history where only selections moved causes no
			// refresh. The int arithmetic wraps on overflow, and different histories can produce
			// the same value.
			int historyHash = 0;
			for (EditLocation next : history) {
				historyHash = (historyHash << 1) + next.uri.hashCode();
			}
			if (historyHash != lastHistoryHash) {
				lastHistoryHash = historyHash;
				refreshConnected();
			}
		};
		// Registration waits for the service future; if the future never completes, these
		// listeners are never added.
		presenceFuture.thenAccept(presence -> {
			presence.addParticipantsListener(participantsListener);
			presence.addEditHistoryListener(historyListener);
		});

		roomsListener = changed -> {
			if (haveRoomsChanged()) {
				refreshConnected();
			}
		};
		// Unlike roomsListener, this one returns early once the content is disposed, before
		// comparing rooms.
		roomsLocationListener = changed -> {
			if (contentManager.isDisposed()) {
				return;
			}
			if (haveRoomsChanged()) {
				refreshConnected();
			}
		};
		roomsServiceFuture.thenAccept(rooms -> {
			rooms.addRoomsChangedListener(roomsListener);
			rooms.addRoomLocationListener(roomsLocationListener);
		});
		// A new terminal listener is made each render; the previous one was removed by
		// resetListeners at the top of this method.
		terminalsListener = () -> refreshConnected();
		TerminalsManager.getInstance().addTerminalListener(terminalsListener);
		ProcessServiceFactory.getInstance().getProcessService().addListener(portsListener);

		// The caches are cleared and the new resolver is set before showTree, so the tree's first
		// pass reads through the fresh resolver.
		treeProvider.clearCaches();
		presenceTreeResolver = new PresenceTreeResolver();
		treeProvider.setResolver(presenceTreeResolver);
		contentManager.showTree(treeProvider);

		// A new input object makes the viewer treat it as new input and rebuild from the provider.
		contentManager.getTreeViewer().setInput(new Object());
		setupTreeExpansion();
	}

	/**
	 * Depends on roomsServiceFuture having been assigned by a connected render.
	 */
	@Override
	public void codeAlone() {
		roomsServiceFuture.thenAccept(rooms -> {
			rooms.codeAlone();
		});
	}

	@Override
	public void disconnect() {
		// Read before disconnecting, so the feedback call gets the value from before the
		// disconnect.
		String uuid = CodeTogetherCore.getUUID();
		IDEClientService.getInstance().disconnect();
		// The feedback prompt appears only on SaaS systems or when the always-show flag is set.
		if (SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS() || FeedbackService.ALWAYS_SHOW_FEEDBACK) {
			FeedbackService.getInstance().onExplicitSessionEnd(FeedbackService.FeedbackType.HOST, uuid);
		}
		CodeTogetherHook.onExplicitSessionEnd();
	}

	@Override
	public void openFileLocation(Room room) {
		// When the room has no selection, this uses the range of the first edit-history entry with
		// the same uri. If no entry matches, range stays null and the file opens without a
		// selection.
		presenceFuture.thenAccept(presence -> {
			Range range = room.location.selection;
			if (range == null) {
				for (EditLocation candidate : presence.getEditHistory()) {
					if (candidate.uri.equals(room.location.location)) {
						range = candidate.range;
						break;
					}
				}
			}
			openLocation(room.location.location, range);
		});
	}

	@Override
	protected void updateUserName(String userName) {
		// Renames the participant with id "host" and this instance's UUID, then rebuilds the view
		// once the presence service is available.
		presenceFuture.thenAccept(presence -> {
			presence.updateParticipantName("host", CodeTogetherCore.getUUID(), userName);
			contentManager.refreshContents();
		});
	}

	@Override
	protected String getInviteURL() {
		return IDEClientService.getInstance().getInviteURL();
	}

	@Override
	public void openEditLocation(EditLocation location) {
		presenceFuture.thenAccept(presence -> {
			Range range = location.range;
			for (EditLocation candidate : presence.getEditHistory()) {
				if (candidate.uri.equals(location.uri)) {
					range = candidate.range;
					break;
				}
			}
			openLocation(location.uri, range);
		});
	}

	@Override
	public void openLocation(String uri, Range range) {
		// An unresolved or deleted file ends the call here. The warning is shown only when nameOf
		// yields a name; otherwise the method returns silently.
		IFile file = EclipseFileSystem.toFile(uri);
		if (file == null || !file.exists()) {
			String name = nameOf(uri);
			if (name != null) {
				MessageDialog.openWarning(PlatformUIUtil.getActiveShell(), "File Not Found",
						"[" + name + "] is no longer available; perhaps it was moved?");
			}
			return;
		}
		// Opening the editor and selecting text are posted to the UI thread; the existence check
		// above ran on the caller's thread.
		Display.getDefault().asyncExec(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				IEditorPart editorPart = IDE.openEditor(page, file, true);
				if (editorPart instanceof MultiPageEditorPart) {
					// Multi-page editors first get a chance to switch to the page for this file,
					// so the selection below lands in the right page.
					CustomProjectTypeMapper.focusPageIfNeeded((MultiPageEditorPart) editorPart, file);
				}
				if (range != null) {
					Optional<ITextEditor> textEditorOpt = EditorUtils.getTextEditor(editorPart, null);
					if (textEditorOpt.isPresent()) {
						ITextEditor textEditor = textEditorOpt.get();
						IDocument doc = EclipseEditingService.getDocumentFor(textEditor);
						if (doc != null) {
							int start = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
							int end = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();
							textEditor.selectAndReveal(start, end - start);
						}
					}
				}
				// After opening and selecting, the editing service is told the part was activated;
				// this runs once that service's future completes.
				IDEClientService.getInstance().getService(IEditingService.class)
						.thenAccept(service -> service.triggerPartActivated(editorPart));
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	@Override
	public void moveToRoom(Room room) {
		// join blocks the pool worker, not the UI thread, until the room service is available.
		RpcWorkerPool.getInstance().add(() -> {
			IRoomService service = IDEClientService.getInstance().getService(IRoomService.class).join();
			service.moveHostToRoom(room);
		});
	}

	@Override
	protected void makeDriver() {
		RpcWorkerPool.getInstance().add(() -> {
			IRoomService service = IDEClientService.getInstance().getService(IRoomService.class).join();

			// Uses the resolver's current host room and the fixed id "host"; getMyRoom returns
			// null while the resolver's room future is not yet complete.
			Room myRoom = presenceTreeResolver.getMyRoom();
			String me = presenceTreeResolver.getMyParticipantID();
			service.makeDriver(myRoom.id, me);
		});
	}

	@Override
	protected void rejoinDriver() {
		RpcWorkerPool.getInstance().add(() -> {
			try {
				// Waits up to 30 seconds for the editing service; a timeout, interrupt or failure
				// is logged and the rejoin is skipped.
				EclipseEditingService editingService = (EclipseEditingService) editingFuture.get(30,
						TimeUnit.SECONDS);
				PseudoAloneManager pseudoAloneManager = editingService.getPseudoAloneManager();
				pseudoAloneManager.rejoinOthers();
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	@Override
	protected void moveEveryoneToRoom(Room room) {
		RpcWorkerPool.getInstance().add(() -> {
			IRoomService service;
			try {
				// Same 30-second limit as rejoinDriver; on failure, nobody is moved and the error
				// is logged.
				service = roomsServiceFuture.get(30, TimeUnit.SECONDS);
				service.moveEveryoneToRoom(room);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	@Override
	protected void refreshContents() {
		// Re-renders for the client status. In the connected case renderConnected resets listeners
		// itself. In the disconnected case listeners are reset after rendering, so a disconnected
		// view gets no further tree refresh callbacks.
		switch (IDEClientService.getInstance().getStatus()) {
		case connected:
			renderConnected();
			break;
		case disconnected:
			boolean authenticated = AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isAuthenticated();
			// The teams panel is shown when the user is signed in and teams are enabled, or signed
			// in with the team connection offline; otherwise the welcome page is shown.
			if (authenticated && TeamManager.getInstance().isEnabled()) {
				contentManager.getTeamsRenderer().renderContent();
			} else if (authenticated && TeamManager.getInstance().getStatus().equals(TeamManager.TeamConnectionStatus.offline)) {
				contentManager.getTeamsRenderer().renderContent();
			} else {
				renderDisconnected();
			}
			resetListeners();
			break;
		case connecting:
			contentManager.getMessageRenderer().renderConnectingHost();
			break;
		case reconnecting:
			contentManager.getMessageRenderer().renderReconnecting();
			break;
		}
	}

	/**
	 * There are three branches: on-premises and signed in, on-premises and not signed in (only a
	 * login prompt), and everything else. For example, a non-on-premises free plan, signed out,
	 * with login enabled shows the free-plan line, Host and Join buttons, the Learn More link, a
	 * Log in button and the name line.
	 */
	public void renderDisconnected() {
		StyledTextBuilder builder = contentManager.newStyledTextBuilder();
		// Projects count only when teams are enabled and at least one team is active.
		boolean hasProjects = TeamManager.getInstance().isEnabled() && TeamManager.getInstance().hasActiveTeams();
		boolean isOnPremises = SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises();
		boolean isAuthenticated = AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isAuthenticated();
		SystemMode systemMode = SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getSystemMode();
		boolean loginEnabled = SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isLoginEnabled();
		if (isOnPremises && isAuthenticated) {
			builder.addText((hasProjects ? "Ready to collaborate with your peers?"
					: "You are logged in to CodeTogether but currently do not have access to any projects."));
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Host Session", this::executeStartSessionAction);
			builder.addText(" : Invite others to securely collaborate on your source code, from a browser or their own IDE.");
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Join Session", this::executeJoinSessionAction);
			builder.addText(" : "
					+ (hasProjects
							? "Connect to a remote session by URL, or use the Projects panel below to join a session."
							: "Connect to a remote session to start collaborating on shared source code."));
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addText(
					"If you have permissions to create projects, continue setting up your team on the dashboard.");
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Complete Setup", this::executeFinishSetupAction);
			builder.addText(" : Open the portal to complete project setup.");
			builder.addParagraphBreak();
			builder.addText("You are known as ");
			// The name is read once and passed to the dialog as its starting value.
			String name = ProjectsAuthenticationService.getInstance().getUserName("Host");
			builder.addBold(name);
			builder.addText(". ");
			builder.addLink("Change", () -> {
				HostNameDialog input = new HostNameDialog(PlatformUIUtil.getActiveShell(), name);
				if (input.open() == Window.OK) {
					ProjectsAuthenticationService.getInstance().setUserName(input.getUserName());
					// Rebuilding the contents after a rename makes the new name appear in this
					// text.
					contentManager.refreshContents();
				}
			});
		} else if (isOnPremises) {
			builder.addBold("Welcome to CodeTogether!");
			builder.addParagraphBreak();
			builder.addText(
					"CodeTogether empowers your software team with engineering intelligence and enhanced collaboration, seamlessly aligning with how you work today.");
			builder.addParagraphBreak();
			builder.addText(
					"To collaborate using CodeTogether, log in to connect to your organization's account.");
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Log In", this::executeLoginAction);
			builder.addText(" : Connect to your account.");
			builder.addParagraphBreak();
			builder.addText(
					"Once connected, you will have the opportunity to directly collaborate with your peers, right from inside the IDE.");
		} else {
			// Precedence: the free-plan sentence wins, then the signed-in-without-projects
			// sentence, then the default greeting.
			builder.addText(systemMode == SystemMode.COLLAB_FREE ? "You're currently on the free plan for live collaboration." : (isAuthenticated && !hasProjects ? "You are logged in to CodeTogether but currently do not have access to any projects." : "Ready to collaborate with your peers?"));
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Host Session", this::executeStartSessionAction);
			builder.addText(" : Invite others to securely code in this IDE from their browser, or their own IDE.");
			builder.addLineBreak();
			builder.addLineBreak();
			builder.addButton("Join Session", this::executeJoinSessionAction);
			builder.addText(" : " + (hasProjects
					? "Connect to a remote session by URL, or use the Projects panel below to join a session."
					: "Connect to a remote session to start collaborating on shared source code."));
			builder.addLineBreak();
			builder.addLineBreak();
			// The Learn More offer appears only on the free plan with login enabled.
			if (systemMode == SystemMode.COLLAB_FREE && loginEnabled) {
				builder.addText("Take your experience further with CodeTogether\u2019s engineering intelligence tools, designed to foster growth and enhance teamwork. Try it free for 30 days.  ");
				builder.addLink("Learn More", this::executeLearnMoreAction);
				builder.addLineBreak();
				builder.addLineBreak();
			}
			// Complete Setup appears only for signed-in users on the full suite. A Log in button
			// appears only when the user is signed out and login is enabled.
			if (isAuthenticated) {
				if (systemMode == SystemMode.FULL_SUITE) {
					builder.addText("If you have permissions to create projects, continue setting up your team on the dashboard.");
					builder.addLineBreak();
					builder.addLineBreak();
					builder.addButton("Complete Setup", this::executeFinishSetupAction);
					builder.addText(" : Open the portal to complete project setup.");
					builder.addLineBreak();
					builder.addLineBreak();
				}
			} else if (loginEnabled) {
				builder.addButton("Log in", this::executeLoginAction);
				builder.addText(" : Access an existing paid plan.");
				builder.addLineBreak();
				builder.addLineBreak();
			}
			
			builder.addText("You are known as ");
			String name = ProjectsAuthenticationService.getInstance().getUserName("Host");
			builder.addBold(name);
			builder.addText(". ");
			builder.addLink("Change", () -> {
				HostNameDialog input = new HostNameDialog(PlatformUIUtil.getActiveShell(), name);
				if (input.open() == Window.OK) {
					ProjectsAuthenticationService.getInstance().setUserName(input.getUserName());
					contentManager.refreshContents();
				}
			});
		}
		// The builder content is applied before the styled-text area is shown, so the page appears
		// with its new text.
		builder.applyNow();
		contentManager.showStyledText();
	}

	@Override
	public void dispose() {
		if (historyListener != null) {
			try {
				IPresenceService presence = IDEClientService.getInstance().getService(IPresenceService.class).join();
				presence.removeEditHistoryListener(historyListener);
				presence.removeParticipantsListener(participantsListener);
				IRoomService room = IDEClientService.getInstance().getService(IRoomService.class).join();
				room.removeRoomsChangedListener(roomsListener);
				room.removeRoomLocationListener(roomsLocationListener);
				TerminalsManager.getInstance().removeTerminalListener(terminalsListener);
				ProcessServiceFactory.getInstance().getProcessService().removeListener(portsListener);
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	void resetListeners() {
		// Unregisters the presence, room, terminal and port listeners, then clears the references.
		IPresenceService.IEditHistoryListener oldHistory = historyListener;
		IPresenceService.IParticipantsListener oldParticipants = participantsListener;
		IRoomService.IRoomsChangedListener oldRooms = roomsListener;
		IRoomService.IRoomLocationListener oldLocation = roomsLocationListener;
		if (oldHistory != null) {
			presenceFuture.thenAccept(presence -> {
				presence.removeEditHistoryListener(oldHistory);
				presence.removeParticipantsListener(oldParticipants);
			});
			roomsServiceFuture.thenAccept(rooms -> {
				rooms.removeRoomsChangedListener(oldRooms);
				rooms.removeRoomLocationListener(oldLocation);
			});
			// The port listener is removed only when presence listeners existed, which is true
			// only after a connected render; the terminal listener is checked separately.
			ProcessServiceFactory.getInstance().getProcessService().removeListener(portsListener);
		}
		if (terminalsListener != null) {
			TerminalsManager.getInstance().removeTerminalListener(terminalsListener);
		}
		roomsListener = null;
		historyListener = null;
		participantsListener = null;
		terminalsListener = null;
		if (teamSettingsListener != null) {
			TeamSettings.getInstance().removeTeamSettingsListener(teamSettingsListener);
			teamSettingsListener = null;
		}
	}

	/**
	 * Data source for the tree. It reads the service futures with getNow(null), so it never waits;
	 * unresolved services yield empty, null or false results.
	 */
	private final class PresenceTreeResolver implements IPresenceTreeResolver {

		@Override
		public boolean isHosting() {
			return true;
		}

		@Override
		public boolean isTeamBased() {
			// True only with an active session, the team manager online and at least one team id.
			BackendConnection activeSession = IDEClientService.getInstance().getActiveSession();
			if (activeSession == null) {
				// we have no session
				return false;
			}
			List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream().collect(Collectors.toList());
			if (TeamManager.getInstance().isOnline() && !activeTeams.isEmpty()) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSaaS() {
			return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS();
		}

		@Override
		public PresenceViewActions getActions() {
			return actions;
		}

		@Override
		public Map<String, Participant> getParticipants() {
			// The map is keyed by participant id. The local host is added last as "You", replacing
			// any participant whose id is also "host".
			IPresenceService presence = presenceFuture.getNow(null);
			Map<String, Participant> participants = new HashMap<>();
			if (presence != null) {
				for (Participant next : presence.getParticipants()) {
					participants.put(next.id, next);
				}
			}
			Participant host = new Participant();
			host.id = "host";
			host.name = "You";
			participants.put("host", host);
			return participants;
		}

		@Override
		public String getMyParticipantID() {
			return "host";
		}

		@Override
		public Room getMyRoom() {
			// Null until the room service future has completed.
			IRoomService roomService = roomsServiceFuture.getNow(null);
			if (roomService == null) {
				return null;
			}
			return roomService.getHostRoom();
		}

		@Override
		public boolean canGoAlone() {
			return PresenceViewHostRenderer.this.canGoAlone();
		}

		@Override
		public List<Room> getRooms() {
			IPresenceService presence = presenceFuture.getNow(null);
			IRoomService roomService = roomsServiceFuture.getNow(null);
			if (roomService == null) {
				return Collections.emptyList();
			}
			// Empty rooms are dropped. Among rooms with more than one participant, the host's room
			// comes first; among single-person rooms, the host's comes first. Otherwise larger
			// rooms sort first, and ties go by first participant name, ignoring case. For example,
			// rooms A(host,x), B(y,z,w) and C(v) sort as A, B, C.
			List<Room> rooms = Arrays.asList(roomService.getKnownRooms()).stream()
					.filter(room -> room.participants.length > 0).sorted((r1, r2) -> {
						if (r1.participants.length > 1 && r2.participants.length > 1) {
							if (r1.containsHost()) {
								return -1;
							}
							if (r2.containsHost()) {
								return 1;
							}
						}
						if (r1.participants.length == 1 && r2.participants.length == 1) {
							if (r1.containsHost()) {
								return -1;
							}
							if (r2.containsHost()) {
								return 1;
							}
						}

						if (r1.participants.length > r2.participants.length) {
							return -1;
						} else if (r1.participants.length < r2.participants.length) {
							return 1;
						}
						// If presence is null or a participant lookup fails, the exception lands
						// in the catch and the raw first participant ids are compared instead.
						try {
							String n1 = presence.getParticipantByID(r1.participants[0]).name;
							String n2 = presence.getParticipantByID(r2.participants[0]).name;
							return n1.compareToIgnoreCase(n2);
						} catch (Exception e) {
							return r1.participants[0].compareTo(r2.participants[0]);
						}
					}).collect(Collectors.toList());
			return rooms;
		}

		@Override
		public List<EditLocation> getModifiedFiles() {
			// Returns null, not an empty list, while the presence service is unresolved, so
			// callers must handle null.
			IPresenceService presence = presenceFuture.getNow(null);
			if (presence != null) {
				return presence.getEditHistory();
			}
			return null;
		}

		@Override
		public boolean isTerminalSupportAvailable() {
			return TerminalsManager.getInstance().isAvailable();
		}

		@Override
		public List<TerminalContext> getTerminals() {
			return Arrays.asList(TerminalsManager.getInstance().getTerminalContexts());
		}

		@Override
		public List<PortDetail> getActiveProcesses() {
			return ProcessServiceFactory.getInstance().getProcessService().getActivePorts();
		}

		@Override
		public boolean isPseudoAlone() {
			// False until the editing service resolves; the cast expects the IDE-side editing
			// service implementation.
			IEditingService editing = editingFuture.getNow(null);
			if (editing == null) {
				return false;
			}
			return ((EclipseEditingService) editing).getPseudoAloneManager().isPseudoAlone();
		}
	}

	@Override
	public boolean canGoAlone() {
		// Going alone is refused with no active session, or when the session lets only the host
		// drive.
		BackendConnection session = IDEClientService.getInstance().getActiveSession();
		if (session == null || session.getPermissions().drive() == SessionPermissions.DriveMode.HOST_ONLY) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canEdit() {
		return true;
	}

	@Override
	public void stopSharingTerminal(TerminalContext terminal) {
		TerminalsManager.getInstance().stopSharing(terminal.id);
	}

	@Override
	public void focusTerminal(TerminalContext terminal) {
		TerminalsManager.getInstance().focus(terminal.id);
	}

	/**
	 * The host never asks for terminal write access, so this is always false and
	 * requestWriteTerminal does nothing.
	 */
	@Override
	public boolean canRequestWriteTerminal() {
		return false;
	}

	@Override
	public void requestWriteTerminal(TerminalContext terminal) {
		/* never allowed */
	}

	public void setView(MainView view) {
		this.view = view;
	}

	@Override
	public void startPortShare(PortDetail portDetail) {
		ProcessServiceFactory.getInstance().getProcessService().sharePort(portDetail);
	}

	@Override
	public void stopPortShare(PortDetail portDetail) {
		ProcessServiceFactory.getInstance().getProcessService().unSharePort(portDetail);
	}

	/**
	 * The dialog runs on the calling UI thread; the manual-port-list update runs in a system Job,
	 * which is hidden from the progress UI, so it stays off that thread.
	 */
	@Override
	public void addPort() {
		SharePortDialog dialog = new SharePortDialog(Display.getDefault().getActiveShell());
		int open = dialog.open();
		if (open == Window.OK) {
			PortDetail portDetail = new PortDetail(dialog.getPortAlias(), dialog.getPort());
			portDetail.setManual(true);

			Job job = new Job("Remove port") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					ProcessServiceFactory.getInstance().getProcessService().addToManualPortList(portDetail);
					return Status.OK_STATUS;
				}
			};

			job.setSystem(true);
			job.schedule();
		}
	}

	@Override
	public void removePort(PortDetail port) {
		// Yes is button index 0 and also the default. Window.OK is 0, so only Yes proceeds; No or
		// any other result leaves the port list unchanged.
		MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), "Remove Shared Server", null, //$NON-NLS-1$
				"Do you want to remove the Shared Server: " + port.getName(), MessageDialog.QUESTION, 0, //$NON-NLS-1$
				new String[] { "Yes", "No" });
		int open = dialog.open();
		if (open == Window.OK) {
			Job job = new Job("Remove port") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					ProcessServiceFactory.getInstance().getProcessService().removeFromManualPortList(port);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	@Override
	public boolean isTeamBased() {
		// False until a connected render has created the resolver.
		if (presenceTreeResolver != null) {
			return presenceTreeResolver.isTeamBased();
		}
		return false;
	}

	@Override
	public boolean isSaaS() {
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS();
	}

	@Override
	public void refreshPorts() {
		// The process service refresh runs in a hidden system Job instead of on the caller's
		// thread.
		Job job = new Job("Refresh Process") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ProcessServiceFactory.getInstance().getProcessService().refresh();
				return Status.OK_STATUS;
			}
		};

		job.setSystem(true);
		job.schedule();
	}

	private void executeStartSessionAction() {
		// Starts hosting a session through the client service.
		IDEClientService.getInstance().connect();
	}

	private void executeJoinSessionAction() {
		// Joining is delegated to the view, which runs the command by this id.
		this.view.executeCommand("com.privavik.eclipse.codetogether.join");
	}
	
	private void executeFinishSetupAction() {
		// The portal opens only when the system setup provides a URL; otherwise the button does
		// nothing.
		SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getIntelUrl().ifPresent(Program::launch);
	}
	
	private void executeLoginAction() {
		AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).requestAuth();
	}
	
	private void executeLearnMoreAction()  {
		PlatformUIUtil.openLink("https://www.pairsuite.example");
	}
}
