/*
 * Signals that a parser host could not load its script; the message names the host class without
 * its package, e.g. Failed to initialize JVMParserHost: followed by the cause's message.
 */
package com.privavik.eclipse.javascript.tern.parser.internal;

public class HostInitException extends Exception {

    private static final long serialVersionUID = 1L;

    public HostInitException(Class<?> hostClass, Exception cause) {
        super("Failed to initialize " + getShortName(hostClass) + ": "
                + cause.getMessage(), cause);
    }

    private static String getShortName(Class<?> hostClass) {
        String className = hostClass.getName();
        // lastIndexOf gives -1 for a class in the default package, so the full name is kept.
        return className.substring(className.lastIndexOf('.') + 1);
    }

}
