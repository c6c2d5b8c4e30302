/*
 * Adds a page node to the JSF flow diagram. It appends a navigation-rule element, whose
 * from-view-id is the page path, to the root of the faces config XML document, and then inserts
 * the resource into the flow editor at the requested bounds. The caller sets the path, the
 * constraint and the creation request before calling execute. When no path is set, execute gets
 * one from a wizard chosen by the resource type of the request's new object. A JSP path returned
 * by the creation wizard is checked against the web project and made relative to the web root. The
 * appended element is kept in navRuleXMLElement, which undoOld uses to detach it again.
 */
package com.privavik.eclipse.jsf.modeler.model.command;

import com.aston.NewCreationWizard;
import com.aston.wizards.jsp.NewJspCreationWizard;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowDiagram;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;
import com.privavik.eclipse.jsf.wizards.NewNavigationNodeWizard;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Page creation command in Flow diagrams
 */
public class JSFFlowResourceCreationCommand extends Command implements IGEFSourceUndoCommand {
    private JSFFlowDiagram flowDiagram;
    private JSFFlowEditor flowEditor;
    /**
     * Page path used as the from-view-id. Once it is set, by setPath or by the first wizard run,
     * execute skips the wizard, so a later execute reuses the same path.
     */
    private String path;
    private Rectangle constraint;

    private Document document;

    /**
     * Rule element appended by execute. It stays null until a path has been obtained, and undoOld
     * uses that null to tell that nothing was added.
     */
    private Element navRuleXMLElement;
    /**
     * Only runWizard reads this, so it must be set before execute whenever no path has been given.
     */
    private CreateRequest request;

    /**
     * Creates a JSFFlowResourceCreationCommand
     * 
     * @param flowEditor
     * @param document
     */
    public JSFFlowResourceCreationCommand(JSFFlowEditor flowEditor, Document document) {
        this.flowEditor = flowEditor;
        this.document = document;
    }

    @Override
    public void execute() {
        // Stops before any change when the config root is not valid, so no rule is appended to a
        // document with errors.
        if (JSFConfigUtil.isConfigRootValid(flowEditor) == false) {
            MessageDialog.openError(flowEditor.getEditorSite().getShell(),
                    Messages.JSFFlowResourceCreationCommand_title_document_has_errors_dialog,
                    Messages.JSFFlowResourceCreationCommand_error_document_has_errors);
            return;
        }

        if (path == null) {
            path = runWizard();
            if (path == null)
                // wizard cancelled, return
                return;
        }

        // The XML edits between begin and end are recorded as one model change with this
        // description.
        flowEditor.getConfigEditor().beginRecordingModelChange(
                Messages.JSFFlowResourceCreationCommand_description_add_resource);

        // create the Navigation Rule XML sub-tree
        NavigationRule navRule = new NavigationRule();
        navRule.setFromViewId(path);
        navRuleXMLElement = ModelXMLTransformerUtil.navigationRule2XML(navRule, document);
        // The new rule becomes the last child of the document root, which is where undoOld removes
        // it from.
        document.getDocumentElement().appendChild(navRuleXMLElement);
        JSFWizardUtil.format(navRuleXMLElement);

        flowEditor.getConfigEditor().endRecordingModelChange();

        // The node is inserted after recording has ended, and it is given a wrapper around the
        // rule element that was just appended.
        flowEditor.insertResource(path, constraint, new XMLNavigationRule((ElementImpl) navRuleXMLElement));
    }

    private String runWizard() {
        // The request's new object is read only for its resource type.
        JSFFlowResource dummyResource = (JSFFlowResource) request.getNewObject();

        // Any type other than these two cases gives null, which execute handles like a cancelled
        // wizard and returns without changes.
        switch (dummyResource.getResourceType()) {
        case JSFFlowResource.OTHER_RESOURCE:
            return getPath();
        case JSFFlowResource.JSP_RESOURCE:
            return createWebResource(dummyResource.getResourceType());
        }

        return null;
    }

