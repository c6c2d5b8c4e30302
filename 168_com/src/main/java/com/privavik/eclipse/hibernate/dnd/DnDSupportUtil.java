/*
 * Adds dropped hbm mapping files to a Hibernate configuration and reports the ones it could not
 * add. addFiles first collects the resource paths the configuration already maps and spots a lone
 * placeholder mapping. It then passes each dropped resource to addMapping, which checks file type,
 * content type and classpath membership before creating a mapping under the file's
 * classpath-relative path. Rejection messages are joined with newlines and shown together in one
 * warning dialog posted to the display queue.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.hibernate.core.IHibernateConfiguration;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigProvider;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.integration.Integrator;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

public class DnDSupportUtil {

    /**
     * Two content types count as mapping files: the id passed through
     * Integrator.decoratePluginId_3271, and the same id undecorated. isMappingFile accepts a kind
     * of either one, and copes with the second being absent from the registry.
     */
    public static final IContentType MAPPING_CONTENT_TYPE = Platform.getContentTypeManager()
            .getContentType(
                    Integrator.decoratePluginId_3271("org.hibernate.eclipse.mapper.content-type.hbm.xml")); //$NON-NLS-1$

    public static final IContentType MAPPING_CONTENT_TYPE_HT = Platform.getContentTypeManager()
            .getContentType("org.hibernate.eclipse.mapper.content-type.hbm.xml"); //$NON-NLS-1$

    /**
     * Each entry from configuration.getMappings() is cast to a DOM Node to read its resource
     * attribute. A rejected resource does not stop the loop; its message is collected and the next
     * file is tried.
     */
    public static void addFiles(IResource[] files,
            IHibernateConfiguration configuration, final Shell shell,
            IProject project) throws CoreException {
        List mappings = configuration.getMappings();
        Set existingMappings = new TreeSet();
        Object dummyMapping = findDummyMapping(mappings);
        for (Iterator i = mappings.iterator(); i.hasNext();) {
            String path = extractMappingPath((Node) i.next());
            if (path != null)
                existingMappings.add(path);
        }
        IJavaProject javaProject = JavaCore.create(project);
        // The buffer is final so the anonymous Runnable below can read it; the shell parameter is
        // final for the same reason.
        final StringBuffer message = new StringBuffer();
        for (int index = 0; index < files.length; index++) {
            String error = addMapping(configuration, dummyMapping, javaProject,
                    files[index], existingMappings);
            if (error != null) {
                if (message.length() > 0)
                    message.append('\n');
                message.append(error);
            }
        }
        // The dialog is raised only when at least one resource was rejected, so a drop with no
        // errors shows nothing.
        if (message.length() > 0) {
            SWTUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    MessageDialog
                            .openWarning(
                                    shell,
                                    Messages.DnDSupportUtil_dialog_warning_title_hibernate,
                                    message.toString());
                }
            });
        }
    }

    private static String addMapping(IHibernateConfiguration configuration,
            Object dummyMapping, IJavaProject javaProject, IResource resource,
            Set existingMappings) throws CoreException {
        // Folders and projects get the same not-a-mapping-file message as files of the wrong
        // content type.
        if (resource.getType() != IResource.FILE)
            return MessageFormat
                    .format(
                            Messages.DnDSupportUtil_message_resource_not_mapping_file,
                            new Object[] { resource.getProjectRelativePath()
                                    .toOSString() });
        IFile file = (IFile) resource;
        IContentDescription description = file.getContentDescription();
        // When there is no content description, contentType stays null and isMappingFile rejects
        // the file.
        IContentType contentType = description != null ? description
                .getContentType() : null;
        if (!isMappingFile(contentType))
            return MessageFormat
                    .format(
                            Messages.DnDSupportUtil_message_resource_not_mapping_file,
                            new Object[] { resource.getProjectRelativePath()
                                    .toOSString() });
        if (!javaProject.isOnClasspath(resource))
            return MessageFormat
                    .format(
                            Messages.DnDSupportUtil_message_resource_not_on_cp,
                            new Object[] { resource.getProjectRelativePath()
                                    .toOSString() });
        String filename = JavaUtils.getClassPathRelativePath(javaProject,
                (IFile) resource).toString();
        // An already mapped path is not an error, so null is returned and no message is shown for
        // it.
        if (existingMappings.contains(filename))
            return null;

        // remove dummy mapping placeholder
        if (dummyMapping != null) {
            configuration.removeMapping(dummyMapping);
        }

        // add the mapping
        configuration.createMapping(filename, true);
        // Recording the path means a later resource in the same drop with the same classpath path
        // is skipped by the check above.
        existingMappings.add(filename);
        return null;
    }

    private static boolean isMappingFile(IContentType contentType) {
        if (contentType != null
                && (contentType.isKindOf(MAPPING_CONTENT_TYPE)
                || (MAPPING_CONTENT_TYPE_HT != null && contentType
                        .isKindOf(MAPPING_CONTENT_TYPE_HT))))
            return true;
        return false;
    }

    /**
     * Returns the value of the node's resource attribute, named by
     * HibernateConfigProvider.RESOURCE, or null when the node has no such attribute.
     */
    private static String extractMappingPath(Node mapping) {
        Node path = mapping.getAttributes().getNamedItem(
                HibernateConfigProvider.RESOURCE);
        if (path != null)
            return path.getNodeValue();
        return null;
    }

    /**
     * Only a configuration whose single mapping has the resource path "Add valid path" (in any
     * case) has a placeholder; with zero or several mappings the result is null.
     */
    private static Object findDummyMapping(List mappings) {
        Object dummyMapping = null;
        if (mappings.size() == 1) {
            Node mapping = (Node) mappings.get(0);
            if ("Add valid path".equalsIgnoreCase(extractMappingPath(mapping))) //$NON-NLS-1$
                dummyMapping = mapping;
        }
        return dummyMapping;
    }
}
