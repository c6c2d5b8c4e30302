/*
 * Connects a session's audio/video events on the host side to BrowserAVService. init
 * asynchronously fetches the host AV manager and creates the delegate from the session's UUID,
 * password and base URL; outgoing activity is encrypted and sent through that manager. init also
 * forwards participant changes and local "username" changes. Incoming callbacks reach the delegate
 * once it exists, and encrypted activity is decrypted first. dispose and delegate creation lock
 * the same monitor, so a service that arrives late cannot start a session after it has ended.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendAVEvents;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IHostBackendAVEvents;
import com.privavik.eclipse.codetogether.apis.IHostBackendAVManager;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.av.BrowserAVService;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.TeamSettings;

import java.util.concurrent.CompletableFuture;

public class BackendAVEventsHandler implements IHostBackendAVEvents {

    /**
     * Written on the async callback thread and read by the event callbacks, hence volatile.
     */
    private volatile IBackendAVEvents delegate;
    private boolean disposed;
    private IBackendConnection connection;
    private ITeamSettings.ITeamSettingsListener teamSettingsListener;

    public BackendAVEventsHandler() {
    }

    @Override
    public void init(IBackendConnection connection) {
        this.connection = connection;

        CompletableFuture<IHostBackendAVManager> serviceFuture = connection.getService(IHostBackendAVManager.class);
        serviceFuture.thenAcceptAsync((service) -> {
            // If dispose ran first, disposed is set and no AV session starts. Otherwise dispose's
            // sessionEnded runs only after sessionStarted has returned.
            synchronized (BackendAVEventsHandler.this) {
            if (disposed) {
                return;
            }
            delegate = BrowserAVService.getInstance().sessionStarted(CodeTogetherCore.getUUID(),
                    connection.getSessionPassword(), service, connection.getBaseURL(), "host", //$NON-NLS-1$
                    (message) -> {
                        // Each outgoing message is encrypted with the connection before
                        // sendActivity; decryption in onActivity passes the same false flag.
                        service.sendActivity(connection.encrypt(message, false));
                    });
            }
        });

        CompletableFuture<IPresenceService> presenceServiceFuture = connection.getService(IPresenceService.class);
        presenceServiceFuture.thenAcceptAsync((presenceService) -> {
            presenceService.addParticipantsListener((participants) -> {
                BrowserAVService.getInstance().participantsChanged(participants);
            });
        });

        // track team settings changes
        teamSettingsListener = (key, newValue, localEvent) -> {
            // Reacts only to local changes of the "username" setting, and only if a controller is
            // present.
            if (localEvent && "username".equals(key)) { //$NON-NLS-1$
                BrowserAVService.getInstance().controller().ifPresent(browserAVService -> {
                    browserAVService.setDisplayName(newValue);
                });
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
        // With connection null, onActivity stops decrypting and forwarding.
        connection = null;
        if (teamSettingsListener != null) {
            TeamSettings.getInstance().removeTeamSettingsListener(teamSettingsListener);
            teamSettingsListener = null;
        }
    }

    @Override
    public void onBrowserConnected() {
        // Until the service future completes, delegate is null and these events are dropped.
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
        // Needs both the delegate and a live connection, because the payload must be decrypted
        // first.
        if (delegate != null && connection != null) {
            delegate.onActivity(connection.decrypt(sessionEncryptedActivity, false));
        }
    }
}
