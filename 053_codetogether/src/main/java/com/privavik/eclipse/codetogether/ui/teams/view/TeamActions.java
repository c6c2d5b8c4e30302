/*
 * Defines the actions for the team presence tree and groups them into action sets that
 * TeamProvider hands out per tree element. Each set pairs an optional default action, returned by
 * TeamProvider.getOpenAction, with the list of actions shown for the element; a null default
 * leaves getOpenAction with nothing to return. All instance field initializers run before the
 * constructor body, so the action fields declared below are already set when the sets are built.
 * The lambdas read contentManager only when invoked, after the constructor has assigned it.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamOnlineUser;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets;
import com.privavik.eclipse.codetogether.ui.views.PresenceViewContentManager;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class TeamActions extends StyledTreeActionSets {

    public StyledTreeActionSet topLeveActions;
    public StyledTreeActionSet topLeveActionsNoTeams;
    public StyledTreeActionSet teamSession;
    public StyledTreeActionSet teamIde;
    public StyledTreeActionSet startSessionLeaf;
    public StyledTreeActionSet joinSessionLeaf;
    public StyledTreeActionSet openDashboardLeaf;
    public final StyledTreeActionSet leafActiveSession;
    public final StyledTreeActionSet leafOnlineUser;

    private PresenceViewContentManager contentManager;

    public TeamActions(PresenceViewContentManager contentManager){
        this.contentManager = contentManager;
        // THIS_IDE uses this set while a connection is active; it is the same as
        // topLeveActionsNoTeams plus Go Offline.
        topLeveActions = new StyledTreeActionSet(null,startSession,joinSessionByURL, settings, goOffline);
        topLeveActionsNoTeams = new StyledTreeActionSet(null,startSession,joinSessionByURL, settings);
        teamSession = new StyledTreeActionSet(null, joinSessionByURL);
        teamIde = new StyledTreeActionSet(null, joinSessionByURL);
        // Each leaf set uses its single action both as the default and as the only listed action,
        // so opening the leaf runs that action.
        startSessionLeaf = new StyledTreeActionSet(startSession, startSession);
        joinSessionLeaf = new StyledTreeActionSet(joinSessionByURL, joinSessionByURL);
        openDashboardLeaf = new StyledTreeActionSet(openDashboard, openDashboard);
        leafActiveSession = new StyledTreeActionSet(joinSession, joinSession);
        // Online users have no default action, so asking them to host is offered only from the
        // action list.
        leafOnlineUser = new StyledTreeActionSet(null, requestStartSession);
    }


    private final IStyledTreeAction startSession = action( "Host Session", "ionicons:play", e -> {
        IDEClientService.getInstance().connect();
    });

    private final IStyledTreeAction goOffline = action( "Go Offline", "materialdesign:logout", e -> {
        TeamManager.getInstance().goOffline();
    });


    private final IStyledTreeAction joinSessionByURL = action( "Join by URL", "materialdesign:link", e -> {
        contentManager.executeCommand("com.privavik.eclipse.codetogether.join");
    });

    private final IStyledTreeAction openDashboard = action( "Open Dashboard", "ionicons:ios-monitor", e -> {
        // Launches the dashboard URL only when the setup service reports one; otherwise the action
        // does nothing.
        SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getIntelUrl().ifPresent(Program::launch);
    });

    private final IStyledTreeAction settings = action( "Open Settings", "ionicons:ios-gear", e -> {
        // The dialog is created and opened later on the SWT UI thread through asyncExec, and the
        // page id is also passed as the only page shown in the dialog.
        Display.getDefault().asyncExec(()->{
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                    PlatformUIUtil.getActiveShell(), "com.privavik.eclipse.codetogether.ui.prefs",
                    new String[] {"com.privavik.eclipse.codetogether.ui.prefs"}, null);
            dialog.open();
        });
    });

    private final IStyledTreeAction joinSession = action( "Join Session", "materialdesign:inbox-arrow-down", e -> {
        // The cast relies on TeamProvider.getActionSet returning leafActiveSession only for
        // TeamIDE elements that are hosting; any other element would throw ClassCastException.
        TeamIDE ide = (TeamIDE)e;
        TeamManager.getInstance().joinSession(ide);
    });



    private final IStyledTreeAction requestStartSession = action( "Ask to Host a Session", "ionicons:play" , e -> {
        // The cast relies on getActionSet returning leafOnlineUser only for TeamOnlineUser
        // elements that are not the local user.
        TeamOnlineUser user = (TeamOnlineUser)e;
        TeamManager.getInstance().requestSession(user);
    });

}
