package com.privavik.eclipse.notifications;

/**
 * Handle to control the popup notification
 */
public interface INotificationPopup
{

    /**
     * Forces the notification close
     */
    public void closeNotification();

    /**
     * Allows the notification to check for the status: whether is visible or
     * not
     * 
     * @return
     */
    public boolean isShowing();

}
