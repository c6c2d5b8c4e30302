/*
 * React wizard built directly on the base CodeMix wizard rather than the JavaScript-enabled one.
 * Besides its pack ID, labels and image, it returns null for natures and builders, never reports
 * coexisting mode, and does no extra project setup.
 */
package com.privavik.eclipse.code.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;

public class ReactCodeMixNewProjectWizard
        extends AbstractCodeMixNewProjectWizard {

    @Override
    protected String getPackID() {
        return "react";
    }

    @Override
    protected String getNewProjectTitle() {
        return "React"; //$NON-NLS-1$
    }

    @Override
    protected String getNewProjectDescription() {
        return "Create a new CodeMix React Project";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix React Project"; //$NON-NLS-1$
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/rect_wiz.png");
    }

    @Override
    protected String[] getProjectNatures() {
        // Returns null instead of an empty array. The inherited code that reads this value has to
        // accept null.
        return null;
    }

    @Override
    protected String[] getProjectBuilders() {
        return null;
    }

    @Override
    protected boolean isCoexistingMode() {
        return false;
    }

    /**
     * Left empty, so a React project gets no .settings folder or .jsdtscope file, unlike the
     * JavaScript-enabled wizards.
     */
    @Override
    protected void performProjectExtraConfig(IProject project) {
       
    }

}
