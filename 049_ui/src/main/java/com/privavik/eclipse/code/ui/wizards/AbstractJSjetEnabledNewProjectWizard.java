/*
 * Holds the project setup shared by the JavaScript-enabled CodeMix new-project wizards, as
 * overrides of hooks declared by AbstractCodeMixNewProjectWizard. It fixes three natures, picks
 * builders by which bundles are installed, reports coexisting mode when the Webclipse bundle is
 * present, and seeds a JSDT scope file into the new project. Subclasses add only the pack ID,
 * labels, image and optional task settings.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public abstract class AbstractJSjetEnabledNewProjectWizard
        extends AbstractCodeMixNewProjectWizard {

    @Override
    protected String[] getProjectNatures() {
        return new String[] { "org.eclipse.wst.common.project.facet.core.nature",
                "org.eclipse.wst.jsdt.core.jsNature",
                "org.eclipse.wst.common.modulecore.ModuleCoreNature" };
    }

    @Override
    protected String[] getProjectBuilders() {
        // When the TypeScript bundle is installed, its builder takes the place of the facet
        // builder; the validation builder stays in both lists.
        if (Platform.getBundle("com.privavik.eclipse.typescript") != null) {
            return new String[] { "org.eclipse.wst.validation.validationbuilder",
                    "com.privavik.eclipse.typescript.typeScriptBuilder" };
        }
        return new String[] { "org.eclipse.wst.validation.validationbuilder",
                "org.eclipse.wst.common.project.facet.core.builder" };
    }

    @Override
    protected boolean isCoexistingMode() {
        // Coexisting mode depends only on whether the bundle named by Coexistence.WEBCLIPSE is
        // resolvable in the running platform.
        if (Platform.getBundle(
                Coexistence.WEBCLIPSE.getBundleID()) != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void performProjectExtraConfig(IProject project) {
        try {
            IFolder settingsFolder = project.getFolder(new Path(".settings")); //$NON-NLS-1$
            // The .settings folder has to exist before the file inside it can be created, so it is
            // made first when missing.
            if (!settingsFolder.exists()) {
                settingsFolder.create(true, true, null);
            }
    
            IFile jsdtScopeFile = project
                    .getFile(new Path(".settings/.jsdtscope")); //$NON-NLS-1$
            // An existing .jsdtscope is left as is; otherwise its contents are copied from the
            // resources/jsdtscope entry of the code UI bundle.
            if (!jsdtScopeFile.exists()) {
                Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.ui");
                jsdtScopeFile.create(bundle.getEntry("resources/jsdtscope").openStream(), true, null);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing bundle entry or a failed create, is logged and
            // not rethrown, so the method returns normally and the project is left without the
            // file.
            CodeUI.getDefault().log(e);
        }
    }
}
