// Stand-in for Spindle's (Tapestry tools) application specification factory.
package com.iw.plugins.spindle.ui.wizards.factories;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.templates.Template;

/** Makes an application specification (variable applicationName). */
public class ApplicationFactory {

    public void createApplication(IFile file, Template template, String applicationName, IProgressMonitor monitor)
            throws CoreException {
        TapestryTemplateFactory.write(file,
                TapestryTemplateFactory.fill(template, Map.of("applicationName", applicationName)), monitor); //$NON-NLS-1$
    }
}
