/*
 * Tracks session participants and a recent-edit history, and shows the session time-limit popups
 * and dialogs. init fetches IParticipants asynchronously and loads the full list into a map keyed
 * by id, participantsChanged applies incremental updates, and listeners receive array snapshots.
 * The edit history is a most-recent-first list of at most 10 files, filled by
 * trackEdittingActivity and trackEdittingLocation. A workspace listener registered in init and
 * removed in dispose keeps it in step with deletes and moves. The participant map is guarded by
 * the instance lock and the history by locking the list itself.
 */
package com.privavik.eclipse.codetogether.services;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.alerts.license.CodeTogetherLicenseService;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IParticipants;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.ui.FeedbackService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.StyledTextDialog;
import org.eclipse.lsp4j.Range;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Handles presence of participants in a session
 */
public class PresenceService implements IPresenceService {

    /**
     * Null until the future started in init completes; registerParticipant and
     * updateParticipantName call it directly.
     */
    private IParticipants participantsService;

    /**
     * Null until the first refresh, and every reader treats null as not initialized. It is a
     * TreeMap, so snapshots come out in id order.
     */
    private Map<String, Participant> participants;
    /**
     * A synchronized set; notifyParticipants also locks it while iterating, as iteration over such
     * a set needs.
     */
    private Set<IParticipantsListener> participantsListeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * Set by trackEdittingActivity and cleared when trackEdittingLocation records that file, which
     * pairs an edit with the next location report.
     */
    private String lastEditURI;
    /**
     * Newest entry first, each uri at most once, and never more than 10 entries; code that changes
     * it synchronizes on the list.
     */
    private LinkedList<EditLocation> editHistory = new LinkedList<>();
    private Set<IEditHistoryListener> editHistoryListeners = Collections.synchronizedSet(new HashSet<>());

    private IResourceChangeListener resourceListener;

    /**
     * The secondsLeft of the last handled warning; repeats with the same value are ignored.
     */
    private int lastTimeLeft;

    /**
     * Set when the user picks Hide. It suppresses only the minute-level popups, not the final
     * under-a-minute one, and init resets it.
     */
    private boolean hideTimeRemaining;

    @Override
    public void init(IBackendConnection connection) {
        // Asynchronous: the participant list loads only once the backend hands over the service.
        connection.getService(IParticipants.class).thenAccept(participants -> {
            participantsService = participants;
            refreshParticipants();
        });

        resourceListener = (event) -> {
            IResourceDelta delta = event.getDelta();
            if (delta != null) {
                // Copies the history under its lock, keyed by workspace path, so the delta walk
                // needs no lock. The map holds the same EditLocation objects, so edits to them
                // change the list entries.
                Map<IPath, EditLocation> history = new HashMap<>();
                synchronized (editHistory) {
                    for (EditLocation next : editHistory)
                        history.put(next.path, next);
                }

                // With no history, the delta walk is skipped.
                if (!history.isEmpty())
                    updateHistoryForChanges(event, history);
            }
        };

        // POST_CHANGE delivers deltas after workspace changes have been applied.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
        hideTimeRemaining = false;
    }

