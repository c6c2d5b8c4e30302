package com.privavik.eclipse.tutorial.core.participants;

/**
 * Marker interface to indicate that the participant should execute even if the
 * step has a recorded success state against it.
 *
 */
public interface IRunEvenIfStepIsCompleted extends ITutorialParticipant {
}
