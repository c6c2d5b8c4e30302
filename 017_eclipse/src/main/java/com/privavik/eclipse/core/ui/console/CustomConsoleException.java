package com.privavik.eclipse.core.ui.console;

/**
 * An exception that signals a problem in a user console.
 * Signals that one of some expected parameter is specified
 * incorrectly.  
 * 
 */
public class CustomConsoleException extends Exception {

//    --------------------------------------------------------------------
//    VARIABLES
//    --------------------------------------------------------------------

    /**
     * Preventing warnings.
     */
    private static final long serialVersionUID = -3165526775626283361L;

//    --------------------------------------------------------------------
//    PUBLIC METHODS
//    --------------------------------------------------------------------

    /**
     * Creates a default exception.
     */
    public CustomConsoleException() {
        // Thrown by CustomConsoleLaunch when its color provider factory is null or the
        // configuration names another process factory.
        super();
    }

    /**
     * Creates an exception with a user message.
     * @param message
     */
    public CustomConsoleException( String message ) {
        super( message );
    }

    /**
     * Creates an exception with the given message and source exception.
     * @param message
     * @param cause
     */
    public CustomConsoleException( String message, Throwable cause ) {
        // The cause stays reachable through getCause for logging.
        super( message, cause );
    }

    /**
     * Creates an exception with the given source exception.
     * @param cause
     */
    public CustomConsoleException( Throwable cause ) {
        super( cause );
    }
}