    public void updateHistoryForChanges(IResourceChangeEvent event, Map<IPath, EditLocation> history) {
        // Returns early unless the root delta's kind has the REMOVED or CHANGED bit set.
        if ((event.getDelta().getKind() & (IResourceDelta.REMOVED | IResourceDelta.CHANGED)) == 0)
            return;

        // A one-element array lets the visitor lambda set a flag that the enclosing method reads.
        boolean[] updateHistory = new boolean[1];
        try {
            event.getDelta().accept(next -> {
                switch (next.getKind()) {
                case IResourceDelta.REMOVED:
                    // A deleted resource whose full path matches an entry drops that entry from
                    // the history.
                    EditLocation match = history.get(next.getFullPath());
                    if (match != null) {
                        synchronized (editHistory) {
                            editHistory.remove(match);
                        }
                        updateHistory[0] = true;
                    }
                    break;
                case IResourceDelta.CHANGED:
                    // A changed resource flagged MOVED_FROM retargets the entry at its old path to
                    // the new path and uri, keeping its place in the list.
                    if ((next.getFlags() & IResourceDelta.MOVED_FROM) == IResourceDelta.MOVED_FROM) {
                        match = history.get(next.getMovedFromPath());
                        if (match != null) {
                            try {
                                // The URI is computed before any field changes, so if toURI throws
                                // the entry stays as it was.
                                String uri = EclipseFileSystem.toURI(next.getFullPath());
                                updateHistory[0] = true;

                                match.path = next.getFullPath();
                                match.uri = uri;
                            } catch (IllegalArgumentException e) {
                                // don't care
                            }
                        }
                    }
                    break;
                }

                // Returning true visits child deltas; the false argument to accept leaves phantom
                // resources out.
                return true;
            }, false);
        } catch (Exception e) {
            // ignore
        }

        if (updateHistory[0]) {
            // Resource events arrive off the UI thread, so listeners are called on the display
            // thread; they receive the live list, not a copy.
            Display.getDefault().asyncExec(() -> {
                for (IEditHistoryListener next : editHistoryListeners)
                    next.historyChanged(editHistory);
            });
        }

    }

    @Override
    public void dispose() {
        if (resourceListener != null)
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);

