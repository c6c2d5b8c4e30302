package com.privavik.eclipse.notifications;

import com.privavik.eclipse.notifications.internal.INotificationExpansionLocation;
import com.privavik.eclipse.notifications.internal.MessagePopUpInterface;
import com.privavik.eclipse.notifications.internal.NotificationHandle;
import com.privavik.eclipse.notifications.internal.NotificationResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Responsible for handling messages in the workbench
 */
public class NotificationManager
{

    public static final int SEVERITY_INFO = 1;

    public static final int SEVERITY_WARNING = 2;

    public static final int SEVERITY_ERROR = 3;

    enum NotificationAction
    {
        UI_EXPANSION, NOTIFICATION_RESULT;
    }

    /**
     * Internal class to build the instances for the notifications to be
     * rendered
     */
    private final static class GenericNotification implements INotificationMessage
    {

        private final String message;
        private final String source;
        private final String id;
        private final int severity;
        private final IMessageCommand[] commands;
        private final CompletableFuture<IMessageCommand> future;

        private GenericNotification( int severity,
                                     String source,
                                     String message,
                                     IMessageCommand[] commands,
                                     CompletableFuture<IMessageCommand> future )
        {
            this.message = message;
            this.source = source;
            synchronized ( NotificationManager.class )
            {
                this.id = String.valueOf( NOTIFICATION_ID++ );
            }
            this.severity = severity;
            this.commands = commands;
            this.future = future;
        }

        @Override
        public String getSource()
        {
            return source;
        }

        @Override
        public int getSeverity()
        {
            return severity;
        }

        @Override
        public String getMessage()
        {
            return message;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public IMessageCommand[] getCommands()
        {
            return commands;
        }

        @Override
        public void execute( int commandIdx )
        {
            // commandIdx must be a valid index into the commands array.
            execute( commands[commandIdx] );
        }

        @Override
        public void execute( IMessageCommand command )
        {
            // The command future completes only once. A command performed before closed() keeps
            // that command as the result, and closed() then does not overwrite it with null.
            if ( !future.isDone() )
            {
                future.complete( command );
            }
            // Hides even when the future was already done, so performing a command always closes
            // the popup.
            NotificationManager.getInstance().hide( id );
        }

        @Override
        public void closed()
        {
            if ( !future.isDone() )
            {
                future.complete( null );
            }
        }

        @Override
        public boolean equals( Object obj )
        {
            if ( this == obj )
                return true;
            if ( obj == null )
                return false;
            if ( getClass() != obj.getClass() )
                return false;
            // Equality is by id; when ids differ it falls back to identity. The contains, indexOf
            // and remove calls on the notifications list rely on this.
            if ( id.equals( ( (GenericNotification) obj ).getId() ) )
                return true;
            return super.equals( obj );
        }

    }

    /**
     * Popups in display order, with the newest last. Every access synchronizes on this list.
     */
    private LinkedList<INotificationMessage> notifications = new LinkedList<>();

    /**
     * Popup per notification id. Every access synchronizes on this map.
     */
    private Map<String, MessagePopUpInterface> mappedNotifications = new HashMap<String, MessagePopUpInterface>();

    private NotificationManager()
    {

    }

    private static NotificationManager instance;

    public static NotificationManager getInstance()
    {
        if ( instance == null )
        {
            instance = new NotificationManager();
        }
        return instance;
    }

    /**
     * Seeded from the clock truncated to int. Each GenericNotification takes the current value as
     * its id and advances it.
     */
    public static int NOTIFICATION_ID = (int) System.currentTimeMillis();

    /**
     * Shows a generic notification message; it closes by itself after a timeout
     * when it has no source and no commands
     * 
     * @param severity
     * @param source
     * @param message
     * @param commands
     * @return
     */
    public INotificationHandle show( int severity,
                                     String source,
                                     String message,
                                     IMessageCommand... commands )
    {
        CompletableFuture<IMessageCommand> future = new CompletableFuture<IMessageCommand>();
        CompletableFuture<INotificationPopup> popupFuture = show( new GenericNotification( severity,
            source,
            message,
            commands,
            future ) );
        return new NotificationHandle( popupFuture, future );

    }

