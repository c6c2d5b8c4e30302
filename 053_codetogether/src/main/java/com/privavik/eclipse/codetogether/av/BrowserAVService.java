/*
 * Keeps one process-wide instance that forwards calls to at most one active BrowserAVChannel,
 * which sessionStarted creates and sessionEnded drops. While no channel is active, the status
 * getters return shared default objects holding NA or zero values, controller() is empty and
 * getGeneralStatus() is NA. The listener list lives here, and listeners() hands out a copy, so
 * callers can iterate over it without holding the service lock. Creating the instance also
 * registers it with the toolbar manager.
 */
package com.privavik.eclipse.codetogether.av;

import com.privavik.eclipse.codetogether.apis.IBackendAVEvents;
import com.privavik.eclipse.codetogether.apis.IBackendAVManager;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.AudioStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ChatStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ScreenshareStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.UsersStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.VideoStatus;
import com.privavik.eclipse.codetogether.ui.av.AVToolbarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class BrowserAVService {
	public static enum BackendAVStatus {
		NA, OFF, OPENING, JOINING, ON
	}

	/**
	 * These are returned when no channel is active; each holds NA, false, zero or null field
	 * values.
	 */
	private static final UsersStatus USERS_DEFAULT = new UsersStatus();
	private static final AudioStatus AUDIO_DEFAULT = new AudioStatus();
	private static final VideoStatus VIDEO_DEFAULT = new VideoStatus();
	private static final ScreenshareStatus SCREENSHARE_DEFAULT = new ScreenshareStatus();
	private static final ChatStatus CHAT_DEFAULT = new ChatStatus();

	/**
	 * The instance is created eagerly when the class loads, so the toolbar registration in the
	 * constructor runs once.
	 */
	private static final BrowserAVService instance = new BrowserAVService();

	public static BrowserAVService getInstance() {
		return instance;
	}

	private List<IBrowserAVListener> listeners;
	private BrowserAVChannel active;

	private BrowserAVService() {
		this.listeners = new ArrayList<>();
		AVToolbarManager.initialize(this);
	}

	public synchronized void addListener(IBrowserAVListener listener) {
		this.listeners.add(listener);
	}

	public synchronized void removeListener(IBrowserAVListener listener) {
		this.listeners.remove(listener);
	}

	public synchronized List<IBrowserAVListener> listeners() {
		return new ArrayList<>(listeners);
	}

	/**
	 * The active channel is read under the lock but called outside it, so the channel's work never
	 * holds the service monitor. A concurrent sessionEnded may end that channel in between.
	 */
	public void openBrowser() {
		BrowserAVChannel channel;
		synchronized (this) {
			channel = active;
		}
		if (channel != null) {
			channel.openBrowser();
		}
	}

	public synchronized Optional<IBrowserAVService> controller() {
		if (active != null) {
			return active.controller();
		}
		return Optional.empty();
	}

	public synchronized BackendAVStatus getGeneralStatus() {
		if (active != null) {
			return active.getGeneralStatus();
		}
		return BackendAVStatus.NA;
	}

	public synchronized UsersStatus getUsersStatus() {
		if (active != null) {
			return active.getUsersStatus();
		}
		return USERS_DEFAULT;
	}

	public synchronized AudioStatus getAudioStatus() {
		if (active != null) {
			return active.getAudioStatus();
		}
		return AUDIO_DEFAULT;
	}

	public synchronized VideoStatus getVideoStatus() {
		if (active != null) {
			return active.getVideoStatus();
		}
		return VIDEO_DEFAULT;
	}

	public synchronized ScreenshareStatus getScreenshareStatus() {
		if (active != null) {
			return active.getScreenshareStatus();
		}
		return SCREENSHARE_DEFAULT;
	}

	public synchronized ChatStatus getChatStatus() {
		if (active != null) {
			return active.getChatStatus();
		}
		return CHAT_DEFAULT;
	}

	public synchronized IBackendAVEvents sessionStarted(String sessionID, String sessionPassword,
			IBackendAVManager manager, String baseURL, String participantID, IBrowserAVActivitySender sender)

	{
		// Each call makes a fresh channel the active one. The previous channel, if any, is
		// replaced without a sessionEnded call. The channel takes sender before participantID, the
		// reverse of this method's parameter order.
		active = new BrowserAVChannel();
		return active.sessionStarted(sessionID, sessionPassword, manager, baseURL, sender, participantID);
	}

	public synchronized void sessionEnded() {
		if (active != null) {
			active.sessionEnded();
		}
		// The channel is cleared even when it was already null, so afterwards the getters fall
		// back to the defaults and NA.
		active = null;
	}

	/**
	 * Unlike sessionEnded, this keeps the channel active, so the status getters still reach it.
	 */
	public synchronized void endBrowser() {
		if (active != null) {
			active.endBrowser();
		}
	}

	/**
	 * This uses the same copy-then-call pattern as openBrowser, so participant updates run outside
	 * the service lock.
	 */
	public void participantsChanged(Participant[] participants) {
		BrowserAVChannel channel;
		synchronized (this) {
			channel = active;
		}
		if (channel != null) {
			channel.participantsChanged(participants);
		}
	}

}
