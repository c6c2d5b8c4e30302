package com.privavik.eclipse.tutorial.core.model;

public interface ITutorialRequirement {
    /**
     * Identifier of the requirement; PluginRequirement returns its bundle id here.
     */
    public String getReqId();

    public String getDescription();

    /**
     * Validates the requirement, return true if the requirement is fulfilled,
     * false otherwise
     * 
     * @return the requirement is validated
     */
    public boolean validate();
}
