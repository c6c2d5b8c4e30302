/*
 * Provider whose createJob supplies a CodeGlobalVerJob, so the job the base constructor schedules
 * locates the command along the engine's PATH.
 */
package com.privavik.eclipse.code.common.core.versions;

public class CodeGlobalVersionProvider extends BasicGlobalVerisonProvider {

    public CodeGlobalVersionProvider( String command, IGlobalVersionCallback versionCallback ) {
        super(command, versionCallback);
    }
    
    @Override
    protected GetGlobalVerJob createJob( String command, IGlobalVersionCallback versionCallback ) {
        return new CodeGlobalVerJob(command, versionCallback);
    }

}
