/*
 * Holds the run state of one engine task built from a TaskDefinition. start either asks the engine
 * to run the task at once or, when ready checks exist and are not yet met, schedules a
 * WaitReadyJob that keeps polling and refreshes the build status when it ends. stop cancels any
 * waiting job and terminates a running task. setRunning takes the process state reported from
 * outside, clears the waiting flag and, when the process is not running, fires and discards the
 * runWhenDone callbacks. getWaitingMessageIfAny reports why a start is still pending.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ReadyCheck;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class Task {
    private TaskDefinition definition;

    private boolean running;
    private boolean waitingToRun;
    
    private WaitReadyJob waitReadyJob;
    private int outputId;
    private ViperTaskOutputType outputType;

    /**
     * Callbacks to run once the process is reported as not running.
     */
    private List<Runnable> runWhenDone = new ArrayList<>(1);


    public Task(TaskDefinition definition) {
        this.definition = definition;
    }

    public TaskDefinition getDefinition() {
        return definition;
    }

    public boolean isRunning() {
        return running;
    }
    
    public void setOutputType(ViperTaskOutputType outputType) {
        this.outputType = outputType;
    }
    
    public ViperTaskOutputType getOutputType() {
        return outputType;
    }

    public void setOutputId(int outputId) {
        this.outputId = outputId;
    }
    
    public int getOutputId() {
        return outputId;
    }
    
    public ReadyCheck[] getReadyChecks() {
        return this.definition.getReadyChecks();
    }

    /**
     * Calls while already running or waiting are ignored. waitingToRun stays true until setRunning
     * or stop clears it, even after the engine was asked to run.
     */
    void start(BuildTaskParticipant projectParticipant) {
        if (running || waitingToRun) {
            return;
        }
        
        waitingToRun = true;
        
        ReadyCheck[] readyChecks = getReadyChecks();
        // Without ready checks the task runs immediately and no wait job is created.
        if (readyChecks == null) {
            EngineService.getEngine().runTask(definition.getId());
            return;
        }
        
        // Replaces any earlier wait job, stopping it first so it does not keep polling.
        if (waitReadyJob != null) {
            waitReadyJob.stop();
        }
        
        waitReadyJob = new WaitReadyJob(projectParticipant.getProject(),this);
     
        // Readiness is tested once right away; if met, the task runs without scheduling the job.
        if (waitReadyJob.isReady()) {
            EngineService.getEngine().runTask(definition.getId());
            waitReadyJob = null;
        } else {
            CodeUI.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.ui", "Waiting to start task: " + waitReadyJob.getWaitingMessageIfAny()));
            // First poll after 250 ms. The listener tells the participant when the job ends so the
            // displayed build status is refreshed.
            waitReadyJob.schedule(250);
            waitReadyJob.addJobChangeListener(new JobChangeAdapter() {
               @Override
               public void done(IJobChangeEvent event) {
                   projectParticipant.fireBuildStatusChangedIfNeeded(); //update UI
               }              
            });
        }
    }

    void stop() {
        waitingToRun = false;
        if (waitReadyJob != null) {
            waitReadyJob.stop();
            waitReadyJob = null;
        }
        if (running) {
            EngineService.getEngine().terminateTask(definition.getId());
            running = false;
        }
    }

    void addRunWhenDone(Runnable... run) {
        runWhenDone.addAll(Arrays.asList(run));
    }

    /**
     * Because waitingToRun is cleared first, the callbacks fire whenever processRunning is false;
     * the list is then cleared so each callback runs once.
     */
    void setRunning(boolean processRunning) {
        waitingToRun = false;
        running = processRunning;
        if (!running && !waitingToRun) { //don't fire "stop" if task is actually waiting to run
            for (Runnable next : runWhenDone) {
                next.run();
            }
            runWhenDone.clear();           
        }
    }

    /**
     * Exact, case-sensitive match against the definition's validated extensions; a null extension
     * or a missing list gives false.
     */
    public boolean runsOn(String extension) {
        if (extension == null) {
            return false;
        }
        String[] extensions = definition.getValidatedExtensions();
        if (extensions == null) {
            return false;
        }
        for (String next : extensions) {
            if (next.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public boolean isWaitingToRun() {
        return waitingToRun;
    }
    
    /**
     * @return null if not waiting to run
     */
    public String getWaitingMessageIfAny() {
        // Prefers the wait job's own reason and falls back to a generic message when there is no
        // job or it has no reason.
        if (running || !waitingToRun) {
            return null;
        } else {
            if (waitReadyJob != null) {
                String waitMessage = waitReadyJob.getWaitingMessageIfAny();
                if (waitMessage != null) {
                    return waitMessage;
                }
            }
            return "Waiting for process to start";
        }
    }

}
