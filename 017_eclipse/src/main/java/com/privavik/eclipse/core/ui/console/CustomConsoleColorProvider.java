/*
 * Shows a launched process's output in a console through this provider's own stream monitors
 * instead of the process's raw streams. connect registers the subclass's error and output
 * listeners on the process's real streams monitors, then hands the console a StreamsProxy wrapper.
 * That wrapper gives the console errStreamMonitor and outStreamMonitor to read from, while console
 * input still goes to the real process. Subclasses put text into those monitors through
 * getConsoleErrorStreamWriter and getConsoleOutputStreamWriter, usually from inside their
 * listeners.
 */
package com.privavik.eclipse.core.ui.console;

import java.io.IOException;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.ui.console.ConsoleColorProvider;
import org.eclipse.debug.ui.console.IConsole;

public abstract class CustomConsoleColorProvider extends ConsoleColorProvider {
    
    private IProcess fProcess;
    private IConsole fConsole;
    private StreamsProxy fStreamsProxy;
    
    /**
     * Reads come from the provider's monitors, but writes, which carry console input, go to the
     * wrapped proxy, which belongs to the process.
     */
    private class StreamsProxy implements IStreamsProxy {
        
        private IStreamsProxy parent;
        
        public StreamsProxy(IStreamsProxy parent) {
            this.parent = parent;
        }
        public CustomConsoleStreamMonitor getErrorStreamMonitor() {
            return CustomConsoleColorProvider.this.errStreamMonitor;
        }
        public CustomConsoleStreamMonitor getOutputStreamMonitor() {
            return CustomConsoleColorProvider.this.outStreamMonitor;
        }
        public void write(String input) throws IOException {
            this.parent.write(input);
        }   
    }
    
    /**
     * Each provider instance has its own pair of monitors, and they hold what the console shows
     * for each stream; text reaches them only through the writer getters below.
     */
    private CustomConsoleStreamMonitor errStreamMonitor = new CustomConsoleStreamMonitor();
    private CustomConsoleStreamMonitor outStreamMonitor = new CustomConsoleStreamMonitor();
    
    public void connect(IProcess process, IConsole console) {
        this.fProcess = process;
        this.fConsole = console;
        // The cast fails with ClassCastException for any other IProcess.
        // CustomConsoleProcess.getStreamsProxy returns null while no console is registered for the
        // process, so this accessor is used to skip that check.
        IStreamsProxy streamsProxy = ((CustomConsoleProcess)fProcess).getCustomConsoleStreamsProxy();
        // A null listener is simply not registered, so nothing from that process stream is
        // forwarded to the console.
        if (getProcessErrorStreamListener() != null)
            streamsProxy.getErrorStreamMonitor().addListener(getProcessErrorStreamListener());
        if (getProcessOutputStreamListener() != null)
            streamsProxy.getOutputStreamMonitor().addListener(getProcessOutputStreamListener());
        fStreamsProxy = new StreamsProxy(streamsProxy);
        if (streamsProxy != null) {
            fConsole.connect(fStreamsProxy);
        }
    }

    /**
     * Same wiring for callers that hold a streams proxy but no process; fProcess keeps whatever
     * value it had.
     */
    public void connect(IStreamsProxy streamsProxy, IConsole console) {
        this.fConsole = console;
        if (getProcessErrorStreamListener() != null)
            streamsProxy.getErrorStreamMonitor().addListener(getProcessErrorStreamListener());
        if (getProcessOutputStreamListener() != null)
            streamsProxy.getOutputStreamMonitor().addListener(getProcessOutputStreamListener());
        fStreamsProxy = new StreamsProxy(streamsProxy);
        if (streamsProxy != null) {
            fConsole.connect(fStreamsProxy);
        }        
    }
    
    /**
     * Only drops the console and process references; the registered listeners and fStreamsProxy
     * are left as they are.
     */
    public void disconnect() {
        fConsole = null;
        fProcess = null;
    }
    
    /**
     * The same object is returned by StreamsProxy.getErrorStreamMonitor, so text appended here is
     * what the console shows as error output.
     */
    protected ICustomConsoleStreamWriter getConsoleErrorStreamWriter() {
        return errStreamMonitor;
    }
    
    protected ICustomConsoleStreamWriter getConsoleOutputStreamWriter() {
        return outStreamMonitor;
    }
    
    /**
     * Receives the raw process text; returning null means that stream is not listened to.
     */
    protected abstract IStreamListener getProcessErrorStreamListener();
    
    protected abstract IStreamListener getProcessOutputStreamListener();
}
