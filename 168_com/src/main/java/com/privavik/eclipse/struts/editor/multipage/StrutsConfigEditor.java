package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;
import com.privavik.eclipse.struts.editor.xml.UnifiedUndoManager;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * The editor of a Struts configuration file (struts-config.xml), registered under
 * StrutsPlugin.STRUTSCONFIG_EDITOR_ID. Its source page edits the file; the editor answers the project,
 * the Struts module and the Struts model elements of the file to the outline actions and wizards.
 */
public class StrutsConfigEditor extends MultiPageEditorPart {

    /** The page indexes of the source page and of the flow modeler page. */
    public static final int SRC_PAGE = 0;
    public static final int MODELER_PAGE = 1;

    private SourceEditor sourceEditor;
    private ModelManager modelManager;
    private final UnifiedUndoManager unifiedUndoManager = new UnifiedUndoManager(this);
    private long commandCounter;

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof IFileEditorInput)) {
            throw new PartInitException("The Struts config editor opens files of the workspace only"); //$NON-NLS-1$
        }
        super.init(site, input);
        setPartName(input.getName());
    }

    protected void createPages() {
        sourceEditor = new SourceEditor(this, unifiedUndoManager);
        try {
            int index = addPage(sourceEditor, getEditorInput());
            setPageText(index, "Source"); //$NON-NLS-1$
            modelManager = new ModelManager(this);
            getDocument().addDocumentListener(modelManager);
        } catch (PartInitException e) {
            StrutsPlugin.error("Unable to open the struts config source", e); //$NON-NLS-1$
        }
        if (isModelerEnabled() && getPageCount() == MODELER_PAGE) {
            try {
                setPageText(addPage(new StrutsEditor(this), getEditorInput()), "Design"); //$NON-NLS-1$
            } catch (PartInitException e) {
                StrutsPlugin.error("Unable to open the struts config flow diagram", e); //$NON-NLS-1$
            }
        }
    }

    /** The undo history of the source and modeler pages together. */
    public UnifiedUndoManager getUnifiedUndoManager() {
        return unifiedUndoManager;
    }

    /** The next stamp of a command done on a page: stamps grow in the order the commands are done. */
    public long getCommandCounter() {
        return ++commandCounter;
    }

    /** The index of the page shown (SRC_PAGE, MODELER_PAGE); -1 before the pages are made. */
    public int getActivePage() {
        return super.getActivePage();
    }

    /** Whether the flow modeler page (StrutsEditor, the config's flow diagram) is shown. */
    public boolean isModelerEnabled() {
        return true;
    }

    /** The pages get the site that hands on this editor's contributor (StrutsConfigEditorSite). */
    protected IEditorSite createSite(IEditorPart editor) {
        return new StrutsConfigEditorSite(this, editor);
    }

    /** Saves the source page's text, then shows the problems the source page's validation finds in it. */
    public void doSave(IProgressMonitor monitor) {
        sourceEditor.doSave(monitor);
        sourceEditor.validate();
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


    public void dispose() {
        if (modelManager != null && getDocument() != null)
            getDocument().removeDocumentListener(modelManager);
        super.dispose();
    }

    /** The outline page (StrutsConfigOutlinePage) for the Outline view; the other adapters as the multi-page editor's. */
    public Object getAdapter(Class adapter) {
        if (IContentOutlinePage.class.equals(adapter) && modelManager != null)
            return getOutlinePage() != null ? getOutlinePage() : new StrutsConfigOutlinePage(modelManager);
        return super.getAdapter(adapter);
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    /** The document node of the file's structured XML model; null when there is no such model. */
    public IDOMNode getRootNode() {
        IStructuredModel model = null;
        try {
            model = StructuredModelManager.getModelManager().getModelForRead(getFile());
            return model instanceof IDOMModel ? (IDOMNode) ((IDOMModel) model).getDocument() : null;
        } catch (Exception e) {
            StrutsPlugin.error("Unable to read the struts config model", e); //$NON-NLS-1$
            return null;
        } finally {
            if (model != null)
                model.releaseFromRead();
        }
    }

    /** The config that the element's source gives, with the element's place in the file; null when it is not read. */
    public ConfigHolder getStrutsConfig(StrutsModelElement element) {
        if (element == null || !element.hasXMLNode())
            return null;
        IDOMNode node = element.getXMLNode();
        try {
            ConfigHolder holder = EasyStrutsConfigLoader.retriveBasicConfig(1, getStrutsModelElementSrc(element));
            holder.setSrcOffset(node.getStartOffset());
            holder.setSrcLength(StrutsModelUtils.getXMLNodeLength(node));
            holder.setLocationValid(true);
            return holder;
        } catch (Exception e) {
            StrutsPlugin.error("Unable to read the struts config element", e); //$NON-NLS-1$
            return null;
        }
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

    /** The outline page that shows the file's Struts elements; null while the Outline view shows none. */
    public StrutsConfigOutlinePage getOutlinePage() {
        return modelManager == null ? null : modelManager.getOutlinePage();
    }

    /** Shows the source page with the text range selected. */
    public void selectAndReveal(int offset, int length) {
        setActivePage(SRC_PAGE);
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

    /** Replaces the held config's element (at the holder's offset and length) with the config's XML. */
    public void updateConfig(ConfigHolder configHolder) {
        IDocument document = getDocument();
        replace(document, configHolder.getSrcOffset(), configHolder.getSrcLength(),
                indented(configXml(configHolder.getConfig()), indentOf(document.get(), configHolder.getSrcOffset())));
    }

    /** Removes the text from start to end. */
    public void deleteRange(int start, int end) {
        replace(getDocument(), start, end - start, ""); //$NON-NLS-1$
    }

    /** Adds the forward to the action of the scope path; a global forward when the scope is empty. */
    public void addForwardConfig(String scope, ForwardConfig forward) {
        addForwardConfig(getDocument(), scope, forward);
    }

    public void addGlobalForwardConfig(ForwardConfig forward) {
        addForwardConfig(getDocument(), "", forward); //$NON-NLS-1$
    }

    public void addActionForwardConfig(String actionPath, ForwardConfig forward) {
        addForwardConfig(getDocument(), actionPath, forward);
    }

    /** Adds the exception handler to the action of the scope path; a global one when the scope is empty. */
    public void addExceptionConfig(String scope, ExceptionConfig exception) {
        addExceptionConfig(getDocument(), scope, exception);
    }

    /** Adds the data source to the file's data sources. */
    public void addDataSourceConfig(DataSourceConfig dataSource) {
        addDataSourceConfig(getDocument(), dataSource);
    }

    /** Adds the message resources after those the file has (before its plug-ins). */
    public void addMessageResourcesConfig(MessageResourcesConfig messageResources) {
        addMessageResourcesConfig(getDocument(), messageResources);
    }

    /** Adds the plug-in after those the file has (plug-ins are the last elements of struts-config). */
    public void addPlugIn(PlugInConfig plugIn) {
        addPlugIn(getDocument(), plugIn);
    }

    /** Adds the action mapping last into action-mappings. */
    public void addActionConfig(ActionConfig action) {
        addActionConfig(getDocument(), action);
    }

    /** Adds the form bean last into form-beans. */
    public void addFormBeanConfig(FormBeanConfig form) {
        addFormBeanConfig(getDocument(), form);
    }

    /** Whether the file declares a global forward of the name. */
    public boolean hasGlobalForward(String name) {
        return hasForward(getDocument().get(), "", name); //$NON-NLS-1$
    }

    /** Whether the action of the path declares a forward of the name. */
    public boolean hasActionForward(String actionPath, String name) {
        return hasForward(getDocument().get(), actionPath, name);
    }

    /** Whether the file declares an action of the path. */
    public boolean hasActionMapping(String actionPath) {
        return findElement(getDocument().get(), "action", actionPath) != null; //$NON-NLS-1$
    }

    /**
     * The Struts version of the active Struts config editor's project, as the wizards take it (2 = 1.2, 1 = 1.1,
     * 0 = 1.0); 1 when no Struts config editor is active or its project has no Struts support.
     */
    public static int getStrutsVersion() {
        StrutsConfigEditor editor = PlatformUI.isWorkbenchRunning() ? getActiveStrutsConfigEditor() : null;
        StrutsProject strutsProject = editor == null ? null : editor.getStrutsProject();
        return strutsProject == null ? 1 : strutsProject.getStrutsVersion();
    }

    /**
     * Writes the action's path, type, form bean name, forward and input (what the flow diagram edits) into the start
     * tag of the action element of its original path (ActionConfig.getOrigPath); its other attributes and its children
     * stay. An attribute whose value is null is taken off.
     */
    public void updateActionConfig(ActionConfig action) {
        IDocument document = getDocument();
        String text = document.get();
        int[] element = findElement(text, "action", action.getOrigPath()); //$NON-NLS-1$
        if (element == null)
            throw new IllegalArgumentException("The file declares no action of path " + action.getOrigPath()); //$NON-NLS-1$
        replaceStartTag(document, text, element, "path", action.getPath(), "type", action.getType(), "name", action.getName(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "forward", action.getForward(), "input", action.getInput()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Writes the global forward's name and path into the start tag of the global forward of its original name
     * (ForwardConfig.getOrigName); a null path is taken off.
     */
    public void updateGlobalForwardConfig(ForwardConfig forward) {
        IDocument document = getDocument();
        String text = document.get();
        int[] element = findForward(text, "", forward.getOrigName()); //$NON-NLS-1$
        if (element == null)
            throw new IllegalArgumentException("The file declares no global forward " + forward.getOrigName()); //$NON-NLS-1$
        replaceStartTag(document, text, element, "name", forward.getName(), "path", forward.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Replaces the start tag of the element (as findElement gives it) with one whose attributes of the names have the values that follow them. */
    private static void replaceStartTag(IDocument document, String text, int[] element, String... namesAndValues) {
        String startTag = text.substring(element[0], element[1]);
        for (int i = 0; i < namesAndValues.length; i += 2)
            startTag = withAttribute(startTag, namesAndValues[i], namesAndValues[i + 1]);
        replace(document, element[0], element[1] - element[0], startTag);
    }

    /** Removes the forward of the forward's name from the action of the path (with its line when it stands alone on it). */
    public void deleteLocalForwardConfig(String actionPath, ForwardConfig forward) {
        IDocument document = getDocument();
        String text = document.get();
        int[] element = findForward(text, actionPath, forward.getName());
        if (element == null)
            throw new IllegalArgumentException("The action " + actionPath + " declares no forward " + forward.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        int start = element[0];
        int end = element[3];
        int lineEnd = text.indexOf('\n', end);
        if (text.substring(lineStart(text, start), start).trim().length() == 0
                && text.substring(end, lineEnd < 0 ? text.length() : lineEnd).trim().length() == 0) {
            start = lineStart(text, start);
            end = lineEnd < 0 ? text.length() : lineEnd + 1;
        }
        replace(document, start, end - start, ""); //$NON-NLS-1$
    }

    /*
     * The file is edited as text (the forms that struts-config.xml's DTD gives its elements), so the wizards
     * write to it without an XML model of the file.
     */

    /** The elements that follow data-sources, global-exceptions, global-forwards in a struts-config file (its DTD's order). */
    private static final String[] AFTER_DATA_SOURCES = { "form-beans", "global-exceptions", "global-forwards", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "action-mappings", "controller", "message-resources", "plug-in", "/struts-config" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    private static final String[] AFTER_FORM_BEANS = { "global-exceptions", "global-forwards", "action-mappings", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "controller", "message-resources", "plug-in", "/struts-config" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private static final String[] AFTER_ACTION_MAPPINGS = { "controller", "message-resources", "plug-in", "/struts-config" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private static final String[] AFTER_GLOBAL_EXCEPTIONS = { "global-forwards", "action-mappings", "controller", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "message-resources", "plug-in", "/struts-config" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String[] AFTER_GLOBAL_FORWARDS = { "action-mappings", "controller", "message-resources", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "plug-in", "/struts-config" }; //$NON-NLS-1$ //$NON-NLS-2$

    /** Adds the forward's element to the document: to the action of the scope path; global when the scope is empty. */
    public static void addForwardConfig(IDocument document, String scope, ForwardConfig forward) {
        addElement(document, scope, "global-forwards", AFTER_GLOBAL_FORWARDS, null, configXml(forward)); //$NON-NLS-1$
    }

    /** Adds the exception's element: to the action of the scope path (before its forwards); global when the scope is empty. */
    public static void addExceptionConfig(IDocument document, String scope, ExceptionConfig exception) {
        addElement(document, scope, "global-exceptions", AFTER_GLOBAL_EXCEPTIONS, "forward", configXml(exception)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Adds the action element last into action-mappings, which is made after the forwards when the file has none. */
    public static void addActionConfig(IDocument document, ActionConfig action) {
        addElement(document, null, "action-mappings", AFTER_ACTION_MAPPINGS, null, configXml(action)); //$NON-NLS-1$
    }

    /** Adds the form-bean element last into form-beans, which is made after the data sources when the file has none. */
    public static void addFormBeanConfig(IDocument document, FormBeanConfig form) {
        addElement(document, null, "form-beans", AFTER_FORM_BEANS, null, configXml(form)); //$NON-NLS-1$
    }

    /** Adds the plug-in element last in struts-config. */
    public static void addPlugIn(IDocument document, PlugInConfig plugIn) {
        String text = document.get();
        int[] root = findElement(text, "struts-config", null); //$NON-NLS-1$
        if (root == null)
            throw new IllegalStateException("The file has no struts-config element"); //$NON-NLS-1$
        addChild(document, text, root, "struts-config", null, configXml(plugIn)); //$NON-NLS-1$
    }

    /** Adds the data-source element last into data-sources, which is made first in struts-config when there is none. */
    public static void addDataSourceConfig(IDocument document, DataSourceConfig dataSource) {
        addElement(document, null, "data-sources", AFTER_DATA_SOURCES, null, configXml(dataSource)); //$NON-NLS-1$
    }

    /** Adds the message-resources element before the first plug-in (the DTD's order), else last in struts-config. */
    public static void addMessageResourcesConfig(IDocument document, MessageResourcesConfig messageResources) {
        String text = document.get();
        String xml = configXml(messageResources);
        int at = text.indexOf("<plug-in"); //$NON-NLS-1$
        if (at >= 0) {
            replace(document, at, 0, indented(xml, indentOf(text, at)) + "\n" + indentOf(text, at)); //$NON-NLS-1$
            return;
        }
        int[] root = findElement(text, "struts-config", null); //$NON-NLS-1$
        if (root == null)
            throw new IllegalStateException("The file has no struts-config element"); //$NON-NLS-1$
        addChild(document, text, root, "struts-config", null, xml); //$NON-NLS-1$
    }

    /**
     * Adds the element's XML to the action of the scope path, or (empty scope) to the global container, which is
     * made before the first of the elements that follow it when the file has none. In an action it goes before the
     * first child of the tag beforeInAction (the DTD's order of an action's children), else last.
     */
    private static void addElement(IDocument document, String scope, String globalTag, String[] afterGlobal, String beforeInAction,
            String xml) {
        String text = document.get();
        boolean global = scope == null || scope.trim().length() == 0;
        int[] container = global ? findElement(text, globalTag, null) : findElement(text, "action", scope.trim()); //$NON-NLS-1$
        if (container != null) {
            addChild(document, text, container, global ? globalTag : "action", global ? null : beforeInAction, xml); //$NON-NLS-1$
        } else if (global) {
            for (String next : afterGlobal) {
                int at = text.indexOf("<" + next); //$NON-NLS-1$
                if (at < 0)
                    continue;
                String indent = indentOf(text, at);
                String lead = ""; //$NON-NLS-1$
                if (next.startsWith("/")) { // the last child of struts-config //$NON-NLS-1$
                    lead = step(indent);
                    indent += lead;
                }
                replace(document, at, 0, lead + "<" + globalTag + ">\n" + indent + step(indent) + indented(xml, indent + step(indent)) + "\n" + indent //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        + "</" + globalTag + ">\n" + indentOf(text, at)); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            throw new IllegalStateException("The file has no struts-config element"); //$NON-NLS-1$
        } else {
            throw new IllegalArgumentException("The file declares no action of path " + scope); //$NON-NLS-1$
        }
    }

    static boolean hasForward(String text, String scope, String name) {
        return findForward(text, scope, name) != null;
    }

    /** The forward of the name in the action of the scope path (global when the scope is empty), as findElement gives it; null when none. */
    static int[] findForward(String text, String scope, String name) {
        boolean global = scope == null || scope.trim().length() == 0;
        int[] container = global ? findElement(text, "global-forwards", null) : findElement(text, "action", scope.trim()); //$NON-NLS-1$ //$NON-NLS-2$
        if (container == null || container[2] < 0)
            return null;
        Matcher forward = startTag("forward").matcher(text); //$NON-NLS-1$
        forward.region(container[1], container[2]);
        while (forward.find()) {
            if (!name.trim().equals(attribute(forward.group(), "name"))) //$NON-NLS-1$
                continue;
            if (forward.group().endsWith("/>")) //$NON-NLS-1$
                return new int[] { forward.start(), forward.end(), -1, forward.end() };
            int end = text.indexOf("</forward>", forward.end()); //$NON-NLS-1$
            return end < 0 ? null : new int[] { forward.start(), forward.end(), end, end + "</forward>".length() }; //$NON-NLS-1$
        }
        return null;
    }

    /**
     * The element of the tag (with the path attribute when path is given): {start of its start tag, end of its
     * start tag, start of its end tag (-1 when the start tag closes it), end of the element}; null when none.
     */
    static int[] findElement(String text, String tag, String path) {
        Matcher start = startTag(tag).matcher(text);
        while (start.find()) {
            if (path != null && !path.equals(attribute(start.group(), "path"))) //$NON-NLS-1$
                continue;
            if (start.group().endsWith("/>")) //$NON-NLS-1$
                return new int[] { start.start(), start.end(), -1, start.end() };
            int end = text.indexOf("</" + tag + ">", start.end()); //$NON-NLS-1$ //$NON-NLS-2$
            return end < 0 ? null : new int[] { start.start(), start.end(), end, end + tag.length() + 3 };
        }
        return null;
    }

    private static Pattern startTag(String tag) {
        return Pattern.compile("<" + Pattern.quote(tag) + "(?=[\\s/>])[^>]*>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String attribute(String startTag, String name) {
        Matcher value = Pattern.compile("\\s" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(startTag); //$NON-NLS-1$ //$NON-NLS-2$
        if (!value.find())
            return null;
        String raw = value.group(2) != null ? value.group(2) : value.group(3);
        return raw.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
    }

    /** The start tag with the attribute set to the value (added after its last attribute when it has none); taken off for null. */
    static String withAttribute(String startTag, String name, String value) {
        Matcher old = Pattern.compile("\\s+" + Pattern.quote(name) + "\\s*=\\s*(\"[^\"]*\"|'[^']*')").matcher(startTag); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder xml = new StringBuilder();
        appendAttribute(xml, name, value);
        if (old.find())
            return startTag.substring(0, old.start()) + xml + startTag.substring(old.end());
        int at = startTag.length() - (startTag.endsWith("/>") ? 2 : 1); //$NON-NLS-1$
        while (Character.isWhitespace(startTag.charAt(at - 1)))
            at--;
        return startTag.substring(0, at) + xml + startTag.substring(at);
    }

    /**
     * Adds the child's XML to the container element (opening a start tag that closes it): before its first child of
     * the tag before, else as its last child.
     */
    private static void addChild(IDocument document, String text, int[] container, String tag, String before, String xml) {
        String indent = indentOf(text, container[0]);
        String step = step(indent);
        if (container[2] < 0) {
            int slash = text.lastIndexOf("/>", container[1]); //$NON-NLS-1$
            replace(document, slash, 2, ">\n" + indent + step + indented(xml, indent + step) + "\n" + indent + "</" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return;
        }
        int at = container[2];
        if (before != null) {
            Matcher next = startTag(before).matcher(text.substring(container[1], container[2]));
            if (next.find())
                at = container[1] + next.start();
        }
        boolean ownLine = text.substring(lineStart(text, at), at).trim().length() == 0;
        String childIndent = at == container[2] ? indent + step : indentOf(text, at);
        xml = indented(xml, childIndent);
        replace(document, at, 0, ownLine ? (at == container[2] ? step : "") + xml + "\n" + indentOf(text, at) //$NON-NLS-1$ //$NON-NLS-2$
                : "\n" + childIndent + xml + "\n" + indentOf(text, at)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The XML of several lines with its lines after the first indented as its first. */
    private static String indented(String xml, String indent) {
        return xml.replace("\n", "\n" + indent); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** One level of indentation in the style of the indent: a tab, else two spaces. */
    private static String step(String indent) {
        return indent.indexOf('\t') >= 0 ? "\t" : "  "; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static int lineStart(String text, int offset) {
        return text.lastIndexOf('\n', offset - 1) + 1;
    }

    /** The white space that starts the line of the offset. */
    private static String indentOf(String text, int offset) {
        int start = lineStart(text, offset);
        int end = start;
        while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t'))
            end++;
        return text.substring(start, end);
    }

    /** The element that the config gives in a struts-config file. */
    static String configXml(Object config) {
        if (config instanceof ForwardConfig) {
            ForwardConfig forward = (ForwardConfig) config;
            StringBuilder xml = new StringBuilder("<forward"); //$NON-NLS-1$
            appendAttribute(xml, "name", forward.getName()); //$NON-NLS-1$
            appendAttribute(xml, "path", forward.getPath()); //$NON-NLS-1$
            if (forward.getRedirect())
                appendAttribute(xml, "redirect", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (forward.getContextRelative())
                appendAttribute(xml, "contextRelative", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            appendAttribute(xml, "module", forward.getModule()); //$NON-NLS-1$
            return xml.append(" />").toString(); //$NON-NLS-1$
        }
        if (config instanceof ExceptionConfig) {
            ExceptionConfig exception = (ExceptionConfig) config;
            StringBuilder xml = new StringBuilder("<exception"); //$NON-NLS-1$
            appendAttribute(xml, "key", exception.getKey()); //$NON-NLS-1$
            appendAttribute(xml, "type", exception.getType()); //$NON-NLS-1$
            appendAttribute(xml, "path", exception.getPath()); //$NON-NLS-1$
            appendAttribute(xml, "scope", exception.getScope()); //$NON-NLS-1$
            appendAttribute(xml, "handler", exception.getHandler()); //$NON-NLS-1$
            appendAttribute(xml, "bundle", exception.getBundle()); //$NON-NLS-1$
            return xml.append(" />").toString(); //$NON-NLS-1$
        }
        if (config instanceof MessageResourcesConfig) {
            MessageResourcesConfig resources = (MessageResourcesConfig) config;
            StringBuilder xml = new StringBuilder("<message-resources"); //$NON-NLS-1$
            appendAttribute(xml, "parameter", resources.getParameter()); //$NON-NLS-1$
            appendAttribute(xml, "key", resources.getKey()); //$NON-NLS-1$
            appendAttribute(xml, "className", resources.getClassName()); //$NON-NLS-1$
            if (!resources.getNull()) // null="true" is the DTD's default
                appendAttribute(xml, "null", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            return xml.append(" />").toString(); //$NON-NLS-1$
        }
        if (config instanceof DataSourceConfig) {
            DataSourceConfig dataSource = (DataSourceConfig) config;
            StringBuilder xml = new StringBuilder("<data-source"); //$NON-NLS-1$
            appendAttribute(xml, "key", dataSource.getKey()); //$NON-NLS-1$
            appendAttribute(xml, "type", dataSource.getType()); //$NON-NLS-1$
            return appendSetProperties(xml, dataSource.findSetPropertyConfigs(), "data-source"); //$NON-NLS-1$
        }
        if (config instanceof ActionConfig) {
            ActionConfig action = (ActionConfig) config;
            StringBuilder xml = new StringBuilder("<action"); //$NON-NLS-1$
            appendAttribute(xml, "path", action.getPath()); //$NON-NLS-1$
            appendAttribute(xml, "type", action.getType()); //$NON-NLS-1$
            appendAttribute(xml, "forward", action.getForward()); //$NON-NLS-1$
            appendAttribute(xml, "include", action.getInclude()); //$NON-NLS-1$
            appendAttribute(xml, "name", action.getName()); //$NON-NLS-1$
            appendAttribute(xml, "scope", action.getName() == null ? null : action.getScope()); //$NON-NLS-1$
            appendAttribute(xml, "input", action.getInput()); //$NON-NLS-1$
            // Struts' config answers the form bean's name for an attribute it was not given: that is the default
            appendAttribute(xml, "attribute", java.util.Objects.equals(action.getAttribute(), action.getName()) ? null : action.getAttribute()); //$NON-NLS-1$
            appendAttribute(xml, "parameter", action.getParameter()); //$NON-NLS-1$
            if (!action.getValidate()) // validate="true" is the DTD's default
                appendAttribute(xml, "validate", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            StringBuilder children = new StringBuilder();
            for (org.apache.struts.config.ExceptionConfig exception : action.findExceptionConfigs())
                children.append("\n  ").append(configXml(exception)); //$NON-NLS-1$
            for (org.apache.struts.config.ForwardConfig forward : action.findForwardConfigs())
                children.append("\n  ").append(configXml(forward)); //$NON-NLS-1$
            return closeElement(xml, children, "action"); //$NON-NLS-1$
        }
        if (config instanceof FormBeanConfig) {
            FormBeanConfig form = (FormBeanConfig) config;
            StringBuilder xml = new StringBuilder("<form-bean"); //$NON-NLS-1$
            appendAttribute(xml, "name", form.getName()); //$NON-NLS-1$
            appendAttribute(xml, "type", form.getType()); //$NON-NLS-1$
            StringBuilder children = new StringBuilder();
            for (org.apache.struts.config.FormPropertyConfig property : form.findFormPropertyConfigs()) {
                children.append("\n  <form-property"); //$NON-NLS-1$
                appendAttribute(children, "name", property.getName()); //$NON-NLS-1$
                appendAttribute(children, "type", property.getType()); //$NON-NLS-1$
                appendAttribute(children, "initial", property.getInitial()); //$NON-NLS-1$
                children.append(" />"); //$NON-NLS-1$
            }
            return closeElement(xml, children, "form-bean"); //$NON-NLS-1$
        }
        if (config instanceof PlugInConfig) {
            PlugInConfig plugIn = (PlugInConfig) config;
            StringBuilder xml = new StringBuilder("<plug-in"); //$NON-NLS-1$
            appendAttribute(xml, "className", plugIn.getClassName()); //$NON-NLS-1$
            return appendSetProperties(xml, plugIn.findSetPropertyConfigs(), "plug-in"); //$NON-NLS-1$
        }
        throw new IllegalArgumentException("No struts-config element is written for " + config); //$NON-NLS-1$
    }

    /** Closes the start tag in xml: with the set-property children and the end tag, or as an empty element. */
    private static String appendSetProperties(StringBuilder xml, SetPropertyConfig[] properties, String tag) {
        if (properties.length == 0)
            return xml.append(" />").toString(); //$NON-NLS-1$
        xml.append('>');
        for (SetPropertyConfig property : properties) {
            xml.append("\n  <set-property"); //$NON-NLS-1$
            appendAttribute(xml, "property", property.getProperty()); //$NON-NLS-1$
            appendAttribute(xml, "value", property.getValue()); //$NON-NLS-1$
            xml.append(" />"); //$NON-NLS-1$
        }
        return xml.append("\n</").append(tag).append('>').toString(); //$NON-NLS-1$
    }

    /** Closes the start tag in xml: with the children and the end tag, or as an empty element. */
    private static String closeElement(StringBuilder xml, StringBuilder children, String tag) {
        if (children.length() == 0)
            return xml.append(" />").toString(); //$NON-NLS-1$
        return xml.append('>').append(children).append("\n</").append(tag).append('>').toString(); //$NON-NLS-1$
    }

    private static void appendAttribute(StringBuilder xml, String name, String value) {
        if (value == null)
            return;
        xml.append(' ').append(name).append("=\"") //$NON-NLS-1$
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    private static void replace(IDocument document, int offset, int length, String text) {
        try {
            document.replace(offset, length, text);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException("The range lies outside the document", e); //$NON-NLS-1$
        }
    }
}
