// Stand-in for Spindle's (Tapestry tools) core plug-in class: the Tapestry project nature.
package com.iw.plugins.spindle.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class TapestryCore {

    public static final String NATURE_ID = "com.iw.plugins.spindle.core.tapestrynature"; //$NON-NLS-1$

    /** Whether the project is open and has the Tapestry nature. */
    public static boolean hasTapestryNature(IProject project) {
        try {
            return project != null && project.isOpen() && project.hasNature(NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }
}
