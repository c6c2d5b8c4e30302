package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.easystruts.struts.config.ConfigHolder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * The editor of a Struts configuration file (struts-config.xml), registered under
 * StrutsPlugin.STRUTSCONFIG_EDITOR_ID. Its source page edits the file; the editor answers the project,
 * the Struts module and the Struts model elements of the file to the outline actions and wizards.
 */
public class StrutsConfigEditor extends MultiPageEditorPart {

    private StructuredTextEditor sourceEditor;

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException("The Struts config editor opens files of the workspace only"); //$NON-NLS-1$
        }
        super.init(site, input);
        setPartName(input.getName());
    }

    protected void createPages() {
        sourceEditor = new StructuredTextEditor();
        try {
            int index = addPage(sourceEditor, getEditorInput());
            setPageText(index, "Source"); //$NON-NLS-1$
        } catch (PartInitException e) {
            StrutsPlugin.error("Unable to open the struts config source", e); //$NON-NLS-1$
        }
    }

    /** The pages get the site that hands on this editor's contributor (StrutsConfigEditorSite). */
    protected IEditorSite createSite(IEditorPart editor) {
        return new StrutsConfigEditorSite(this, editor);
    }

    public void doSave(IProgressMonitor monitor) {
        sourceEditor.doSave(monitor);
    }

    public void doSaveAs() {
        sourceEditor.doSaveAs();
        setInput(sourceEditor.getEditorInput());
    }

    public boolean isSaveAsAllowed() {
        return true;
    }

    public IFile getFile() {
        return ((IFileEditorInput) getEditorInput()).getFile();
    }

    /** The Struts config editor that is the workbench's active editor; null when another editor (or none) is. */
    public static StrutsConfigEditor getActiveStrutsConfigEditor() {
        IEditorPart editor = StrutsPlugin.getActiveEditor();
        return editor instanceof StrutsConfigEditor ? (StrutsConfigEditor) editor : null;
    }

    public IProject getProject() {
        return getFile().getProject();
    }

    /** The Struts project of the file's project; null when that project has no Struts support. */
    public StrutsProject getStrutsProject() {
        return StrutsProjectRegistry.getSingleton().getStrutsProject(getProject());
    }

    /**
     * The module whose configuration this file is: web.xml names a module's config files in the init-param
     * "config" (the default module) or "config/NAME" (module NAME) of the action servlet. A file that web.xml
     * names for no module is taken as the default module's.
     */
    public StrutsModuleRef getModuleRef() {
        IProject project = getProject();
        StrutsProject strutsProject = new StrutsProject(project);
        IPath webRoot = strutsProject.getWebRootPath();
        IPath configPath = getFile().getProjectRelativePath();
        String moduleName = StrutsPlugin.DEFAULT_MODULE_NAME;
        if (webRoot.isPrefixOf(configPath)) {
            String inWebApp = configPath.removeFirstSegments(webRoot.segmentCount()).makeAbsolute().toString();
            String named = strutsProject.getModuleName(inWebApp);
            if (named != null)
                moduleName = named;
        }
        return new StrutsModuleRef(J2EECore.getDefault().getWebProject(project), moduleName, getFile().getFullPath(), false);
    }


    /** The root (struts-config) element of the file's structured XML model; null when there is no such model. */
    public StrutsModelElement getStrutsRootElement() {
        IStructuredModel model = null;
        try {
            model = StructuredModelManager.getModelManager().getModelForRead(getFile());
            if (!(model instanceof IDOMModel))
                return null;
            return StrutsModelUtils.createStrutsModel((IDOMNode) ((IDOMModel) model).getDocument());
        } catch (Exception e) {
            StrutsPlugin.error("Unable to read the struts config model", e); //$NON-NLS-1$
            return null;
        } finally {
            if (model != null)
                model.releaseFromRead();
        }
    }

    /** The outline page of the source page. */
    public IContentOutlinePage getOutlinePage() {
        return (IContentOutlinePage) sourceEditor.getAdapter(IContentOutlinePage.class);
    }

    /** Shows the source page with the text range selected. */
    public void selectAndReveal(int offset, int length) {
        setActivePage(0);
        sourceEditor.selectAndReveal(offset, length);
    }

    public IDocument getDocument() {
        return sourceEditor.getDocumentProvider().getDocument(getEditorInput());
    }

    /** The source of the element: its text in the config file, from its start tag to its end tag. */
    public String getStrutsModelElementSrc(StrutsModelElement element) {
        IDOMNode node = element.getXMLNode();
        try {
            return getDocument().get(node.getStartOffset(), StrutsModelUtils.getXMLNodeLength(node));
        } catch (BadLocationException e) {
            StrutsPlugin.error("The element lies outside the document", e); //$NON-NLS-1$
            return null;
        }
    }

    /** Removes the element (read into the config holder) from the config file's source. */
    public void deleteStrutsModelElement(StrutsModelElement element, ConfigHolder configHolder) {
        IDOMNode node = element.getXMLNode();
        int offset = configHolder.isLocationValid() ? configHolder.getSrcOffset() : node.getStartOffset();
        int length = configHolder.isLocationValid() ? configHolder.getSrcLength() : StrutsModelUtils.getXMLNodeLength(node);
        try {
            getDocument().replace(offset, length, ""); //$NON-NLS-1$
        } catch (BadLocationException e) {
            StrutsPlugin.error("The element lies outside the document", e); //$NON-NLS-1$
        }
    }
}
