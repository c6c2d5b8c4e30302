/*
 * Gives the PHP-specific values to the shared new-project flow in AbstractCodeMixNewProjectWizard:
 * pack id, texts, image, two project nature ids, two builder ids, and a bundled offline template
 * zip. It does not override getNewProjectTemplateURL, so the online template URL comes from the
 * base class unchanged.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.languages.Coexistence;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class PhpCodeMixNewProjectWizard extends AbstractCodeMixNewProjectWizard {

    @Override
    protected String getPackID() {
        return "php";
    }

    @Override
    protected String getNewProjectTitle() {
        return "PHP";
    }

    @Override
    protected String getNewProjectDescription() {
        return "Create a new CodeMix PHP project.";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix PHP Project";
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/php_wiz.png");
    }

    @Override
    protected String[] getProjectNatures() {
        // Two nature ids are returned, in this order.
        return new String[] { "org.eclipse.php.core.PHPNature",
                "org.eclipse.wst.common.project.facet.core.nature" };
    }

    @Override
    protected String[] getProjectBuilders() {
        // Two builder ids are returned, in this order.
        return new String[] { "org.eclipse.dltk.core.scriptbuilder",
                "org.eclipse.wst.validation.validationbuilder" };
    }

    @Override
    protected boolean isCoexistingMode() {
        // Coexisting mode depends only on whether the bundle recorded for Coexistence.PDT is
        // installed; its state is not checked.
        if (Platform.getBundle(Coexistence.PDT.getBundleID()) != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void performProjectExtraConfig(IProject project) {
    }

    @Override
    protected boolean isOfflineSupported() {
        return true;
    }

    @Override
    protected String getOfflineTemplatePath() {
        // Used because isOfflineSupported returns true.
        return "resources/templates/projects/codemix-vanilla-php.zip";
    }
}
