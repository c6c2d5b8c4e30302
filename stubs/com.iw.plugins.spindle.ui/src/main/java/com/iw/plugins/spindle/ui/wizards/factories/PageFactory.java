// Stand-in for Spindle's (Tapestry tools) page specification factory.
package com.iw.plugins.spindle.ui.wizards.factories;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.templates.Template;

/** Makes a page specification (variable pageName). */
public class PageFactory {

    public void createPage(IFile file, Template template, String pageName, IProgressMonitor monitor) throws CoreException {
        TapestryTemplateFactory.write(file, TapestryTemplateFactory.fill(template, Map.of("pageName", pageName)), monitor); //$NON-NLS-1$
    }
}
