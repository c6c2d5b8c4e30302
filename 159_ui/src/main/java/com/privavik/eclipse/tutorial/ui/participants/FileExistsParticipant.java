package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.participants.AbstractExitConditionParticipant;

/**
 * Exit condition that checks if a file (identified by a path in the project)
 * exists in the workspace.
 * 
 * 
 */
public class FileExistsParticipant extends AbstractExitConditionParticipant {

    public FileExistsParticipant() {
        super(120, "file-exists");
    }

    /**
     * The check is existence only. data is a path inside the project, and the message shows that
     * path so the user knows what to create.
     */
    protected void evaluateCondition(String data) throws ExitConditionNotMet {
        // for this condition we don't bother evaluating the last completed
        // step, we simply check if the file exists
        // where a file is identified by a path inside the project

        // if file doesn't exist, the condition is not met
        if (getResource(data) == null)
            throw new ExitConditionNotMet(new StringBuilder().append(
                "Expected to find ").append(
                    this.getTutorial()
                        .getPathInProject(data))
                .append(
                    "\n\nMake sure you have completed all the required instructions before proceeding to the next step.")
                .toString());

    }
}
