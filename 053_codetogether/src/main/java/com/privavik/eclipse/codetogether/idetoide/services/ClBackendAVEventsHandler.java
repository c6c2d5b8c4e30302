/*
 * Bridges a backend connection to the browser audio/video service. init asks the connection for
 * the AV manager service asynchronously. Once the service arrives, a session is started and its
 * event handler becomes the delegate, and outgoing messages are encrypted and sent back as
 * activity. Incoming browser and activity events reach the delegate only after it exists, so
 * earlier events are dropped. A team settings listener passes local username changes to the AV
 * controller as the display name until dispose removes it.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.IBackendAVEvents;
import com.privavik.eclipse.codetogether.av.BrowserAVService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendAVEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendAVManager;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

public class ClBackendAVEventsHandler implements IClBackendAVEvents {

	private volatile IBackendAVEvents delegate;
	private boolean disposed;
	private IClBackendConnection connection;

	private ITeamSettings.ITeamSettingsListener teamSettingsListener;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
		connection.getService(IClBackendAVManager.class).thenAccept(service -> {
			// dispose takes the same lock on this instance, so a session cannot start after
			// dispose has ended it; the disposed check skips the start in that case.
			synchronized (ClBackendAVEventsHandler.this) {
			if (disposed) {
				return;
			}
			delegate = BrowserAVService.getInstance().sessionStarted(connection.getSessionID(), connection.getPassword(),
					service,
					connection.getBaseURL(), connection.getParticipantID(),
					message -> service.sendActivity(connection.encrypt(message, false)));
			}
		});
		teamSettingsListener = (key, newValue, localEvent) -> {
			if( localEvent && "username".equals(key) ) {
				BrowserAVService.getInstance().controller().ifPresent(browserAVService -> browserAVService.setDisplayName(newValue));
			}
		};
		TeamSettings.getInstance().addTeamSettingsListener(teamSettingsListener);
	}

	@Override
	public void dispose() {
		synchronized (this) {
			disposed = true;
			BrowserAVService.getInstance().sessionEnded();
		}
		connection = null;
		if( teamSettingsListener != null ) {
			TeamSettings.getInstance().removeTeamSettingsListener(teamSettingsListener);
			teamSettingsListener = null;
		}
	}

	@Override
	public void onBrowserConnected() {
		if (delegate != null) {
			delegate.onBrowserConnected();
		}
	}

	@Override
	public void onBrowserDisconnected() {
		if (delegate != null) {
			delegate.onBrowserDisconnected();
		}
	}

	@Override
	public void onMessageFromAVTab(String payload) {
		if (delegate != null) {
			delegate.onMessageFromAVTab(payload);
		}
	}

	@Override
	public void onActivity(String sessionEncryptedActivity) {
		// dispose sets connection to null, so this check stops decryption after disposal. Activity
		// text is decrypted before it reaches the delegate.
		if (delegate != null && connection != null) {
			delegate.onActivity(connection.decrypt(sessionEncryptedActivity, false));
		}
	}

}
