/*
 * Build phases a server can report, each with a display label; UNKNOWN's label is null.
 */
package com.privavik.eclipse.modernweb.common.core.server;

public enum BuildState {

    
    UNKNOWN(null),
    BUILDING("building"), 
    FINISHED("build OK"),
    ERROR("build error");
    
    private String label;
    
    private BuildState(String label) {
        this.label = label;        
    }
    
    public String getLabel() {
        return label;
    }
}
