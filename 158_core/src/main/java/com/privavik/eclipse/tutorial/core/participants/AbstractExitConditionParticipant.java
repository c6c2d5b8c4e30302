/*
 * Base for participants that only gate leaving a step. canExit reads the step's exit-check entries
 * and keeps those that start with this participant's colon-terminated prefix. It hands each
 * remainder to evaluateCondition, and the first ExitConditionNotMet stops the check.
 */
package com.privavik.eclipse.tutorial.core.participants;

import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.util.List;

public abstract class AbstractExitConditionParticipant extends AbstractTutorialParticipant {
    private static final String EXIT_CHECK_ID = "exit-check";
    private String command;

    /**
     * 
     * @param importance
     *            Importance index. See {@link ITutorialParticipant}.
     * @param command
     *            Prefix for the command block element.
     */
    public AbstractExitConditionParticipant(int importance, String command) {
        super(importance);

        this.command = command;
        // As in the command base, "file" and "file:" both become "file:", so an entry
        // "file:src/A.java" yields the predicate "src/A.java".
        if (!this.command.endsWith(":")) {
            this.command = this.command + ":";
        }
    }

    /**
     * Entering and exiting a step need no work here; only canExit does anything.
     */
    @Override
    public void enterStep(TutorialStep step) {
    }

    @Override
    public void canExit(TutorialStep step) throws ExitConditionNotMet {
        if (step.getContent().containsKey(EXIT_CHECK_ID)) {
            List<String> commands = step.getContent().multiValue(EXIT_CHECK_ID);

            for (String c : commands) {
                if (c.startsWith(this.command)) {
                    evaluateCondition(c.substring(this.command.length()));
                }
            }
        }
    }

    /**
     * 
     * @param predicate
     *            Condition to be evaluated. The prefix is stripped.
     */
    protected abstract void evaluateCondition(String predicate) throws ExitConditionNotMet;

    @Override
    public void exitStep(TutorialStep step) {
    }
}
