package com.privavik.eclipse.notifications;

/**
 * Action offered on a notification; NotificationManager.hideRelated matches its id against an
 * extension id.
 */
public interface IMessageCommand
{
    /**
     * Unique identifier for the command
     * 
     * @return
     */
    String getId();

    /**
     * The label for the command
     * 
     * @return
     */
    String getLabel();

    /**
     * Changing the label of the command, for ex. when clicked the label is
     * changed to 'working on it' Will be shown in the Message notification
     * window
     * 
     * @param label
     */
    void setLabel( String label );

}
