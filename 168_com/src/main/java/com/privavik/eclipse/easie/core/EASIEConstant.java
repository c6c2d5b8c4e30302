package com.privavik.eclipse.easie.core;

/**
 * Preference keys and texts that all server launchers share. Each server's constants interface
 * extends this one.
 */
public interface EASIEConstant {
    /** Whether the user enabled the server ("true"/"false"). */
    String SERVER_ENABLEMENT_KEY = "SERVER_ENABLEMENT"; //$NON-NLS-1$
    /** Whether start() launches in debug mode. */
    String START_IS_DEBUG_KEY = "START_IS_DEBUG"; //$NON-NLS-1$
    /** The name of the installed JRE/JDK the server runs on; empty for the workspace default. */
    String JDK_INSTALLATION_NAME_KEY = "JDK_INSTALLATION_NAME"; //$NON-NLS-1$
    /** The text appended to a server's console when it is stopped. */
    String SHUTDOWN_SERVER_MESSAGE = "Server stopped."; //$NON-NLS-1$
}
