// Stand-in for Spindle's (Tapestry tools) file factories: a file is made from a template, its ${variables} filled in.
package com.iw.plugins.spindle.ui.wizards.factories;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.templates.Template;

/** Makes a page's HTML template (variable pageName). */
public class TapestryTemplateFactory {

    /** The template's pattern with each ${name} of the map replaced by its value. */
    public static String fill(Template template, Map<String, String> variables) {
        String text = template.getPattern();
        for (Iterator<Map.Entry<String, String>> iter = variables.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, String> entry = iter.next();
            text = text.replace("${" + entry.getKey() + "}", entry.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return text;
    }

    /** Writes the file (its folders made first), replacing what it held. */
    public static void write(IFile file, String contents, IProgressMonitor monitor) throws CoreException {
        write(file, new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), monitor);
    }

    /** Writes the bytes of the stream to the file (its folders made first), replacing what it held. */
    public static void write(IFile file, InputStream stream, IProgressMonitor monitor) throws CoreException {
        createFolders(file.getParent(), monitor);
        if (file.exists()) {
            file.setContents(stream, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
        } else {
            file.create(stream, true, monitor);
        }
    }

    static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent(), monitor);
            ((IFolder) container).create(true, true, monitor);
        }
    }

    public void createTapestryTemplate(IFile file, Template template, String pageName, IProgressMonitor monitor)
            throws CoreException {
        write(file, fill(template, Map.of("pageName", pageName)), monitor); //$NON-NLS-1$
    }
}
