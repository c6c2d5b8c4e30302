/*
 * Turns tutorial events into usage metrics under the tutorials action. Each metric is recorded
 * with a count of 1 and a slash-separated key built from the course ID and, where given, the step
 * ID or the feedback kind. Events about the tutorial list, project resets and invalid requirements
 * are ignored.
 */
package com.privavik.eclipse.code.ui.tutorial;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.tutorial.core.model.ITutorialListener;
import com.privavik.eclipse.tutorial.core.model.ITutorialRequirement;
import com.privavik.eclipse.tutorial.core.model.Tutorial;
import com.privavik.eclipse.tutorial.core.model.TutorialController.TutorialFeedback;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class TutorialsMetricCollector implements ITutorialListener {

    @Override
    public void tutorialChanged( Tutorial tutorial ) {
        // Zero completed steps records a start, and a value at or past the step count records an
        // end, e.g. 5 of 5 steps. Values in between record nothing here. A tutorial with no steps
        // records only a start, because the zero check comes first.
        int lastStep = tutorial.getLastCompletedStep();
        if( lastStep == 0 ) {
            CodeMetricsProvider.record( CodeMetricAction.CODEMIX$TUTORIALS,
                MessageFormat.format( "start/{0}", tutorial.getCourseID() ), 1 ); //$NON-NLS-1$
        }
        else if( lastStep >= tutorial.getSteps().size() ) {
            CodeMetricsProvider.record( CodeMetricAction.CODEMIX$TUTORIALS,
                MessageFormat.format( "end/{0}", tutorial.getCourseID() ), 1 ); //$NON-NLS-1$
        }
    }

    @Override
    public void tutorialsListChanged() {
    }

    @Override
    public void stepChanged( TutorialStep step ) {
        // Fires on each step change, with the step ID placed before the course ID in the key.
        CodeMetricsProvider.record(
            CodeMetricAction.CODEMIX$TUTORIALS,
            MessageFormat.format( "step/{0}/{1}", step.getId(), step.getTutorial().getCourseID() ), 1 ); //$NON-NLS-1$
    }

    @Override
    public void tutorialResetOf( IProject project ) {
    }

    @Override
    public void invalidRequirements( List<ITutorialRequirement> invalidRequirements ) {
    }

    @Override
    public void feedbackOn( Tutorial tutorial, TutorialFeedback feedback ) {
        // The feedback enum constant's name is lowercased before it goes into the key.
        CodeMetricsProvider.record( CodeMetricAction.CODEMIX$TUTORIALS, MessageFormat.format( "feedback/{0}/{1}", //$NON-NLS-1$
            tutorial.getCourseID(), feedback.name().toLowerCase() ), 1 );
    }

}