        // Closes any time-limit popup left open by timeLimitWarningV2.
        PopupUtil.closeStatusPopup();
    }

    @Override
    public void sessionStateChanged(boolean active) {
    }

    @Override
    public void sessionExpired() {
        // An expired session disconnects the IDE client.
        IDEClientService.getInstance().disconnect();
    }

    @Override
    public synchronized void participantsChanged(Participant[] changed, String[] removed) {
        // Updates that arrive before the first full load are dropped, since that load brings the
        // complete list.
        if (participants == null) // not initialized
            return;

        // Removals run before additions, so an id that is both removed and changed ends up
        // present.
        if (removed != null)
            participants.keySet().removeAll(Arrays.asList(removed));

        // Each changed participant replaces any entry with the same id.
        for (Participant next : changed)
            participants.put(next.id, next);

        // Listeners run while the instance lock is still held, unlike the notify in
        // refreshParticipants.
        notifyParticipants();
    }

    /**
     * The returned future completes from the finally block, even when building the map or
     * notifying a listener throws.
     */
    protected CompletableFuture<Void> refreshParticipants() {
        CompletableFuture<Void> result = new CompletableFuture<>();

        participantsService.getParticipants(CodeTogetherCore.getUUID())
                           .thenAccept(loadedParticipants -> {
                              try {
                                  synchronized (PresenceService.this) {
                                      // The whole map is replaced rather than merged, so
                                      // participants missing from the loaded list disappear.
                                      Map<String, Participant> newParticipants = new TreeMap<>();
                                      for (Participant next : loadedParticipants)
                                          newParticipants.put(next.id, next);
        
                                      this.participants = newParticipants;
                                  }
        
                                  notifyParticipants();
                              } finally {
                                  result.complete(null);
                              }
                          });

        return result;
    }

    public void notifyParticipants() {
        // getParticipants takes a snapshot under the instance lock, so listeners get a copy that
        // later updates do not change.
        Participant[] loadedArray = getParticipants();
        synchronized (participantsListeners) {
            for (IParticipantsListener next : participantsListeners)
                next.participantsChanged(loadedArray);
        }
    }

    @Override
    public void trackEdittingActivity(String uri) {
        // Arms the next trackEdittingLocation call for this uri to be recorded.
        lastEditURI = uri;
    }

    @Override
    public void trackEdittingLocation(String uri, Range range) {
        // Records only when the range is null or the uri matches the last edit. For example,
        // activity on "a" followed by a location on "a" records it and clears lastEditURI, and a
        // second location on "a" is then ignored.
        if (range == null || (lastEditURI != null && lastEditURI.equals(uri))) {
            lastEditURI = null;

            synchronized (editHistory) {
                // A new entry is made only if the history is empty or the newest entry is a
                // different file; otherwise only the head's range may be refreshed.
                if (editHistory.isEmpty() || !editHistory.get(0).uri.equals(uri)) {
                    EditLocation edit = new EditLocation();
                    edit.uri = uri;
                    edit.range = range;

                    try {
                        // A uri that does not resolve to a workspace file leaves path null, and
                        // that entry is then not added.
                        edit.path = EclipseFileSystem.toFile(uri).getFullPath();
                    } catch (Exception e) {
                        // does not exist
                    }
                    if (edit.path != null) {
                        Iterator<EditLocation> iter = editHistory.iterator();
                        // Removes the older entry for the same uri so the file moves to the front.
                        // For example, [b, a, c] plus an edit of a becomes [a, b, c].
                        while (iter.hasNext()) { // remove duplicates
                            EditLocation next = iter.next();
                            if (next.uri.equals(edit.uri))
                                iter.remove();
                        }

                        editHistory.addFirst(edit);

                        // keep at most 10 entries
                        while (editHistory.size() > 10)
                            editHistory.removeLast();
                    }
                } else if (range != null) {
                    // Same file as the head: the range is updated and the order is left unchanged.
                    EditLocation edit = editHistory.get(0);
                    edit.range = range;
                }
            }

            // Listeners run on the calling thread, outside the history lock, and are notified even
            // when nothing changed.
            for (IEditHistoryListener next : editHistoryListeners)
                next.historyChanged(editHistory);
        }
    }

    @Override
    public List<EditLocation> getEditHistory() {
        // Returns the live list. Changes lock on this list, so a caller iterating it concurrently
        // needs the same lock.
        return editHistory;
    }

    @Override
    public void addEditHistoryListener(IEditHistoryListener listener) {
        editHistoryListeners.add(listener);
    }

    @Override
    public void removeEditHistoryListener(IEditHistoryListener listener) {
        editHistoryListeners.remove(listener);
    }

    @Override
    public void addParticipantsListener(IParticipantsListener listener) {
        participantsListeners.add(listener);
    }

    @Override
    public void removeParticipantsListener(IParticipantsListener listener) {
        participantsListeners.remove(listener);
    }

    @Override
    public synchronized Participant[] getParticipants() {
        // Returns an empty array, not null, before the first load.
        if (participants == null)
            return new Participant[0];

        return participants.values()
                           .toArray(new Participant[participants.size()]);
    }

    @Override
    public synchronized Participant getParticipantByID(String id) {
        if (participants == null)
            return null;

        return participants.get(id);
    }

    @Override
    public void registerParticipant(Participant participant) {
        participantsService.registerParticipant(participant);
    }

    @Override
    public CompletableFuture<Void> updateParticipantName(String id, String session, String name) {
        return participantsService.updateParticipantName(id, session, name);
    }

    @Override
    public void anonymousTimelimitReached() {
        // The feedback flag is set before the dialog is queued.
        FeedbackService.getInstance()
                       .setIgnoreNextFeedbackRequest(true);

        Display.getDefault()
               .asyncExec(() -> {
                   PopupUtil.closeStatusPopup();

                   // The holder lets the link handler inside the anonymous dialog reach the dialog
                   // instance that the same expression creates.
                   AtomicReference<StyledTextDialog> dialog = new AtomicReference<StyledTextDialog>();

                   dialog.set(new StyledTextDialog(PlatformUIUtil.getActiveShell(), //
                           "CodeTogether Session Ended", null, IMessageProvider.WARNING, 1, new String[] { "Close", "Register/Login" }) {
                       @Override
                       protected void createContent(StyledTextBuilder builder) {
                           builder.addText("This 45 minute CodeTogether session has ended. You are using ");
                           builder.addText("CodeTogether anonymously; to get more time, simply register on ");

                           // The link closes the dialog before requesting authentication.
                           builder.addLink("codetogether.com", () -> {
                               dialog.get()
                                     .close();

                               AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT)
                                                    .requestAuth();
                           });

                           builder.addText(" for free, or start a new free session.");

                           addTeamsUpsell(dialog, builder);
                       }
                   });

                   // An open result of 1 requests authentication, the same action as the link.
                   if (dialog.get()
                             .open() == 1)
                       AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT)
                                            .requestAuth();
               });
    }

    @Override
    public void registeredTimelimitReached() {
        FeedbackService.getInstance()
                       .setIgnoreNextFeedbackRequest(true);

        Display.getDefault()
               .asyncExec(() -> {
                   PopupUtil.closeStatusPopup();

                   AtomicReference<StyledTextDialog> dialog = new AtomicReference<StyledTextDialog>();

                   dialog.set(new StyledTextDialog(PlatformUIUtil.getActiveShell(),
                           "CodeTogether Session Ended", null, IMessageProvider.WARNING, 1, new String[] { "Close" }) {
                       @Override
                       protected void createContent(StyledTextBuilder builder) {
                           builder.addText("This 60 minute CodeTogether session has ended. You can unlock ");
                           builder.addText("unlimited duration sessions and up to 50 guests.");
                       }
                   });

                   dialog.get()
                         .open();
               });

    }

    /**
     * Adds the text only when the user has no active teams; subclasses can override this step.
     */
    protected void addTeamsUpsell(AtomicReference<StyledTextDialog> dialog, StyledTextBuilder builder) {
        if (!TeamManager.getInstance()
                        .hasActiveTeams()) {
            builder.addText(" now for unlimited duration sessions.");
        }
    }

    @Override
    public void timeLimitWarning(String message) {
    }

    @Override
    public void timeLimitWarningV2(String message, int secondsLeft, String limit) {
        // The license state is updated on every call, even when the remaining time has not
        // changed.
        CodeTogetherLicenseService.getInstance()
                                  .setSaasLicenseState(message);

        // only react when the remaining time has changed
        if (secondsLeft != lastTimeLeft) {
            lastTimeLeft = secondsLeft;

            // A limit of "anonymous" selects the register message; any other limit selects the Pro
            // message.
            String message2 = limit.equals("anonymous") ?
// @formatter:off
                    "You are using CodeTogether anonymously; to get more time, simply register an account for free or start a new free session when this one expires."
                    :
                    "You can unlock unlimited duration sessions and up to 50 guests by signing up for CodeTogether Pro, or start a new free session when this one expires.";
// @formatter:on
            if (secondsLeft < 60) {
                // Under a minute this popup always shows, ignoring hideTimeRemaining, and offers
                // no Hide link.
                PopupUtil.updateStatusPopup(//
                        "30 Seconds Left", //
                        message2, //
                        PopupUtil.ImageType.EXCLAMATION, //
                        null);
            } else if (!hideTimeRemaining) {
                // Whole minutes are rounded down: 119 seconds gives "1 Minute Left" and 150 gives
                // "2 Minutes Left".
                int minutes = (int) Math.floor(secondsLeft / 60.0);
                String title = minutes == 1 ? "1 Minute Left" : minutes + " Minutes Left";

                CompletableFuture<Integer> future = PopupUtil.updateStatusPopup(//
                        title, //
                        message2, //
                        PopupUtil.ImageType.EXCLAMATION, //
                        new String[] { "Hide" });

                future.thenAccept(linkSelected -> {
                    // Index 0 is the only link, Hide; choosing it stops minute-level popups until
                    // init runs again.
                    if (linkSelected == 0)
                        hideTimeRemaining = true;
                });
            }
        }
    }

}
