/*
 * Runs an engine diagnosis from the live chat. It turns on engine logging, copies the engine debug
 * log into a temporary file, forces an engine restart and follows the engine's state changes
 * through a registered handler. A 90-second job ends the run if the engine is still STARTING. On
 * CONNECTED, once the code service is ready, a job five seconds later restarts the engine again
 * with logging off, and the next CONNECTED ends the run; DISCONNECTED ends it at once.
 * finishDiagnostics undoes the setup and attaches the captured log to the chat thread.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.app.AbstractEngine;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.ui.LiveChatUIPlugin;
import com.privavik.eclipse.code.ui.CodeService;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RequestDiagnoseEngineCommand extends LiveChatCommand {
    /**
     * Set under the instance lock by runOffUIThread and cleared by finishDiagnostics, so a second
     * run cannot start while one is open. The timeout job reads it to decide whether the run still
     * needs finishing.
     */
    boolean running = false;
    /**
     * Kept so that finishDiagnostics can unregister the handler after the run.
     */
    private IEngineStateHandler stateHandler;
    /**
     * This field and the writer below stay null when capture setup fails, and finishDiagnostics
     * then skips removing and closing the log.
     */
    private File tmpFile;
    private PrintWriter out;
    /**
     * startAt and stopAt give the clock time and the length that appear in the attached file's
     * name.
     */
    private long startAt;
    private long stopAt;
    
    public RequestDiagnoseEngineCommand() {
        super("Diagnose Engine", 
            "Diagnose CodeMix Engine issues? <a>Start Now</a>");
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void runOffUIThread(IProgressMonitor monitor) {
        // The check and the set happen in one synchronized block, so two concurrent invocations
        // cannot both pass and start parallel runs.
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        
        updateLinkText("Diagnose CodeMix Engine issues? <a>Diagnosing...</a>");
        
        // This static flag is shared with the engine. The CONNECTED branch reads it later to tell
        // the first startup, with logging on, from the second, with logging off.
        AbstractEngine.ENABLE_LOGGING = true;
        
        // If setup fails, any partly made writer and file are closed and deleted, leaving both
        // fields null. The diagnosis still goes on to the restart without a capture.
        try {
            tmpFile = File.createTempFile("debugtrace", "log");
            tmpFile.deleteOnExit();
            out = new PrintWriter(tmpFile);
            startAt = System.currentTimeMillis();
            CodeCore.addEngineDebugSecondaryLog(out);
            sendStatus("started capture");
        } catch (Exception e) {
            LiveChatUIPlugin.getDefault().log(e);
            if (out != null) {
                out.close();
                out = null;
            }
            if (tmpFile != null) {
                tmpFile.delete();
                tmpFile = null;
            }
            sendStatus("unable to start capture");
        }
        
        sendStatus("requesting engine reinstall");
        
        // This handler drives the sequence. lastState drops repeated notices of the same state, so
        // two STARTING events in a row schedule only one timeout job.
        stateHandler = new IEngineStateHandler() {
            private EngineState lastState;
            protected Job waitJob;

            @Override
            public void onEngineStateChange(EngineState state) {
                if (state == lastState) {
                    return;
                }
                lastState = state;
                switch (state) {
                // Both restarts pass through STARTING. Each one schedules a fresh timeout job and
                // replaces waitJob.
                case STARTING:
                    //set a timeout for the next stage
                    waitJob = new Job("Monitor Engine") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            // Cleared first so that a later CONNECTED does not try to cancel a job
                            // that has already run.
                            waitJob = null;
                            if (running) {
                                sendStatus("engine still starting after *90 seconds*");
                                finishDiagnostics();
                            }
                            return Status.OK_STATUS;
                        }
                        
                    };
                    waitJob.schedule(90000);
                    break;
                // On the first CONNECTED, ENABLE_LOGGING is still true, so the job clears it and
                // restarts the engine. The second CONNECTED sees false and finishes. Either way
                // the pending STARTING timeout is cancelled.
                case CONNECTED:
                    CodeService.getService().runWhenReady(() -> {
                        //startup completed, turn off debugging and restart
                        Job job = new Job("Continuing Diagnostics") {
                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                if (waitJob != null) {
                                    waitJob.cancel();
                                }
                                if (AbstractEngine.ENABLE_LOGGING) {
                                    sendStatus("restarting engine without debugging");
                                    AbstractEngine.ENABLE_LOGGING = false;
                                    EngineService.getEngine().forceRestart();
                                } else {
                                    sendStatus("engine is `READY`");
                                    finishDiagnostics();
                                }
                                return Status.OK_STATUS;
                            }
                        };
                        // Waits 5000 ms after the code service reports ready before the diagnosis
                        // continues.
                        job.schedule(5000);
                    });
                    break;
                case DISCONNECTED:
                    sendStatus("engine *failed to startup correctly*");
                    finishDiagnostics();
                }
            }
        };
        // The handler is registered before forceRestart so that the state changes caused by the
        // restart reach it.
        EngineService.getEngine().addEngineStateHandler(stateHandler);
        EngineService.getEngine().forceRestart();
    }

    /**
     * Synchronized, and it returns early once running is false. If the timeout job and a state
     * change both call it, the cleanup and the attachment happen only once.
     */
    public synchronized void finishDiagnostics() {
        if (!running) {
            return;
        }
        
        running = false;
        
        // Logging is cleared here too, because the timeout or DISCONNECTED path can end the run
        // while the first startup is still logging.
        AbstractEngine.ENABLE_LOGGING = false;
        if (stateHandler != null) {
            EngineService.getEngine().removeEngineStateHandler(stateHandler);
            stateHandler = null;
        }
        sendStatus("stopped capture");
        if (out != null) {
            // The writer is taken out of the engine's secondary logs before it is closed, so the
            // engine no longer holds it once the stream is shut.
            CodeCore.removeEngineDebugSecondaryLog(out);
            out.close();
            stopAt = System.currentTimeMillis();
            out = null;
        }
        try {
            // For a run that started at 14:05:09 and lasted 123 seconds, the name is
            // "diagnostics-14-05-09-123s.log". If attaching fails, the error is logged and the
            // temporary file is kept until deleteOnExit removes it.
            ThreadService.getInstance().attachFile(getThread(), "diagnostics-"+new SimpleDateFormat("HH-mm-ss").format(new Date(startAt))+"-"+(stopAt-startAt)/1000+"s.log", tmpFile);
            tmpFile.delete();
            tmpFile = null;
        } catch (Exception e) {
            LiveChatUIPlugin.getDefault().log(e);
        }
        updateLinkText("Diagnose CodeMix Engine issues? <a>Diagnose Again</a>");
    }

}