    /**
     * Shows a new notification popup
     * 
     * @param notification the message to show
     * @return the future which will contain the popup handler to allow the expansion if needed
     */
    public CompletableFuture<INotificationPopup> show( INotificationMessage notification )
    {
        CompletableFuture<INotificationPopup> future = new CompletableFuture<INotificationPopup>();
        // All popup creation runs on the SWT UI thread. The returned future completes there.
        Display.getDefault().asyncExec( () -> {
            MessagePopUpInterface popupNotification = null;
            // Severity 0 and fixed message texts below are never shown; their future completes
            // with null.
            if ( MessageSeverity.fromSeverity( notification.getSeverity() ) == MessageSeverity.IGNORE )
            {
                future.complete( null );
                return;
            }
            // Messages that are never shown
            if ( notification.getMessage() != null
                && notification.getMessage().contains( "for 64-bit Windows is now available" ) )
            {
                future.complete( null );
                return;
            }

            if ( notification.getMessage() != null
                && notification.getMessage().contains( "You can change the default terminal shell" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().contains( "Cannot validate since no PHP executable is set" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().contains( "PHP executable not found" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().contains( "Linter pylint is not installed" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().contains( "Selected interpreter is macOS system Python" ) )
            {
                future.complete( null );
                return;
            }

            if ( notification.getMessage() != null && notification.getMessage().startsWith( "Git not found." ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null && notification.getMessage()
                .startsWith( "The standard renderer for the integrated terminal appears to be slow" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null && notification.getMessage()
                .startsWith( "Tokenization is skipped for lines longer than 20k characters for performance reasons." ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null && notification.getMessage()
                .startsWith( "Tokenization is skipped for long lines for performance reasons." ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().startsWith( "Try out Preview of our new Python Language Server" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null
                && notification.getMessage().startsWith( "Tip: you can change the Python interpreter" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null && notification.getMessage()
                .startsWith( "It is not recommended to run CodeMix Engine as root user" ) )
            {
                future.complete( null );
                return;
            }
            if ( notification.getMessage() != null && notification.getMessage()
                .startsWith( "CodeMix Engine is unable to watch for file changes" ) )
            {
                future.complete( null );
                return;
            }
            try
            {
                synchronized ( notifications )
                {
                    // A notification with the same id is already showing. The return still runs
                    // the finally block, completing the future with null.
                    if ( notifications.contains( notification ) )
                    {
                        return;
                    }
                }
                INotificationMessage peek = null;
                MessagePopUpInterface referenceLocator = null;
                synchronized ( notifications )
                {
                    // The newest popup becomes the reference, so the new one is stacked next to
                    // it.
                    peek = notifications.peekLast();
                }

                if ( peek != null )
                {
                    // Need to compute in case the peek has been moved already to another location
                    synchronized ( mappedNotifications )
                    {
                        referenceLocator = mappedNotifications.get( peek.getId() );
                    }
                }
                popupNotification = new MessagePopUpInterface( PlatformUI.getWorkbench().getWorkbenchWindows()[0],
                    notification,
                    referenceLocator );

                synchronized ( notifications )
                {
                    // Registered in both the list and the map before showing. Relocation and hide
                    // callbacks look the popup up here.
                    notifications.add( notification );
                }
                // Adding it to the mapping to allow to remove from here
                synchronized ( mappedNotifications )
                {
                    mappedNotifications.put( notification.getId(), popupNotification );
                }
                // When a popup expands, the popups after it in the list are moved.
                popupNotification.addRelocationListener( new INotificationExpansionLocation()
                {

                    @Override
                    public void location( INotificationMessage message )
                    {
                        updateLocation( message, NotificationAction.UI_EXPANSION );
                    }
                } );

                // No source and no commands means the popup closes itself after a timeout.
                // Otherwise it stays until a command, the close button or hide.
                if ( isSelfClosingNotification( notification ) )
                {
                    // Display the popup with a timeout
                    popupNotification.showWithTiming()
                        .thenAccept( action -> processNotificationAction( notification, action ) );
                }
                else
                {
                    popupNotification.show().thenAccept( action -> processNotificationAction( notification, action ) );
                }

            }
            finally
            {
                // The future always completes. Its value is null when the popup was not created.
                future.complete( popupNotification );
            }
        } );
        return future;
    }

    public void hideIfVisible( String messageText )
    {
        // Unsynchronized shortcut for the common empty case; the loop below holds the lock.
        if ( mappedNotifications.isEmpty() )
        {
            return;
        }
        synchronized ( mappedNotifications )
        {
            for ( Iterator<MessagePopUpInterface> iterator = mappedNotifications.values().iterator(); iterator
                .hasNext(); )
            {
                INotificationMessage message = iterator.next().getMessage();
                // Prefix match on the message text. hide runs later on the UI thread, so the map
                // is not modified during this iteration.
                if ( message.getMessage() != null && message.getMessage().startsWith( messageText ) )
                {
                    hide( message.getId() );
                }
            }
        }
    }

    private void processNotificationAction( INotificationMessage notification, NotificationResult action )
    {
        // These results are not relocated here; closes that go through hide are relocated there.
        if ( action == NotificationResult.ACTION_PERFORMED || action == NotificationResult.CLOSED_BY_API )
        {
            return;
        }

        // When this is the only popup, isLastNotification also removes it from the list and the
        // map, leaving nothing to move.
        if ( isLastNotification( notification ) )
        {
            return;
        }

        updateLocation( notification, NotificationAction.NOTIFICATION_RESULT );

    }

    private boolean isSelfClosingNotification( INotificationMessage notification )
    {
        // getCommands is dereferenced here, so it must return an array, possibly empty, rather
        // than null. The varargs show always passes an array.
        return ( notification.getSource() == null && notification.getCommands().length <= 0 );
    }

    /**
     * Hiding all associated notification by extension
     * 
     * @param extensionId
     */
    public void hideRelated( String extensionId )
    {
        if ( mappedNotifications.isEmpty() )
        {
            return;
        }
        synchronized ( mappedNotifications )
        {
            for ( Iterator<MessagePopUpInterface> iterator = mappedNotifications.values().iterator(); iterator
                .hasNext(); )
            {
                INotificationMessage message = iterator.next().getMessage();
                IMessageCommand[] commands = message.getCommands();
                // Hidden when any command id equals extensionId.
                if ( commands != null && commands.length > 0 && Arrays.asList( commands )
                    .stream()
                    .filter( cmd -> extensionId.equals( cmd.getId() ) )
                    .findAny()
                    .isPresent() )
                {
                    hide( message.getId() );
                }
            }
        }
    }

    /**
     * Closes all engine based notifications
     */
    public void hideAllEngineNotifications()
    {
        if ( mappedNotifications.isEmpty() )
        {
            return;
        }
        Display.getDefault().asyncExec( () -> {
            synchronized ( notifications )
            {
                synchronized ( mappedNotifications )
                {
                    for ( Iterator<MessagePopUpInterface> iterator = mappedNotifications.values().iterator(); iterator
                        .hasNext(); )
                    {
                        MessagePopUpInterface popupNotification = iterator.next();
                        // Matched by fully qualified class name, not by type. The message is
                        // removed from both the map and the notifications list.
                        if ( "com.privavik.eclipse.code.ui.messages.CodeNotificationMessage"
                            .equals( popupNotification.getMessage().getClass().getName() ) )
                        {
                            popupNotification.close();
                            iterator.remove();
                            notifications.remove( popupNotification.getMessage() );
                        }
                    }
                }
            }
        } );
    }

    public void hide( String id )
    {
        hide( id, 0 );
    }

    /**
     * Hides the notification based on the Id of the notification
     * 
     * @param id
     */
    final void hide( String id, int retry )
    {
        // Allows up to 4 attempts (retry 0 to 3), 150 ms apart. show registers the popup
        // asynchronously, so a hide can arrive before the id is mapped.
        if ( retry > 3 )
        {
            return;
        }
        Display.getDefault().asyncExec( () -> {
            MessagePopUpInterface popupNotification = null;
            synchronized ( mappedNotifications )
            {
                popupNotification = mappedNotifications.get( id );
            }

            if ( popupNotification == null )
            {
                // Rescheduling the work for later: this means that notifications can be delayed a bit but will give an
                // opportunity to still work
                Job retryJob = new Job( "Retry hide" )
                {

                    @Override
                    protected IStatus run( IProgressMonitor monitor )
                    {
                        hide( id, retry + 1 );
                        return Status.OK_STATUS;
                    }
                };
                retryJob.setSystem( true );
                // Waiting 150 milliseconds before trying to hide the popup again
                retryJob.schedule( 150 );
                return;
            }

            INotificationMessage messageRemoved = popupNotification.getMessage();
            // The popup is closed before the bookkeeping. When it was the only one,
            // isLastNotification clears both collections.
            popupNotification.close();

            if ( isLastNotification( messageRemoved ) )
            {
                return;
            }

            List<INotificationMessage> notificationsToRelocate;
            int startPosition = 0;
            synchronized ( mappedNotifications )
            {
                mappedNotifications.remove( messageRemoved.getId() );
            }

            synchronized ( notifications )
            {
                // Example: with [A, B, C] and B removed at index 1, A becomes the reference and
                // [C] is moved. With A removed at index 0, B becomes the reference and [B, C] is
                // moved.
                startPosition = notifications.indexOf( messageRemoved );

                // Removing the current notification
                notifications.remove( messageRemoved );

                // Let's take the previous message to map it to the popup and from that point forward its UI...
                // This way all the active notifications will have new locations
                // if this is zero we still will use the current position because is going to be the new one!
                messageRemoved =
                    startPosition == 0 ? notifications.get( startPosition ) : notifications.get( startPosition - 1 );

                // Let's take all the affected notifications that have to be moved to new positions based on the position in the
                // stack the deleted element had
                notificationsToRelocate = notifications.subList( startPosition, notifications.size() );
            }
            // To the position startPosition in the collection or to a new position the notification that is right before that current location will be used
            // to determine the new location
            updatePopupLocations( messageRemoved, notificationsToRelocate );

        } );
    }

    /**
     * Validates whether the defined message is the last one in the popup list
     * stack
     * 
     * @param messageRemoved
     * @return
     */
    private boolean isLastNotification( INotificationMessage messageRemoved )
    {
        synchronized ( notifications )
        {
            if ( notifications.size() == 1 )
            {
                // Removing it if it was the only one being displayed
                notifications.remove( messageRemoved );
                synchronized ( mappedNotifications )
                {
                    mappedNotifications.remove( messageRemoved.getId() );
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Updates a pop up location following the stack of user added notifications
     * 
     * @param messageToRelocate
     * @param notificationResult
     */
    public void updateLocation( INotificationMessage messageToRelocate, NotificationAction notificationResult )
    {
        Display.getDefault().asyncExec( () -> {
            INotificationMessage message = messageToRelocate;
            List<INotificationMessage> notificationsToRelocate;
            int startPosition = 0;
            // An expansion keeps the message in place and moves only the popups after it.
            if ( notificationResult == NotificationAction.UI_EXPANSION )
            {

                synchronized ( notifications )
                {
                    startPosition = notifications.indexOf( message );
                    // A single popup has nothing after it to move.
                    if ( notifications.size() == 1 )
                    {
                        return;
                    }
                    notificationsToRelocate = notifications.subList( startPosition + 1, notifications.size() );
                }

            }
            else
            {
                synchronized ( mappedNotifications )
                {
                    // Any other result means the popup went away. It is dropped from both
                    // collections, and the remaining popups close the gap.
                    mappedNotifications.remove( message.getId() );
                }

                synchronized ( notifications )
                {
                    startPosition = notifications.indexOf( message );

                    // Removing the current notification
                    notifications.remove( message );

                    // Let's take the previous message to map it to the popup and from that point forward its UI...
                    // This way all the active notifications will have new locations
                    // if this is zero we still will use the current position because is going to be the new one!
                    message = startPosition == 0 ? notifications.get( startPosition ) : notifications.get( startPosition - 1 );

                    // Let's take all the affected notifications that have to be moved to new positions based on the position in the
                    // stack the deleted element had
                    notificationsToRelocate = notifications.subList( startPosition, notifications.size() );
                }
            }

            // To the position startPosition in the collection or to a new position the notification that is right before that current location will be used
            // to determine the new location
            updatePopupLocations( message, notificationsToRelocate );
        } );
    }

    /**
     * Updates all the position for the elements compared to the target one which is the {@link MessagePopUpInterface} whose reference will be used
     * in order to reloacate the passed in notifications
     * 
     * @param message the message to compute the reference window to be located
     * @param notificationsToRelocate the floating notification windows to be relocated in the desktop
     */
    private void updatePopupLocations( INotificationMessage message, List<INotificationMessage> notificationsToRelocate )
    {
        boolean isFirst = false;
        synchronized ( notifications )
        {
            // The reference is itself among the popups to move when index 0 was removed. In that
            // case the first popup is placed with no reference, meaning the starting slot.
            isFirst = notifications.size() == 1 || notificationsToRelocate.contains( message );
        }

        // This map read is not synchronized, unlike the reads in the loop.
        MessagePopUpInterface referenceLocator = isFirst ? null : mappedNotifications.get( message.getId() );
        for ( Iterator<INotificationMessage> iterator = notificationsToRelocate.iterator(); iterator.hasNext(); )
        {
            INotificationMessage next = iterator.next();
            MessagePopUpInterface popupNotification = null;
            synchronized ( mappedNotifications )
            {
                popupNotification = mappedNotifications.get( next.getId() );
            }
            // Chained placement: each popup is positioned relative to the one relocated just
            // before it.
            popupNotification.relocate( referenceLocator );
            referenceLocator = popupNotification;
        }
    }

}
