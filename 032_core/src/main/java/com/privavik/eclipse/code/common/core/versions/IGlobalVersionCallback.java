/*
 * Receives the version read by GetGlobalVerJob, or the empty UNDEFINED value, on the job's thread.
 */
package com.privavik.eclipse.code.common.core.versions;

public interface IGlobalVersionCallback {

    void globalVersionObtained(String versions);  
}
