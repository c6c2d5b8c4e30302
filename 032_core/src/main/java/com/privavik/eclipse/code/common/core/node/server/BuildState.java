package com.privavik.eclipse.code.common.core.node.server;

/**
 * Represents the series of states the server may pass through during its start
 * lifecycle.
 * 
 * 
 */
public enum BuildState {
    /**
     * The build state is not initialized yet.
     */
    UNKNOWN(null),
    /**
     * The server is building.
     */
    BUILDING("building"),
    /**
     * The server is finished with no errors.
     */ FINISHED("build OK"),
    /**
     * The server is finished but with errors.
     */ ERROR("build error");

    /**
     * UNKNOWN carries a null label, so any caller that displays getLabel() must handle null until
     * a real build state is set.
     */
    private String label;

    private BuildState(String label) {
        this.label = label;
    }

    /**
     * Returns the current build state as a label.
     * 
     * @return
     */
    public String getLabel() {
        return label;
    }
}