    /**
     * Opens the navigation node wizard for the web project that owns the edited file's project. It
     * returns the wizard's path without looking at how the dialog was closed.
     */
    private String getPath() {
        IEditorInput editorInput = flowEditor.getEditorInput();
        IResource resource = editorInput.getAdapter(IResource.class);
        NewNavigationNodeWizard wizard = new NewNavigationNodeWizard(J2EECore.getDefault()
                .getWebProject(resource.getProject()));
        WizardUtil.launchWizard(wizard);
        return wizard.getPath();
    }

    /**
     * Launches a Creation wizard for a web resource. <br>
     * 
     * @param resourceType
     *            the type of the resource to create
     * @return The generated relative path
     */
    private String createWebResource(int resourceType) {
        NewCreationWizard wizard = null;

        switch (resourceType) {
        case JSFFlowResource.JSP_RESOURCE:
            wizard = new NewJspCreationWizard(flowEditor.getConfigEditor().getProject());
            break;
        }

        if (wizard != null) {
            wizard.setPromptOpenInEditor(true);
            IPath fullPath = launchNewPageCreationWizard(wizard);
            // Both a null path from an unconfirmed wizard and a path outside the project come back
            // as null here, which cancels the creation.
            fullPath = validatePath(fullPath);
            if (fullPath == null)
                return null;

            return fullPath.toString();
        }

        return null;
    }

    /**
     * Removes only the rule element that execute appended, and passes that element to the flow
     * editor as the changed one.
     */
    public void undoOld() {
        if (navRuleXMLElement != null) {
            document.getDocumentElement().removeChild(navRuleXMLElement);
            flowEditor.modelChanged(navRuleXMLElement, 0);
        }
    }

    /**
     * @param flowDiagram
     *            The flowDiagram to set.
     */
    public void setConfigDiagram(JSFFlowDiagram flowDiagram) {
        this.flowDiagram = flowDiagram;
    }

    /**
     * @param path
     *            The path to set.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @param constraint
     *            The constraint to set.
     */
    public void setConstraint(Rectangle constraint) {
        this.constraint = constraint;
    }

    /**
     * @param request
     *            The request to set.
     */
    public void setRequest(CreateRequest request) {
        this.request = request;
    }

    /**
     * Returns null unless the dialog returned OK. Otherwise it joins the wizard's result folder
     * and file name; for example, folder /proj/WebContent/pages and name a.jsp give
     * /proj/WebContent/pages/a.jsp.
     */
    public static IPath launchNewPageCreationWizard(NewCreationWizard wizard) {
        IPath path = null;
        // show the wizard
        int returnCode = JSFWizardUtil.launchWizard(wizard);
        if (returnCode == WizardDialog.OK) {
            path = new Path(wizard.getResultFilePath()).append(wizard.getResultFileName());
        }
        return path;
    }

    /**
     * There are three outcomes. A path outside the project shows a warning and returns null. A
     * path inside the project but outside the web root shows a warning and returns the full
     * workspace path unchanged. A path under the web root is made relative to it.
     */
    private IPath validatePath(IPath fullPath) {
        if (fullPath == null)
            return null;

        IProject prj = flowEditor.getConfigEditor().getProject();
        IWebProject webPrj = J2EECore.getDefault().getWebProject(prj);
        IPath webRootFullPath = webPrj.getFullWebRootPath();
        if (!webRootFullPath.isPrefixOf(fullPath)) {
            if (!prj.getFullPath().isPrefixOf(fullPath)) {
                MessageDialog.openWarning(
                        null,
                        Messages.JSFFlowResourceCreationCommand_title_path_error_dialog,
                        Messages.JSFFlowResourceCreationCommand_error_resource_outside_project);
                return null;
            }
            MessageDialog.openWarning(
                    null,
                    Messages.JSFFlowResourceCreationCommand_title_path_warning_dialog,
                    Messages.JSFFlowResourceCreationCommand_warning_resource_outside_web_root);
            return fullPath;
        }
        // Drops as many leading segments as the web root has and makes the result absolute. For
        // example, web root /proj/WebContent and /proj/WebContent/pages/a.jsp give /pages/a.jsp.
        return fullPath.removeFirstSegments(webRootFullPath.segmentCount()).makeAbsolute();
    }
}
