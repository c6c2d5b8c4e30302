/*
 * Toggles the performance monitor's engine CPU monitoring from the chat. Each run flips the
 * current state, swaps the link between Start and Stop, and posts a status message. The starting
 * link text is chosen from the monitor's state when the command is built.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.performance.PerformanceMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequestEngineMonitor extends LiveChatCommand {
    
    public RequestEngineMonitor() {
        super("Request Engine Monitor", 
            PerformanceMonitor.getInstance().isEngineMonitorActive() ?
                "Monitor for engine CPU issues? <a>Stop Monitoring</a>  "
                :
                "Monitor for engine CPU issues? <a>Start Monitoring</a> ");        
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void runOffUIThread(IProgressMonitor monitor) {
        // The monitor's own flag decides the direction, not any state kept in this command, so
        // several instances stay consistent.
        if (PerformanceMonitor.getInstance().isEngineMonitorActive()) {
            PerformanceMonitor.getInstance().setEngineMonitorActive(false);
            updateLinkText("Monitor for engine CPU issues? <a>Start Monitoring</a> ");
            sendStatus("stopped engine monitoring");
            monitor.done();
            return;
        }
        PerformanceMonitor.getInstance().setEngineMonitorActive(true);
        updateLinkText("Monitor for engine CPU issues? <a>Stop Monitoring</a>  ");
        sendStatus("started engine monitoring");
        monitor.done();
    }
}
