/*
 * Base for participants that act on a step's run-command entries. The constructor fixes a prefix
 * that ends in a colon. enterStep passes the remainder of each matching entry to runCommand, and
 * canExit passes the same remainders to evaluateExit, which by default accepts every exit.
 */
package com.privavik.eclipse.tutorial.core.participants;

import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.util.List;

public abstract class AbstractCommandTutorialParticipant extends AbstractTutorialParticipant {
    private String command;

    /**
     * 
     * @param importance
     *            Importance index. See {@link ITutorialParticipant}.
     * @param command
     *            Command name; a trailing : is appended if missing
     */
    public AbstractCommandTutorialParticipant(int importance, String command) {
        super(importance);

        this.command = command;
        // Callers may pass either "java" or "java:"; both become "java:", so an entry "java:Main"
        // later matches and is stripped to "Main".
        if (!this.command.endsWith(":")) {
            this.command = this.command + ":";
        }
    }

    @Override
    public void enterStep(TutorialStep step) {
        if (step.getContent().containsKey("run-command")) {
            List<String> commands = step.getContent().multiValue("run-command");

            for (String c : commands) {
                // Matching is a plain case-sensitive prefix test. Entries with other prefixes are
                // ignored, and several matching entries each run in list order.
                if (c.startsWith(command)) {
                    runCommand(c.substring(command.length()));
                }
            }
        }
    }

    protected void evaluateExit(String command) throws ExitConditionNotMet {
    }

    protected abstract void runCommand(String command);

    @Override
    public void canExit(TutorialStep step) throws ExitConditionNotMet {
        if (step.getContent().containsKey("run-command")) {
            List<String> commands = step.getContent().multiValue("run-command");

            for (String c : commands) {
                if (c.startsWith(command)) {
                    evaluateExit(c.substring(command.length()));
                }
            }
        }
    }

    @Override
    public void exitStep(TutorialStep step) {
    }
}
