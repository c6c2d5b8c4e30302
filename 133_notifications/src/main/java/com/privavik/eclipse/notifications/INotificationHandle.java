package com.privavik.eclipse.notifications;

import java.util.concurrent.CompletableFuture;

/**
 * Handle that exposes the future modification of the notification message; all
 * actions regarding the popup design, strings, etc. will be found on the
 * {@link INotificationMessage} interface
 */
public interface INotificationHandle
{

    /**
     * Future getting triggered when the notification is closed: the result can be
     * null if it was simply closed by the user by pressing the close button
     * or the perform the action of one of the possible commands
     * 
     * @return
     */
    CompletableFuture<IMessageCommand> getCommandFuture();

    /**
     * Returns a handle to control the notification if needed
     * 
     * @return
     */
    CompletableFuture<INotificationPopup> getPopupFuture();

}
