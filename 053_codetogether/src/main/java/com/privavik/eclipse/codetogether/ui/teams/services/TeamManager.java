/*
 * Keeps this IDE visible to its team backend and drives the exchanges with other team members. For
 * each team the user belongs to, it builds a TeamIDE record describing this IDE and connects to
 * the team service. It keeps those records updated as local hosting or participation changes, and
 * it runs the pairing, session-request, join and invite exchanges. A connection attempt goes from
 * initConnection through the SaaS team lookup and the teams URL lookup to createActiveConnection,
 * with BackoffManager spacing out retries and an AtomicBoolean token that a reset can set false to
 * stop work already in flight. Authentication changes, preference changes and goOffline/goOnline
 * reset this state; a connection that closes without an explicit disconnect starts a new attempt.
 * The shared state lives in the single instance and is read and changed from listener callbacks,
 * background jobs and future completions: the team IDE list, the active connection, alerts,
 * invited users and the outstanding-request time.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.CompatibilityCheck;
import com.privavik.eclipse.codetogether.api.GenericEditorServices;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.comms.BackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService.IDEParticipantStatus;
import com.privavik.eclipse.codetogether.ui.CodeTogetherBundledUpdateHelper;
import com.privavik.eclipse.codetogether.ui.IAuthenticationListener;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IDEClientService.IDEClientStatus;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService.RecheckAccessHandle;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService.SaaSTeamsRequest;
import com.privavik.eclipse.codetogether.ui.teams.comms.TeamConnection;
import com.privavik.eclipse.codetogether.ui.teams.model.SessionAccessDetails;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamAuthorizationRequest;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient.TeamClientType;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE.TeamIDEAvailability;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE.TeamIDEType;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamMyDataChanged;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamOnlineUser;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamSessionDetails;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;
import com.privavik.eclipse.codetogether.ui.tree.OpenURLAction;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.osgi.framework.Version;

/**
 * Registers itself with both the hosting-side and participant-side client services, so it hears
 * when this IDE starts or stops hosting or joining a session; those events rewrite the
 * availability published in every TeamIDE.
 */
public class TeamManager implements IIDEClientListener, IClIDEClientListener {
    /**
     * Created lazily by getInstance; the constructor registers listeners with other services, so
     * building it has effects beyond this class.
     */
    private static TeamManager instance;

    /**
     * States reported to TeamConnectionListener; getStatus derives one from authentication, the
     * offline flag and the connection, while reset, connect, close and offline paths push them
     * directly.
     */
    public static enum TeamConnectionStatus {
        connecting, connected, ssoLoginRequired, networkIssue, offline
    }

    /**
     * Called from reset, connect, close and offline paths, which may run in background jobs or
     * future callbacks rather than on the UI thread.
     */
    public static interface TeamConnectionListener {
        void connectionStatusChanged(TeamConnectionStatus status);
    }

    /**
     * Listeners are called synchronously, in registration order, by notifyTeamStateChanged.
     */
    public static interface ITeamStateListener {
        void teamStateChanged();
    }

    /**
     * Random 16-character id created once per instance; it is stamped into every TeamIDE and is
     * how isUs and isAvailableUserForMySession recognise this IDE's own clients.
     */
    private final String clientId;
    /**
     * One entry per team id, all describing this IDE; loadConfiguration rebuilds it,
     * initializeSaaSTeams appends to it, and a reset clears it when SaaS key management is active.
     */
    private List<TeamIDE> myTeamIDEs = new ArrayList<>();
    private TeamConnection activeConnection;
    /**
     * Completed the first time the team subscription succeeds; it is never replaced, so after that
     * onReady returns an already-completed future, even across reconnects.
     */
    private CompletableFuture<Void> ready = new CompletableFuture<>();
    private List<TeamConnectionListener> listeners = new ArrayList<>();
    /**
     * Last hosting status handled by stateChanged(boolean); a notification that repeats the same
     * status is ignored.
     */
    private IDEClientStatus localStatus;
    /**
     * Team ids taken from the key manager; they are passed to the URL service to find the teams
     * endpoint.
     */
    private Set<String> teams;
    private IDEParticipantStatus participantStatus;
    /**
     * Watched in the constructor, so a change of backend URL or of the SSL trust setting forces a
     * full reconnect.
     */
    private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
    private List<ITeamStateListener> teamStateListeners = new ArrayList<>();
    /**
     * True after an unexpected close while online, until the next reset; it makes getStatus report
     * networkIssue instead of connecting.
     */
    private boolean reconnecting = false;
    private TeamStateTracker teamStateTracker;
    /**
     * User ids and system ids with an invite or pairing in progress, so the same user is not
     * invited twice; it is synchronized because entries are added and removed both by callers and
     * in future callbacks.
     */
    private Set<String> invitedUsers = Collections.synchronizedSet(new HashSet<>());
    /**
     * Alerts for the user: one per team name from the SaaS lookup, plus at most one with scope
     * On-Premises from the connection; getAlertMessages hands out this live list.
     */
    private List<AlertMessage> alerts = new ArrayList<>();
    /**
     * Set only by goOffline and cleared by resetTeamConnection(true) or goOnline; while it is set,
     * initConnection does nothing.
     */
    private boolean offline = false;
    /**
     * Maps a team id to its renew link; it is filled from each team's renew action during a lookup
     * and cleared before the next lookup.
     */
    private Map<String, String> expiredRenewURIs = new HashMap<>();
    /**
     * Target of the last session request that succeeded, kept for 3 seconds so that refusals
     * arriving just afterwards show no error; reads and clears happen under requestMutex.
     */
    private TeamIDE lastRequestSend = null;
    private Object requestMutex = new Object();

