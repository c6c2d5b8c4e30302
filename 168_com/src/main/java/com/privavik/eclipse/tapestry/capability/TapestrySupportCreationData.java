package com.privavik.eclipse.tapestry.capability;

import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.iw.plugins.spindle.ui.wizards.project.TapestryProjectInstallData;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * What the Add Tapestry Capabilities wizards set up in a web project: Spindle's install settings plus
 * how the Tapestry libraries come in (0 copy the jars to WEB-INF/lib, 1 the framework library, 2 none)
 * and what happens to files that exist (0 ask, 1 always write over, 2 never).
 */
public class TapestrySupportCreationData extends TapestryProjectInstallData {

    private final WebProject webProject;

    private int tapestryLibraryPolicy;

    private int overwriteFilesPolicy;

    public TapestrySupportCreationData(WebProject webProject) {
        this.webProject = webProject;
        setProject(webProject.getProject());
    }

    public WebProject getWebProject() {
        return webProject;
    }

    public int getTapestryLibraryPolicy() {
        return tapestryLibraryPolicy;
    }

    public void setTapestryLibraryPolicy(int policy) {
        tapestryLibraryPolicy = policy;
    }

    public int getOverwriteFilesPolicy() {
        return overwriteFilesPolicy;
    }

    public void setOverwriteFilesPolicy(int policy) {
        overwriteFilesPolicy = policy;
    }

    /** As the overwrite policy says; policy 0 asks the user for the file. */
    public boolean shouldOverwrite(IFile existing) {
        switch (overwriteFilesPolicy) {
        case 1:
            return true;
        case 2:
            return false;
        default:
            return MessageDialog.openQuestion(null, TapestryMessages.getString("support.overwrite.policy"), //$NON-NLS-1$
                    TapestryMessages.getString("support.overwrite.question", existing.getFullPath().toString())); //$NON-NLS-1$
        }
    }
}
