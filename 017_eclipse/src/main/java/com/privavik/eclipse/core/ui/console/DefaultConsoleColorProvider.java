/*
 * Plainest provider: copies process error and output text unchanged into the matching console
 * stream writers.
 */
package com.privavik.eclipse.core.ui.console;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

public class DefaultConsoleColorProvider extends CustomConsoleColorProvider {

    /**
     * Both listeners lock the same provider instance, so at most one append runs at a time across
     * the two streams.
     */
    IStreamListener errStreamListener = new IStreamListener() {
        public void streamAppended(String text, IStreamMonitor monitor) {
            synchronized (DefaultConsoleColorProvider.this) {	
                getConsoleErrorStreamWriter().appendText(text);
            }
        }
    };
    
    IStreamListener outStreamListener = new IStreamListener() {
        public void streamAppended(String text, IStreamMonitor monitor) {
            synchronized (DefaultConsoleColorProvider.this) {	
                getConsoleOutputStreamWriter().appendText(text);
            }
        }
    };
    
    protected IStreamListener getProcessErrorStreamListener() {
        return errStreamListener;
    }
    
    protected IStreamListener getProcessOutputStreamListener() {
        return outStreamListener;
    }
}