    /**
     * Both authentication outcomes rebuild the team connection; it reconnects only when the user
     * is now authenticated.
     */
    IAuthenticationListener authenticationListener = new IAuthenticationListener() {

        @Override
        public void proDetected() {
        }

        @Override
        public void authenticationChanged(boolean authenticated) {
            // The reset disconnects, clears state and may start connecting, so it runs in a
            // background system job instead of on the caller's thread.
            Job postAuthJob = new Job("Connecting to CodeTogether") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    if (authenticated) {
                        resetTeamConnection(true);
                    } else {
                        resetTeamConnection(false);
                    }
                    return Status.OK_STATUS;
                }

            };
            postAuthJob.setSystem(true);
            postAuthJob.schedule();
        }

    };
    /**
     * Start time in milliseconds of the current request or join; -1 or 0 means none, and
     * isOutstandingRequest treats a start less than 60 seconds old as still pending.
     */
    private long outstandingRequestSince;
    /**
     * Pending SaaS team lookup, kept so that a reset or a new lookup can cancel its job.
     */
    private SaaSTeamsRequest teamsLookup;
    /**
     * Unencoded form of the current connection's teams URL; a disconnect clears it.
     */
    private String currentConnectedURL;
    /**
     * Cancellation token for the connection attempt in progress. It is non-null while an attempt
     * runs, which stops initConnection from starting a second one; a disconnect sets it false, so
     * scheduled steps that captured it stop.
     */
    private AtomicBoolean connecting;

    private TeamManager() {
        this.clientId = new RandomString(16).nextString();
        // Builds the team IDE list before any listener that iterates over it is registered.
        loadConfiguration();
        initClientListener();
        prefs.addPreferenceChangeListener(e -> {
            // offline is read before the reset because resetTeamConnection(true) would clear it;
            // an IDE the user took offline just drops its state and stays down.
            if ("codetogether.backend.url".equals(e.getKey()) || "codetogether.trust.all.ssl".equals(e.getKey())) {
                boolean goOnline = !offline;
                CodeTogetherURLService.reset();
                resetTeamConnection(goOnline);
            }
        });
        // A username change is republished for every team IDE; only a change made in this IDE
        // (localEvent) is forwarded to the user's other clients, so a change received from another
        // client is not sent on again.
        TeamSettings.getInstance().addTeamSettingsListener((key, newUsername, localEvent) -> {
            if (activeConnection == null) {
                return;
            }
            TeamServiceManager serviceManager = activeConnection.getServiceManager();
            if (serviceManager == null) {
                return;
            }
            if ("username".equals(key)) {
                if (myTeamIDEs != null) {
                    myTeamIDEs.forEach(ide -> {
                        ide.userName = newUsername;
                        serviceManager.registerService(ide);
                    });
                    if (localEvent) {
                        TeamMyDataChanged changed = new TeamMyDataChanged();
                        changed.newName = newUsername;
                        notifyMyDataChanged(changed, false);
                    }
                }
            }
        });
        ProjectsAuthenticationService.getInstance().addListener(authenticationListener);
    }

    /**
     * Sends a change to this user's data to each of the user's other clients known to the tracker,
     * using this IDE's record for the same team as sender. Clients in teams this IDE has no record
     * for are skipped, and so are clients whose public key has not been exchanged. With
     * onlySameSystemID set, only clients with the same system id as this IDE's record are reached.
     * It does nothing while offline or before a connection and a tracker exist.
     */
    private void notifyMyDataChanged(TeamMyDataChanged changed, boolean onlySameSystemID) {
        if (!isOnline() || activeConnection == null || teamStateTracker == null) {
            return;
        }
        TeamKeyManager keyManager = TeamKeyManager.getInstance();
        for (TeamClient next : teamStateTracker.getMyOtherClients()) {
            myTeamIDEs.stream().filter(client -> client.teamId.equals(next.teamId)).findFirst().ifPresent(myIDE -> {
                boolean isSameSystem = myIDE.systemId.equals(next.systemId);
                if (onlySameSystemID && !isSameSystem) {
                    return;
                }
                if (keyManager.hasPublicKeyFor(next)) {
                    activeConnection.getSessionsService().notifyMyDataChanged(next, myIDE, changed);
                }
            });
        }
    }

    public void resetTeamConnection(boolean reconnectNow) {
        resetTeamConnection(reconnectNow, null);
    }

    /**
     * The order matters. State is torn down while the old key manager is still in place, so its
     * SaaS teams are emptied. Then the key manager and backoff are reset and a pending team lookup
     * is cancelled. Finally the configuration is reloaded from the fresh key manager before any
     * reconnect.
     */
    public void resetTeamConnection(boolean reconnectNow, RecheckAccessHandle recheckHandle) {
        disconnectAndResetState();
        TeamKeyManager.resetInstance();
        BackoffManager.resetBackoff();
        if (teamsLookup != null) {
            teamsLookup.lookupJob.cancel();
            teamsLookup = null;
        }
        loadConfiguration();
        if (reconnectNow) {
            reconnecting = false;
            offline = false;
            // On premises the connection starts at once, so listeners are told connecting;
            // otherwise they are told offline first, and connected arrives only after the team
            // lookup and the subscription succeed.
            if (CodeTogetherCore.isTeamOnPremises()) {
                listeners.forEach(listener -> listener.connectionStatusChanged(TeamConnectionStatus.connecting));
            } else {
                listeners.forEach(listener -> listener.connectionStatusChanged(TeamConnectionStatus.offline));
            }
            initConnection(recheckHandle);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static TeamManager getInstance() {
        if (instance == null) {
            instance = new TeamManager();
        }
        return instance;
    }

    /**
     * Replaces the team IDE list rather than clearing it, so code holding the old list from
     * getMyTeamIDEs keeps the old entries. An exception from the key manager or from createTeamIDE
     * is logged, and the list keeps whatever was built up to that point.
     */
    void loadConfiguration() {
        try {
            myTeamIDEs = new ArrayList<>();
            teams = TeamKeyManager.getInstance().getTeamIDs();
            for (String teamID : teams) {
                createTeamIDE(teamID);
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * Builds and appends this IDE's record for one team. Availability reflects the moment of
     * creation: hosting, with fresh session details, when the local hosting service is connected;
     * participant when any client session is active; connected otherwise.
     */
    private TeamIDE createTeamIDE(String teamID) {
        TeamIDE myTeamIDE = new TeamIDE();
        myTeamIDE.teamId = teamID;
        myTeamIDE.clientId = clientId;
        myTeamIDE.clientType = TeamClientType.ide;
        myTeamIDE.version = CodeTogetherCore.getPluginVersion();
        myTeamIDE.systemId = TeamSettings.getInstance().getSystemID();
        myTeamIDE.ideType = TeamIDEType.eclipse;
        myTeamIDE.serviceId = "eclipse-client";
        if (IDEClientService.getInstance().getStatus() == IDEClientStatus.connected) {
            myTeamIDE.availability = TeamIDEAvailability.hosting;
            myTeamIDE.session = new TeamSessionDetails();
            myTeamIDE.session.onlyTeamMembers = false;
            myTeamIDE.session.participantNames = new String[0];
            myTeamIDE.session.startedAt = System.currentTimeMillis();
            myTeamIDE.session.uuid = CodeTogetherCore.getUUID();
        } else if (!ClIDEClientService.getAllActiveSessions().isEmpty()) {
            myTeamIDE.availability = TeamIDEAvailability.participant;
        } else {
            myTeamIDE.availability = TeamIDEAvailability.connected;
        }

        // The name is resolved in order: the stored user name first. If logged in with no name, it
        // takes the part of the email before '@' ('ann@host' gives 'ann'), or the whole email when
        // '@' is missing or comes first. Any name found while logged in is stored back. Anonymous
        // is the last fallback.
        myTeamIDE.userName = ProjectsAuthenticationService.getInstance().getUserName(null);
        String saasUser = ProjectsAuthenticationService.getInstance().getUserId();
        if (saasUser != null) {
            myTeamIDE.userId = saasUser;
            if (myTeamIDE.userName == null || myTeamIDE.userName.length() == 0) {
                String loggedInWith = ProjectsAuthenticationService.getInstance().getEmail();
                if (loggedInWith != null) {
                    int loc = loggedInWith.indexOf('@');
                    if (loc > 0) {
                        myTeamIDE.userName = loggedInWith.substring(0, loc);
                    } else {
                        myTeamIDE.userName = loggedInWith;
                    }
                }
            }
            if (myTeamIDE.userName != null && myTeamIDE.userName.length() > 0) {
                ProjectsAuthenticationService.getInstance().setUserName(myTeamIDE.userName);
            }
        }
        if (myTeamIDE.userName == null || myTeamIDE.userName.length() == 0) {
            myTeamIDE.userName = "Anonymous";
        }
        myTeamIDEs.add(myTeamIDE);
        return myTeamIDE;
    }

    private void initClientListener() {
        IDEClientService.getInstance().addClientListener(this);
        ClIDEClientService.addClientListener(this);
    }

    /**
     * Ignores the boolean and reads the hosting status itself, acting only when it differs from
     * the last status handled. Leaving a session drops availability to connected and forgets
     * pending invites; starting to host publishes hosting. Other statuses are only recorded.
     */
    @Override
    public void stateChanged(boolean connected) {
        if (IDEClientService.getInstance().getStatus() == localStatus) {
            return;
        }
        localStatus = IDEClientService.getInstance().getStatus();
        switch (localStatus) {
        case disconnected:
            updateIDEAvailability(TeamIDEAvailability.connected);
            invitedUsers.clear();
            break;
        case connected:
            updateIDEAvailability(TeamIDEAvailability.hosting);
            break;
        default:
            break;
        }
    }

    @Override
    public void stateChanged(ClIDEClientService clientService, IDEParticipantStatus status) {
        if (status == participantStatus) {
            return;
        }
        participantStatus = status;
        switch (participantStatus) {
        case disconnected:
            updateIDEAvailability(TeamIDEAvailability.connected);
            invitedUsers.clear();
            break;
        case connected:
            updateIDEAvailability(TeamIDEAvailability.participant);
            break;
        default:
            break;
        }
    }

    /**
     * Rewrites availability on every team IDE and, when connected, re-registers each one so other
     * team members see the change. Hosting gets new session details with an empty participant list
     * and the current session uuid; any other availability drops the session details. When
     * hosting, the presence service is fetched asynchronously, and the participant names are
     * published now and on every later participant change, using the service manager captured at
     * this call.
     */
    private void updateIDEAvailability(TeamIDEAvailability availability) {
        TeamServiceManager serviceManager = activeConnection == null ? null : activeConnection.getServiceManager();
        myTeamIDEs.forEach(ide -> {
            ide.availability = availability;
            if (availability == TeamIDEAvailability.hosting) {
                ide.session = new TeamSessionDetails();
                ide.session.onlyTeamMembers = false;
                ide.session.participantNames = new String[0];
                ide.session.startedAt = System.currentTimeMillis();
                ide.session.uuid = CodeTogetherCore.getUUID();
            } else {
                ide.session = null;
            }
            if (serviceManager != null) {
                serviceManager.registerService(ide);
            }
        });
        if (availability == TeamIDEAvailability.hosting) {
            IDEClientService.getInstance().getService(IPresenceService.class).thenAccept(service -> {
                updateParticipants(serviceManager, service);
                service.addParticipantsListener(changed -> {
                    updateParticipants(serviceManager, service);
                });
            });
        }
    }

    /**
     * Publishes the sorted, de-duplicated names of named participants into each hosting team IDE
     * that has session details, re-registering it so the new list is sent out. The TreeSet sorts
     * and removes duplicates: participants named Bo, Al and Bo give [Al, Bo]. Participants with no
     * name are left out; a null array does nothing.
     */
    private void updateParticipants(TeamServiceManager serviceManager, IPresenceService service) {
        Participant[] participants = service.getParticipants();
        if (participants != null) {
            try {
                Set<String> names = Arrays.asList(participants).stream().filter(p -> p.name != null).map(p -> p.name)
                        .collect(Collectors.toCollection(TreeSet::new));
                String[] participantNames = names.toArray(new String[names.size()]);
                myTeamIDEs.forEach(ide -> {
                    if (ide.availability == TeamIDEAvailability.hosting && ide.session != null) {
                        if (ide.session.participantNames == null
                                || !ide.session.participantNames.equals(participantNames)) {
                            ide.session.participantNames = participantNames;
                            if (serviceManager != null) {
                                serviceManager.registerService(ide);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }
    }

    /**
     * True when at least one team IDE exists, which happens only after the key manager or the SaaS
     * lookup has supplied a team.
     */
    public boolean isEnabled() {
        return !myTeamIDEs.isEmpty();
    }

    public boolean hasActiveTeams() {
        return !myTeamIDEs.isEmpty();
    }

    /**
     * Returns a fixed link; no team state is consulted.
     */
    public String getCreateOrRenewTeamLink() {
        String link = "https://www.pairing-service.example/gJSN/team/start";
        return link;
    }

    /**
     * Does not check that the connection has actually opened; getStatus is the method that checks
     * onOpen.
     */
    public boolean isEnabledAndConnected() {
        if (!isEnabled() || !isOnline() || activeConnection == null || teamStateTracker == null) {
            return false;
        }
        return true;
    }

    public boolean isEnabledConnectedAndHasTeams() {
        if (!isEnabledAndConnected() || !hasActiveTeams()) {
            return false;
        }
        return true;
    }

    /**
     * Returns the live set, which a reset can clear or replace.
     */
    public Set<String> getMyTeamsIDs() {
        return teams;
    }

    public boolean isHosting() {
        return IDEClientService.getInstance().isConnected();
    }

    public boolean isAlreadyInSession() {
        if (isHosting() || isInRemoteSession()) {
            return true;
        }
        return false;
    }

    /**
     * True while any participant-side session is active.
     */
    private boolean isInRemoteSession() {
        return !ClIDEClientService.getAllActiveSessions().isEmpty();
    }

    /**
     * Meaningful only while this IDE is a participant. It takes the first active client session,
     * finds the team IDE whose advertised session uuid matches it, and returns the online user on
     * that IDE's system. It returns null while hosting, with no session, or when no advertised
     * session matches; the tracker must already exist.
     */
    public TeamOnlineUser getRunningSessionHostUser() {
        if (isHosting()) {
            return null;
        }
        if (ClIDEClientService.getAllActiveSessions().isEmpty()) {
            return null;
        }
        ClIDEClientService session = ClIDEClientService.getAllActiveSessions().iterator().next();
        String uuid = session.getUuid();

        for (TeamIDE ide : teamStateTracker.getAvailableSessions().values()) {
            if (ide.session != null && ide.session.uuid.equals(uuid)) {
                return teamStateTracker.getOnlineUserFor(ide.systemId);
            }
        }
        return null;
    }

    /**
     * Same lookup as getRunningSessionHostUser, but returns the host's team IDE itself.
     */
    public TeamIDE getSessionHostIDE() {
        if (isHosting()) {
            return null;
        }
        if (ClIDEClientService.getAllActiveSessions().isEmpty()) {
            return null;
        }
        ClIDEClientService session = ClIDEClientService.getAllActiveSessions().iterator().next();
        String uuid = session.getUuid();

        for (TeamIDE ide : teamStateTracker.getAvailableSessions().values()) {
            if (ide.session != null && ide.session.uuid.equals(uuid)) {
                return ide;
            }
        }
        return null;
    }

    /**
     * Collects the team ids of A's clients and reports whether any of B's clients is in one of
     * them; a user with no clients shares nothing. Each client list is locked while it is
     * iterated, as the other readers in this class do.
     */
    public boolean hasCommonTeam(TeamOnlineUser userA, TeamOnlineUser userB) {
        if (userA.clients == null || userA.clients.isEmpty() || userB.clients == null || userB.clients.isEmpty()) {
            return false;
        }
        Set<String> teams = new HashSet<>();
        synchronized (userA.clients) {
            for (TeamClient clientA : userA.clients) {
                teams.add(clientA.teamId);
            }
        }
        synchronized (userB.clients) {
            for (TeamClient clientB : userB.clients) {
                if (teams.contains(clientB.teamId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A user is this IDE when one of their clients carries this instance's client id; other IDEs
     * of the same person do not count.
     */
    public boolean isUs(TeamOnlineUser user) {
        if (user.clients == null || user.clients.isEmpty()) {
            return false;
        }
        synchronized (user.clients) {
            for (TeamClient client : user.clients) {
                if (client.clientId.equals(getMyClientId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts at most one connection attempt: it returns at once while a connection exists, while
     * offline, or while another attempt holds the connecting token. The attempt runs through
     * BackoffManager, so it may be delayed after recent failures, and it proceeds only if the
     * token is still live and the user is authenticated. It loads the SaaS teams first and looks
     * up the backend only if some team IDE then exists. A recheck handle's future is completed
     * once the team lookup has answered, whether or not a backend connect follows.
     */
    private synchronized void initConnection(RecheckAccessHandle recheckAccessHandle) {
        if (activeConnection != null || offline) {
            return;
        }
        if (connecting != null) {
            return;
        }
        AtomicBoolean connectingLocal = new AtomicBoolean(true);
        this.connecting = connectingLocal;
        BackoffManager.schedule(() -> {
            // A reset between scheduling and running sets the token false, so the stale attempt
            // stops here.
            if (!connectingLocal.get()) {
                return;
            }
            if (ProjectsAuthenticationService.getInstance().isAuthenticated()) {
                initializeSaaSTeams(recheckAccessHandle).thenAccept(hasTeams -> {
                    // Checked again because the lookup is asynchronous and a reset may have
                    // happened while it ran.
                    if (hasTeams && connectingLocal.get()) {
                        lookupAndJoinTeamsBackend(connectingLocal);
                    }
                    if (recheckAccessHandle != null) {
                        recheckAccessHandle.recheckAccessFuture.complete(null);
                    }
                });
            }
        });
    }

    /**
     * Keeps asking for a teams URL with the same token until one is found or the token is
     * cancelled; each null answer raises the backoff before the retry is scheduled, so retries
     * spread out.
     */
    private void lookupAndJoinTeamsBackend(AtomicBoolean connectingLocal) {
        triggerConnectAttempt().thenAccept(teamsURL -> {
            if (!connectingLocal.get()) {
                return;
            }
            if (teamsURL != null) {
                createActiveConnection(teamsURL);
            } else {
                BackoffManager.triggerBackoff();
                BackoffManager.schedule(() -> lookupAndJoinTeamsBackend(connectingLocal));
            }
        });
    }

    /**
     * Replaces any running lookup, then fills the recheck handle, alerts and renew links from the
     * returned teams. Active teams mark the handle as having access and are named in it; other
     * teams are listed as expired. A team alert replaces an earlier alert with the same team name
     * and gets a Review Payment Options action when the team has a renew link. With a SaaS key
     * manager the teams are handed over, one team IDE is created per team and the team id set is
     * refreshed; the future is true only if team IDEs then exist.
     */
    protected CompletableFuture<Boolean> initializeSaaSTeams(RecheckAccessHandle recheckAccessHandle) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        if (teamsLookup != null) {
            teamsLookup.lookupJob.cancel();
        }
        expiredRenewURIs.clear();
        teamsLookup = ProjectsAuthenticationService.getInstance().lookupTeams(recheckAccessHandle);
        teamsLookup.lookupFuture.thenAccept(saasTeams -> {
            teamsLookup = null;
            if (!saasTeams.isEmpty()) {
                saasTeams.forEach(team -> {
                    if (recheckAccessHandle != null) {
                        if ("active".equals(team.status)) {
                            recheckAccessHandle.teamAccess = true;
                            recheckAccessHandle.teams.add(team.name);
                        } else {
                            recheckAccessHandle.expiredTeams.add(team.name);
                        }
                    }
                    if (team.alert != null) {
                        IStyledTreeAction action = null;
                        if (team.actions != null && team.actions.containsKey("renew")) {
                            String renewURL = team.actions.get("renew");
                            expiredRenewURIs.put(team.id, renewURL);
                            action = OpenURLAction.create(renewURL, "Review Payment Options", "ionicons:android-cart");
                        }

                        AlertMessage teamExpirationAlert = alerts.stream()
                                .filter(next -> next.scope != null && next.scope.equals(team.name)).findAny()
                                .orElse(null);
                        if (teamExpirationAlert != null) {
                            alerts.remove(teamExpirationAlert);
                        }
                        alerts.add(new AlertMessage(team.alert, team.name, action));
                    }
                });
                final TeamKeyManager keyManager = TeamKeyManager.getInstance();
                if (keyManager instanceof SaaSTeamKeyManager) {
                    SaaSTeamKeyManager saaSManager = (SaaSTeamKeyManager) keyManager;
                    saaSManager.setTeams(saasTeams);
                    // createTeamIDE appends, so these records are added to whatever
                    // loadConfiguration built.
                    saasTeams.forEach(team -> createTeamIDE(team.id));
                    teams = TeamKeyManager.getInstance().getTeamIDs();
                    if (hasActiveTeams()) {
                        result.complete(true);
                    } else {
                        result.complete(false);
                    }
                } else {
                    result.complete(false);
                }
            } else {
                result.complete(false);
            }
        });

        return result;
    }

    /**
     * Returns the live list, so later lookups and connects change what the caller sees.
     */
    public List<AlertMessage> getAlertMessages() {
        return alerts;
    }

    /**
     * A null result means no backend was found; lookupAndJoinTeamsBackend then backs off and
     * retries.
     */
    protected CompletableFuture<URI> triggerConnectAttempt() {
        return CodeTogetherURLService.getTeamsURL(getMyTeamsIDs());
    }

    /**
     * Replaces any current connection and starts connecting to the given URL. Once connected, it
     * records the URL, replaces the On-Premises alert with the connection's own alert if there is
     * one, subscribes to all team ids, registers every team IDE, completes ready and tells
     * listeners connected. The state tracker is built for the new service manager right after the
     * subscribe request is sent.
     */
    protected synchronized void createActiveConnection(URI wsURL) {
        if (activeConnection != null) {
            activeConnection.cancel();
        }
        TeamConnection connection = new TeamConnection(clientId);
        activeConnection = connection;
        activeConnection.connect(wsURL).thenAccept(connected -> {
            try {
                // A failure to decode only loses the stored URL; connecting carries on.
                currentConnectedURL = URIUtil.toUnencodedString(wsURL);
            } catch (Exception e1) {
                CodeTogetherCore.log("Error decoding teams url");
            }
            // Only the previous On-Premises alert is swapped; per-team alerts from the SaaS lookup
            // stay.
            alerts.removeIf(next -> "On-Premises".equals(next.scope));
            if (connection.getAlertMessage() != null) {
                alerts.add(new AlertMessage(connection.getAlertMessage(), "On-Premises"));
            }
            TeamServiceManager serviceManager = connection.getServiceManager();
            serviceManager.subscribeToTeams(myTeamIDEs.toArray(new TeamID[myTeamIDEs.size()]))
                    .thenAccept(registered -> {
                        try {
                            myTeamIDEs.forEach(team -> serviceManager.registerService(team));
                        } catch (Exception e) {
                            CodeTogetherCore.log(e);
                        }
                        ready.complete(null);
                        listeners.forEach(listener -> listener.connectionStatusChanged(TeamConnectionStatus.connected));
                    });

            teamStateTracker = new TeamStateTracker(serviceManager);
        });
        // On close the connection object is cancelled. Unless the disconnect was explicit, the
        // attempt token is dropped and the connection cleared so that initConnection can start
        // over. While online, the reconnect starts at once; while offline, backoff is raised and
        // listeners are told offline.
        connection.onClose().thenRun(() -> {
            connection.cancel();
            if (!connection.isExplicitlyDisconnected()) {
                // Dropping the token is required; otherwise initConnection would see an attempt
                // still in progress and return without reconnecting.
                if (connecting != null) {
                    connecting.set(false);
                    connecting = null;
                }
                this.activeConnection = null;
                this.reconnecting = true;
                if (isOnline()) {
                    Job notifyJob = new Job("Connection Lost") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            // Runs 3.5 seconds after the close; if a new connection is up by then,
                            // no networkIssue is reported, so brief drops go unannounced.
                            if (activeConnection == null || !activeConnection.isConnected()) {
                                listeners.forEach(
                                        listener -> listener.connectionStatusChanged(TeamConnectionStatus.networkIssue));
                            }
                            return Status.OK_STATUS;
                        }

                    };
                    notifyJob.setSystem(true);
                    notifyJob.schedule(3500);
                    initConnection(null);
                } else {
                    BackoffManager.triggerBackoff();
                    listeners.forEach(listener -> listener.connectionStatusChanged(TeamConnectionStatus.offline));
                    this.reconnecting = false;
                }
            }
        });
    }

    /**
     * Null until the first connection succeeds; each new connection replaces it.
     */
    public TeamStateTracker getTeamStateTracker() {
        return teamStateTracker;
    }

    /**
     * Returns a promise that completes when the team service is connected and
     * ready for use.
     */
    public CompletableFuture<Void> onReady() {
        // Also starts a connection attempt if none is running.
        initConnection(null);
        return ready;
    }

    public void addTeamConnectionListener(TeamConnectionListener listener) {
        // Registering a listener also starts a connection attempt if none is running.
        initConnection(null);
        listeners.add(listener);
    }

    public void removeTeamConnectionListener(TeamConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Authentication is checked first, so a logged-out IDE reports ssoLoginRequired even when
     * offline. Otherwise it returns offline, or it tries to connect and returns connected once the
     * active connection's open future is done, networkIssue after an unexpected close, and
     * connecting otherwise.
     */
    public TeamConnectionStatus getStatus() {
        if (!ProjectsAuthenticationService.getInstance().isAuthenticated()) {
            return TeamConnectionStatus.ssoLoginRequired;
        }
        if (!isOnline()) {
            return TeamConnectionStatus.offline;
        }
        initConnection(null);
        return (activeConnection != null && activeConnection.onOpen().isDone()) ? TeamConnectionStatus.connected
                : reconnecting ? TeamConnectionStatus.networkIssue : TeamConnectionStatus.connecting;
    }

    public TeamConnection getActiveConnection() {
        return activeConnection;
    }

    public String getMyClientId() {
        return clientId;
    }

    /**
     * Asks a team member to start a session, and is ignored while another request is pending. A
     * pairing request with a random 4-digit code is sent to each of the member's IDE clients that
     * shares a team with this IDE and is not already hosting; once pairing is authorized, the
     * session request itself follows. The popup shows the code of the last request built, or
     * explains that no IDE could be asked.
     */
    public void requestSession(TeamOnlineUser teamOnlineUser) {
        if (isOutstandingRequest()) {
            return;
        }
        if (!GenericEditorServices.available()) {
            PopupUtil.updateStatusPopup("Requesting Access",
                    "A request to enable end-to-end communication can not be sent as your version of Eclipse is out of date. Please use a more recent version of Eclipse from 4.8 Photon or later.",
                    PopupUtil.ImageType.EXCLAMATION, new String[] { "Close" });
            return;
        }
        List<TeamClient> clients = teamOnlineUser.clients;
        TeamAuthorizationRequest authorizeRequest = null;
        // The member's client list is locked for the whole loop; the asynchronous completions run
        // later, outside the lock.
        synchronized (clients) {
            for (TeamClient client : clients) {
                if (client instanceof TeamIDE) {
                    TeamIDE myTeamIDE = getMyTeamIDEMatch(client.teamId);
                    if (myTeamIDE != null) {
                        TeamIDE targetIDE = (TeamIDE) client;
                        if (targetIDE.availability != TeamIDEAvailability.hosting) {
                            authorizeRequest = new TeamAuthorizationRequest();
                            authorizeRequest.team = myTeamIDE;
                            authorizeRequest.code = new RandomString(4, "0123456789").nextString();
                            outstandingRequestSince = System.currentTimeMillis();
                            authorizeCommunication(targetIDE, authorizeRequest).thenAccept((authorized) -> {
                                PopupUtil.closeStatusPopup();
                                if (authorized) {
                                    outstandingRequestSince = System.currentTimeMillis();
                                    sendRequestSession((TeamIDE) client, myTeamIDE, teamOnlineUser);
                                }
                            });
                        }
                    }
                }
            }
        }
        if (authorizeRequest != null) {
            PopupUtil.updateStatusPopup("Requesting Access",
                    "A request has been sent to " + teamOnlineUser.userName + " with pairing code "
                            + authorizeRequest.code
                            + " to enable end-to-end communication between your IDEs and then join the session.",
                    PopupUtil.ImageType.AUTHORIZING, new String[] { "Close" });
        } else {
            PopupUtil.updateStatusPopup("Request Not Sent",
                    teamOnlineUser.userName + " does not have an IDE available to request starting a new session",
                    PopupUtil.ImageType.EXCLAMATION, new String[] { "Close" });
        }
    }

    /**
     * A request counts as pending for 60 seconds from its start: one started at t=10,000 ms blocks
     * new ones until t=70,000 ms. Completions set the start to -1, which ends the block at once.
     */
    protected boolean isOutstandingRequest() {
        if (outstandingRequestSince > 0 && System.currentTimeMillis() < outstandingRequestSince + 60_000L) {
            return true;
        }
        return false;
    }

    /**
     * Sends the start-session request and handles the answer. On success it joins the returned
     * session as a participant and remembers the target for 3 seconds. On failure it shows a
     * refusal dialog, unless a request succeeded within those 3 seconds, so a refusal arriving
     * just after another request succeeded stays silent. Either way, the pending time is cleared
     * and the request is revoked on all of the member's clients.
     */
    private void sendRequestSession(TeamIDE toRequestIDE, TeamIDE myTeamIDE, TeamOnlineUser teamOnlineUser) {
        if (activeConnection == null) {
            return;
        }
        PopupUtil.updateStatusPopup("Requesting Session",
                "A request has been sent to " + toRequestIDE.userName + " asking to start a CodeTogether Session.",
                PopupUtil.ImageType.CONNECTING, new String[] { "Close" });
        outstandingRequestSince = System.currentTimeMillis();
        activeConnection.getSessionsService().requestStartSession(toRequestIDE, myTeamIDE)
                .thenAccept(response -> {
                    PopupUtil.closeStatusPopup();
                    if (response.success) {
                        try {
                            lastRequestSend = toRequestIDE;

                            // connectTo may throw; the failure is logged and the pending time is
                            // still cleared below.
                            ClIDEClientService.connectTo(response, myTeamIDE.userName, toRequestIDE.userName);
                            Job job = new Job("Last request send clean") {

                                @Override
                                protected IStatus run(IProgressMonitor monitor) {
                                    synchronized (requestMutex) {
                                        lastRequestSend = null;
                                    }
                                    return Status.OK_STATUS;
                                }

                            };
                            job.setSystem(true);
                            job.schedule(3000);

                        } catch (Exception e) {
                            CodeTogetherCore.log(e);
                        }
                    } else {
                        boolean displayError = true;
                        synchronized (requestMutex) {
                            if (lastRequestSend != null) {
                                displayError = false;
                            }
                        }
                        if (displayError) {
                            Display.getDefault()
                                    .asyncExec(() -> MessageDialog
                                            .openInformation(PlatformUIUtil.getActiveShell(), "Requesting Session",
                                                    "The request sent to " + toRequestIDE.userName
                                                            + " asking to start a CodeTogether Session was denied or timed out."));
                        }
                    }
                    // Cleared whatever the answer was, so a new request may start immediately.
                    outstandingRequestSince = -1;
                    revokeOtherRequests(toRequestIDE.systemId, myTeamIDE, teamOnlineUser);
                });
    }

    /**
     * Sends a revoke of this IDE's session request to every client of the member; it does nothing
     * without a client list or a connection.
     */
    private void revokeOtherRequests(String systemId, TeamIDE myTeamIDE, TeamOnlineUser teamOnlineUser) {
        if (teamOnlineUser.clients == null || activeConnection == null) {
            return;
        }
        synchronized (teamOnlineUser.clients) {
            for (TeamClient toRevoke : teamOnlineUser.clients) {
                activeConnection.getSessionsService().revokeRequestSession(toRevoke, myTeamIDE);
            }
        }
    }

    /**
     * Joins a session advertised by a team IDE. It proceeds only when no request is pending,
     * Eclipse is compatible, and this IDE has a record in the host's team; otherwise nothing
     * happens. If versionsCompatible rejects the host's version, an update check is scheduled and
     * the user may run the standard p2 update command instead of joining. When the host's public
     * key is already known, the join goes ahead directly; otherwise pairing runs first, with a
     * 4-digit code shown in the popup.
     */
    public void joinSession(TeamIDE toJoinIDE) {
        if (isOutstandingRequest()) {
            return;
        }
        if (!CompatibilityCheck.isCompatible()) {
            MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), "Joining Sessions Unavailable",
                    CompatibilityCheck.getErrorMessage());
            return;
        }
        TeamIDE myTeamIDE = getMyTeamIDEMatch(toJoinIDE.teamId);
        if (myTeamIDE != null) {
            if (!versionsCompatible(toJoinIDE.version, myTeamIDE.version)) {
                new CodeTogetherBundledUpdateHelper().schedule();
                if (MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(), "Client Update Required",
                        "Your CodeTogether client is out of date and needs to be updated before you are able to join this session.\n\nDo you want to \"Check for Updates\" now to apply the update?")) {
                    final ICommandService commandService = PlatformUI.getWorkbench()
                            .getService(ICommandService.class);
                    Command command = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.update");
                    if (command != null) {
                        try {
                            command.executeWithChecks(new ExecutionEvent());
                        } catch (ExecutionException | NotDefinedException | NotEnabledException
                                | NotHandledException e) {
                            CodeTogetherCore.log(e);
                        }
                    }
                }
                return;
            }
            if (TeamKeyManager.getInstance().hasPublicKeyFor(toJoinIDE)) {
                AtomicBoolean cancelled = new AtomicBoolean(false);
                PopupUtil
                        .updateStatusPopup("Joining Session",
                                "Establishing a secure connection to " + toJoinIDE.userName + "'s "
                                        + " session. Please wait a moment.",
                                PopupUtil.ImageType.CONNECTING, new String[] { "Cancel" })
                        .thenAccept(response -> {
                            // Index 0 is the popup's only button, Cancel; doJoinSession checks the
                            // flag before and after the join request.
                            if (response == 0) {
                                cancelled.set(true);
                            }
                        });
                // Copied into a local so that a connection cleared meanwhile cannot cause a null
                // dereference between the check and the call.
                TeamConnection connection = activeConnection;
                if (connection == null) {
                    PopupUtil.closeStatusPopup();
                    return;
                }
                outstandingRequestSince = System.currentTimeMillis();
                doJoinSession(toJoinIDE, myTeamIDE, connection.getSessionsService(), cancelled);
            } else {
                TeamAuthorizationRequest authorizeRequest = new TeamAuthorizationRequest();
                authorizeRequest.team = myTeamIDE;
                authorizeRequest.code = new RandomString(4, "0123456789").nextString();
                AtomicBoolean cancelled = new AtomicBoolean(false);
                PopupUtil.updateStatusPopup("Requesting Access",
                        "A request has been sent to " + toJoinIDE.userName + " with pairing code "
                                + authorizeRequest.code
                                + " to enable end-to-end communication between your IDEs and then join the session.",
                        PopupUtil.ImageType.AUTHORIZING, new String[] { "Cancel" }).thenAccept(response -> {
                            if (response == 0) {
                                cancelled.set(true);
                            }
                        });
                outstandingRequestSince = System.currentTimeMillis();
                authorizeCommunication(toJoinIDE, authorizeRequest).thenAccept((b) -> {
                    if (b) {
                        outstandingRequestSince = System.currentTimeMillis();
                        doJoinSession(toJoinIDE, myTeamIDE, activeConnection.getSessionsService(), cancelled);
                    } else {
                        PopupUtil.closeStatusPopup();
                    }
                });
            }
        }

    }

    /**
     * Compares only major and minor: the client may join when its major is higher, or when the
     * majors are equal and its minor is at least the host's. Host 2.3.1 with client 2.3.0 passes;
     * host 2.4.0 with client 2.3.9 fails; host 2.9 with client 3.0 passes. A missing version on
     * either side passes. A string that is not a valid OSGi version makes the Version constructor
     * throw.
     */
    private boolean versionsCompatible(String hostVersion, String clientVersion) {
        if (hostVersion == null || clientVersion == null) {
            return true;
        }
        Version host = new Version(hostVersion);
        Version client = new Version(clientVersion);
        if (client.getMajor() < host.getMajor()) {
            return false;
        } else if (client.getMajor() > host.getMajor()) {
            return true;
        } else {
            if (client.getMinor() >= host.getMinor()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list; loadConfiguration replaces it and a reset may clear it.
     */
    public List<TeamIDE> getMyTeamIDEs() {
        return myTeamIDEs;
    }

    /**
     * Returns the first team IDE of this instance in the given team, or null.
     */
    private TeamIDE getMyTeamIDEMatch(String teamId) {
        Optional<TeamIDE> matchingTeam = myTeamIDEs.stream().filter(team -> teamId.equals(team.teamId)).findFirst();
        if (matchingTeam.isPresent()) {
            return matchingTeam.get();
        }
        return null;
    }

    /**
     * Resolves true when this IDE may talk end to end with the target. It resolves at once if the
     * target's public key is already stored; otherwise it sends this IDE's public key with the
     * pairing request and stores the key returned on success. Without a connection it resolves
     * false. After any answer, the pairing request is revoked on every client of the target's
     * user, found through the tracker by system id, and a refusal is reported in a dialog on the
     * UI thread.
     */
    private CompletableFuture<Boolean> authorizeCommunication(TeamIDE targetIDE, TeamAuthorizationRequest request) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        if (activeConnection == null) {
            future.complete(false);
            return future;
        }
        ITeamSessionsService sessionManager = activeConnection.getSessionsService();
        if (TeamKeyManager.getInstance().hasPublicKeyFor(targetIDE)) {
            future.complete(true);
        } else {
            sessionManager.authorizeCommunication(targetIDE, request, TeamKeyManager.getInstance().getMyPublicKey())
                    .thenAccept(response -> {
                        if (response.success) {
                            TeamKeyManager.getInstance().setPublicKeyFor(targetIDE, response.publicKey);
                            future.complete(true);
                        } else {
                            future.complete(false);
                            Display.getDefault()
                                    .asyncExec(() -> MessageDialog.openInformation(PlatformUIUtil.getActiveShell(),
                                            "Not Authorized to Communicate",
                                            "Could not get authorization to communicate with " + targetIDE.userName));
                        }
                        TeamOnlineUser user = teamStateTracker.getOnlineUserFor(targetIDE.systemId);
                        synchronized (user.clients) {
                            for (TeamClient client : user.clients) {
                                sessionManager.revokeAuthorizeCommunicationRequest(client, request.team);
                            }
                        }
                    });
        }
        return future;
    }

    /**
     * Fetches a team token, sends the join request with it, and connects as a participant on
     * success. Cancellation is checked both after the token arrives and after the answer, so a
     * cancel at either point abandons the join and clears the pending time. It does nothing unless
     * the user is authenticated.
     */
    private void doJoinSession(TeamIDE toJoinIDE, TeamIDE myTeamIDE, ITeamSessionsService sessionManager,
            AtomicBoolean cancelled) {
        if (!ProjectsAuthenticationService.getInstance().isAuthenticated()) {
            return;
        }
        ProjectsAuthenticationService.getInstance().getTeamToken().thenAccept(token -> {
            if (cancelled.get()) {
                outstandingRequestSince = -1;
                return;
            }
            sessionManager.requestJoinSession(toJoinIDE, myTeamIDE, token).thenAccept(joinResponse -> {
                if (cancelled.get()) {
                    outstandingRequestSince = -1;
                    return;
                }
                PopupUtil.closeStatusPopup();
                if (!joinResponse.success) {
                    Display.getDefault().asyncExec(
                            () -> MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), "CodeTogether Session",
                                    "Your system has not been authorized to collaborate as part of this session. Confirm you are logged in to the right CodeTogether team."));
                } else {
                    try {
                        ClIDEClientService.connectTo(joinResponse, myTeamIDE.userName, toJoinIDE.userName);
                    } catch (Exception e) {
                        CodeTogetherCore.log(e);
                    }
                }
                outstandingRequestSince = -1;
            });
        });
    }

    /**
     * A user counts as invited when their user id or any of their system ids is in the pending
     * set.
     */
    public boolean isInvitedUser(TeamOnlineUser user) {
        if (user.userId != null && invitedUsers.contains(user.userId)) {
            return true;
        }
        for (String systemId : user.systemIds) {
            if (invitedUsers.contains(systemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Invites users into the session this IDE hosts or takes part in, and throws
     * IllegalStateException when there is none. Each user not already pending is marked by user id
     * and system ids. Every IDE client of that user in a shared team gets pairing and, once
     * paired, the invite. Eclipse IDEs already hosting or participating are skipped and counted,
     * and a failed pairing unmarks the user.
     */
    public void inviteToMySession(List<TeamOnlineUser> usersToInvite) {
        final BackendConnection activeSession = IDEClientService.getInstance().getActiveSession();
        final Collection<ClIDEClientService> allActiveSessions = ClIDEClientService.getAllActiveSessions();
        if ((activeSession == null) && (allActiveSessions.isEmpty())) {
            throw new IllegalStateException("There is no active CodeTogether Session running");
        }
        SessionAccessDetails sessionDetails = new SessionAccessDetails();
        // Hosting takes precedence: the details come from the hosted session when there is one,
        // otherwise from the first participant session.
        initSessionAccessDetails(sessionDetails, activeSession != null);
        CompletableFuture<Boolean> inviteSentFuture = new CompletableFuture<>();
        List<TeamOnlineUser> cantConnectUsers = new ArrayList<>();
        for (TeamOnlineUser user : usersToInvite) {
            if (isInvitedUser(user)) {
                continue;
            }
            if (user.userId != null) {
                invitedUsers.add(user.userId);
            }
            invitedUsers.addAll(user.systemIds);
            int cantConnectCount = 0;
            synchronized (user.clients) {
                for (TeamClient client : user.clients) {
                    if (client instanceof TeamIDE) {
                        TeamIDE ide = (TeamIDE) client;
                        // Such an IDE cannot take another invite, so no pairing or invite is sent
                        // to it.
                        if (ide.ideType == TeamIDEType.eclipse
                                && (ide.availability == TeamIDEAvailability.hosting
                                        || ide.availability == TeamIDEAvailability.participant)) {
                            cantConnectCount++;
                            continue;
                        }
                        Optional<TeamIDE> matchingTeam = myTeamIDEs.stream()
                                .filter(team -> ide.teamId.equals(team.teamId)).findFirst();
                        if (matchingTeam.isPresent()) {
                            TeamIDE myTeamIDE = matchingTeam.get();
                            TeamAuthorizationRequest authorizeRequest = new TeamAuthorizationRequest();
                            authorizeRequest.team = myTeamIDE;
                            authorizeRequest.code = new RandomString(4, "0123456789").nextString();
                            authorizeCommunication(ide, authorizeRequest).thenAccept((b) -> {
                                if (b) {
                                    doSendInvite(ide, myTeamIDE, sessionDetails, user);
                                    inviteSentFuture.complete(true);
                                } else {
                                    if (user.userId != null) {
                                        invitedUsers.remove(user.userId);
                                    }
                                    invitedUsers.removeAll(user.systemIds);
                                }
                            });
                        }
                    }
                }
                // Compares against all of the user's clients, not only IDEs. A user with two
                // Eclipse IDEs both in session counts 2 of 2 and is reported; a user with an extra
                // non-IDE client counts 1 of 2 and is not.
                if (cantConnectCount == user.clients.size()) {
                    cantConnectUsers.add(user);
                }
            }
        }
        // The success popup waits for the first invite that goes through; inviteSentFuture is
        // never completed with false, so when no invite succeeds, no popup appears.
        if (cantConnectUsers.isEmpty()) {
            inviteSentFuture.thenAccept(b -> {
                if (b) {
                    Display.getDefault().asyncExec(() -> {
                        PopupUtil.showTemporaryPopup("Invite Sent", "Your CodeTogether invite has been sent",
                                PopupUtil.ImageType.CHECK);
                    });
                }
            });
        } else {
            String names;
            // A single name is shown bare; several names are bracketed and comma separated, for
            // example [Al, Bo].
            if (cantConnectUsers.size() == 1) {
                names = cantConnectUsers.get(0).userName;
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < cantConnectUsers.size(); i++) {
                    TeamOnlineUser user = cantConnectUsers.get(i);
                    sb.append(user.userName);
                    if (i < cantConnectUsers.size() - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("]");
                names = sb.toString();
            }
            Display.getDefault()
                    .asyncExec(
                            () -> PopupUtil.showTemporaryPopup("Invite Not Sent",
                                    "No invite was sent to " + names
                                            + " as the IDE(s) connected are already in session and can not accept another invite.",
                                    PopupUtil.ImageType.EXCLAMATION, 10000));
        }
    }

    /**
     * Drops the connection and team state and stays down: initConnection returns early until
     * goOnline or resetTeamConnection(true) clears the flag.
     */
    public void goOffline() {
        disconnectAndResetState();
        BackoffManager.resetBackoff();
        offline = true;
        listeners.forEach(listener -> listener.connectionStatusChanged(TeamConnectionStatus.offline));
    }

    /**
     * Cancels the attempt token first, so scheduled or in-flight steps holding it stop, then
     * disconnects and clears the active connection. With a SaaS key manager, the SaaS teams, team
     * IDEs and team ids are emptied, and the next SaaS lookup recreates them; with any other key
     * manager they are kept. Invites and alerts are cleared in every case.
     */
    private void disconnectAndResetState() {
        if (connecting != null) {
            connecting.set(false);
            connecting = null;
        }
        if (activeConnection != null) {
            activeConnection.disconnect();
            activeConnection = null;
        }
        TeamKeyManager keyManager = TeamKeyManager.getInstance();
        if (keyManager instanceof SaaSTeamKeyManager) {
            SaaSTeamKeyManager saasKeyManager = (SaaSTeamKeyManager) keyManager;
            saasKeyManager.setTeams(Collections.emptyList());
            myTeamIDEs.clear();
            teams.clear();
        }
        currentConnectedURL = null;
        invitedUsers.clear();
        alerts.clear();
    }

    /**
     * Does not reload the configuration; the connection attempt rebuilds the SaaS teams through
     * the lookup.
     */
    public void goOnline() {
        if (isOnline()) {
            return;
        }
        offline = false;
        initConnection(null);
    }

    public boolean isOnline() {
        return !offline;
    }

    /**
     * Sends the invite with the session's access details; when any answer arrives, the user is
     * unmarked and the invite is revoked on all of their clients, so they can be invited again.
     */
    private void doSendInvite(TeamClient toInvite, TeamIDE myTeamIDE, SessionAccessDetails sessionDetails,
            TeamOnlineUser user) {
        if (activeConnection == null) {
            return;
        }
        activeConnection.getSessionsService().sendInviteToMySession(toInvite, myTeamIDE, sessionDetails)
                .thenAccept(inviteResponse -> {
                    if (user.userId != null) {
                        invitedUsers.remove(user.userId);
                    }
                    invitedUsers.removeAll(user.systemIds);
                    revokeOtherInvites(myTeamIDE, user);
                });
    }

    private void revokeOtherInvites(TeamIDE myTeamIDE, TeamOnlineUser user) {
        final List<TeamClient> clients = user.clients;
        if (clients == null || activeConnection == null) {
            return;
        }
        synchronized (clients) {
            for (final TeamClient toRevoke : clients) {
                activeConnection.getSessionsService().revokeInviteToMySession(toRevoke, myTeamIDE);
            }
        }
    }

    /**
     * Fills the access details another IDE needs to join: password, session team key, invite URL,
     * permissions and the numeric initial cursor mode. The service socket URL comes from the
     * session URL by replacing its /remote/host path with /services. The host path reads the
     * hosted session; the participant path reads the first active client session and requires that
     * one exists.
     */
    public void initSessionAccessDetails(final SessionAccessDetails sessionAccessDetails, boolean isHost) {
        if (isHost) {
            final BackendConnection connection = IDEClientService.getInstance().getActiveSession();
            sessionAccessDetails.password = connection.getSessionPassword();
            sessionAccessDetails.sessionTeamKey = connection.getSessionTeamKey();
            sessionAccessDetails.inviteURL = IDEClientService.getInstance().getInviteURL();
            sessionAccessDetails.wsURL = IDEClientService.getInstance().getActiveSession().getWSURL()
                    .replace("/remote/host", "/services");
            sessionAccessDetails.permissions = connection.getParticipantPermissions(true);
            sessionAccessDetails.cursorMode = connection.getJoinCursorMode().toNumeric();
        } else {
            final ClIDEClientService clientService = ClIDEClientService.getAllActiveSessions().iterator().next();
            final IClBackendConnection connection = clientService.getConnection();
            sessionAccessDetails.password = connection.getPassword();
            sessionAccessDetails.sessionTeamKey = connection.getSessionTeamKey();
            sessionAccessDetails.inviteURL = clientService.getInviteURL();
            sessionAccessDetails.wsURL = connection.getWSURL().replace("/remote/host", "/services");
            sessionAccessDetails.permissions = connection.getPermissions();
            sessionAccessDetails.cursorMode = connection.getJoining().initialCursorMode.toNumeric();
        }
    }

    public void addTeamStateListener(ITeamStateListener listener) {
        teamStateListeners.add(listener);
    }

    public void removeTeamStateListener(ITeamStateListener listener) {
        teamStateListeners.remove(listener);
    }

    /**
     * Runs the listeners synchronously on the caller's thread.
     */
    public void notifyTeamStateChanged() {
        teamStateListeners.forEach(listener -> listener.teamStateChanged());
    }

    /**
     * Decides whether a user may be offered an invite to this session. The user must not be this
     * IDE or the host, must share a team with the host when a host is known, and must have no
     * client whose id matches a participant id in the session.
     */
    public boolean isAvailableUserForMySession(TeamOnlineUser user, TeamOnlineUser hostUser,
            Participant[] mySessionParticipants) {
        if (isUs(user)) {
            return false;
        }
        if (user.equals(hostUser)) {
            return false;
        }
        if (hostUser != null) {
            if (!hasCommonTeam(user, hostUser)) {
                return false;
            }
        }
        if (mySessionParticipants != null) {
            synchronized (user.clients) {
                for (Participant participant : mySessionParticipants) {
                    for (TeamClient client : user.clients) {
                        if (client.clientId.equals(participant.id)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Null when the team had no renew action in the last lookup.
     */
    public String getRenewURI(String teamId) {
        return expiredRenewURIs.get(teamId);
    }

}
