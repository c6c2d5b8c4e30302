/*
 * Creates a navigation case from one page to another. On the first execution it takes the source
 * page's last navigation rule, or builds a new rule element that is not yet attached, and runs a
 * wizard that fills in a case aimed at the target page's path. A newly built rule is appended to
 * the document root only once a case element exists. The fields navCaseXMLElement and
 * wizardResultCode carry state between calls: a later execute appends the saved case under the
 * saved rule instead of reopening the wizard. undoOld detaches the case and any rule this command
 * added. fromView and toView must be set before the first execute.
 */
package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;
import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;
import com.privavik.eclipse.jsf.wizards.NewFlowDesignerNavigationCaseWizard;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JSFNavigationCaseCreationCommand extends Command implements IGEFSourceUndoCommand {
    private JSFFlowResource fromView;
    private JSFFlowResource toView;
    private JSFFlowEditor flowEditor;

    /**
     * Non-null only when this command built the rule itself, which tells execute and undoOld
     * whether the rule must be attached or detached too.
     */
    private Element navRuleXMLElement;
    private Element navCaseXMLElement;
    private XMLNavigationRule xmlNavRule;
    /**
     * Starts at -1, so the first execute runs the wizard; after a cancel it holds CANCEL_ID.
     */
    private int wizardResultCode;
    private NavigationCase navCase;

    public JSFNavigationCaseCreationCommand(JSFFlowEditor flowEditor) {
        this.flowEditor = flowEditor;
        wizardResultCode = -1;
    }

    public void setFromView(JSFFlowResource fromView) {
        this.fromView = fromView;
    }

    public void setToView(JSFFlowResource toView) {
        this.toView = toView;
    }

    public void execute() {
        JSFConfigEditor configEditor = flowEditor.getConfigEditor();

        if (JSFConfigUtil.isConfigRootValid(configEditor) == false) {
            MessageDialog.openError(configEditor.getEditorSite().getShell(),
                    Messages.JSFNavigationCaseCreationCommand_title_error_dialog,
                    Messages.JSFNavigationCaseCreationCommand_error_document_contains_errors);
            return;
        }

        Document document = configEditor.getXMLDocument();

        // begin recording for this command
        configEditor.beginRecordingModelChange(Messages.JSFNavigationCaseCreationCommand_description_create_navigation_case);

        // The wizard runs only when no case element has been made and the wizard was not cancelled
        // before. Otherwise the saved case is appended again under its rule.
        if (navCaseXMLElement == null && wizardResultCode != IDialogConstants.CANCEL_ID) {
            // load a Navigation Rule from XML
            xmlNavRule = fromView.getLastNavigationRule();

            // A new rule is built only when the source page has none. It stays detached until a
            // case exists.
            if (xmlNavRule == null) {
                // create the Navigation Rule XML sub-tree
                NavigationRule navRule = new NavigationRule();
                navRule.setFromViewId(fromView.getPath());
                navRuleXMLElement = ModelXMLTransformerUtil.navigationRule2XML(navRule, document);
                xmlNavRule = new XMLNavigationRule((ElementImpl) navRuleXMLElement);
            }

            navCase = new NavigationCase();
            navCase.setToViewId(toView.getPath());
            NewFlowDesignerNavigationCaseWizard wizard = new NewFlowDesignerNavigationCaseWizard(xmlNavRule, navCase, false,
                    JSFConfigUtil.getJavaProjectFormActiveEditor(), configEditor.getConfig());
            wizardResultCode = JSFWizardUtil.launchWizard(wizard);
            // On cancel, the recording is ended before returning, so every begin has a matching
            // end.
            if (wizardResultCode == IDialogConstants.CANCEL_ID) {
                // end recording for this command
                configEditor.endRecordingModelChange();
                return;
            }
            navCaseXMLElement = wizard.getNavCaseElement();
        } else {
            // insert the Navigation Case back under the rule
            xmlNavRule.getXmlRoot().appendChild(navCaseXMLElement);
        }

        // The new rule joins the document only when a case element exists, so a wizard that gives
        // no case leaves no empty rule behind.
        if (navCaseXMLElement != null) {
            if (navRuleXMLElement != null) {
                document.getDocumentElement().appendChild(navRuleXMLElement);
                JSFWizardUtil.format(navRuleXMLElement);
            }
            flowEditor.modelChanged(navCaseXMLElement, 0);
        }

        // end recording for this command
        configEditor.endRecordingModelChange();
    }

    /**
     * Removes the case from its rule, and also removes the rule when this command created it. A
     * rule that already existed stays in place.
     */
    public void undoOld() {
        if (navCaseXMLElement != null) {
            xmlNavRule.getXmlRoot().removeChild(navCaseXMLElement);
            if (navRuleXMLElement != null) {
                flowEditor.getConfigEditor().getXMLDocument().getDocumentElement().removeChild(navRuleXMLElement);
            }
            flowEditor.modelChanged(navCaseXMLElement, 0);
        }
    }

}
