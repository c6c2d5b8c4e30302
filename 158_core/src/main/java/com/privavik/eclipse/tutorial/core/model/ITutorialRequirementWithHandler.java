/*
 * Extends a tutorial requirement with a method for handling it when it is missing.
 */
package com.privavik.eclipse.tutorial.core.model;

public interface ITutorialRequirementWithHandler extends ITutorialRequirement {
    public void handleMissingRequirement();
}
