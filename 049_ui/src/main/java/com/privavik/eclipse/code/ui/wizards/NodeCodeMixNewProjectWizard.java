/*
 * Node.js form of the JavaScript-enabled wizard. It supplies only the "node" pack ID, the labels
 * and the image, and it keeps the natures, builders and extra setup of its parent.
 */
package com.privavik.eclipse.code.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * It sets no tasks template type and no Node.js flag, so both come from the parent classes.
 */
public class NodeCodeMixNewProjectWizard extends AbstractJSjetEnabledNewProjectWizard {

    @Override
    protected String getPackID() {
        return "node";
    }

    @Override
    protected String getNewProjectTitle() {
        return "Node"; //$NON-NLS-1$
    }

    @Override
    protected String getNewProjectDescription() {
        return "New CodeMix Node Project";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix Node Project"; //$NON-NLS-1$
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/node_wiz.png");
    }    

}
