package com.privavik.eclipse.notifications;

/**
 * Contract for the message to be displayed
 */
public interface INotificationMessage
{
    /**
     * Unique Id for the notification message, use to identify when closing
     * the notification
     * 
     * @return
     */
    String getId();

    /**
     * Message severity, any other severity will show the color red
     */
    int getSeverity();

    /**
     * The message associated to the notification
     * 
     * @return
     */
    String getMessage();

    /**
     * Optional commands or actions
     * 
     * @return null or an array with messages
     */
    IMessageCommand[] getCommands();

    /**
     * The source for the message that can be used in case hiding a notification if the 
     * originating module/context closes
     * @return
     */
    String getSource();

    /**
     * Called when one of the commands is performed
     * 
     * @param command
     */
    void execute( IMessageCommand command );

    /**
     * Called when one of the commands is performed
     * 
     * @param commandIdx
     */
    void execute( int commandIdx );

    /**
     * Called when the notification collapses because of a timeout or a user
     * action
     */
    void closed();

}
