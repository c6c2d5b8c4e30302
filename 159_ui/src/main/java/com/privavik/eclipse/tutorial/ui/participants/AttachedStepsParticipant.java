/*
 * Shows the current step's content in a popup attached to the view named by the step's
 * "attach-steps" value, and removes the popup when a step has no such value. The attachment id and
 * the popup are static, so every instance shares one popup. The choice of action is made
 * synchronously in enterStep, while creating, filling, attaching or closing the popup is queued
 * asynchronously on the UI thread.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import com.privavik.eclipse.tutorial.core.participants.AbstractTutorialParticipant;
import com.privavik.eclipse.tutorial.core.participants.IRunEvenIfStepIsCompleted;
import com.privavik.eclipse.tutorial.ui.AttachedStepsPopup;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Tutorial step participant that shows the contents of a step attached to a
 * view
 * 
 * 
 */
public class AttachedStepsParticipant extends AbstractTutorialParticipant
    implements IRunEvenIfStepIsCompleted {

    /**
     * Id of the view the popup was last attached to; null means nothing is attached.
     */
    private static String lastAttachID;
    private static AttachedStepsPopup popup;

    public AttachedStepsParticipant() {
        super(10);
    }

    public void enterStep(TutorialStep step) {
        // Consecutive steps for the same view reuse the open popup and only swap its contents; a
        // different id or a closed popup goes through attachStepsTo.
        Display.getDefault()
            .syncExec(() -> {
                String attachID = step.getContent()
                    .singleValue("attach-steps");

                if (attachID == null) {
                    hideAttachedStepsAndFocusTutorialView();
                } else if (attachID.equals(lastAttachID) && popup != null
                    && !popup.isClosed()) {
                    popup.setContents(step);
                } else {
                    attachStepsTo(attachID, step);
                }
            });

    }

    public void canExit(TutorialStep step) {
    }

    public void exitStep(TutorialStep step) {
    }

    private static void hideAttachedStepsAndFocusTutorialView() {
        // With nothing attached, a step without an attachment neither closes anything nor re-shows
        // the tutorial view.
        if (lastAttachID == null) {
            return;
        }
        // Cleared before the queued block runs, so the next step already sees no attachment even
        // if the popup has not closed yet.
        lastAttachID = null;
        Display.getDefault()
            .asyncExec(() -> {
                if (popup != null) {
                    popup.close();
                    popup = null;
                }

                try {
                    PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .showView(
                            "com.privavik.eclipse.tutorial.view", null,
                            IWorkbenchPage.VIEW_ACTIVATE
                        );
                } catch (PartInitException e) {

                }

            });

    }

    private static void attachStepsTo(String viewID, TutorialStep step) {
        // Recorded at once, while the popup is created or reused later on the UI queue.
        lastAttachID = viewID;
        Display.getDefault()
            .asyncExec(() -> {
                if (popup == null || popup.isClosed()) {
                    popup = new AttachedStepsPopup();
                }
                popup.setContents(step);
                popup.attachTo(viewID);
            });

    }

}
