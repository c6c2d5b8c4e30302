package com.privavik.eclipse.springhibernate.configuration;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springhibernate.SpringHibernatePlugin;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines an object that manages operations on a Spring bean configuration XML
 * file.
 * 
 */
public class SpringBeansConfigFile {

    public static final String SPRING_CONFIG_EDITOR_ID = "com.privavik.eclipse.springframework.springconfigeditor";//$NON-NLS-1$

    protected IDOMModel xmlModel;
    protected IFile file;
    protected boolean needsRelease;
    protected boolean editMode;
    protected FileEditorInput editorInput;
    protected IEditorPart modelEditor;

    /**
     * Constructs a new instance.
     * 
     * @param theConfigFile
     *            Handle to an existing Spring bean definition file.
     */
    public SpringBeansConfigFile(IFile theConfigFile, boolean open) {
        this(theConfigFile, open, true);
    }

    /**
     * As above; editMode false takes a model that is only read (released with releaseFromRead).
     */
    public SpringBeansConfigFile(IFile theConfigFile, boolean open, boolean editMode) {
        file = theConfigFile;
        this.editMode = editMode;

        configureModel(open);
    }

    public IDOMModel getXMLModel() {
        return xmlModel;
    }

    /**
     * Determine if model is open (best case) or load as only model in memory
     * (best resources) worst case.
     */
    protected void configureModel(boolean open) {
        editorInput = new FileEditorInput(file);

        xmlModel = getXMLModelFromOpenEditors(editorInput);

        if (xmlModel == null) {
            if (!open) {
                try {
                    IModelManager modelManager = ModelManagerImpl
                            .getInstance();
                    // A model taken for edit here must be given back through release();
                    // needsRelease marks that this instance owns it.
                    xmlModel = (IDOMModel) (editMode ? modelManager.getModelForEdit(file)
                            : modelManager.getModelForRead(file));
                    needsRelease = true;

                } catch (IOException e) {
                    SpringCore.log(e);
                } catch (CoreException e) {
                    SpringCore.log(e);
                }
            } else {

                try {

                    modelEditor = IDE.openEditor(
                            (WorkbenchPage) Util.getActivePage(), file);
                    // Using the modelEditor, a long-standing loaded editor
                    // should be used
                    // for the IModel.
                    xmlModel = modelEditor.getAdapter(IDOMModel.class);

                } catch (PartInitException e) {
                    SpringCore.log("Unable to open beans config editor", e); //$NON-NLS-1$
                }

            }

        }

    }

    /**
     * Saves changes to the XML file. Use this if the model is not released.
     */
    public void save() {
        try {
            // A model held by an editor is saved through that editor; otherwise the model saves
            // itself. Failures are logged, not thrown.
            if (modelEditor != null) {
                modelEditor.doSave(new NullProgressMonitor());
            } else {
                xmlModel.save();
            }
        } catch (Exception e) {
            SpringCore.log("Error saving model", e); //$NON-NLS-1$
        }
    }

    /**
     * Releases the XMLModel from edit if this instance loaded it itself.
     */
    public void release() {
        // Only a model this instance took for edit is released; an editor-owned model is left to
        // its editor.
        if (!needsRelease) {
            return;
        }

        if (editMode)
            xmlModel.releaseFromEdit();
        else
            xmlModel.releaseFromRead();
        xmlModel = null;
        needsRelease = false;
    }

    /**
     * Gets the XMLModel for this persistence file if it's open. This method
     * should always be used prior to checking from disk.
     * 
     * @param editorInput
     *            Input of the editor that may hold the file.
     * @return the open editor's <code>IDOMModel</code>, or null if none found.
     */
    @SuppressWarnings("restriction")
    protected IDOMModel getXMLModelFromOpenEditors(IEditorInput editorInput) {

        final IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();

        for (int i = 0; i < windows.length; i++) {

            final IWorkbenchPage[] pages = windows[i].getPages();

            for (int j = 0; j < pages.length; j++) {

                final IWorkbenchPage page = pages[j];

                final IEditorPart p = page.findEditor(editorInput);

                if (null != p) {

                    IDOMModel model = p
                            .getAdapter(IDOMModel.class);

                    // The editor is recorded even when it yields no model, so save() will go
                    // through it. The search then continues, and the last editor found is the one
                    // kept.
                    modelEditor = p;
                    if (model != null) {
                        return model;
                    }
                }

            }
        }

        return null;

    }

    /**
     * Formats an element of the model in place (SpringHibernateUtils.format).
     */
    protected void format(Element element) {
        SpringHibernateUtils.format(element);
    }

    public Node getBeanXMLNode(String beanName) {

        return getBeanXMLNode(xmlModel.getDocument(), beanName, true);

    }

    /**
     * Get Spring-XML bean node from the Spring file.
     * 
     * @param doc
     * @param beanName
     * @param theWarnIfNotFound
     * @return
     */
    @SuppressWarnings("restriction")
    public static Node getBeanXMLNode(Document doc, String beanName,
            boolean theWarnIfNotFound) {

        // A bean matches on its id. Only a bean with no id attribute is matched on its name
        // attribute.
        NodeList list = doc.getElementsByTagName("bean");

        for (int i = 0; i < list.getLength(); i++) {

            Node node_i = list.item(i);

            NamedNodeMap map = node_i.getAttributes();

            if (map == null) {
                continue;
            }

            Node id_map = map.getNamedItem("id");

            if (id_map != null) {

                String id_current = id_map.getNodeValue();

                if (beanName.equals(id_current)) {
                    return node_i;
                }

            }

            else {

                Node name_map = map.getNamedItem("name");

                if (name_map != null) {

                    String name_current = name_map.getNodeValue();

                    if (!Util.isNullOrEmpty(name_current)) {
                        // Only the first alias counts. For name="a, b", the split gives "a", "",
                        // "b", so "a" matches and "b" does not.
                        name_current = name_current.split("[ ,]")[0];
                    }

                    if (beanName.equals(name_current)) {
                        return node_i;
                    }

                }

            }

        }

        if (theWarnIfNotFound) {
            SpringHibernatePlugin.getDefault()
                    .log(
                            new StatusInfo(
                                    StatusInfo.WARNING,
                                    "Could not locate bean node, recommend saving XML file")); //$NON-NLS-1$
        }
        return null;

    }

    /**
     * Looks only at direct children of the bean, of any tag, that carry a matching name attribute.
     * A missing bean returns null after the bean warning only.
     */
    public Node getPropertyNode(String beanName, String propName) {

        Node bean = getBeanXMLNode(beanName);

        if (bean == null) {
            return null;
        }

        else {

            NodeList list = bean.getChildNodes();

            for (int i = 0; i < list.getLength(); i++) {

                Node node_i = list.item(i);

                NamedNodeMap map = node_i.getAttributes();

                // Text and comment children have no attributes and are skipped.
                if (map == null) {
                    continue;
                }

                Node nameNode = map.getNamedItem("name");

                if (nameNode != null) {
                    String name_current = nameNode.getNodeValue();

                    if (propName.equals(name_current)) {
                        return node_i;
                    }

                }
            }

        }

        // Unlike the bean lookup, this warning cannot be turned off.
        SpringHibernatePlugin
                .getDefault()
                .log(new StatusInfo(
                        StatusInfo.WARNING,
                        "Could not locate property node, recommend saving XML file")); //$NON-NLS-1$
        return null;

    }
}
