/*
 * Provides the fixed nodes of the team tree, matched by reference identity. Each node carries its
 * parent and a callback that picks its action set from a TeamActions instance. TeamProvider reads
 * parent for getParent and delegates getActionSet to the callback. A callback that returns null
 * means the node has no actions.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets;

public class TeamNodes {
    public static interface ActionProvider {
        StyledTreeActionSets.StyledTreeActionSet actions(TeamActions actions);
    }

    public static class Node {
        public final Node parent;

        private ActionProvider provider;

        public Node(Node parent, ActionProvider provider) {
            this.parent = parent;
            this.provider = provider;
        }

        public StyledTreeActionSets.StyledTreeActionSet actions(TeamActions actions){
            return provider.actions(actions);
        }
    }

    /**
     * Go Offline is offered only while TeamManager has an active connection, and the check runs on
     * every call rather than once at creation.
     */
    public static final Node THIS_IDE = new Node(null, (actions)->{
        if (TeamManager.getInstance().getActiveConnection() == null){
            return actions.topLeveActionsNoTeams;
        } else {
            return actions.topLeveActions;
        }
    });

    public static final Node TEAMS = new Node(null, (actions)->{
        return null;
    });

    public static final Node AVAILABLE_SESSIONS = new Node(null, (actions)->{
        return null;
    });

    public static final Node OTHER_IDES = new Node(null, (actions)->{
        return null;
    });

    public static final Node START_SESSION_LEAF = new Node(THIS_IDE, (actions)->{
        return actions.startSessionLeaf;
    });

    public static final Node JOIN_SESSION_LEAF = new Node(THIS_IDE, (actions)->{
        return actions.joinSessionLeaf;
    });

    public static final Node OPEN_DASHBOARD_LEAF = new Node(THIS_IDE, (actions)->{
        return actions.openDashboardLeaf;
    });

    /**
     * Placeholder leaves have no actions. NO_TEAM_LEAF below has no parent, although TeamProvider
     * shows it under both TEAMS and AVAILABLE_SESSIONS.
     */
    public static final Node NO_MEMBERS_LEAF = new Node(OTHER_IDES, (actions)->{
        return null;
    });

    public static final Node NO_SESSIONS_LEAF = new Node(AVAILABLE_SESSIONS, (actions)->{
        return null;
    });

    public static final Node NO_TEAM_LEAF = new Node(null, (actions)->{
        return null;
    });
}
