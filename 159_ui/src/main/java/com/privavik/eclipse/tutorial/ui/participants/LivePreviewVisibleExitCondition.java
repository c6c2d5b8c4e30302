package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.code.core.IPreviewEnabled;
import com.privavik.eclipse.tutorial.core.model.ExitConditionNotMet;
import com.privavik.eclipse.tutorial.core.participants.AbstractExitConditionParticipant;
import com.privavik.eclipse.tutorial.ui.TutorialUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;

/**
 * Exit condition that checks if the live preview is enabled in the active
 * editor for the file (identified by a path in the project) given in the
 * parameter data.
 * 
 * 
 */
public class LivePreviewVisibleExitCondition extends
    AbstractExitConditionParticipant {

    public LivePreviewVisibleExitCondition() {
        super(120, "live-preview-visible-for");
    }

    /**
     * Checked in order: the file exists, it is the active editor's file, that editor adapts to
     * IPreviewEnabled, and preview is on. Each failure gives its own message.
     */
    protected void evaluateCondition(String data) throws ExitConditionNotMet {
        IFile file = (IFile) getResource(data);
        // for this condition we don't bother evaluating the last completed
        // step, we simply check if the file exists
        // where a file is identified by a path inside the project

        // if file doesn't exist, the condition is not met
        if (file == null)
            throw new ExitConditionNotMet(new StringBuilder().append(
                "Expected to find ").append(
                    this.getTutorial()
                        .getPathInProject(data))
                .toString());
        // Relies on an active window and page being present when the condition is evaluated.
        IEditorPart editor = TutorialUI.getDefault()
            .getWorkbench()
            .getActiveWorkbenchWindow()
            .getActivePage()
            .getActiveEditor();
        // With no active editor, editorFile is null and the equals check fails. So editor is
        // always non-null after that check.
        IFile editorFile = editor != null ? editor.getAdapter(IFile.class) : null;
        if (!(file.equals(editorFile))) {
            throw new ExitConditionNotMet(new StringBuilder().append(
                "No active editor found for").append(
                    this.getTutorial()
                        .getPathInProject(data))
                .toString());
        }
        // An editor without this adapter counts as having preview disabled.
        IPreviewEnabled previewController = editor.getAdapter(IPreviewEnabled.class);
        if (previewController == null) {
            throw new ExitConditionNotMet(
                new StringBuilder()
                    .append("Live Preview is not enabled ").append(
                        this.getTutorial()
                            .getPathInProject(data))
                    .append(
                        ".\n\nClick on the Live Preview toggle at the top right of the editor to enable it.")
                    .toString());

        }
        boolean isLivePreviewEnabled = previewController.isPreviewEnabled();
        if (isLivePreviewEnabled == false) {
            throw new ExitConditionNotMet(
                new StringBuilder()
                    .append("Live Preview is not enabled and visible for ")
                    .append(
                        this.getTutorial()
                            .getPathInProject(data))
                    .append(
                        ".\n\nClick on the Live Preview toggle at the top right of the editor to enable it.")
                    .toString());
        }

    }
}
