package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;
import org.eclipse.lsp4j.Range;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Incoming API for participants, edit tracking, session state and time-limit notices.
 */
public interface IPresenceService extends IIncomingAPI {
	public static final String HOST = "host";
	
	void sessionStateChanged(boolean b);

	void sessionExpired();

	// tells the frontend to reload the Participants array
	void participantsChanged(Participant[] newParticipants, String[] removeParticipantID);

	void addParticipantsListener(IPresenceService.IParticipantsListener newListener);

	void removeParticipantsListener(IPresenceService.IParticipantsListener listenerToRemove);

	Participant[] getParticipants();

	/**
	 * Takes a participant object, unlike updateParticipantName, which takes the raw payload and an
	 * ID.
	 */
	void registerParticipant(Participant participant);

	CompletableFuture<Void> updateParticipantName(String rawPayload, String participantID, String name);

	Participant getParticipantByID(String id);

	/**
	 * Takes only the uri. trackEdittingLocation also records a range.
	 */
	void trackEdittingActivity(String uri);

	public interface IParticipantsListener {
		/**
		 * Receives only the new array, not the removed IDs passed to participantsChanged.
		 */
		void participantsChanged(Participant[] newParticipants);
	}

	/**
	 * Tracks a file change in the given <code>uri</code> at the given
	 * <code>location</code>.
	 * 
	 * @param uri
	 * @param location
	 */
	void trackEdittingLocation(String uri, Range location);

	public interface IEditHistoryListener {
		void historyChanged(List<EditLocation> editHistory);
	}

	/**
	 * Separate notices for the anonymous and registered time limits.
	 */
	public void anonymousTimelimitReached();

	public void registeredTimelimitReached();

	/**
	 * Time limit warning notification.
	 * 
	 * @param message
	 */
	public void timeLimitWarning(String message);

	/**
	 * Adds a minutes count and a timeUnit string to the warning message.
	 */
	public void timeLimitWarningV2(String message, int minutes, String timeUnit);

	/**
	 * A list containing all the files that were edited in this session.
	 * 
	 * @return List<EditLocation>
	 */
	List<EditLocation> getEditHistory();

	/**
	 * Listeners get the full edit history list on each change.
	 */
	public void addEditHistoryListener(IPresenceService.IEditHistoryListener newListener);

	public void removeEditHistoryListener(IPresenceService.IEditHistoryListener removeListener);

}
