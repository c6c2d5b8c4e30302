package com.privavik.eclipse.tutorial.core.model;

import java.util.List;

/**
 * Tutorial loads these from the tutorialRequirements extension point and calls each one after the
 * plugin requirements are parsed.
 */
public interface ITutorialRequirementContributor {

    /**
     * Contribute requirements for this tutorial. Any new requirement must be
     * added to the requirements list, which already holds the plugin
     * requirements declared by the tutorial.
     */
    public void contributeRequirements(Tutorial tutorial, List<ITutorialRequirement> requirements);
}
