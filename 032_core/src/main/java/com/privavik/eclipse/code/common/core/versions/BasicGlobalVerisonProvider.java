/*
 * Wraps a background job that runs a command to read its version. The job comes from the
 * overridable createJob and is scheduled at construction and again on each refresh.
 */
package com.privavik.eclipse.code.common.core.versions;

import org.eclipse.core.runtime.jobs.Job;

public class BasicGlobalVerisonProvider {

    public static final String UNDEFINED = "";
    
    private Job job;
    
    public BasicGlobalVerisonProvider( String command, IGlobalVersionCallback versionCallback ) {
        job = createJob(command, versionCallback);
        
        refresh();
    }

    
    protected GetGlobalVerJob createJob( String command, IGlobalVersionCallback versionCallback ) {
        return new GetGlobalVerJob(command, versionCallback);
    }
    
    public void refresh() {
        job.schedule();
    }
    
    /**
     * Null until the job has produced a value.
     */
    public String getGlobalVersion() {
        return (( GetGlobalVerJob ) job).getGlobalVersion();
    }
}
