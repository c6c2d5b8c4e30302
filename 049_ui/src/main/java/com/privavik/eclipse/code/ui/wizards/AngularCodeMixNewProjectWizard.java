/*
 * Angular form of the JavaScript-enabled wizard: it supplies the "angular" pack ID, the dialog
 * labels and the image, and it turns on the Angular tasks template and Node.js support.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;

import org.eclipse.jface.resource.ImageDescriptor;

public class AngularCodeMixNewProjectWizard
        extends AbstractJSjetEnabledNewProjectWizard {

    @Override
    protected String getPackID() {
        return "angular";
    }

    @Override
    protected String getNewProjectTitle() {
        return "Angular"; //$NON-NLS-1$
    }

    @Override
    protected String getNewProjectDescription() {
        return "Create a New CodeMix Angular Project";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix Angular Project"; //$NON-NLS-1$
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/angular_wiz.png");
    }

    /**
     * Selects the Angular variant of the tasks template, where the Node wizard sets no template of
     * its own.
     */
    @Override
    protected TasksTemplateUtil.TasksTemplateType getTasksTemplateType() {
        return TasksTemplateUtil.TasksTemplateType.ANGULAR;
    }

    @Override
    protected boolean isNodeJSEnabled() {
        return true;
    }
}
