/*
 * Builds the context actions for the session tree and exposes them in public action sets. Each
 * action pairs a label and an icon key with a callback into the renderer passed to the
 * constructor, and most callbacks cast the clicked element to the type they expect. The
 * constructor decides once, from the renderer's class, whether this side is hosting. That choice
 * sets the stop action's label and the terminal and port sets, and leaves the manual-port sets
 * null for guests. The remaining sets are field initializers that do not depend on hosting.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.StyledTextDialog;

import org.eclipse.swt.widgets.Shell;

public class PresenceViewActions extends StyledTreeActionSets {

    /**
     * Confirmation with a fixed title and a single OK button, opened after the invite URL is
     * copied.
     */
    private class URLCopiedDialog extends StyledTextDialog {

        public URLCopiedDialog(Shell parentShell) {
            super(parentShell, "Invite URL Copied", null, 0, 0,
                    new String[] {"OK"});
        }

        @Override
        protected int getPreferredTextWidth() {
            return 200;
        }

        @Override
        protected void createContent(StyledTextBuilder builder) {
            builder.addText(
                    "The session URL has been copied to the clipboard and can be shared with your peers.");
            builder.addParagraphBreak();
            builder.addText(
                    "Participants can join from a browser or inside VS Code, IntelliJ or Eclipse with the CodeTogether plug-in.");
        }
    }

    private AbstractPresenceViewRenderer renderer;

    /**
     * True only when the renderer is a PresenceViewHostRenderer; fixed at construction.
     */
    private boolean hosting;

    public PresenceViewActions(AbstractPresenceViewRenderer renderer) {
        this.renderer = renderer;
        // Field initializers, including every action used below, run before this body, so the sets
        // here can use them; stopSession alone is created here, first, because its label depends
        // on hosting.
        this.hosting = renderer instanceof PresenceViewHostRenderer;

        stopSession = action(hosting ? "Stop Sharing" : "Leave Session",
                "materialdesign:close-box-outline",
                e -> renderer.disconnect());
        // Group sets pass null as the first argument, while leaf sets pass an action that is
        // repeated among the later ones; Teams variants include inviteOthers, NoTeams variants
        // omit it.
        groupSessionTeams = new StyledTreeActionSet(null, inviteOthers,
                inviteByURL, stopSession);
        leafInviteTeams = new StyledTreeActionSet(inviteOthers, inviteOthers,
                inviteByURL);
        groupSessionNoTeams = new StyledTreeActionSet(null, inviteByURL,
                stopSession);
        leafInviteNoTeams = new StyledTreeActionSet(inviteByURL, inviteByURL);
        leafStopSession = new StyledTreeActionSet(stopSession, stopSession);

        // Hosts can stop sharing a terminal; guests get the write-access request instead.
        if (hosting) {
            leafTerminal = new StyledTreeActionSet(focusTerminal, focusTerminal,
                    stopSharingTerminal);
        } else {
            leafTerminal = new StyledTreeActionSet(focusTerminal, focusTerminal,
                    requestWriteTerminal);
        }
        leafTerminalFocus = new StyledTreeActionSet(focusTerminal,
                focusTerminal);

        // Hosts can share, stop, refresh, add and remove servers, while guests only connect and
        // disconnect; the upsell set is identical for both roles.
        if (hosting) {
            leafPort = new StyledTreeActionSet(startSharePort, startSharePort);
            leafStopSharePort = new StyledTreeActionSet(null, stopSharePort);
            leafAddPort = new StyledTreeActionSet(null, refreshPorts,
                    addManualPort);
            leafRemoveSharePort = new StyledTreeActionSet(startSharePort,
                    startSharePort, removeManualPort);
            leafRemoveInActivePort = new StyledTreeActionSet(null,
                    removeManualPort);
            leafPortNoTeams = new StyledTreeActionSet(teamUpsellAction,
                    teamUpsellAction);
        } else {
            leafPort = new StyledTreeActionSet(connectSharePort,
                    connectSharePort);
            leafStopSharePort = new StyledTreeActionSet(null,
                    disconnectSharePort);
            // Guests have no manual port management, so these sets are null and any user must
            // check for null first.
            leafAddPort = null;
            leafRemoveSharePort = null;
            leafRemoveInActivePort = null;
            leafPortNoTeams = new StyledTreeActionSet(teamUpsellAction,
                    teamUpsellAction);
        }
    }

    /**
     * Copies first, then opens the confirmation on the active shell.
     */
    private final IStyledTreeAction inviteByURL = action("Copy Invite URL",
            "materialdesign:clipboard-outline", e -> {
                renderer.copyURLToClipboard();
                URLCopiedDialog dialog = new URLCopiedDialog(
                        PlatformUIUtil.getActiveShell());
                dialog.open();
            });

    /**
     * An IllegalAccessException from the renderer is logged and not shown to the user.
     */
    private final IStyledTreeAction inviteOthers = action("Invite Team Members",
            "fontawesome:user-plus", e -> {
                try {
                    renderer.inviteTeamMembers();
                } catch (IllegalAccessException ex) {
                    CodeTogetherCore.log(ex);
                }
            });

    /**
     * handleOpenLocally returns a Runnable, which is run at once on click.
     */
    private final IStyledTreeAction tryLocally = action("Try in Local Browser",
            "fontawesome:external-link",
            e -> renderer.handleOpenLocally().run());

    private final IStyledTreeAction stopSession;

    /**
     * Casts the element to Room, so this action fits only room nodes; any other element type
     * throws ClassCastException.
     */
    private final IStyledTreeAction joinRoom = action("Join Cursor",
            "materialdesign:inbox-arrow-down",
            e -> renderer.moveToRoom((Room) e));

    private final IStyledTreeAction followOther = action("Follow Driver",
            "materialdesign:inbox-arrow-down",
            e -> renderer.followOther());

    private final IStyledTreeAction forceFollow = action("Force to Follow You",
            "fontawesome:angle-double-right",
            e -> renderer.forceFollow());

    private final IStyledTreeAction viewRoom = action("View Cursor Location",
            "ionicons:ios-eye", e -> renderer.openFileLocation((Room) e));

    private final IStyledTreeAction goAlone = action(
            "Go to Your Own Cursor", "ionicons:fork-repo",
            e -> renderer.codeAlone());

    private final IStyledTreeAction openModifiedFile = action(
            "Open Modified File", "materialdesign:file-document",
            e -> renderer.openEditLocation((EditLocation) e));

    private final IStyledTreeAction stopSharingTerminal = action(
            "Stop Sharing", "materialdesign:close-box-outline",
            e -> renderer.stopSharingTerminal((TerminalContext) e));

    private final IStyledTreeAction focusTerminal = action("Focus on Terminal",
            "ionicons:ios-eye",
            e -> renderer.focusTerminal((TerminalContext) e));

    /**
     * Besides the click callback, a second lambda returning renderer.canRequestWriteTerminal() is
     * passed as a fourth argument to action.
     */
    private final IStyledTreeAction requestWriteTerminal = action(
            "Request Write Access", "materialdesign:file-document",
            e -> renderer.requestWriteTerminal((TerminalContext) e),
            e -> renderer.canRequestWriteTerminal());

    private final IStyledTreeAction startSharePort = action("Share Server",
            "materialdesign:share",
            e -> renderer.startPortShare((PortDetail) e));

    private final IStyledTreeAction stopSharePort = action("Stop Sharing Server",
            "materialdesign:close-box-outline",
            e -> renderer.stopPortShare((PortDetail) e));

    /**
     * Host and guest port actions call the same renderer methods and differ only in label and
     * icon; connectSharePort and startSharePort both call startPortShare.
     */
    private final IStyledTreeAction connectSharePort = action("Connect Server",
            "materialdesign:lan-connect",
            e -> renderer.startPortShare((PortDetail) e));

    private final IStyledTreeAction disconnectSharePort = action(
            "Disconnect Server", "materialdesign:lan-disconnect",
            e -> renderer.stopPortShare((PortDetail) e));

    private final IStyledTreeAction addManualPort = action("Add Server",
            "fontawesome:plus",
            e -> renderer.addPort());

    private final IStyledTreeAction refreshPorts = action("Refresh",
            "fontawesome:refresh",
            e -> renderer.refreshPorts());

    private final IStyledTreeAction removeManualPort = action("Remove Server",
            "ionicons:close",
            e -> renderer.removePort((PortDetail) e));

    /**
     * A trial keeps Start Team and Close with the default message. A non-trial with a URL shows
     * Renew Team and Close. A non-trial without a URL shows only Close and a message pointing to
     * the team owner.
     */
    private final IStyledTreeAction teamUpsellAction = action(
            "Team members only", "ionicons:android-people", e -> {
                AbstractPresenceViewRenderer.UpsellDetails upsellDetails = renderer.getUpsellDetails();
                String[] options = new String[] {"Start Team", "Close"};
                String message = "CodeTogether can securely share local servers to guests. Upgrade to CodeTogether Projects to unlock this advanced feature?";
                if (!upsellDetails.trial && upsellDetails.url != null) {
                    options = new String[] {"Renew Team", "Close"};
                } else if (!upsellDetails.trial && upsellDetails.url == null) {
                    options = new String[] {"Close"};
                    message = "CodeTogether can securely share local servers to guests. Ask your Team owner to renew your CodeTogether Projects account to unlock this advanced feature.";
                }
                // Copied into an effectively final local so the asynchronous callback can capture
                // it.
                String[] targetOptions = options;
                PopupUtil
                        .showPopup("Team Members Only",
                                message,
                                PopupUtil.ImageType.EXCLAMATION, targetOptions)
                        .thenAccept(selectedOption -> {
                            // selectedOption indexes the array that was shown: with Renew Team and
                            // Close, index 1 returns and index 0 opens the URL; a trial whose URL
                            // is null shows Start Team but opens nothing.
                            if ("Close".equals(targetOptions[selectedOption])) {
                                return;
                            }
                            // A failure to open the link is logged, not thrown, since this runs
                            // inside the popup callback.
                            try {
                                if (upsellDetails.url != null) {
                                    PlatformUIUtil
                                            .openLink(upsellDetails.url);
                                }
                            } catch (Exception exc) {
                                CodeTogetherCore.log(exc);
                            }
                        });
            });

    public final StyledTreeActionSet groupSessionTeams;

    public final StyledTreeActionSet groupSessionNoTeams;

    public final StyledTreeActionSet leafInviteTeams;

    public final StyledTreeActionSet leafInviteNoTeams;

    public final StyledTreeActionSet leafTerminal;

    public final StyledTreeActionSet leafTerminalFocus;

    public final StyledTreeActionSet leafPortNoTeams;

    public final StyledTreeActionSet leafPort;

    public final StyledTreeActionSet leafStopSharePort;

    public final StyledTreeActionSet leafAddPort;

    public final StyledTreeActionSet leafRemoveSharePort;

    public final StyledTreeActionSet leafRemoveInActivePort;

    /**
     * Built in its initializer because it does not depend on hosting; tryLocally is declared above
     * it, and initializers run in textual order.
     */
    public final StyledTreeActionSet leafTryLocally = new StyledTreeActionSet(
            tryLocally, tryLocally);

    public final StyledTreeActionSet leafStopSession;

    // Action sets for rooms, following and modified files

    public final StyledTreeActionSet groupRooms = new StyledTreeActionSet(null);

    /**
     * Your own room, like the two group sets, gets a single null argument, while the other room
     * sets pass actions.
     */
    public final StyledTreeActionSet leafYourRoom = new StyledTreeActionSet(
            null);

    /**
     * Another participant's room offers joining and viewing, both casting the element to Room.
     */
    public final StyledTreeActionSet leafOtherRoom = new StyledTreeActionSet(
            joinRoom, joinRoom, viewRoom);

    public final StyledTreeActionSet leafNewRoom = new StyledTreeActionSet(
            goAlone, goAlone);

    /**
     * Following sets pass one action with no further entries.
     */
    public final StyledTreeActionSet leafFollowOther = new StyledTreeActionSet(
            followOther);

    public final StyledTreeActionSet leafForceFollow = new StyledTreeActionSet(
            forceFollow);

    public final StyledTreeActionSet groupFiles = new StyledTreeActionSet(null);

    /**
     * File leaves cast the element to EditLocation and open that location.
     */
    public final StyledTreeActionSet leafFile = new StyledTreeActionSet(
            openModifiedFile, openModifiedFile);

}
