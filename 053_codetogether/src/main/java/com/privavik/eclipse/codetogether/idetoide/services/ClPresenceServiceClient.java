/*
 * Tracks session presence for a connected client: a participant map keyed by ID, a
 * most-recent-first history of edited workspace files, and listener sets told when either changes.
 * init loads both asynchronously from the presence and session-state services, and later pushes
 * arrive through participantsChanged and the trackEditting methods. A local edit is recorded only
 * after trackEdittingActivity has marked the same URI, whereas remote edits are always recorded.
 * Session-end and time-limit events show dialogs or status popups on the SWT display thread and
 * update the license service's SaaS state. Writes to the participants and history are made while
 * holding the instance lock.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.alerts.license.CodeTogetherLicenseService;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClSessionStateService;
import com.privavik.eclipse.codetogether.idetoide.apis.SessionState;
import com.privavik.eclipse.codetogether.ui.FeedbackService;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;

public class ClPresenceServiceClient implements IClPresenceServiceClient {

	/**
	 * Filled by init's asynchronous load and afterwards merged and pruned by participantsChanged.
	 */
	private Map<String, Participant> participants = new HashMap<String, Participant>();

	protected IClBackendConnection connection;

	/**
	 * Set by trackEdittingActivity and cleared by trackEdittingInternal when it accepts an edit,
	 * so one activity mark admits one following local edit.
	 */
	private String lastEditURI;

	/**
	 * Set before any end-of-session dialog is queued; the time-limit handlers set it too, so a
	 * later ENDED state doesn't add the generic dialog on top of theirs.
	 */
	private boolean endSessionDialogRequested = false;

	/**
	 * Second guard, checked and set on the display thread, so the generic dialog opens at most
	 * once.
	 */
	private boolean endSessionDialogShown = false;

	/**
	 * Synchronized sets; every iteration below also locks the set itself, as synchronizedSet
	 * requires for iteration.
	 */
	private Set<IEditHistoryListener> editHistoryListeners = Collections.synchronizedSet(new HashSet<>());

	private Set<IParticipantsListener> participantsListeners = Collections.synchronizedSet(new HashSet<>());

	/**
	 * Newest entry first; trackEdittingInternal keeps at most ten entries and one per URI, while
	 * init replaces the content with whatever list the server returns.
	 */
	private LinkedList<EditLocation> editHistory = new LinkedList<>();

	/**
	 * Last secondsLeft seen, so a repeated warning with the same count doesn't refresh the popup.
	 */
	private int lastTimeLeft;

	/**
	 * Set when the user picks Hide; it suppresses the minute countdown popups but not the final
	 * under-a-minute popup, and init resets it.
	 */
	private boolean hideTimeRemaining;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;

		this.connection.getService(IClPresenceService.class).thenAccept(service -> {
			// Loaded participants are put into the map over existing IDs, so entries added earlier
			// by participantsChanged stay unless overwritten.
			service.getParticipants(connection.getSessionID()).thenAccept(loaded -> {
				synchronized (this) {
					for (Participant next : loaded)
						this.participants.put(next.id, next);
				}
			});
		});

		this.connection.getService(IClSessionStateService.class).thenAccept(service -> {
			service.getRecentlyModified().thenAccept(modified -> {
				synchronized (this) {
					// The server's recently modified list replaces the history; each entry's path
					// is resolved from its URI, and an entry that fails to resolve keeps its
					// previous path.
					editHistory.clear();
					if (modified.modifiedFiles != null) {
						for (EditLocation next : modified.modifiedFiles) {
							try {
								next.path = connection.toFile(next.uri).getFullPath();
							} catch (Exception e) {
							}
						}
						editHistory.addAll(Arrays.asList(modified.modifiedFiles));
					}
					// Listeners run while both the instance lock and the listener set's lock are
					// held, and receive the internal list itself.
					synchronized (editHistoryListeners) {
						for (IEditHistoryListener next : editHistoryListeners) {
							next.historyChanged(editHistory);
						}
					}
				}
			});
		});

		hideTimeRemaining = false;
		// Clears any license state from a previous session.
		CodeTogetherLicenseService.getInstance().setSaasLicenseState(null);
	}

	@Override
	public void addEditHistoryListener(IEditHistoryListener listener) {
		this.editHistoryListeners.add(listener);
	}

	@Override
	public void removeEditHistoryListener(IEditHistoryListener listener) {
		this.editHistoryListeners.remove(listener);
	}

	@Override
	public void addParticipantsListener(IParticipantsListener listener) {
		this.participantsListeners.add(listener);
	}

	@Override
	public void removeParticipantsListener(IParticipantsListener listener) {
		this.participantsListeners.remove(listener);
	}

	@Override
	public void dispose() {
		CodeTogetherLicenseService.getInstance().setSaasLicenseState(null);
	}

	@Override
	public void sessionStateChanged(int state) {
		SessionState sessionState = SessionState.byValue(state);
		// Only ENDED is acted on; the connection is closed each time ENDED arrives, even when a
		// dialog was already requested.
		switch (sessionState) {
		case ENDED:
			synchronized (this) {
				if (!this.endSessionDialogRequested) {
					this.endSessionDialogRequested = true;
					// asyncExec because this callback can arrive off the UI thread and the dialog
					// must be built on the display thread.
					Display.getDefault().asyncExec(() -> {
						if (!this.endSessionDialogShown) {
							this.endSessionDialogShown = true;
							new StyledTextDialog(PlatformUIUtil.getActiveShell(), "CodeTogether Session Ended", null,
									2, 1, new String[] { "Close" }) {
								@Override
								protected void createContent(StyledTextBuilder builder) {
									builder.addText(
											"The active CodeTogether session you are connected to has ended. To work together again, either host a new session or join another peer's session.");
								}
							}.open();
						}
					});
				}
			}
			this.connection.close();
			break;
		default:
			break;
		}
	}

	@Override
	public Participant getParticipantByID(String id) {
		return this.participants.get(id);
	}

	@Override
	public void trackEdittingRemote(String uri, Range range) {
		trackEdittingInternal(uri, range, true);
	}
	
	@Override
	public void trackEdittingLocation(String uri, Range range) {
		trackEdittingInternal(uri, range, false);
	}

	public synchronized void trackEdittingInternal(String uri, Range range, boolean remote) {
		// Example: trackEdittingActivity("a") then trackEdittingLocation("a", r) records the edit;
		// a second trackEdittingLocation("a", r2) right after is ignored because lastEditURI was
		// cleared.
		if (remote || ((this.lastEditURI != null) && lastEditURI.equals(uri))) {
			this.lastEditURI = null;
			// A new entry is created only when the URI differs from the current head; otherwise
			// the else branch just updates the head's range.
			if (this.editHistory.isEmpty() || !this.editHistory.get(0).uri.equals(uri)) {
				EditLocation edit = new EditLocation();
				edit.uri = uri;
				edit.range = range;
				try {
					edit.path = connection.toFile(uri).getFullPath();
				} catch (Exception e) {
				}
				if (edit.path != null) {
					// has to be a workspace resource
					Iterator<EditLocation> iter = this.editHistory.iterator();
					// Drops any older entry for the same URI so the file moves to the front:
					// history [b, a, c] plus an edit to a becomes [a, b, c], then trimmed to ten.
					while (iter.hasNext()) {
						EditLocation next = iter.next();
						if (next.uri.equals(edit.uri)) {
							iter.remove();
						}
					}
					this.editHistory.addFirst(edit);
					while (this.editHistory.size() > 10)
						this.editHistory.removeLast();
				}
			} else {
				// A null range keeps the head's previous range.
				if (range != null) {
					EditLocation edit = this.editHistory.get(0);
					edit.range = range;
				}
			}
			// Listeners are notified for every accepted edit, including one skipped because its
			// path couldn't be resolved.
			synchronized (editHistoryListeners) {
				for (IEditHistoryListener next : editHistoryListeners) {
					next.historyChanged(editHistory);
				}
			}
		}
	}

	@Override
	public void trackEdittingActivity(String uri) {
		this.lastEditURI = uri;
	}

	@Override
	public List<EditLocation> getEditHistory() {
		// Returns the internal list itself, not a copy.
		return this.editHistory;
	}

	@Override
	public void participantsChanged(Participant[] changed, String[] removed) {
		if (this.participants == null)
			return;
		synchronized (this) {
			// Removals are applied before changes, so an ID present in both arrays ends up in the
			// map with the new data.
			if (removed != null)
				this.participants.keySet().removeAll(Arrays.asList(removed));
			for (Participant next : changed) {
				this.participants.put(next.id, next);
			}
		}
		// Notification happens outside the instance lock; getParticipants takes it only long
		// enough to copy the values into an array.
		notifyParticipants();
	}

	public void notifyParticipants() {
		Participant[] loadedArray = getParticipants();
		synchronized (participantsListeners) {
			for (IParticipantsListener next : participantsListeners) {
				next.participantsChanged(loadedArray);
			}
		}
	}

	@Override
	public synchronized Participant[] getParticipants() {
		if (this.participants == null)
			return new Participant[0];
		// Listeners receive this array copy, so later map changes don't alter what they were
		// given.
		return this.participants.values().toArray(new Participant[this.participants.size()]);
	}

	@Override
	public void anonymousTimelimitReached() {
		// Marking the dialog as requested keeps a following ENDED state from queuing the generic
		// dialog, and the next feedback request is suppressed.
		synchronized (ClPresenceServiceClient.this) {
			this.endSessionDialogRequested = true;
			FeedbackService.getInstance().setIgnoreNextFeedbackRequest(true);
		}
		Display.getDefault().asyncExec(() -> {
			PopupUtil.closeStatusPopup();
			// The reference lets the link callback inside the dialog's own content close the
			// dialog that is still being constructed.
			AtomicReference<StyledTextDialog> dialog = new AtomicReference<>();
			dialog.set(new StyledTextDialog(PlatformUIUtil.getActiveShell(), "CodeTogether Session Ended", null,
					2, 1, new String[] { "Close" }) {
				@Override
				protected void createContent(StyledTextBuilder builder) {
					builder.addText("This 45 minute CodeTogether session has ended. The host is using ");
					builder.addText("CodeTogether anonymously; to get more time, simply ask the host to ");
					builder.addText("register on ");
					builder.addLink("collabsessions.example", () -> {
						PlatformUIUtil.openLink("https://www.collabsessions.example/gJSN/");
						dialog.get().close();
					});
					builder.addText(" for free, or start a new free session.");
					addTeamsUpsell(dialog, builder);
				}
			});
			dialog.get().open();
		});
	}

	@Override
	public void registeredTimelimitReached() {
		synchronized (ClPresenceServiceClient.this) {
			this.endSessionDialogRequested = true;
			FeedbackService.getInstance().setIgnoreNextFeedbackRequest(true);
		}
		Display.getDefault().asyncExec(() -> {
			PopupUtil.closeStatusPopup();
			AtomicReference<StyledTextDialog> dialog = new AtomicReference<>();
			dialog.set(new StyledTextDialog(PlatformUIUtil.getActiveShell(), "CodeTogether Session Ended", null,
					2, 1, new String[] { "Close" }) {
				@Override
				protected void createContent(StyledTextBuilder builder) {
					builder.addText("This 60 minute CodeTogether session has ended. The host can unlock ");
					builder.addText("unlimited duration sessions and up to 50 guests by signing up for CodeTogether Pro");
					builder.addText(", or start a new free session.");
					addTeamsUpsell(dialog, builder);
				}
			});
			dialog.get().open();
		});
	}

	/**
	 * The paragraph break is always added; the invitation text is added only when the user has
	 * active teams.
	 */
	protected void addTeamsUpsell(AtomicReference<StyledTextDialog> dialog, StyledTextBuilder builder) {
		builder.addParagraphBreak();
		if (TeamManager.getInstance().hasActiveTeams()) {
			builder.addText("Why not invite the host to your CodeTogether Projects so they can also ");
			builder.addText("benefit from unlimited duration sessions?");
		}
	}

	@Override
	public void timeLimitWarning(String message) {
	}

	@Override
	public void timeLimitWarningV2(String message, int secondsLeft, String limit) {
		// License state is updated on every warning, while the popup changes only when the
		// remaining count changes.
		CodeTogetherLicenseService.getInstance().setSaasLicenseState(message);
		if (secondsLeft != this.lastTimeLeft) {
			this.lastTimeLeft = secondsLeft;
			String popupMessage = limit.equals("anonymous")
					? "The host is using CodeTogether anonymously; to get more time, simply ask the host to "
							+ "register for free or to start a new free session when this one expires."
					: "The host can unlock unlimited duration sessions and up to 50 guests by signing up "
							+ "for CodeTogether Pro, or start a new free session when this one expires.";
			// Below sixty seconds this popup is shown whatever hideTimeRemaining says, and it
			// offers no Hide button.
			if (secondsLeft < 60) {
				PopupUtil.updateStatusPopup("30 Seconds Left", popupMessage, PopupUtil.ImageType.EXCLAMATION, null);
			} else if (!this.hideTimeRemaining) {
				// Whole minutes rounded down: 150 seconds gives 2 ("2 Minutes Left"), and 60 to
				// 119 seconds gives "1 Minute Left".
				int minutes = (int) Math.floor(secondsLeft / 60.0);
				String title = minutes == 1 ? "1 Minute Left" : minutes + " Minutes Left";
				CompletableFuture<Integer> future = PopupUtil.updateStatusPopup(title, popupMessage,
						PopupUtil.ImageType.EXCLAMATION, new String[] { "Hide" });
				future.thenAccept(linkSelected -> {
					// Index 0 is the only button, Hide; choosing it stops later minute popups for
					// this session.
					if (linkSelected == 0) {
						this.hideTimeRemaining = true;
					}
				});
			}
		}
	}
}
