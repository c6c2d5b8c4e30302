package com.privavik.eclipse.tutorial.core.participants;

import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.util.Map;

/**
 * canExit has no return value. A step that may not be left is reported only by throwing
 * ExitConditionNotMet, and returning normally allows the exit.
 */
public interface ITutorialParticipant {
    /**
     * Return the importance of the participant.
     * 
     * @return The importance index.
     */
    int importance();

    /**
     * Initialize a participant with information about the current tutorial
     * session.
     * 
     * @param tutorial
     *            Current tutorial being run.
     * @param state
     *            State shared by all participants in the current tutorial
     *            session. May be written to by other participants.
     */
    void init(Tutorial tutorial, Map<String, Object> state);

    /**
     * Notify the participant that we are entering the step.
     * 
     * @param step
     *            The step being entered.
     */
    void enterStep(TutorialStep step);

    /**
     * Check to see if a step may be exited.
     * 
     * @param step
     *            The step being checked.
     * @throws ExitConditionNotMet
     */
    void canExit(TutorialStep step) throws ExitConditionNotMet;

    /**
     * Notify the participant that we are exiting the step.
     * 
     * @param step
     *            The step being exited.
     */
    void exitStep(TutorialStep step);
}
