/*
 * Holds two constant string keys that code implementing or reading this interface can share.
 */
package com.privavik.eclipse.modernweb.common.core.terminal;

public interface ITerminalCommandsDataModelProperties {

    public static final String TERMINAL_COMMANDS = "AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS";
    public static final String RUN_IN_TERMINAL = "AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL";

}
