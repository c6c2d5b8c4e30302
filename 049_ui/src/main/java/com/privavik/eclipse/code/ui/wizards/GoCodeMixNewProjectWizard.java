/*
 * Supplies the Go-specific values to the shared new-project flow in
 * AbstractCodeMixNewProjectWizard. These are the pack id, the texts, the image, the nature and
 * builder ids for the new project, and the sources of the starter template. The offline template
 * is a zip path, and the online URL falls back to a fixed archive when the base class provides
 * none.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.languages.Coexistence;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class GoCodeMixNewProjectWizard extends AbstractCodeMixNewProjectWizard {

    @Override
    protected String getPackID() {
        return "go";
    }

    @Override
    protected String getNewProjectTitle() {
        return "GO";
    }

    @Override
    protected String getNewProjectDescription() {
        return "Create a new CodeMix Go project.";
    }

    @Override
    protected String getNewProjectWindowTitle() {
        return "New CodeMix Go Project";
    }

    @Override
    protected ImageDescriptor getImageDescriptor() {
        return getImage("images/go_wiz.png");
    }

    @Override
    protected String[] getProjectNatures() {
        return new String[] { "com.googlecode.goclipse.core.goNature" };
    }

    @Override
    protected String[] getProjectBuilders() {
        return new String[] { "com.googlecode.goclipse.goBuilder" };
    }

    @Override
    protected boolean isCoexistingMode() {
        // Coexisting mode depends only on whether the bundle recorded for Coexistence.GO is
        // installed; Platform.getBundle returns null when it is not, and the bundle's state is not
        // checked.
        if (Platform.getBundle(Coexistence.GO.getBundleID()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Go projects need no setup beyond the natures and builders.
     */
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
        return "resources/templates/projects/codemix-vanilla-go.zip";
    }

    @Override
    protected String getNewProjectTemplateURL(AvailablePack pack) {
        // The base class's URL wins whenever it is non-null, even if empty; only null selects the
        // fixed archive.
        String url = super.getNewProjectTemplateURL(pack);
        return url == null
            ? "https://templates.example/codemix-vanilla-go/archive/master.zip"
            : url;
    }

}
