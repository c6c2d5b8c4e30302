/*
 * TypeScript form of the JavaScript-enabled wizard: it supplies the "typescript" pack ID, labels
 * and image, and it turns on the TypeScript tasks template and Node.js support.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;

import org.eclipse.jface.resource.ImageDescriptor;

public class TypescriptCodeMixNewProjectWizard extends AbstractJSjetEnabledNewProjectWizard {

    @Override
    protected String getPackID() {
        return "typescript";
    }

    @Override
    protected String getNewProjectTitle() {
        return "TypeScript"; //$NON-NLS-1$
    }

    @Override
    protected String getNewProjectDescription() {
        return "Create a new CodeMix TypeScript Project";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix TypeScript Project"; //$NON-NLS-1$
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/typescript_wiz.png");
    }

    /**
     * Picks the TypeScript tasks template. The builder choice in the parent still depends
     * separately on whether the TypeScript bundle is installed.
     */
    @Override
    protected TasksTemplateUtil.TasksTemplateType getTasksTemplateType() {
        return TasksTemplateUtil.TasksTemplateType.TYPESCRIPT;
    }

    @Override
    protected boolean isNodeJSEnabled() {
        return true;
    }

}
