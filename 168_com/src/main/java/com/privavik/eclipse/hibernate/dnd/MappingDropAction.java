/*
 * Adds dropped mapping files to the mappingResources list of a Spring session factory bean in an
 * XML editor. run resolves the edited file and its DOM model, then picks the target bean. It first
 * tries the bean enclosing the caret whose class HibernateUtils treats as a local session factory
 * bean. Failing that, it uses the bean with the project's session factory id, but only when the
 * edited file is the project's configured config file. addMappingsToBean then finds or creates the
 * property and list, appends a value per new path and reformats, all inside one recording on the
 * model.
 */
package com.privavik.eclipse.hibernate.dnd;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatContraints;
import org.eclipse.wst.sse.core.internal.format.StructuredFormatContraints;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.ui.internal.AbstractDropAction;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.eclipse.wst.xml.core.internal.provisional.format.ElementNodeFormatter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class MappingDropAction extends AbstractDropAction {

    /**
     * Element and attribute names of the Spring bean XML that this class reads and writes.
     */
    private static final String MAPPING_RESOURCES = "mappingResources"; //$NON-NLS-1$

    private static final String ELEMENT_PROPERTY = "property"; //$NON-NLS-1$

    private static final String ELEMENT_VALUE = "value"; //$NON-NLS-1$

    private static final String ELEMENT_BEAN = "bean"; //$NON-NLS-1$

    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    private static final String ATTR_NAME = "name"; //$NON-NLS-1$

    private static final String ATTR_ID = "id"; //$NON-NLS-1$

    private static final String ELEMENT_LIST = "list"; //$NON-NLS-1$

    /**
     * Only content types of kind MAPPING_CONTENT_TYPE count here, unlike
     * DnDSupportUtil.isMappingFile. Non-files, files without a content description, and files
     * whose description cannot be read (logged) all give false.
     */
    private static final boolean isMappingFile(IResource res) {
        if (res.getType() == IResource.FILE) {
            IFile file = (IFile) res;
            try {
                IContentDescription description = file.getContentDescription();
                if (description == null)
                    return false;
                IContentType contentType = description.getContentType();
                if (!contentType.isKindOf(DnDSupportUtil.MAPPING_CONTENT_TYPE))
                    return false;
                return true;
            } catch (CoreException e) {
                SpringHibernatePlugin.getDefault().log(e);
            }
        }
        return false;
    }

    /**
     * mappingsTarget is null when the bean has no mappingResources property; the property and list
     * are then created on the first accepted file. Because the parameter is reassigned, later
     * files in the loop append to that same list, and nothing is created when no file qualifies.
     * Example: dropping A.hbm.xml and a folder onto a bean without the property yields one
     * property, one list and one value, and the folder is skipped.
     */
    private void addMappingsConfigs(IResource[] data, Element mappingsTarget,
            Set existingMappings, Element sfBean, IJavaProject javaProject) {
        for (int i = 0; i < data.length; i++) {
            IResource res = data[i];
            if (!isMappingFile(res))
                continue;
            if (!javaProject.isOnClasspath(res))
                continue;
            // The portable form uses forward slashes, so the path compares with the trimmed value
            // texts already collected in the set.
            String path = JavaUtils.getClassPathRelativePath(javaProject, res)
                    .toPortableString();
            if (existingMappings.contains(path))
                continue;
            if (mappingsTarget == null) {
                Element mappingsProperty = sfBean.getOwnerDocument()
                        .createElement(ELEMENT_PROPERTY);
                mappingsProperty.setAttribute(ATTR_NAME, MAPPING_RESOURCES);
                sfBean.appendChild(mappingsProperty);

                mappingsTarget = mappingsProperty.getOwnerDocument()
                        .createElement(ELEMENT_LIST);
                mappingsProperty.appendChild(mappingsTarget);
            }

            Element element = mappingsTarget.getOwnerDocument()
                    .createElement(ELEMENT_VALUE);
            mappingsTarget.appendChild(element);
            Text text = element.getOwnerDocument().createTextNode(path);
            element.appendChild(text);
            // Adding the path here means a second copy of it in this drop is skipped.
            existingMappings.add(path);
        }
    }

    /**
     * When a list already existed, only that list is reformatted; otherwise the whole bean is,
     * since a new property may have been appended to it.
     */
    private void addMappingsToBean(DropTargetEvent event,
            IJavaProject javaProject, Element sfBean) {
        Set existingMappings = new TreeSet();
        Element mappingsTarget = findMappingsParent(existingMappings, sfBean);
        Element toFormat = sfBean;
        if (mappingsTarget != null)
            toFormat = mappingsTarget;

        // add mappings
        IResource[] data = (IResource[]) event.data;
        addMappingsConfigs(data, mappingsTarget, existingMappings, sfBean,
                javaProject);

        format(toFormat);
    }

    /**
     * Looks only at direct property children of the bean and stops at the first one named
     * mappingResources. Its first list descendant becomes the target, and the trimmed text of each
     * value element whose first child is text goes into existingMappings. If that property has no
     * list, an empty one is created, formatted and returned with the set left empty. Returns null
     * when no such property exists.
     */
    private Element findMappingsParent(Set existingMappings, Element bean) {
        Element mappingsTarget = null;
        NodeList children = bean.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (!child.getNodeName().equals(ELEMENT_PROPERTY))
                continue;
            Element property = (Element) child;
            if ((MAPPING_RESOURCES).equals(property.getAttribute(ATTR_NAME))) {
                // found <property name="mappingResources">

                NodeList lists = property.getElementsByTagName(ELEMENT_LIST);
                if (lists.getLength() == 0) {
                    // missing <list> element
                    mappingsTarget = property.getOwnerDocument()
                            .createElement(ELEMENT_LIST);
                    property.appendChild(mappingsTarget);
                    format(property);
                    return mappingsTarget;
                }
                mappingsTarget = (Element) lists.item(0);

                // scan list elements
                NodeList mappings = mappingsTarget.getChildNodes();
                for (int k = 0; k < mappings.getLength(); k++) {
                    Node mapping = mappings.item(k);
                    if (mapping.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (!mapping.getNodeName().equals(ELEMENT_VALUE))
                        continue;
                    Node firstChild = mapping.getFirstChild();
                    if (firstChild != null
                            && firstChild.getNodeType() == Node.TEXT_NODE) {
                        existingMappings.add(Util.trimString(firstChild
                                .getNodeValue()));
                    }
                }
                return mappingsTarget;
            }
        }
        return mappingsTarget;
    }

    /**
     * Gets the caret offset through the editor's ISourceEditingTextTools adapter, takes the model
     * region at that offset and walks up its ancestors to the nearest bean element with a local
     * session factory class. Returns null when the adapter is missing, the region is not a DOM
     * node, or no ancestor qualifies.
     */
    private Element findSessionFactoryAtDropLocation(IEditorPart targetEditor,
            IStructuredModel model) {
        Class tempClass = null;
        if (sourceEditingTextToolsClass == null) {
            try {
                tempClass = Class.forName("org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            sourceEditingTextToolsClass = tempClass;
        } else
            tempClass = sourceEditingTextToolsClass;
        ISourceEditingTextTools tools = (ISourceEditingTextTools) targetEditor
                .getAdapter(tempClass);
        if (tools != null) {
            IndexedRegion dropNode = model.getIndexedRegion(tools
                    .getCaretOffset());
            if (dropNode instanceof IDOMNode) {
                Node node = (Node) dropNode;
                while (node != null) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        if (node.getNodeName().equals(ELEMENT_BEAN)
                                && HibernateUtils
                                        .isLocalSessionFactoryBean(((Element) node)
                                                .getAttribute(ATTR_CLASS)))
                            return (Element) node;
                    }
                    node = node.getParentNode();
                }
            }
        }
        return null;
    }

    /**
     * Returns the first bean whose id attribute equals the given name, or null. Every item is cast
     * to Element, which holds for the bean list built in findSessionBeanInProject.
     */
    private Element findSessionFactoryDeclaration(String sessionFactoryName,
            NodeList beans) {
        for (int i = 0; i < beans.getLength(); i++) {
            Element bean = (Element) beans.item(i);
            if (sessionFactoryName.equals(bean.getAttribute(ATTR_ID)))
                return bean;
        }
        return null;
    }

    /**
     * Formats the element's subtree with ElementNodeFormatter, indenting relative to its siblings.
     */
    private void format(Element toFormat) {
        IStructuredFormatContraints fc = new StructuredFormatContraints();
        fc.setFormatWithSiblingIndent(true);
        new ElementNodeFormatter().format(toFormat, fc);
    }

    /**
     * Accepts the drop when at least one dropped resource is a mapping file, and an empty array
     * gives false. The other resources are filtered out later in addMappingsConfigs.
     */
    public boolean isSupportedData(Object data) {
        IResource[] res = (IResource[]) data;
        for (int i = 0; i < res.length; i++) {
            IResource resource = res[i];
            if (isMappingFile(resource)) {
                return true;
            }
        }
        return false;
    }

    public boolean run(DropTargetEvent event, IEditorPart targetEditor) {
        IEditorInput editorInput = targetEditor.getEditorInput();
        Class tempClass = null;
        if (iResourceClass == null) {
            try {
                tempClass = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            iResourceClass = tempClass;
        } else
            tempClass = iResourceClass;
        IResource configFile = (IResource) editorInput.getAdapter(tempClass);
        // Only file inputs qualify; folders and projects make run return false.
        if (configFile != null
                && configFile.getType() == IResource.FILE) {
            IJavaProject javaProject = JavaCore.create(configFile.getProject());
            if (iStructuredModelClass == null) {
                try {
                    tempClass = Class.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                iStructuredModelClass = tempClass;
            } else
                tempClass = iStructuredModelClass;
            IStructuredModel model = (IStructuredModel) targetEditor
                    .getAdapter(tempClass);
            // Returns true once the editor has a DOM model, even when no session factory bean is
            // found and nothing changes.
            if (model instanceof IDOMModel) {
                Element sfBean = findSessionFactoryAtDropLocation(targetEditor,
                        model);
                if (sfBean == null)
                    sfBean = findSessionBeanInProject(configFile, model);
                if (sfBean != null) {
                    try {
                        // The edits are bracketed by one recording on the model. endRecording runs
                        // in finally, so the recording is closed even if adding throws.
                        model.beginRecording(this);
                        addMappingsToBean(event, javaProject, sfBean);
                    } finally {
                        model.endRecording(this);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the project-wide session factory only when the edited file's full path equals
     * the configured config file path. The search covers every bean element under the document
     * element.
     */
    private Element findSessionBeanInProject(IResource configFile,
            IStructuredModel model) {
        HibernateProject p = HibernateCore
                .getHibernateProject(configFile.getProject());
        if (p != null) {
            String configFileName = p.getConfigFile();
            if (configFile.getFullPath().equals(new Path(configFileName))) {
                IDOMDocument document = ((IDOMModel) model).getDocument();
                return findSessionFactoryDeclaration(p.getSessionFactoryId(),
                        document.getDocumentElement().getElementsByTagName(
                                ELEMENT_BEAN));
            }
        }
        return null;
    }

    /**
     * Class objects are looked up by name once and shared by all instances of this action.
     */
    static Class sourceEditingTextToolsClass;

    static Class iResourceClass;

    static Class iStructuredModelClass;
}
