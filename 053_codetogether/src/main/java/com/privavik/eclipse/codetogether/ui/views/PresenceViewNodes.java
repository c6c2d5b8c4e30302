/*
 * Defines a fixed tree of presence view nodes, each with an optional parent and a function that
 * picks its action set from a PresenceViewActions instance. Top-level nodes have a null parent,
 * and child nodes point at their group. SESSION and SESSION_INVITE_LEAF query TeamManager on each
 * call to choose between the team and no-team sets, so their result follows the current team
 * state. Nodes whose function returns null offer no actions.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets;

public class PresenceViewNodes {

    public interface ActionProvider {
        public StyledTreeActionSets.StyledTreeActionSet actions(PresenceViewActions actions);
    }

    public static class Node {

        /**
         * Null for top-level groups such as SESSION, ROOMS, TERMINALS, MODIFIED and PROCESS_PORTS.
         */
        public final Node parent;

        private ActionProvider provider;

        public Node(Node parent, ActionProvider provider) {
            this.parent = parent;
            this.provider = provider;
        }

        /**
         * Calls the provider on every request and caches nothing; a null result means the node has
         * no action set.
         */
        public StyledTreeActionSets.StyledTreeActionSet actions(PresenceViewActions actions) {
            return provider.actions(actions);
        }

    }

    public static final Node SESSION = new Node(null, (actions) -> {
        if (TeamManager.getInstance().isEnabledConnectedAndHasTeams()) {
            return actions.groupSessionTeams;
        } else {
            return actions.groupSessionNoTeams;
        }
    });

    public static final Node SESSION_INVITE_LEAF = new Node(SESSION, (actions) -> {
        if (TeamManager.getInstance().isEnabledConnectedAndHasTeams()) {
            return actions.leafInviteTeams;
        } else {
            return actions.leafInviteNoTeams;
        }
    });

    public static final Node SESSION_TRY_LOCALLY_LEAF = new Node(SESSION, (actions) -> actions.leafTryLocally);
    public static final Node SESSION_STOP_LEAF = new Node(SESSION, (actions) -> actions.leafStopSession);

    public static final Node ROOMS = new Node(null, (actions) -> actions.groupRooms);
    public static final Node ROOMS_NEW_ROOM = new Node(ROOMS, (actions) -> actions.leafNewRoom);
    public static final Node ROOMS_FORCE_FOLLOW = new Node(ROOMS, (actions) -> actions.leafForceFollow);
    public static final Node ROOMS_FOLLOW_OTHER = new Node(ROOMS, (actions) -> actions.leafFollowOther);

    /**
     * The terminal nodes and the empty-state placeholders below carry no actions.
     */
    public static final Node TERMINALS = new Node(null, (actions) -> null);
    public static final Node TERMINALS_NO_TERMINALS = new Node(TERMINALS, (actions) -> null);
    public static final Node TERMINALS_NOT_AVAILABLE = new Node(TERMINALS, (actions) -> null);

    public static final Node MODIFIED = new Node(null, (actions) -> actions.groupFiles);
    public static final Node MODIFIED_NO_CHANGES = new Node(MODIFIED, (actions) -> null);

    /**
     * Unlike the other roots, the ports node returns a leaf action for adding a port. Its
     * teams-only child has its own action, and the no-processes child has none.
     */
    public static final Node PROCESS_PORTS = new Node(null, (actions) -> actions.leafAddPort);
    public static final Node PROCESS_TEAMS_ONLY = new Node(PROCESS_PORTS, (actions) -> actions.leafPortNoTeams);
    public static final Node NO_PROCESSES_AVAILABLE = new Node(PROCESS_PORTS, (actions) -> null);

}
