/*
 * Callback interface through which listeners hear about tutorial and step changes, tutorial list
 * changes, unmet requirements, feedback on a tutorial and resets of a tutorial project.
 */
package com.privavik.eclipse.tutorial.core.model;

import java.util.List;

import org.eclipse.core.resources.IProject;

public interface ITutorialListener {
    public void tutorialChanged(Tutorial tutorial);

    public void stepChanged(TutorialStep step);

    public void tutorialsListChanged();

    public void invalidRequirements(List<ITutorialRequirement> invalidRequirements);

    public void feedbackOn(Tutorial tutorial, TutorialController.TutorialFeedback feedback);

    public void tutorialResetOf(IProject committedParent);
}
