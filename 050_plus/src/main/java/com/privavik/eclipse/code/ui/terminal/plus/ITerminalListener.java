/*
 * Callback that receives a terminal ID as a string.
 */
package com.privavik.eclipse.code.ui.terminal.plus;

public interface ITerminalListener {

    public void setTerminalId(String id);
}
