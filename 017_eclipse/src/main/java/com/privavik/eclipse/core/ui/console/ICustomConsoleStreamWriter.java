package com.privavik.eclipse.core.ui.console;

/**
 * Write side of a console stream monitor, used by color provider listeners.
 */
public interface ICustomConsoleStreamWriter {
    
    /**
     * Appends the given text to the output stream.
     *
     * @param text text to append
     */
    void appendText(String text);
}
