/*
 * Supplies the labels, tooltips, children and actions for the team presence tree. The top level
 * holds an optional license alert, the THIS_IDE node, and TEAMS and AVAILABLE_SESSIONS, whose
 * order depends on whether the user belongs to any team. Children are computed on demand from
 * TeamManager and its TeamStateTracker. Fixed TeamNodes are matched by identity, while TeamIDE,
 * TeamID and TeamOnlineUser elements are rendered from their fields. TeamIDE labels are cached by
 * client id and TeamID objects are kept per team id, so the tree sees the same instances across
 * refreshes. Actions come from one TeamActions instance through getActionSet.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.alerts.license.CodeTogetherLicenseService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamOnlineUser;
import com.privavik.eclipse.codetogether.ui.teams.services.AlertMessage;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamStateTracker;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeProvider;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeManager;
import com.privavik.eclipse.codetogether.ui.views.IPresenceViewProvider;
import com.privavik.eclipse.codetogether.ui.views.PresenceViewContentManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TeamProvider implements IPresenceViewProvider {

    /**
     * getLabel returns these shared static instances for every matching element, so changing one
     * changes it everywhere.
     */
    public static final IStyledTreeProvider.StyledTreeLabel startSessionAction =
            new IStyledTreeProvider.StyledTreeLabel("ionicons:play", "", "Host session", false);
    public static final IStyledTreeProvider.StyledTreeLabel joinSessionAction =
            new IStyledTreeProvider.StyledTreeLabel("materialdesign:link", "","Join session by URL", false);
    public static final IStyledTreeProvider.StyledTreeLabel openDashboardAction =
            new IStyledTreeProvider.StyledTreeLabel("ionicons:ios-monitor", "", "Open dashboard", false);

    public static final IStyledTreeProvider.StyledTreeLabel availableSessionsElement =
            new IStyledTreeProvider.StyledTreeLabel("Remote Sessions", "", true);

    public static final IStyledTreeProvider.StyledTreeLabel teamElement =
            new IStyledTreeProvider.StyledTreeLabel("Your Projects", "", true);
    public static final IStyledTreeProvider.StyledTreeLabel noTeamElement =
            new IStyledTreeProvider.StyledTreeLabel("", "Not a team member", false);
    public static final IStyledTreeProvider.StyledTreeLabel joinTeamElement =
            new IStyledTreeProvider.StyledTreeLabel("ionicons:plus", "", "Join/create new team", false);

    public static final IStyledTreeProvider.StyledTreeLabel otherIDEsElement =
            new IStyledTreeProvider.StyledTreeLabel("Other IDEs", "", true);

    public static final IStyledTreeProvider.StyledTreeLabel noSessionsElement =
            new IStyledTreeProvider.StyledTreeLabel("","No available sessions",false);
    public static final IStyledTreeProvider.StyledTreeLabel noMembersElement =
            new IStyledTreeProvider.StyledTreeLabel("","No connected members",false);


    private Map<String, IStyledTreeProvider.StyledTreeLabel> sessionElements = new HashMap<>();
    /**
     * Holds TeamIDE labels keyed by clientId. A cached label is returned until clearCaches runs,
     * so a change in the availability or participants of the same client shows only after the
     * cache is cleared.
     */
    private Map<String, IStyledTreeProvider.StyledTreeLabel> ideElements = new HashMap<>();

    /**
     * Holds TeamID objects keyed by team id, reused by getChildren so each team keeps one
     * instance. clearCaches leaves this map untouched, and entries are only ever added.
     */
    private Map<String, TeamID> teams = new HashMap<>();

    private TeamActions actions;

    public void clearCaches(){
        sessionElements.clear();
        ideElements.clear();
    }

    public TeamProvider(PresenceViewContentManager contentManager) {
        actions = new TeamActions(contentManager);
    }

    @Override
    public IStyledTreeProvider.StyledTreeLabel getLabel(Object element) {
        // Fixed nodes are compared by reference. THIS_IDE is rendered fresh on each call because
        // it shows the current user name.
        if (element == TeamNodes.THIS_IDE) {
            return renderTopnode();
        }

        if (element == TeamNodes.START_SESSION_LEAF) {
            return startSessionAction;
        }

        if (element == TeamNodes.JOIN_SESSION_LEAF) {
            return joinSessionAction;
        }

        if (element == TeamNodes.OPEN_DASHBOARD_LEAF) {
            return openDashboardAction;
        }


        if (element instanceof AlertMessage) {
            return renderAlertMessage((AlertMessage) element);
        }

        if (element == TeamNodes.AVAILABLE_SESSIONS) {
            return availableSessionsElement;
        }

        if (element == TeamNodes.NO_SESSIONS_LEAF) {
            return noSessionsElement;
        }

        if (element == TeamNodes.TEAMS) {
            return teamElement;
        }
        if (element == TeamNodes.NO_TEAM_LEAF) {
            return noTeamElement;
        }

        if (element == TeamNodes.OTHER_IDES) {
            return otherIDEsElement;
        }

        if (element == TeamNodes.NO_MEMBERS_LEAF) {
            return noMembersElement;
        }

        // Because lookup is by clientId, two TeamIDE objects with the same clientId share
        // whichever label was rendered first.
        if (element instanceof TeamIDE) {
            TeamIDE teamIDE = (TeamIDE) element;
            IStyledTreeProvider.StyledTreeLabel label = ideElements.get(teamIDE.clientId);
            if (label == null) {
                label = renderTeamIDE((TeamIDE) element);
                ideElements.put(teamIDE.clientId, label);
            }
            return label;
        }

        // Team and online-user labels are built fresh on every call because their counts change.
        if (element instanceof TeamID) {
            return renderTeamId((TeamID) element);
        }

        if (element instanceof TeamOnlineUser) {
            return renderOnlineUser((TeamOnlineUser) element);
        }

        // Unknown element types get no label.
        return null;
    }

    private IStyledTreeProvider.StyledTreeLabel renderOnlineUser(TeamOnlineUser user) {

        IStyledTreeProvider.StyledTreeLabel label = new IStyledTreeProvider.StyledTreeLabel();
        if (TeamManager.getInstance().isUs(user)) {
            label.label = "You as " + user.userName;
        } else {
            label.label = user.userName;
        }
        // Three distinct client ids give "3 clients"; zero or one id both give "1 client".
        Set<String> clients = user.getUniqueClientIds();
        if (clients.size() > 1) {
            label.description = clients.size() + " clients";
        } else {
            label.description = "1 client";
        }
        return label;

    }

    private IStyledTreeProvider.StyledTreeLabel renderAlertMessage(AlertMessage element) {
        IStyledTreeProvider.StyledTreeLabel label = new IStyledTreeProvider.StyledTreeLabel();
        label.label = element.message;
        label.description = element.scope;
        return label;
    }

    private IStyledTreeProvider.StyledTreeLabel renderTopnode() {
        IStyledTreeProvider.StyledTreeLabel label = new IStyledTreeProvider.StyledTreeLabel();
        label.title = true;

        // The label always reads Connected; the description is left unset when no user name is
        // known.
        String name = ProjectsAuthenticationService.getInstance().getUserName(null);

        label.label = "Connected";
        if (name != null) {
            label.description = "as " + name;
        }
        return label;
    }


    private IStyledTreeProvider.StyledTreeLabel renderTeamIDE(TeamIDE teamIDE) {
        IStyledTreeProvider.StyledTreeLabel label = new IStyledTreeProvider.StyledTreeLabel();
        label.label = teamIDE.userName;
        // Only a hosting IDE with a session describes its participants. With three names, others
        // is 2, giving "<ide name> w/2 others"; two names give "w/1 other"; null, empty or one
        // name give "<ide name> :: idle".
        if (teamIDE.availability == TeamIDE.TeamIDEAvailability.hosting && teamIDE.session != null) {
            if (teamIDE.session.participantNames == null || teamIDE.session.participantNames.length < 2) {
                label.description = teamIDE.ideType.getName() + " :: " + "idle";
            } else {
                int others = teamIDE.session.participantNames.length - 1;
                String message;
                if (others == 1) {
                    message = "{0} w/{1} other";
                } else {
                    message = "{0} w/{1} others";
                }
                label.description = MessageFormat.format(message, teamIDE.ideType.getName(), others);
            }
        } else {
            label.description = teamIDE.ideType.getName();
        }
        return label;

    }

    private IStyledTreeProvider.StyledTreeLabel renderTeamId(TeamID element) {
        IStyledTreeProvider.StyledTreeLabel label = new IStyledTreeProvider.StyledTreeLabel();

        // Any exception from the key manager or the tracker yields an empty label and description
        // instead of propagating into the tree.
        try {
            label.label = TeamKeyManager.getInstance().getTeamName(element);
            TeamStateTracker teamStateTracker = TeamManager.getInstance().getTeamStateTracker();
            // With no tracker, or a null or empty list, the description is "0 online".
            List<TeamOnlineUser> users = teamStateTracker != null ? teamStateTracker.getOnlineUsersForTeam(element) : Collections.emptyList();
            if (users == null || users.isEmpty()) {
                label.description = "0 online";
            } else {
                label.description = users.size()+ " online";
            }
        }catch(Exception ex){
            label.label = "";
            label.description = "";
        }

        return label;
    }

    @Override
    public String getTooltip(Object element) {
        if (element instanceof TeamIDE) {
            TeamIDE teamIDE = (TeamIDE) element;
            // The tooltip needs only one name while the label needs two. With a single participant
            // the label reads idle but the tooltip reads "In session: <name>".
            if (teamIDE.availability == TeamIDE.TeamIDEAvailability.hosting) {
                if (teamIDE.session == null || teamIDE.session.participantNames == null || teamIDE.session.participantNames.length < 1) {
                    return "waiting for others";
                }
                return "In session: "+String.join(", ", teamIDE.session.participantNames);
            }
        }
        return null;
    }

    @Override
    public IStyledTreeAction getOpenAction(Object element) {
        // Alerts bypass action sets: their own action is the open action, and without one there is
        // none.
        if (element instanceof AlertMessage){
            AlertMessage alert = (AlertMessage) element;
            if (alert.action != null){
                return alert.action;
            }
            return null;
        }
        // Other elements open the default action of their set, which may itself be null.
        StyledTreeActionSets.StyledTreeActionSet actionSet = getActionSet(element);
        return actionSet == null ? null : actionSet.defaultAction;
    }

    @Override
    public IStyledTreeAction[] getActions(Object element) {
        if (element instanceof AlertMessage){
            AlertMessage alert = (AlertMessage) element;
            if (alert.action != null){
                return new IStyledTreeAction[]{alert.action};
            }
            return null;
        }

        StyledTreeActionSets.StyledTreeActionSet actionSet = getActionSet(element);
        return actionSet == null ? null : actionSet.actions;
    }

    /**
     * Fixed nodes delegate to their own callback. A TeamIDE gets Join Session only while hosting.
     * A TeamOnlineUser gets Ask to Host unless it is the local user. Everything else gets no set.
     * The casts in TeamActions depend on exactly this mapping.
     */
    public StyledTreeActionSets.StyledTreeActionSet getActionSet(Object element) {

        if (element instanceof TeamNodes.Node){
            return ((TeamNodes.Node)element).actions(actions);
        }

        if (element instanceof TeamIDE) {
            TeamIDE ide = (TeamIDE) element;
            if (ide.availability == TeamIDE.TeamIDEAvailability.hosting){
                return actions.leafActiveSession;
            }
            return null;
        }
        if (element instanceof TeamOnlineUser) {
            if (! TeamManager.getInstance().isUs((TeamOnlineUser) element)){
                return actions.leafOnlineUser;
            }
            return null;
        }
        return null;
    }

    @Override
    public void setStyledTreeManager(StyledTreeManager manager) {

    }

    public Object[] getElements(Object inputElement) {
        // getMyTeamsIDs must not return null, since isEmpty is called on it directly.
        Set<String> myTeams = TeamManager.getInstance().getMyTeamsIDs();

        LinkedList<Object> result = new LinkedList<>();

        // Without teams, TEAMS comes before AVAILABLE_SESSIONS; with teams, AVAILABLE_SESSIONS
        // comes first.
        if (myTeams.isEmpty()){
            result.addAll(Arrays.asList(
                    TeamNodes.THIS_IDE,
                    TeamNodes.TEAMS,
                    TeamNodes.AVAILABLE_SESSIONS));
        } else {
            result.addAll(Arrays.asList(
                    TeamNodes.THIS_IDE,
                    TeamNodes.AVAILABLE_SESSIONS,
                    TeamNodes.TEAMS));
        }

        // The license alert is prepended so that it sits above THIS_IDE at the top level.
        if (CodeTogetherLicenseService.getInstance().getLicenseAlert() != null){
            result.addFirst(CodeTogetherLicenseService.getInstance().getLicenseAlert());
        }
        return result.toArray(new Object[result.size()]);
    }

    public Object[] getChildren(Object parentElement) {
        // The tracker and team ids are read once per call. The tracker may be null, and each
        // branch that uses it checks for that.
        TeamStateTracker teamStateTracker = TeamManager.getInstance().getTeamStateTracker();
        Set<String> myTeams = TeamManager.getInstance().getMyTeamsIDs();

        if (parentElement == TeamNodes.THIS_IDE) {
            // License alerts are filtered out here because getElements already shows them at the
            // top level; getAlertMessages must not return null. The remaining alerts come before
            // the Host and Join leaves.
            List<AlertMessage> alerts = TeamManager.getInstance().getAlertMessages().stream().filter(next -> ! next.license).collect(Collectors.toList());
            LinkedList<Object> result = new LinkedList<>();
            if (alerts != null) {
                result.addAll(alerts);
                result.add(TeamNodes.START_SESSION_LEAF);
                result.add(TeamNodes.JOIN_SESSION_LEAF);
            } else {
                result.add(TeamNodes.START_SESSION_LEAF);
                result.add(TeamNodes.JOIN_SESSION_LEAF);
            }

            // The dashboard leaf appears only when a dashboard URL exists, the same check the Open
            // Dashboard action makes before launching it.
            if(SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getIntelUrl().isPresent()){
                result.add(TeamNodes.OPEN_DASHBOARD_LEAF);
            }

            return result.toArray(new Object[result.size()]);
        }


        if (parentElement == TeamNodes.TEAMS) {
            List<Object> children = new ArrayList<>();
            if (! myTeams.isEmpty()) {

                List<TeamID> toAdd = new ArrayList<>();
                // Each team id maps to its cached TeamID, which is created the first time it is
                // seen, so repeated expansions return identical objects.
                for(String nextTeam: myTeams){
                    TeamID teamID = teams.get(nextTeam);
                    if (teamID == null) {
                        teamID = new TeamID(nextTeam);
                        teams.put(nextTeam, teamID);
                    }
                    toAdd.add(teamID);
                }
                // Teams are sorted by display name, ignoring case. getTeamName must return a
                // non-null name for every team, or the comparator throws.
                toAdd.sort((t1, t2)-> {
                    String t1Name = TeamKeyManager.getInstance().getTeamName(t1);
                    String t2Name = TeamKeyManager.getInstance().getTeamName(t2);
                    return t1Name.compareToIgnoreCase(t2Name);
                });
                children.addAll(toAdd);
            } else {
                // A user with no teams sees a single placeholder leaf.
                children.add(TeamNodes.NO_TEAM_LEAF);
            }
            return children.toArray();
        }

        if (parentElement == TeamNodes.AVAILABLE_SESSIONS){

            // Without teams or a tracker, the sessions node shows the no-team placeholder rather
            // than NO_SESSIONS_LEAF.
            if (myTeams.isEmpty() || teamStateTracker == null) {
                return new Object[]{TeamNodes.NO_TEAM_LEAF};
            } else {
                Map<String, TeamIDE> availableSessions = teamStateTracker.getAvailableSessions();
                if ((availableSessions == null) || availableSessions.isEmpty()) {
                    return new Object[]{TeamNodes.NO_SESSIONS_LEAF};
                } else {
                    List<TeamIDE> values = new ArrayList<>(availableSessions.values());
                    // Sessions are sorted by host user name, ignoring case, so every userName must
                    // be non-null.
                    values.sort(((ide1, ide2) -> ide1.userName.compareToIgnoreCase(ide2.userName)));
                    return values.toArray();
                }
            }
        }

        if (parentElement instanceof TeamID) {
            TeamID parentTeam = (TeamID) parentElement;
            // A null result means no children, either because there is no tracker or because
            // nobody is online. hasChildren still reports true for a TeamID, so such a node
            // expands to nothing.
            if (teamStateTracker == null) {
                return null;
            } else {
                List<TeamOnlineUser> inThisTeam = teamStateTracker.getOnlineUsersForTeam(parentTeam);
                if (inThisTeam == null || inThisTeam.isEmpty()) {
                    return null;
                } else {
                    // own user first, then by user name, then by first system id
                    inThisTeam.sort((u1, u2) -> {
                        // Returning -1 whenever u1 is the local user, and 1 whenever u2 is, puts
                        // the local user at the head of the list.
                        if (TeamManager.getInstance().isUs(u1)) {
                            return -1;
                        }
                        if (TeamManager.getInstance().isUs(u2)) {
                            return 1;
                        }

                        if (u1.userName.compareToIgnoreCase(u2.userName) < 0) {
                            return -1; //one user name is less than other
                        }
                        if (u1.userName.compareToIgnoreCase(u2.userName) > 0) {
                            return 1; //one user name is greater than other
                        }
                        // Ties on name fall back to the first system id, so tied users must each
                        // have at least one systemIds entry.
                        return u1.systemIds.get(0).compareTo(u2.systemIds.get(0));
                    });

                    if (inThisTeam != null) {
                        return inThisTeam.toArray();
                    }
                }
            }
        }
        return null;
    }

    public Object getParent(Object element) {
        // Only fixed nodes know their parent; model elements such as TeamIDE, TeamID and
        // TeamOnlineUser report null.
        if (element instanceof TeamNodes.Node){
            return ((TeamNodes.Node)element).parent;
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element==TeamNodes.THIS_IDE){
            return true;
        }

        if (element==TeamNodes.TEAMS){
            return true;
        }
        if (element==TeamNodes.AVAILABLE_SESSIONS){
            return true;
        }

        // A TeamID is expandable unless it is also a TeamClient. All elements not listed here,
        // including the fixed leaves, report false.
        if (element instanceof TeamID && !(element instanceof TeamClient)) {
            return true;
        }

        return false;
    }

}
